package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for entering a class or meeting room; both loginuser and jitsi-loginuser send it.
 */
public class LoginUserBody {
    @SerializedName("room_id")
    public String room_id;
    @SerializedName("owner")
    public String owner;
    @SerializedName("room_code")
    public String room_code;
    @SerializedName("username")
    public String username;

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRoom_code(String room_code) {
        this.room_code = room_code;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
