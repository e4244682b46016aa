/*
 * Immutable request body that sends a mobile number with "type" fixed to "init" by the
 * constructor, so callers supply only the number.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class SMSInitBody {
    @SerializedName("mobile")
    public final String mobile;
    @SerializedName("type")
    public final String type;

    public SMSInitBody(String mobile) {
        this.mobile = mobile;
        this.type = "init";
    }
}
