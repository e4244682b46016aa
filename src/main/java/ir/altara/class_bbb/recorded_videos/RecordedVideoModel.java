/*
 * Holds one recorded session entry: room id, record id, name, published flag, start time and URL,
 * all kept as strings. parseModel turns a JSON array into these objects by reading each key by
 * hand. It returns null instead of a partial list if any element does not fit the expected shape.
 */
package ir.altara.class_bbb.recorded_videos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecordedVideoModel {
    /**
     * The SerializedName keys matter only when Gson maps this class directly. parseModel reads the
     * same keys itself.
     */
    @SerializedName("room_id")
    public String room_id;
    @SerializedName("recordid")
    public String recordid;
    @SerializedName("name")
    public String name;
    @SerializedName("published")
    public String published;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("url")
    public String url;


    /**
     * Every element must be an object with all six keys holding values that getAsString accepts. A
     * missing key makes get return null, and a JSON null throws. Any such failure, or a null
     * array, is caught and gives null for the whole call. Example: three elements where the second
     * has no "url" give null, not one item. An empty array gives an empty list.
     */
    public static List<RecordedVideoModel> parseModel(JsonArray dataModel) {
        try {
            List<RecordedVideoModel> list = new ArrayList<>();
            for (int i = 0; i < dataModel.size(); i++) {
                RecordedVideoModel model = new RecordedVideoModel();
                JsonObject data = dataModel.get(i).getAsJsonObject();
                model.setRoom_id(data.get("room_id").getAsString());
                model.setRecordid(data.get("recordid").getAsString());
                model.setName(data.get("name").getAsString());
                model.setPublished(data.get("published").getAsString());
                model.setStartTime(data.get("startTime").getAsString());
                model.setUrl(data.get("url").getAsString());
                list.add(model);
            }
            return list;
        } catch (Exception ignore) {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }
}
