/*
 * Checks the news parsers on JSON built from one post template. Each parser must return every
 * record or null. The normal parser reads "tag" as a list of integer ids, and the top-news parser
 * needs get_slider_url but never reads "tag". The tag parser reads ids given as numbers or numeric
 * strings and starts each tag unselected.
 */
package ir.altara.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;

/** NewsModel's and TagModel's parsers: a whole list or null, never a shorter list. */
public class NewsParsersTest {

    static JsonArray json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonArray();
    }

    /**
     * The first %s is the title suffix, and the second is raw JSON for "tag". For example,
     * format(POST, 1, "[1,3]") gives title "t1" and tag [1,3].
     */
    static final String POST = "{'title':'t%s','get_the_post_thumbnail_url':'','content':'c','date':'d',"
            + "'post_url':'u','html':'<p>h</p>','get_slider_url':'s','tag':%s}";

    /** Two posts; the second one's "tag" is secondTag. */
    static JsonArray posts(String secondTag) {
        return json("[" + String.format(POST, 1, "[1,3]") + "," + String.format(POST, 2, secondTag) + "]");
    }

    @Test
    public void newsPostsAllOrNothing() {
        List<NewsModel> ok = NewsModel.parseNewsModelList(posts("[]"));
        assertEquals(2, ok.size());
        assertEquals("t2", ok.get(1).getTitle());
        // Tag ids come back as a list of Integers in the order given.
        assertEquals(List.of(1, 3), ok.get(0).getTagIds());
        assertTrue(ok.get(1).getTagIds().isEmpty());
        assertTrue(NewsModel.parseNewsModelList(new JsonArray()).isEmpty());

        assertNull(NewsModel.parseNewsModelList(posts("['x']")));  // a tag that is no number
        assertNull(NewsModel.parseNewsModelList(posts("3")));      // tag not an array
        assertNull(NewsModel.parseNewsModelList(posts("null")));
        // The second object carries only a title, so its missing fields void the whole list.
        assertNull(NewsModel.parseNewsModelList(json("[" + String.format(POST, 1, "[1]") + ",{'title':'t2'}]")));
        assertNull(NewsModel.parseNewsModelList(json("[" + String.format(POST, 1, "[1]") + ",'post']")));
        JsonArray nullDate = posts("[2]");
        // A null date counts as invalid just as a missing key does.
        nullDate.get(1).getAsJsonObject().add("date", JsonNull.INSTANCE);
        assertNull(NewsModel.parseNewsModelList(nullDate));
    }

    @Test
    public void topNewsNeedsSliderUrlAndIgnoresTags() {
        // A tag of any kind is accepted here, and getTagIds stays null because the top-news parser
        // never reads it.
        List<NewsModel> top = NewsModel.parseTopNewsModelList(posts("'not read'"));
        assertEquals(2, top.size());
        assertEquals("s", top.get(0).getSliderTopNewsBannerLink());
        assertNull(top.get(0).getTagIds());
        JsonArray noSlider = posts("[]");
        noSlider.get(1).getAsJsonObject().remove("get_slider_url");
        assertNull(NewsModel.parseTopNewsModelList(noSlider));
        // The same array without get_slider_url fails as top news but still parses fully as
        // ordinary posts.
        assertEquals(2, NewsModel.parseNewsModelList(noSlider).size());
    }

    @Test
    public void tagsAllOrNothing() {
        List<TagModel> tags = TagModel.parseTags(json("[{'id':1,'text':'a'},{'id':'7','text':'b'}]"));
        assertEquals(2, tags.size());
        // The string id "7" is read as the int 7.
        assertEquals(7, tags.get(1).getId());
        assertEquals("b", tags.get(1).getText());
        assertTrue(!tags.get(0).isSelected());
        assertTrue(TagModel.parseTags(new JsonArray()).isEmpty());
        // A non-numeric id, a missing or null text, or an array element in place of an object each
        // make the whole result null.
        assertNull(TagModel.parseTags(json("[{'id':1,'text':'a'},{'id':'x','text':'b'}]")));
        assertNull(TagModel.parseTags(json("[{'id':1,'text':'a'},{'id':2}]")));
        assertNull(TagModel.parseTags(json("[{'id':1,'text':'a'},{'id':2,'text':null}]")));
        assertNull(TagModel.parseTags(json("[{'id':1,'text':'a'},[2,'b']]")));
    }
}
