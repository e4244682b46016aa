/*
 * Holds one meeting room's details as plain strings and turns a server JSON array into a list of
 * them. parseMeetingModelList reads nine fixed keys from each array element and fills a new model
 * through its setters. The public fields, with their getter and setter pairs, are also the names
 * Gson uses when the settings screen rebuilds a model from JSON text.
 */
package ir.altara.meeting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MeetingModel {

    public String roomId;
    public String title;
    public String limitedNumber;
    public String link;
    /**
     * Filled from the "jitsi-guest" key. The settings screen compares it with "1" to "4" to decide
     * which buttons to show.
     */
    public String accessType;
    public String moderatorCode;
    public String viewerCode;
    public String role;
    public String label;

    /**
     * Keeps the server's order, one model per element. An empty array yields an empty list, not
     * null.
     */
    public static List<MeetingModel> parseMeetingModelList(JsonArray meetingList) {
        try {

            List<MeetingModel> meetings = new ArrayList<>();

            for (int i = 0; i < meetingList.size(); i++) {

                JsonObject meeting = meetingList.get(i).getAsJsonObject();

                MeetingModel model = new MeetingModel();
                // Every key is required. A missing key gives a null element and getAsString then
                // throws, and a JSON null throws too, so one incomplete element fails the whole
                // parse.
                model.setRoomId(meeting.get("room_id").getAsString());
                model.setTitle(meeting.get("room_title").getAsString());
                model.setLimitedNumber(meeting.get("room_limited_number").getAsString());
                model.setLink(meeting.get("room_link").getAsString());
                model.setAccessType(meeting.get("jitsi-guest").getAsString());
                model.setModeratorCode(meeting.get("jitsi-moderator-code").getAsString());
                model.setViewerCode(meeting.get("jitsi-viewer-code").getAsString());
                model.setRole(meeting.get("role").getAsString());
                model.setLabel(meeting.get("label").getAsString());

                meetings.add(model);
            }

            return meetings;

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an element that is not an object, returns null instead of a
            // partial list, so callers must check for null.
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

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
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
