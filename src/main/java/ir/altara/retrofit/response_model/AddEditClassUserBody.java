package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for adding or editing a user, by mobile number, in the room given by room_id.
 * role is "visitor" or "moderator".
 */
public class AddEditClassUserBody {
    @SerializedName("room_id")
    public String room_id;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("role")
    public String role;

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
