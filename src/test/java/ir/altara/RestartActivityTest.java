/*
 * Checks that RestartActivity, opened for a user with an active trial, shows its toast and
 * finishes, and that the app then starts over through SplashActivity, which goes on to
 * MainActivity because the token is accepted.
 */
package ir.altara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RestartActivityTest extends AppTest {

    @Test
    public void subscriptionActivatedRestartsAtSplash() throws Exception {
        signUpWithTrial("09124000001");
        RestartActivity restart = launch(RestartActivity.class);
        assertEquals("اشتراک شما فعال شد", ShadowToast.getTextOfLatestToast());
        assertTrue(restart.isFinishing());
        Activity splash = follow(restart);
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(MainActivity.class, follow(splash).getClass());
    }
}
