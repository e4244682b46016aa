/*
 * Models one slider image, which is either remote, given by a URL, or local, given by a drawable
 * id. parseImages turns a JSON array of objects into remote items.
 */
package ir.altara;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SliderItem {

    public String imageURL;
    public String clickAction;
    public String openLink;
    public int imgDrawable;
    public boolean isLocal;


    /**
     * Each element must be an object with a string url field. Any failure, such as a non-object
     * element or a missing url, returns null for the whole array rather than a partial list. An
     * empty array gives an empty list. For example, [{"url":"a"},{"url":"b"}] gives two items with
     * isLocal false.
     */
    public static List<SliderItem> parseImages(JsonArray dataArray) {
        try {
            List<SliderItem> items = new ArrayList<>();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject item = dataArray.get(i).getAsJsonObject();

                // Only imageURL and isLocal are set here. clickAction and openLink stay null, and
                // imgDrawable stays 0.
                SliderItem sliderItem = new SliderItem();
                sliderItem.setLocal(false);
                sliderItem.setImageURL(item.get("url").getAsString());
                items.add(sliderItem);
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public String getOpenLink() {
        return openLink;
    }

    public void setOpenLink(String openLink) {
        this.openLink = openLink;
    }

    public int getImgDrawable() {
        return imgDrawable;
    }

    public void setImgDrawable(int imgDrawable) {
        this.imgDrawable = imgDrawable;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
