/*
 * Immutable request body carrying one mobile number under the JSON key "mobile".
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class TokenValidateBody {
    @SerializedName("mobile")
    public final String mobile;

    public TokenValidateBody(String mobile) {
        this.mobile = mobile;
    }
}
