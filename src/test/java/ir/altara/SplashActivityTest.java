/*
 * Covers each route out of SplashActivity: no token leads to FirstOpenActivity, an accepted token
 * to MainActivity, a rejected one to FirstOpenActivity, and being offline or a failed request to a
 * retry state. In that state loadingAnimation has a click listener, which a tap clears while the
 * check runs again.
 */
package ir.altara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.altara.login_register.FirstOpenActivity;
import ir.altara.utilities.SharedPrefs;

import java.net.ServerSocket;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void withoutTokenOpensFirstOpen() {
        Activity next = follow(launch(SplashActivity.class));
        assertEquals(FirstOpenActivity.class, next.getClass());
    }

    @Test
    public void acceptedTokenOpensMain() throws Exception {
        signUp("09121111111");
        Activity next = follow(launch(SplashActivity.class));
        assertEquals(MainActivity.class, next.getClass());
    }

    @Test
    public void rejectedTokenOpensFirstOpen() {
        SharedPrefs.setToken(context, "0123456789abcdef0123456789abcdef");
        SharedPrefs.setMobile(context, "09121111112");
        Activity next = follow(launch(SplashActivity.class));
        assertEquals(FirstOpenActivity.class, next.getClass());
    }

    /** Offline, then a server that can't be reached: each time the retry animation; a tap retries. */
    @Test
    public void offlineOrFailedShowsRetryAndATapRetries() throws Exception {
        signUp("09121111113");
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Kept so the real network can be restored for the later steps.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("the retry animation", () -> shadowOf(splash.loadingAnimation).getOnClickListener() != null);
        assertEquals("از اتصال اینترنت خود مطمئن شوید", splash.tvMessage.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        String api = System.getProperty("app.api.url");
        // A port bound and closed again refuses connections, so the next check fails as an
        // unreachable server, not as offline.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("app.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/app/api/");
        }
        splash.loadingAnimation.performClick();
        // A retry clears the listener at once; its return marks the second failure.
        assertNull(shadowOf(splash.loadingAnimation).getOnClickListener());
        waitFor("the retry animation again", () -> shadowOf(splash.loadingAnimation).getOnClickListener() != null);
        // A failure must not move on to any screen.
        assertNull(shadowOf(splash).getNextStartedActivity());

        System.setProperty("app.api.url", api);
        splash.loadingAnimation.performClick();
        assertEquals(MainActivity.class, follow(splash).getClass());
    }
}
