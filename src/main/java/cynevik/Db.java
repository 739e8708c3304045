/*
 * Maps beans with public fields to SQL tables over a JDBC Connection, leaving how the connection
 * is opened to subclasses. A caller opens the database, then calls changeModal with a bean class
 * or instance to fix the table name and build the insert, update and select SQL. After that it
 * inserts, updates, queries or deletes through those cached statements; table creation works from
 * any class without changeModal. Statement parameters and result columns follow the getFields
 * order and a remembered primary-key position, index, which is skipped because the key is
 * autoincremented. Conditions are raw SQL strings appended after the built prefix.
 */
package cynevik;

import android.content.Context;

import cynevik.annotation.Column;
import cynevik.annotation.Table;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * bean 与数据库数据转化
 */
public abstract class Db {
    /**
     * Java type to SQL column type, read by createTableSql; SqliteDb's static block fills it.
     */
    protected static HashMap<Class<?>, String> TYPE_MAP = new HashMap<Class<?>, String>();
    protected static String driName;
    protected static String connStr;
    /**
     * Set by open and used by every statement, so every other call needs open to have run first.
     */
    protected Connection conn;
    protected Class modal;//模型属性参数化
    protected String updateSql;
    protected String insertSql;
    protected String querySql;
    protected String tableName;

    /**
     * Position of the primary-key field in getFields order, or -1 when the class has none.
     * createUpdateSql and createInsertSql set it, and changeModal resets it.
     */
    protected int index = -1;

    public void commit() throws SQLException {
        this.conn.commit();
    }

    public void beginTransaction() throws SQLException {
        // Turns autocommit off; it stays off after commit or rollBack, so later writes also wait
        // for the next commit.
        this.conn.setAutoCommit(false);
    }

    public void rollBack() throws SQLException {
        this.conn.rollback();
    }

    /**
     * @return 字段类型
     */
    public String TypeName(Field field) {
        return field.getType().getSimpleName().toLowerCase();
    }

    /**
     * 建表
     *
     * @param modal
     * @throws Exception
     */
    public boolean createTable(Object modal) throws Exception {
        // Builds the DDL with createTableSql and runs it. The return is execute's flag, which is
        // true only when the statement yields a result set.
        String sql = createTableSql(modal);
        PreparedStatement pstm = conn.prepareStatement(sql);
        boolean r = pstm.execute();
        pstm.close();
        return r;
    }

    public boolean createTable(Class clazz) throws Exception {
        String sql = createTableSql(clazz);
        PreparedStatement pstm = conn.prepareStatement(sql);
        boolean r = pstm.execute();
        pstm.close();
        return r;
    }

    /**
     * Builds one column per field: the Column name or field name, the TYPE_MAP type, a (length)
     * suffix when length is at least 0, and primary key AUTOINCREMENT for a pk column. For
     * example, BaseFied's guid becomes guid TEXT(36). Names keep their case here, while insert and
     * update lowercase them; SQLite matches column names case-insensitively.
     */
    protected String createTableSql(Class clazz) {
        Field[] fields = getFields(clazz);
        StringBuilder sb = new StringBuilder("create table " + getTableName(clazz));
        sb.append("(");
        Column column = null;
        for (int i = 0; i < fields.length; i++) {
            column = fields[i].getAnnotation(Column.class);
            Class c = fields[i].getType();
            if (column != null) {
                if (!column.name().equals("")) {
                    sb.append(column.name());
                    sb.append(" ");
                } else {
                    sb.append(fields[i].getName());
                    sb.append(" ");
                }
                sb.append(TYPE_MAP.get(c));
                if (column.length() > -1) {
                    sb.append("(");
                    sb.append(column.length());
                    sb.append(")");
                }
                if (column.pk()) {
                    sb.append(" primary key AUTOINCREMENT,");
                } else {
                    sb.append(",");
                }
            } else {
                sb.append(fields[i].getName());
                sb.append(" ");
                sb.append(TYPE_MAP.get(c));
                sb.append(",");
            }

        }
        // Drops the trailing comma of the last column before closing the list.
        sb.deleteCharAt(sb.length() - 1).append(")");
        return sb.toString();
    }

    protected String getTableName(Object modal){
        return getTableName(modal.getClass());
    }

    /**
     * The table name is the Table annotation's name or else the simple class name, lowercased
     * either way; Today maps to today.
     */
    protected String getTableName(Class clazz){
        Table table = (Table) clazz.getAnnotation(Table.class);
        if(table != null){
            if(table.name() != null){
                return table.name().toLowerCase();
            }else{
               return clazz.getSimpleName().toLowerCase();
            }
        }else{
            return clazz.getSimpleName().toLowerCase();
        }
    }

    protected String createTableSql(Object modal) {
        return createTableSql(modal.getClass());
    }

    public  void changeModal(Object modal){
        // tableName must be set before the SQL builders because they read it. index is reset so
        // that a class without a pk does not keep the previous class's key position.
        this.modal = modal.getClass();
        tableName = getTableName(this.modal);
        index = -1;
        updateSql = createUpdateSql();
        insertSql = createInsertSql();
        querySql = createQuerySql();
    }

    public void changeModal(Class modal){
        this.modal = modal;
        tableName  = getTableName(this.modal);
        index = -1;
        updateSql = createUpdateSql();
        insertSql = createInsertSql();
        querySql = createQuerySql();
    }

    protected String createQuerySql() {
        return "select * from " + tableName;
    }

    /**
     * Produces update <table>  set a=?,b=? with lowercased names and the pk field left out,
     * recording its position in index; updateModal supplies the WHERE part.
     */
    protected String createUpdateSql() {
        StringBuilder usb = new StringBuilder("update ");
        usb.append(tableName);
        usb.append("  set ");
        Field[] fields = this.getFields();
        for (int i = 0; i < fields.length; i++) {
            Column column = fields[i].getAnnotation(Column.class);
            if (column != null && column.pk()) {
                index = i;
                continue;
            }
            if (column == null || column.name().equals("")) {
                usb.append(fields[i].getName().toLowerCase());
            } else {
                usb.append(column.name().toLowerCase());
            }
            usb.append("=?,");

        }
        // Removes the trailing comma after the last assignment.
        usb.deleteCharAt(usb.length() - 1);
        return usb.toString();
    }

    /**
     * 更新数据
     *
     * @param modal bean 通过注解可以指定数据库中的字段名
     * @param where 条件 如:" where id = 1 or id = 2"
     * @return 执行成功的数量
     * @throws Exception
     */
    public int updateModal(Object modal, String where) throws Exception {
        // where is appended with no separator, so it must start with a space, as in the javadoc
        // example.
        String sql = this.updateSql + where;
        PreparedStatement pstm = conn.prepareStatement(sql);
        Field[] fields = getFields();
        // Parameters follow field order with the pk skipped: fields before the key bind at i+1 and
        // fields after it at i. With fields id (pk, position 0), refid, data, mtype, index is 0,
        // so refid binds 1, data 2 and mtype 3.
        for (int i = 0; i < fields.length; i++) {
            int parameterIndex = i + 1;
            if (this.index == -1 || this.index > i) {
                setValue(pstm, parameterIndex, fields[i], modal);
            } else if (this.index == i) {
                continue;
            } else {
                setValue(pstm, i, fields[i], modal);
            }
        }
        int row = pstm.executeUpdate();
        pstm.close();
        return row;

    }

    /**
     * Binds one field by its declared type after unboxing. Null becomes SQL NULL, a char is sent
     * as a one-character string, and types outside this list leave the parameter unbound.
     */
    protected void setValue(PreparedStatement pstm, int index, Field field, Object modal) throws Exception {
        Object value = field.get(modal);
        Class clazz = field.getType();
        if (value == null) {
            pstm.setNull(index, Types.NULL);
        } else {
            if (clazz.equals(Byte.class) || clazz.equals(byte.class)) {
                pstm.setByte(index, (Byte) value);
            } else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
                pstm.setShort(index, (Short) value);
            } else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
                pstm.setInt(index, (Integer) value);
            } else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
                pstm.setLong(index, (Long) value);
            } else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
                pstm.setFloat(index, (Float) value);
            } else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
                pstm.setDouble(index, (Double) value);
            } else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
                pstm.setBoolean(index, (Boolean) value);
            } else if (clazz.equals(Character.class) || clazz.equals(char.class)) {
                pstm.setString(index, value.toString());
            } else if (clazz.equals(String.class)) {
                pstm.setString(index, value.toString());
            } else if (clazz.equals(Byte[].class) || clazz.equals(byte[].class)) {
                pstm.setBytes(index, (byte[]) value);
            } else if (clazz.equals(Date.class)) {
                pstm.setDate(index, (Date) value);
            }
        }
    }

    /**
     * 按条件删除数据
     *
     * @throws SQLException
     */
    public boolean delete(String sql) throws SQLException {
        // The condition is appended directly after the table name, so it needs a leading space.
        // Returns true when at least one row was removed.
        sql = "delete from " + tableName + sql;
        Statement stmt = conn.createStatement();
        int row = stmt.executeUpdate(sql);
        stmt.close();
        return row > 0;
    }

    /**
     * Runs any non-query SQL and returns true when the update count is positive; DDL returns 0, so
     * it reports false.
     */
    public boolean execute(String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        int row = stmt.executeUpdate(sql);
        stmt.close();
        return row > 0;
    }

    /**
     * Reads only the first matching row into a new instance of the bound class, or returns null
     * when nothing matches.
     */
    public Object getModal(String where) throws Exception {
        Statement stmt = conn.createStatement();
        ResultSet rst = stmt.executeQuery(querySql + where);
        Object modal = null;
        if (rst.next()) {
            modal = this.modal.newInstance();
            Field[] fields = getFields();
            for (int i = 0; i < fields.length; i++) {
                setValue(fields[i], modal, rst);
            }
        }
        rst.close();
        stmt.close();
        return modal;
    }

    /**
     * Counts matching rows of the bound table; any failure is printed and reported as false, the
     * same as when no rows match.
     */
    public boolean exists(String where){
        boolean b = false;
        try {
            String tableName = getTableName(modal);
            Statement stmt = conn.createStatement();
            ResultSet rst = stmt.executeQuery("select count(*) n from "+tableName+where);
            if(rst.next()){
                b =  rst.getInt("n")>0;
            }
            rst.close();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return b;
    }

    /**
     * Reads the column named by getFieldName, not lowercased, using the field's type. Booleans
     * come from an integer, with nonzero meaning true, matching the INTEGER column createTableSql
     * gives them. A null string or blob leaves the field at its default, and for numeric types
     * JDBC returns 0 for SQL NULL. Date fields are not read here.
     */
    protected void setValue(Field field, Object modal, ResultSet rst) throws Exception {
        Class<?> clazz = field.getType();
        String fieldName = Convert.getFieldName(field);
        Object value = null;
        if (clazz.equals(Byte.class) || clazz.equals(byte.class)) {
            value = rst.getByte(fieldName);
        } else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
            value = rst.getShort(fieldName);
        } else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
            value = rst.getInt(fieldName);
        } else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
            value = rst.getLong(fieldName);
        } else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
            value = rst.getFloat(fieldName);
        } else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
            value = rst.getDouble(fieldName);
        } else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
            value = (rst.getInt(fieldName) != 0);
        } else if (clazz.equals(Character.class) || clazz.equals(char.class)) {
            value = rst.getString(fieldName).charAt(0);
        } else if (clazz.equals(String.class)) {
            value = rst.getString(fieldName);
        } else if (clazz.equals(Byte[].class) || clazz.equals(byte[].class)) {
            value = rst.getBytes(fieldName);
        }
        if (value != null) {
            field.set(modal, value);
        }
    }



    /**
     * Produces insert into <table>(a,b) values(?,?) with lowercased names. The pk is left out so
     * the database assigns it, and its position is recorded in index as createUpdateSql does.
     */
    protected String createInsertSql() {
        StringBuilder isb = new StringBuilder("insert into ");
        isb.append(tableName);
        isb.append("(");
        StringBuilder vsb = new StringBuilder(" values(");
        Field[] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            Column column = fields[i].getAnnotation(Column.class);
            if (column != null && column.pk()) {
                index = i;
                continue;
            }
            if (column == null || column.name().equals("")) {
                isb.append(fields[i].getName().toLowerCase());
            } else {
                isb.append(column.name().toLowerCase());
            }
            isb.append(",");
            vsb.append("?,");
        }
        // Both builders end with a comma, which is removed before closing each list.
        isb.deleteCharAt(isb.length() - 1);
        vsb.deleteCharAt(vsb.length() - 1);
        isb.append(") ");
        isb.append(vsb.append(")"));
        return isb.toString();
    }

    private Field[] getFields() {
        return getFields(modal);
    }

    /**
     * Takes the class's public fields, inherited ones included, and leaves out names matching
     * $change or serialVersionUID by reference before copying them to an array. Insert, update and
     * read all rely on this order matching the order used when the SQL was built.
     */
    private Field[] getFields(Class modal) {
        Field[] allFields = modal.getFields();
        List<Field> fieldList = new ArrayList<Field>();
        for (int i = 0; i < allFields.length; i++) {
            if (allFields[i].getName() == "$change" || allFields[i].getName() == "serialVersionUID") {
                continue;
            }
            fieldList.add(allFields[i]);
        }
        Field[] fields = new Field[fieldList.size()];
        int i = 0;
        Iterator<Field> it = fieldList.iterator();
        while (it.hasNext()) {
            fields[i] = it.next();
            i++;
        }
        return fields;
    }

    /**
     * 插入1条数据
     *
     * @return 执行成功的数量
     * @throws Exception
     */
    public int insertModal(Object modal) throws Exception {
        // insertSql must have been built by changeModal for this bean's class.
        PreparedStatement pstm = conn.prepareStatement(insertSql);
        Field[] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            int parameterIndex = i + 1;
            // Same parameter numbering as updateModal: indexes shift down by one after the pk
            // field.
            if (this.index == -1 || this.index > i) {
                setValue(pstm, parameterIndex, fields[i], modal);
            } else if (this.index == i) {
                continue;
            } else {
                setValue(pstm, i, fields[i], modal);
            }
        }
        int row = pstm.executeUpdate();
        pstm.close();
        return row;
    }

    public List<Object> getPage(int page, int size, String where, String order) throws Exception {
        Statement stmt = conn.createStatement();
        // Pages are 1-based: page 3 with size 20 gives limit 40,20, which is rows 41 to 60. where
        // and order are appended directly, so each needs its own leading space.
        ResultSet rst = stmt.executeQuery(querySql + where + order + " limit " + ((page - 1) * size) + "," + size);
        Object modal = null;
        List<Object> modalList = new ArrayList<Object>();
        while (rst.next()) {
            modal =  this.modal.newInstance();
            Field[] fields = this.getFields();
            for (int i = 0; i < fields.length; i++) {
                setValue(fields[i], modal, rst);
            }
            modalList.add(modal);
        }
        rst.close();
        stmt.close();
        return modalList;
    }


    /**
     *
     * @return 模型Bean列表
     * @throws Exception
     */
    public List<Object> getModalList(String where) throws Exception {
        // Same row mapping as getPage, applied to every matching row.
        Statement stmt = conn.createStatement();
        ResultSet rst = stmt.executeQuery(querySql + where);
        Object modal = null;
        List<Object> modalList = new ArrayList<Object>();
        while (rst.next()) {
            modal =  this.modal.newInstance();
            Field[] fields = this.getFields();
            for (int i = 0; i < fields.length; i++) {
                setValue(fields[i], modal, rst);
            }
            modalList.add(modal);
        }
        rst.close();
        stmt.close();
        return modalList;
    }

    /**
     * Subclasses assign conn here.
     */
    public abstract void open(Context context) throws SQLException;

    public abstract void open(String path) throws SQLException;

    public void close() throws SQLException {
        this.conn.close();
    }

    /**
     * 如果表不存在，则创建表
     *
     * @param bean
     */
    public boolean createTableNotExist(Object bean) {
        return createTableNotExist(bean.getClass());
    }

    /**
     * 如果表不存在，则创建表
     *
     * @param clazz
     */
    public boolean createTableNotExist(Class clazz) {
        // Looks the lowercased name up in sqlite_master. An existing table or any error returns
        // false; otherwise the method returns the result of createTable.
        try {
            String tabname = getTableName(clazz);
            Statement stmt = this.conn.createStatement();
            ResultSet rst = stmt.executeQuery("SELECT COUNT(*) as CNT FROM sqlite_master WHERE type = 'table' AND name = '" + tabname.toLowerCase() + "'");
            // The loop runs at most once, because both branches leave it.
            while (rst.first()) {
                int cnt = rst.getInt("CNT");
                if (cnt > 0) {
                    rst.close();
                    stmt.close();
                    return false;
                } else {
                    rst.close();
                    stmt.close();
                    break;
                }
            }
            return createTable(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
