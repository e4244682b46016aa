package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the same edituser path as GetUserProfileBody; type "set" tells it apart from "get".
 * The keys match the ones the profile answer uses.
 */
public class EditUserProfileBody {
    @SerializedName("type")
    public final String type;
    @SerializedName("first_name")
    public final String firstName;
    @SerializedName("last_name")
    public final String lastName;
    @SerializedName("email")
    public final String email;

    public EditUserProfileBody(String firstName, String lastName, String email) {
        this.type = "set";
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
