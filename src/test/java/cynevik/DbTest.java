/*
 * Tests Db under Robolectric against a fresh database file per test, opened before each test and
 * closed after it. Each test makes a table from a bean class, binds that class with changeModal,
 * then inserts, updates, reads and deletes rows; most calls take an SQL tail such as a where or
 * order by clause, left empty for no filter. Cases cover annotated table and column names, a bean
 * with no primary key, binding before the table exists, transactions, and primitive and byte[]
 * fields.
 */
package cynevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.model.CacheData;
import com.model.Today;

import cynevik.annotation.Column;
import cynevik.annotation.Table;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    /**
     * Stored in table Notes, with text in column body; guid comes from BaseFied and is expected to
     * survive the round trip.
     */
    @Table(name = "Notes")
    public static class Note extends BaseFied {
        @Column(pk = true)
        public int id;
        @Column(name = "body")
        public String text;
    }

    public static class NoPk {
        public String name;
        public int n;
    }

    public static class AllTypes {
        @Column(pk = true)
        public int id;
        public byte b;
        public short s;
        public float f;
        public double d;
        public boolean flag;
        public char c;
        public byte[] bytes;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Db db;

    @Before
    public void open() throws Exception {
        db = DbFatory.newInstance();
        db.open(new File(folder.getRoot(), "test.sqlite").getPath());
    }

    @After
    public void close() throws Exception {
        db.close();
    }

    /**
     * id is left at 0; the tests expect the database to assign it on insert.
     */
    private static CacheData cacheData(long refid, String data) {
        CacheData row = new CacheData();
        row.refid = refid;
        row.data = data;
        row.mtype = "t";
        return row;
    }

    @Test
    public void openByContextCreatesTheTableOnlyWhenMissing() throws Exception {
        Db app = DbFatory.newInstance();
        app.open(RuntimeEnvironment.getApplication());
        app.createTableNotExist(Today.class);
        app.changeModal(Today.class);
        Today today = new Today();
        today.data = "kept";
        app.insertModal(today);
        // Once the table exists, createTableNotExist reports false instead of creating it again.
        assertFalse(app.createTableNotExist(Today.class));
        assertTrue(app.exists(" where data = 'kept'"));
        app.close();
    }

    @Test
    public void insertUpdateAndRead() throws Exception {
        db.createTable(CacheData.class);
        db.changeModal(CacheData.class);
        for (int i = 1; i <= 5; i++) {
            // Each insert reports one row; the ids assigned run 1 to 5, so refid 2 reads back with
            // id 2.
            assertEquals(1, db.insertModal(cacheData(i, "row" + i)));
        }
        assertEquals(1, db.updateModal(cacheData(2, "changed"), " where refid = 2"));

        CacheData two = (CacheData) db.getModal(" where refid = 2");
        assertEquals(2, two.id);
        assertEquals("changed", two.data);
        assertNull(db.getModal(" where refid = 9"));
        assertEquals(5, db.getModalList("").size());
        // With five rows ordered by refid and both arguments 2, the page holds refid 3 and 4, so
        // the first two rows are skipped.
        List<Object> page = db.getPage(2, 2, "", " order by refid");
        assertEquals(2, page.size());
        assertEquals(3, ((CacheData) page.get(0)).refid);
        assertTrue(db.exists(" where data = 'changed'"));
        assertFalse(db.exists(" where data = 'row2'"));
        // An unknown column makes exists answer false instead of throwing.
        assertFalse(db.exists(" where nosuchcolumn = 1"));
    }

    @Test
    public void deleteAndExecute() throws Exception {
        db.createTable(CacheData.class);
        db.changeModal(CacheData.class);
        db.insertModal(cacheData(1, "a"));
        db.insertModal(cacheData(2, "b"));
        // execute takes a whole statement, not a clause, and reports success as a boolean.
        assertTrue(db.execute("update cachedata set data = 'x' where refid = 1"));
        assertTrue(db.exists(" where data = 'x'"));
        assertTrue(db.delete(" where refid = 1"));
        assertFalse(db.exists(" where refid = 1"));
        assertEquals(1, db.getModalList("").size());
    }

    @Test
    public void rollBackDropsAndCommitKeeps() throws Exception {
        db.createTable(CacheData.class);
        db.changeModal(CacheData.class);
        db.beginTransaction();
        db.insertModal(cacheData(1, "dropped"));
        // The rollback discards the first insert; the later insert and commit are expected to
        // persist.
        db.rollBack();
        db.insertModal(cacheData(2, "kept"));
        db.commit();
        assertFalse(db.exists(" where data = 'dropped'"));
        assertTrue(db.exists(" where data = 'kept'"));
    }

    @Test
    public void tableAndColumnNamesComeFromTheAnnotations() throws Exception {
        db.createTableNotExist(Note.class);
        db.changeModal(Note.class);
        Note note = new Note();
        note.text = "hello";
        db.insertModal(note);
        note.text = "edited";
        // Clauses use column names, so the filter says body, not text.
        db.updateModal(note, " where body = 'hello'");

        Note back = (Note) db.getModal("");
        assertEquals("edited", back.text);
        assertEquals(note.guid, back.guid);
        // The raw statement names table notes in lower case yet is expected to succeed against
        // Notes.
        assertTrue(db.execute("update notes set body = 'raw'"));
    }

    @Test
    public void beanWithoutPkBoundAfterBeanWithPk() throws Exception {
        // Binding CacheData first checks that a later binding to a bean without a primary key
        // replaces it and still inserts and updates by its own columns.
        db.changeModal(CacheData.class);
        db.createTable(NoPk.class);
        db.changeModal(NoPk.class);
        NoPk row = new NoPk();
        row.name = "a";
        row.n = 7;
        db.insertModal(row);
        row.n = 8;
        db.updateModal(row, " where name = 'a'");

        NoPk back = (NoPk) db.getModal("");
        assertEquals("a", back.name);
        assertEquals(8, back.n);
    }

    @Test
    public void beanBoundBeforeItsTableIsMade() throws Exception {
        // Binding comes before the table exists, so changeModal must not need the table.
        db.changeModal(CacheData.class);
        db.createTable(CacheData.class);
        db.insertModal(cacheData(1, "a"));
        assertEquals("a", ((CacheData) db.getModal("")).data);
    }

    @Test
    public void everyFieldTypeComesBack() throws Exception {
        db.createTable(AllTypes.class);
        db.changeModal(AllTypes.class);
        AllTypes row = new AllTypes();
        // Negative byte, short past byte range, fractional float and double, boolean, char and
        // byte array each need their own column mapping to come back equal.
        row.b = -5;
        row.s = 300;
        row.f = 1.5f;
        row.d = 2.25;
        row.flag = true;
        row.c = 'z';
        row.bytes = new byte[] {1, 2, 3};
        db.insertModal(row);

        AllTypes back = (AllTypes) db.getModalList("").get(0);
        assertEquals(row.b, back.b);
        assertEquals(row.s, back.s);
        assertEquals(row.f, back.f, 0);
        assertEquals(row.d, back.d, 0);
        assertEquals(row.flag, back.flag);
        assertEquals(row.c, back.c);
        assertArrayEquals(row.bytes, back.bytes);
    }
}
