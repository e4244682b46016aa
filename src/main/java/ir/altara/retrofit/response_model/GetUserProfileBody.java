/*
 * Request body whose only field is "type", fixed to "get" by the no-argument constructor.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class GetUserProfileBody {
    @SerializedName("type")
    public final String type;

    public GetUserProfileBody() {
        this.type = "get";
    }
}
