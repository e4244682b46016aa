/*
 * Gson model for one room participant, filled from the server's JSON by key; parseUsers turns the
 * users array into a list of these on an all-or-nothing basis.
 */
package ir.altara.class_bbb.manage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ManageUserModel {

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("name")
    public String name;

    /**
     * The JSON key is the capitalized "Role"; a lowercase "role" key would leave this field null.
     */
    @SerializedName("Role")
    public String Role;

    /**
     * The server's "avatar" key fills profile.
     */
    @SerializedName("avatar")
    public String profile;


    /**
     * Kept as a String exactly as the server sends it.
     */
    @SerializedName("isregister")
    public String isRegistered;

    // Returns null when any element cannot be parsed
    @Nullable
    public static List<ManageUserModel> parseUsers(@NonNull JsonArray usersArray) {
        try {
            List<ManageUserModel> list = new ArrayList<>();
            Gson gson = new Gson();
            // An empty array yields an empty list, not null.
            for (int i = 0; i < usersArray.size(); i++) {
                ManageUserModel model;
                // getAsJsonObject throws for an element that is not an object, such as a number or
                // a JSON null, and the catch below then discards the whole list.
                model = gson.fromJson(usersArray.get(i).getAsJsonObject(), ManageUserModel.class);
                list.add(model);
            }
            return list;
        } catch (Exception ignore) {
            return null;
        }

    }

    public String getIsRegistered() {
        return isRegistered;
    }

    public String getProfile() {
        return profile;
    }

    public String getRole() {
        return Role;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
