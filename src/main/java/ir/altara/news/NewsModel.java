/*
 * Holds one news post and turns a Gson JsonArray of post objects into a list of these models. Each
 * array element must be a JSON object. Both parsers read the same text keys: parseTopNewsModelList
 * also reads the slider banner URL, while parseNewsModelList also reads the integer tag ids.
 * Parsing is all-or-nothing: a failure on any element throws away the partial list and returns
 * null, so callers must check for null rather than for an empty list.
 */
package ir.altara.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NewsModel {
    /**
     * Filled from the "get_the_post_thumbnail_url" key by both parsers.
     */
    public String imageLink;
    /**
     * Set only by parseTopNewsModelList, from "get_slider_url"; it stays null on items built by
     * parseNewsModelList.
     */
    public String sliderTopNewsBannerLink;
    public String title;
    public String content;
    public String date;
    public String postURL;
    public String html;
    /**
     * Filled only by parseNewsModelList; items from parseTopNewsModelList keep null here.
     */
    public List<Integer> tagIds;

    /**
     * Builds the models in array order. An empty array gives an empty, non-null list.
     */
    public static List<NewsModel> parseNewsModelList(JsonArray newsJsonArray) {
        List<NewsModel> newsModelArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < newsJsonArray.size(); i++) {
                JsonObject jsonObject = newsJsonArray.get(i).getAsJsonObject();
                NewsModel newsModel = new NewsModel();
                // Gson's get returns null for an absent key, so getAsString then throws a
                // NullPointerException; a JSON null value also throws. Both end in the catch
                // below.
                newsModel.setTitle(jsonObject.get("title").getAsString());
                newsModel.setImageLink(jsonObject.get("get_the_post_thumbnail_url").getAsString());
                newsModel.setContent(jsonObject.get("content").getAsString());
                newsModel.setDate(jsonObject.get("date").getAsString());
                newsModel.setPostURL(jsonObject.get("post_url").getAsString());
                newsModel.setHtml(jsonObject.get("html").getAsString());
                List<Integer> tagIds = new ArrayList<>();
                // "tag" must be an array of numbers. For example, [3, 7] becomes tagIds [3, 7]. A
                // non-numeric entry throws and voids the whole result.
                JsonArray categoryArray = jsonObject.get("tag").getAsJsonArray();
                for (int j = 0; j < categoryArray.size(); j++) {
                    tagIds.add(categoryArray.get(j).getAsInt());
                }
                newsModel.setTagIds(tagIds);
                newsModelArrayList.add(newsModel);

            }
            return newsModelArrayList;
        } catch (Exception e) {
            // Any exception on any element drops the models already parsed.
            return null;
        }
    }


    /**
     * Reads the same keys as parseNewsModelList plus "get_slider_url", but never reads "tag", with
     * the same null-on-failure rule.
     */
    public static List<NewsModel> parseTopNewsModelList(JsonArray newsJsonArray) {
        List<NewsModel> newsModelArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < newsJsonArray.size(); i++) {
                JsonObject jsonObject = newsJsonArray.get(i).getAsJsonObject();
                NewsModel newsModel = new NewsModel();
                newsModel.setTitle(jsonObject.get("title").getAsString());
                newsModel.setImageLink(jsonObject.get("get_the_post_thumbnail_url").getAsString());
                newsModel.setContent(jsonObject.get("content").getAsString());
                newsModel.setSliderTopNewsBannerLink(jsonObject.get("get_slider_url").getAsString());
                newsModel.setDate(jsonObject.get("date").getAsString());
                newsModel.setPostURL(jsonObject.get("post_url").getAsString());
                newsModel.setHtml(jsonObject.get("html").getAsString());
                newsModelArrayList.add(newsModel);

            }
            return newsModelArrayList;
        } catch (Exception e) {
            return null;
        }
    }


    //getter setter
    public String getSliderTopNewsBannerLink() {
        return sliderTopNewsBannerLink;
    }

    public void setSliderTopNewsBannerLink(String sliderTopNewsBannerLink) {
        this.sliderTopNewsBannerLink = sliderTopNewsBannerLink;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }



    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }

    public List<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<Integer> tagIds) {
        this.tagIds = tagIds;
    }
}
