package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the same lbm path as SMSInitBody; type "confirm" tells the two apart. first_name and
 * last_name are set only when registering a new user; Gson leaves them out while null.
 */
public class SMSConfirmBody {
    @SerializedName("mobile")
    public final String mobile;
    @SerializedName("code")
    public final String code;
    @SerializedName("type")
    public final String type;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;

    public SMSConfirmBody(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
        this.type = "confirm";
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }
}
