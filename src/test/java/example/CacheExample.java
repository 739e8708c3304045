package example;

import com.model.CacheData;

import cynevik.Convert;
import cynevik.Db;
import cynevik.DbFatory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the library: cache two rows, update one, print them as JSON.
 * Run it with: mvn -B test -Dtest=CacheExample
 */
@RunWith(RobolectricTestRunner.class)
public class CacheExample {
    @Test
    public void run() throws Exception {
        Db db = DbFatory.newInstance();
        db.open(RuntimeEnvironment.getApplication());
        db.createTableNotExist(CacheData.class);
        db.changeModal(CacheData.class);

        CacheData first = new CacheData();
        first.refid = 1;
        first.data = "first";
        first.mtype = "note";
        db.insertModal(first);
        CacheData second = new CacheData();
        second.refid = 2;
        second.data = "second";
        second.mtype = "note";
        db.insertModal(second);

        second.data = "second, updated";
        db.updateModal(second, " where refid = 2");

        System.out.println(Convert.ConvertModalsToJsonArray(db.getModalList("")).toString(2));
        db.close();
    }
}
