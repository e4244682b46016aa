package ir.altara;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import ir.altara.login_register.FirstOpenActivity;
import ir.altara.utilities.SharedPrefs;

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
}
