/*
 * Maps between org.json objects and beans through their public fields, inherited ones included.
 * Each field uses its Column name when that name is set, and its own name otherwise. Reading goes
 * from JsonToModals to JsonToModal for each element, and writing goes from
 * ConvertModalsToJsonArray to the private ModalToJson for each element. Each list call reads the
 * field array once and reuses it for every element. The static condition setting is shared by all
 * callers and changes keys only on the JSON-to-bean side; bean-to-JSON always writes the
 * getFieldName result unchanged.
 */
package cynevik;

import cynevik.annotation.Column;

import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 与bean 相互转化
 */
public class Convert {
    public final static int LOWERCASE = 0;
    public final static int UPCASE = 1;
    public final static int DO_NOT_CHANGE = 2;

    /**
     * Global case rule for keys read by JsonToModal. Any value other than LOWERCASE or UPCASE
     * leaves keys as written; for example, field refid with UPCASE reads key REFID.
     */
    public static int condition = DO_NOT_CHANGE;

    public static void setCondition(int condition){
        Convert.condition = condition;
    }

    /**
     * Needs a public no-argument constructor. Each field is filled from the key chosen below,
     * according to its declared type. A missing key or an unconvertible value throws
     * JSONException, and fields of types not listed keep their default value. Byte and short are
     * narrowed from getInt, so 300 stored into a byte becomes 44.
     */
    public static <T> T JsonToModal(JSONObject json, Class<T> clazz, Field[] fields) throws IllegalAccessException, IllegalArgumentException, JSONException, InstantiationException {
        T t = clazz.newInstance();
        for(int j = 0;j<fields.length;j++){
            Class type = fields[j].getType();
            Column column = fields[j].getAnnotation(Column.class);
            String key = null;
            if(column != null &&!"".equals(column.name())){
                key = column.name();
            }else{
                key = fields[j].getName();
            }
            switch (condition){
                case LOWERCASE:
                    key = key.toLowerCase();
                    break;
                case UPCASE:
                    key = key.toUpperCase();
                    break;
            }
            if (type.equals(Byte.class) || type.equals(byte.class)) {
                fields[j].set(t, (byte) json.getInt(key));
            } else if (type.equals(Short.class)||type.equals(short.class)) {
                fields[j].set(t, (short) json.getInt(key));
            } else if (type.equals(Integer.class)||type.equals(int.class)) {
                fields[j].set(t, json.getInt(key));
            } else if (type.equals(Long.class)||type.equals(long.class)) {
                fields[j].set(t, json.getLong(key));
            } else if (type.equals(Float.class)||type.equals(float.class)) {
                fields[j].set(t, (float) json.getDouble(key));
            } else if (type.equals(Double.class)||type.equals(double.class)) {
                fields[j].set(t, json.getDouble(key));
            } else if (type.equals(Boolean.class)||type.equals(boolean.class)) {
                fields[j].set(t, json.getBoolean(key));
            } else if (type.equals(Character.class)||type.equals(char.class)) {
                // Takes only the first character; an empty string throws
                // StringIndexOutOfBoundsException.
                fields[j].set(t, json.getString(key).charAt(0));
            } else if (type.equals(String.class)) {
                fields[j].set(t, json.getString(key));
            } else if (type.equals(Byte[].class)||type.equals(byte[].class)) {
                // Stores the raw JSON value, so Field.set succeeds only when the object already
                // holds a matching array.
                fields[j].set(t, json.get(key));
            } else if (type.equals(Date.class)) {
                Object value = json.get(key);
                // Accepts a Date as is and a Number as epoch milliseconds; anything else is turned
                // to text for Date.valueOf, which expects yyyy-[m]m-[d]d.
                fields[j].set(t, value instanceof Date ? value : value instanceof Number
                        ? new Date(((Number) value).longValue()) : Date.valueOf(value.toString()));
            } else if (type.equals(Character[].class)||type.equals(char[].class)) {
                fields[j].set(t, json.getString(key).toCharArray());
            }
        }
        return t;
    }

    public static <T> T JsonToModal(JSONObject json, Class<T> clazz) throws IllegalArgumentException, InstantiationException, JSONException, IllegalAccessException {
        Field[] fields =clazz.getFields();
        return JsonToModal(json, clazz, fields);
    }

    public static <T> List<T> JsonToModals(Class<T> clazz, JSONArray jsonArray) throws IllegalAccessException, IllegalArgumentException, InstantiationException, JSONException {
        List<T> list = new ArrayList<T>();
        Field[] fields = clazz.getFields();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            T t = JsonToModal(json, clazz, fields);
            list.add(t);
        }
        return list;
    }

    public static <T> JSONObject ModalToJson(T modal) throws IllegalAccessException, IllegalArgumentException, JSONException {
        Field[] fields = modal.getClass().getFields();
        return ModalToJson(modal, fields);
    }

    public static <T> JSONArray ConvertModalsToJsonArray(List<T> list) throws IllegalAccessException, IllegalArgumentException, JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null list throws NullPointerException, and an empty list yields an empty array without
        // touching any element.
        if (list == null) {
            throw new NullPointerException();
        }
        if (list.size() == 0) {
            return jsonArray;
        }
        T t = list.get(0);
        // All elements are read with the first element's fields, so an element lacking those
        // fields makes Field.get throw IllegalArgumentException.
        Field[] fields = t.getClass().getFields();
        for (T t1 : list) {
            JSONObject json = ModalToJson(t1, fields);
            jsonArray.put(json);
        }
        return jsonArray;
    }

    private static <T> JSONObject ModalToJson(T modal, Field[] fields) throws IllegalAccessException, IllegalArgumentException, JSONException {
        JSONObject json = new JSONObject();
        for (Field field: fields) {
            // org.json drops a key whose value is null, so null fields are absent from the output
            // rather than written as JSON null.
            json.put(getFieldName(field), field.get(modal));
        }
        return json;
    }

    /**
     * The Column name wins only when it is non-empty; Db.setValue also reads result-set columns by
     * this name.
     */
    public static String getFieldName(Field field){
        Column column = field.getAnnotation(Column.class);
        if(column == null){
            return field.getName();
        }else if(TextUtils.isNullOrEmpty(column.name())){
            return field.getName();
        }
        return column.name();
    }
}
