/*
 * SQLite backend for Db through the SQLDroid JDBC driver. Loading this class fills the shared
 * TYPE_MAP with SQLite storage classes and registers the driver. createTableSql and open depend on
 * both, which DbFatory.newInstance brings about by loading this class. Driver registration errors
 * are only printed.
 */
package cynevik;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.sql.Blob;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SqliteDb  extends Db{
    static {
            // Integers of every width and booleans share INTEGER, floats use REAL, chars and
            // strings use TEXT, and byte arrays and Blob use BLOB.
            Db.TYPE_MAP.put(byte.class, "INTEGER");
            Db.TYPE_MAP.put(short.class, "INTEGER");
            Db.TYPE_MAP.put(int.class, "INTEGER");
            Db.TYPE_MAP.put(long.class, "INTEGER");
            Db.TYPE_MAP.put(boolean.class, "INTEGER");

            Db.TYPE_MAP.put(Byte.class, "INTEGER");
            Db.TYPE_MAP.put(Short.class, "INTEGER");
            Db.TYPE_MAP.put(Integer.class, "INTEGER");
            Db.TYPE_MAP.put(Long.class, "INTEGER");
            Db.TYPE_MAP.put(Boolean.class, "INTEGER");

            Db.TYPE_MAP.put(float.class, "REAL");
            Db.TYPE_MAP.put(double.class, "REAL");
            Db.TYPE_MAP.put(Float.class, "REAL");
            Db.TYPE_MAP.put(Double.class, "REAL");

            Db.TYPE_MAP.put(char.class, "TEXT");
            Db.TYPE_MAP.put(Character.class, "TEXT");
            Db.TYPE_MAP.put(String.class, "TEXT");

            Db.TYPE_MAP.put(byte[].class, "BLOB");
            Db.TYPE_MAP.put(Byte[].class, "BLOB");
            Db.TYPE_MAP.put(Blob.class, "BLOB");
        try {
            DriverManager.registerDriver((Driver) Class.forName("org.sqldroid.SQLDroidDriver").newInstance());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void open(Context context) throws SQLException {
        // Places the database at love.sqlite under external storage in Android/data/<package
        // name>, creating that folder first if it is absent.
        String dbDir = Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName();
        File dir = new File(dbDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        this.conn = DriverManager.getConnection("jdbc:sqldroid:" + dbDir+"/love.sqlite");
    }

    @Override
    public void open(String dbfile) throws SQLException {
        // Takes a full database file path after the jdbc:sqldroid: prefix.
        this.conn = DriverManager.getConnection("jdbc:sqldroid:" + dbfile);
    }
}
