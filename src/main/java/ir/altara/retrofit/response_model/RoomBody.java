/*
 * Immutable request body carrying a single room id under the JSON key "room_id".
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class RoomBody {
    @SerializedName("room_id")
    public final String roomId;

    public RoomBody(String roomId) {
        this.roomId = roomId;
    }
}
