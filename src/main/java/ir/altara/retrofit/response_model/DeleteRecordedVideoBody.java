/*
 * Request body pairing a room id with a recording id under "room_id" and "recordid"; the
 * constructor takes the room first, then the recording.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class DeleteRecordedVideoBody {
    @SerializedName("room_id")
    public String room_id;
    @SerializedName("recordid")
    public String recordid;

    public DeleteRecordedVideoBody(String room_id, String recordid) {
        this.recordid = recordid;
        this.room_id = room_id;
    }
}
