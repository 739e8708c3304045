/*
 * Tests Convert's mapping between beans and org.json values: single beans and lists both ways, the
 * static key-case condition, and short, float, byte and Date fields surviving a trip through JSON
 * text.
 */
package cynevik;

import static org.junit.Assert.assertEquals;

import com.model.CacheData;

import cynevik.annotation.Column;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class ConvertTest {
    /**
     * Under the default condition, text is read from key Body, taken from its annotation, and
     * Count from its field name.
     */
    public static class Named {
        @Column(name = "Body")
        public String text;
        public int Count;
    }

    public static class Small {
        public short s;
        public float f;
        public byte b;
        public Date day;
    }

    /**
     * setCondition is a static call, so the chosen case would carry into later tests unless set
     * back here.
     */
    @After
    public void resetCondition() {
        Convert.setCondition(Convert.DO_NOT_CHANGE);
    }

    @Test
    public void beansToJsonAndBack() throws Exception {
        CacheData row = new CacheData();
        row.id = 3;
        row.refid = 4L;
        row.data = "d";
        row.mtype = "m";
        JSONObject json = Convert.ModalToJson(row);
        assertEquals("d", json.getString("data"));
        CacheData back = Convert.JsonToModal(json, CacheData.class);
        assertEquals(row.refid, back.refid);
        assertEquals(row.data, back.data);

        // back was rebuilt from row, so both array entries hold id 3.
        JSONArray array = Convert.ConvertModalsToJsonArray(Arrays.asList(row, back));
        assertEquals(2, array.length());
        List<CacheData> list = Convert.JsonToModals(CacheData.class, array);
        assertEquals(3, list.get(1).id);
        assertEquals(0, Convert.ConvertModalsToJsonArray(new ArrayList<Object>()).length());
    }

    @Test(expected = NullPointerException.class)
    public void nullListIsRefused() throws Exception {
        Convert.ConvertModalsToJsonArray(null);
    }

    @Test
    public void conditionSetsTheCaseOfTheKeysRead() throws Exception {
        Named named = Convert.JsonToModal(new JSONObject("{\"Body\":\"as is\",\"Count\":1}"), Named.class);
        assertEquals("as is", named.text);
        // With LOWERCASE the keys looked up become lowercase, so body and count match; UPCASE
        // below needs BODY and COUNT.
        Convert.setCondition(Convert.LOWERCASE);
        assertEquals("low", Convert.JsonToModal(new JSONObject("{\"body\":\"low\",\"count\":2}"), Named.class).text);
        Convert.setCondition(Convert.UPCASE);
        assertEquals(3, Convert.JsonToModal(new JSONObject("{\"BODY\":\"up\",\"COUNT\":3}"), Named.class).Count);
    }

    @Test
    public void byteShortFloatAndDateFieldsComeBack() throws Exception {
        Small small = new Small();
        // 300 lies outside the byte range, so this value only comes back equal if it is kept as a
        // short throughout.
        small.s = 300;
        small.f = 1.5f;
        small.b = 5;
        small.day = Date.valueOf("2026-12-18");
        // Reparsing the text means the bean is rebuilt from parsed JSON values, not from the
        // objects ModalToJson stored.
        JSONObject json = new JSONObject(Convert.ModalToJson(small).toString());
        Small back = Convert.JsonToModal(json, Small.class);
        assertEquals(small.s, back.s);
        assertEquals(small.f, back.f, 0);
        assertEquals(small.b, back.b);
        assertEquals(small.day, back.day);
        // Replacing day with its epoch milliseconds checks that a number is also read back into an
        // equal Date.
        assertEquals(small.day, Convert.JsonToModal(json.put("day", small.day.getTime()), Small.class).day);
    }
}
