/*
 * Parses a two-row JSON array of meeting records. The tests check field mapping and that numbers
 * are read as strings. An empty array gives an empty list. A missing or null required key, an
 * object where a string belongs, or a non-object element turns the whole result into null.
 */
package ir.altara.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;

/** MeetingModel.parseMeetingModelList: the whole list or null, never a shorter list. */
public class MeetingModelTest {

    static JsonArray rows() {
        // Single quotes are swapped for double quotes so the JSON can be written inline. Row one
        // gives room_id and limit as numbers and row two as strings, so both forms are covered.
        return JsonParser.parseString(("[{'room_id':12,'room_title':'a','room_limited_number':5,'room_link':'l1',"
                + "'jitsi-guest':'1','jitsi-moderator-code':'m','jitsi-viewer-code':'v','role':'calss-owner','label':''},"
                + "{'room_id':'13','room_title':'b','room_limited_number':'8','room_link':'l2','jitsi-guest':'4',"
                + "'jitsi-moderator-code':'','jitsi-viewer-code':'','role':'class-subscribe','label':'x'}]")
                .replace('\'', '"')).getAsJsonArray();
    }

    @Test
    public void wholeListOrNull() {
        List<MeetingModel> list = MeetingModel.parseMeetingModelList(rows());
        assertEquals(2, list.size());
        MeetingModel first = list.get(0);
        // The numeric room_id 12 comes back as the string "12".
        assertEquals("12", first.getRoomId());
        assertEquals("5", first.getLimitedNumber());
        assertEquals("l1", first.getLink());
        assertEquals("1", first.getAccessType());
        assertEquals("m", first.getModeratorCode());
        assertEquals("v", first.getViewerCode());
        assertEquals("calss-owner", first.getRole());
        assertEquals("x", list.get(1).getLabel());
        // An empty array gives an empty list, not null.
        assertTrue(MeetingModel.parseMeetingModelList(new JsonArray()).isEmpty());

        for (String key : new String[]{"room_id", "jitsi-guest", "label"}) {
            // Only row two is broken while row one stays valid, so a single bad row must void the
            // whole list.
            JsonArray missing = rows();
            missing.get(1).getAsJsonObject().remove(key);
            assertNull(key, MeetingModel.parseMeetingModelList(missing));
            JsonArray nulled = rows();
            nulled.get(1).getAsJsonObject().add(key, JsonNull.INSTANCE);
            assertNull(key, MeetingModel.parseMeetingModelList(nulled));
        }
        JsonArray nested = rows();
        // A JSON object as role is refused, not turned into text.
        nested.get(0).getAsJsonObject().add("role", new JsonObject());
        assertNull(MeetingModel.parseMeetingModelList(nested));
        JsonArray notObject = rows();
        // A bare string appended as a third element is not an object, so the whole parse yields
        // null.
        notObject.add("room");
        assertNull(MeetingModel.parseMeetingModelList(notObject));
    }
}
