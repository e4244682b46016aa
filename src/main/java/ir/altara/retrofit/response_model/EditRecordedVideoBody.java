package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body changing one property of a recording: type names the property ("name" or
 * "publish") and value holds its new value as a String.
 */
public class EditRecordedVideoBody {
    @SerializedName("room_id")
    public String room_id;
    @SerializedName("recordid")
    public String recordid;
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
