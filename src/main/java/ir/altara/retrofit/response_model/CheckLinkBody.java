/*
 * Immutable JSON request body carrying one link under the key "link", set once in the constructor.
 */
package ir.altara.retrofit.response_model;

import com.google.gson.annotations.SerializedName;

public class CheckLinkBody {
    @SerializedName("link")
    public final String link;

    public CheckLinkBody(String link) {
        this.link = link;
    }
}
