/*
 * Request body naming a room by "room_id" and a member by "mobile"; both are filled through the
 * setters before sending.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class DeleteClassUserBody {
    @SerializedName("room_id")
    public String room_id;
    @SerializedName("mobile")
    public String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }
}
