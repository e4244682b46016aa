/*
 * Tests the first-open slider and its slide taps. With the API address pointed at a closed port,
 * four local slides keep turning. With the real address, the server's three slides replace them
 * and a new timer turns those. A slide with a web-view click action opens its link in
 * WebViewActivity. SCROLL_TIME is a shared static that the first test shortens, so it is reset
 * after every test.
 */
package ir.altara.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ir.altara.AppTest;
import ir.altara.SliderItem;
import ir.altara.webview.WebViewActivity;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

public class FirstOpenActivityTest extends AppTest {

    @After
    public void restoreScrollTime() {
        // Puts back the 4000 ms interval so later tests are not affected by the shortened one.
        FirstOpenActivity.SCROLL_TIME = 4000;
    }

    /** The pages the slider turns to, in order. */
    static List<Integer> pagesOf(FirstOpenActivity activity) {
        // A copy-on-write list lets the waiting condition read the pages while the callback keeps
        // adding to it.
        List<Integer> pages = new CopyOnWriteArrayList<>();
        activity.slider.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pages.add(position);
            }
        });
        return pages;
    }

    static boolean turned(List<Integer> pages, int last) {
        // Wrapping shows up as the last index followed by 0 in the list's text, e.g. [1, 2, 3, 0]
        // contains "3, 0" for last 3.
        String seen = pages.toString();
        return seen.contains(last + ", 0");
    }

    @Test
    public void localSlidesTurnUntilTheServersReplaceThem() throws Exception {
        FirstOpenActivity.SCROLL_TIME = 150;
        String api = System.getProperty("app.api.url");
        // Binding port 0 takes a free port, and closing it at the end of try leaves nothing
        // listening there, so slide requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/app/api/");
        }
        FirstOpenActivity offline = launch(FirstOpenActivity.class);
        List<Integer> localPages = pagesOf(offline);
        assertEquals(4, offline.adapter.getItemCount());
        for (SliderItem item : offline.adapter.sliderItems) assertTrue(item.isLocal());
        waitFor("the four local slides to turn round", () -> turned(localPages, 3));
        assertEquals(4, offline.adapter.getItemCount());
        offline.timer.cancel();

        // Restores the saved address so the next launch reaches the server.
        System.setProperty("app.api.url", api);
        FirstOpenActivity first = launch(FirstOpenActivity.class);
        List<Integer> pages = pagesOf(first);
        waitFor("the server's slides", () -> !first.adapter.sliderItems.get(0).isLocal());
        assertEquals(3, first.adapter.getItemCount());
        assertEquals(api.replace("/app/api/", "/img/slide-2.png"), first.adapter.sliderItems.get(1).getImageURL());
        // Clears pages recorded before the server slides arrived, so that an earlier wrap of the
        // local slides cannot satisfy the next wait.
        pages.clear();
        // only the new timer is left: it turns three slides round
        waitFor("the three server slides to turn round", () -> turned(pages, 2));
        first.timer.cancel();
    }

    /** A slide whose action is "webview" opens its link in the app's web view. */
    @Test
    public void webviewSlideOpensItsLink() {
        FirstOpenActivity first = launch(FirstOpenActivity.class);
        waitFor("the server's slides", () -> !first.adapter.sliderItems.get(0).isLocal());
        first.timer.cancel();
        // The mixed-case value is expected to open the web view just as the lowercase action does.
        first.adapter.sliderItems.get(0).setClickAction("WebView");
        first.adapter.sliderItems.get(0).setOpenLink("https://example.com/offer");
        // ViewPager2's first child is its inner RecyclerView; the holder for position 0 may not be
        // laid out yet, hence the wait.
        RecyclerView pages = (RecyclerView) first.slider.getChildAt(0);
        waitFor("the first slide", () -> pages.findViewHolderForAdapterPosition(0) != null);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://example.com/offer", ((WebViewActivity) follow(first)).link);
    }
}
