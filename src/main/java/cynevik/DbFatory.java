/*
 * Returns a new SqliteDb on each call; callers open it before use.
 */
package cynevik;

/**
 * 数据库实例工厂
 */
public class DbFatory {
    public static Db newInstance(){
        return new SqliteDb();
    }
}
