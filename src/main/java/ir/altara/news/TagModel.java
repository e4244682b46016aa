package ir.altara.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One news tag: its id, matched against NewsModel's tag ids, and its text shown on the chip.
 * selected is local state only and starts false.
 */
public class TagModel {
    public int id;
    public String text;
    public boolean selected;

    /**
     * Reads objects like {"id": 3, "text": "..."}. Like NewsModel's parsers, any bad element makes
     * the whole result null; an empty array gives an empty list.
     */
    public static List<TagModel> parseTags(JsonArray tagsJsonArray) {
        List<TagModel> tagModelList = new ArrayList<>();
        try {
            for (int i = 0; i < tagsJsonArray.size(); i++) {
                JsonObject jsonObject = tagsJsonArray.get(i).getAsJsonObject();
                TagModel tagModel = new TagModel();
                tagModel.setId(jsonObject.get("id").getAsInt());
                tagModel.setText(jsonObject.get("text").getAsString());
                tagModelList.add(tagModel);
            }
            return tagModelList;
        } catch (Exception e) {
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
