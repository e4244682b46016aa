/*
 * Robolectric test of the news tab and a news page. A first load against an address where nothing
 * listens shows the error view, and a retry against the test server fills the posts, the tag chips
 * and the top-news slider. Tapping a chip filters the posts and tapping it again restores them. A
 * post opens in NewsActivity, whose link handler adds the saved token as an Authorization header
 * only for the app's own server.
 */
package ir.altara.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Browser;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.utilities.SharedPrefs;

import org.junit.Test;

public class NewsFragmentTest extends AppTest {

    /**
     * Returns null while the position has no bound view holder, so waits check it before titles
     * are read.
     */
    static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tv_title_item_news)).getText().toString();
    }

    @Test
    public void failedLoadRetriesThenTagFiltersAndPostOpens() throws Exception {
        signUp("09121000007");
        String api = server.apiUrl();
        // Port 1 on localhost refuses the connection, so the first load fails and the error view
        // shows the connection message.
        System.setProperty("app.api.url", "http://127.0.0.1:1/app/api/"); // nothing listens there
        MainActivity main = launch(MainActivity.class);
        NewsFragment news = main.newsFragment;
        waitFor("the error view", () -> news.layError.getVisibility() == View.VISIBLE);
        assertEquals("از اتصال اینترنت خود اطمینان حاصل نمایید", news.tvError.getText().toString());

        // The API address is restored before the retry, so the retry button reloads from the test
        // server.
        System.setProperty("app.api.url", api);
        news.btnErrorTryAgain.performClick();
        RecyclerView posts = news.newsRecyclerView, tags = news.rvTags;
        // The wait covers the adapter counts and the bound rows of both lists, so row 0 and chip 1
        // can be clicked straight away.
        waitFor("three posts and three tags", () -> posts.getAdapter().getItemCount() == 3
                && tags.getAdapter().getItemCount() == 3 && item(posts, 0) != null && item(tags, 1) != null);
        assertEquals(View.GONE, news.layError.getVisibility());
        assertEquals("راهنمای ساخت اولین کلاس", title(posts, 0));
        assertEquals("اخبار", ((TextView) item(tags, 1)).getText().toString());
        waitFor("the top-news slider", () -> news.cardSlider.getVisibility() == View.VISIBLE
                && news.slider.getAdapter().getItemCount() == 2);

        // the chip "اخبار" (tag 2) keeps only the second post; tapping it again shows all
        item(tags, 1).performClick();
        waitFor("one post", () -> posts.getAdapter().getItemCount() == 1 && item(posts, 0) != null
                && title(posts, 0).equals("جلسات آنلاین با کیفیت بهتر"));
        item(tags, 1).performClick();
        waitFor("all posts", () -> posts.getAdapter().getItemCount() == 3 && item(posts, 0) != null
                && title(posts, 0).equals("راهنمای ساخت اولین کلاس"));

        item(posts, 0).findViewById(R.id.card_main_item_news).performClick();
        Activity opened = follow(main);
        assertTrue(opened instanceof NewsActivity);
        NewsActivity page = (NewsActivity) opened;
        assertEquals("راهنمای ساخت اولین کلاس", page.tvTitle.getText().toString());
        // The post body is loaded with loadDataWithBaseURL, and its HTML must contain the post's
        // heading.
        assertTrue(shadowOf(page.webViewNews).getLastLoadDataWithBaseURL().data.contains("<h3>ساخت کلاس</h3>"));

        // a link in the post opens in a custom tab; only the app's own server is sent the token
        WebViewClient links = shadowOf(page.webViewNews).getWebViewClient();
        links.shouldOverrideUrlLoading(page.webViewNews, "https://example.com/about");
        // A link outside the API server still carries a headers bundle, but with no Authorization
        // entry.
        assertNull(shadowOf(page).getNextStartedActivity().getBundleExtra(Browser.EXTRA_HEADERS).getString("Authorization"));
        links.shouldOverrideUrlLoading(page.webViewNews, server.apiUrl() + "help");
        // A URL under the API base gets the stored token as its Authorization header.
        assertEquals(SharedPrefs.getToken(context),
                shadowOf(page).getNextStartedActivity().getBundleExtra(Browser.EXTRA_HEADERS).getString("Authorization"));
    }
}
