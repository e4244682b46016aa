/*
 * Holds the data of one class room and builds lists of rooms from a server JSON array.
 * parseClassModelList reads each array element by its snake- and dash-cased keys and fills a new
 * instance through the setters. Because the fields are public and carry no serialization names,
 * Gson can also fill an instance directly by field name, as the settings screen does from an
 * intent extra.
 */
package ir.altara.class_bbb;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain mutable holder: every field is public and also has a getter and setter, so callers may
 * use either.
 */
public class ClassModel {
    public String label;
    public String role;
    public String accessType;
    public String moderatorCode;
    public String viewerCode;
    /**
     * A primitive int, so it stays 0 when Gson fills the object from JSON that lacks the roomId
     * key.
     */
    public int roomId;
    public String title;
    public String limitedNumber;
    public String link;

    /**
     * Returns the rooms in array order, or an empty list for an empty array. Any failure makes the
     * whole call return null rather than a partial list, so callers must check for null. Failures
     * include a null array, a non-object element, a missing key (get returns null and the next
     * call throws) and a JSON null value.
     */
    public static List<ClassModel> parseClassModelList(JsonArray classList) {

        try {

            List<ClassModel> listClassModel = new ArrayList<>();
            for (int i = 0; i < classList.size(); i++) {
                ClassModel classModel = new ClassModel();
                JsonObject jsonObject = classList.get(i).getAsJsonObject();
                // getAsInt also accepts a numeric string such as "42", and the getAsString calls
                // below accept JSON numbers too, turning 5 into "5".
                classModel.setRoomId(jsonObject.get("room_id").getAsInt());
                classModel.setTitle(jsonObject.get("room_title").getAsString());
                classModel.setLimitedNumber(jsonObject.get("room_limited_number").getAsString());
                classModel.setLink(jsonObject.get("room_link").getAsString());
                classModel.setAccessType(jsonObject.get("bbb-guest").getAsString());
                classModel.setModeratorCode(jsonObject.get("bbb-moderator-code").getAsString());
                classModel.setViewerCode(jsonObject.get("bbb-viewer-code").getAsString());
                classModel.setRole(jsonObject.get("role").getAsString());
                classModel.setLabel(jsonObject.get("label").getAsString());
                listClassModel.add(classModel);
            }
            return listClassModel;
        } catch (Exception e) {
            return null;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getModeratorCode() {
        return moderatorCode;
    }

    public void setModeratorCode(String moderatorCode) {
        this.moderatorCode = moderatorCode;
    }

    public String getViewerCode() {
        return viewerCode;
    }

    public void setViewerCode(String viewerCode) {
        this.viewerCode = viewerCode;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLimitedNumber() {
        return limitedNumber;
    }

    public void setLimitedNumber(String limitedNumber) {
        this.limitedNumber = limitedNumber;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
