package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for starting a trial: type is "bbb", "jitsi" or "both", value is "true".
 */
public class TrialSetBody {
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
