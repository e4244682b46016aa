package ir.altara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ir.altara.login_register.LoginActivity;
import ir.altara.login_register.PhoneNumberActivity;
import ir.altara.utilities.SharedPrefs;

import org.junit.Test;

public class SignInAgainTest extends AppTest {

    @Test
    public void rejectedTokenSignsInAgainThenEveryTabReloads() throws Exception {
        String mobile = "09124444444";
        String token = signUpWithTrial(mobile);
        SharedPrefs.setToken(context, "0123456789abcdef0123456789abcdef"); // an expired session

        MainActivity main = launch(MainActivity.class);
        PhoneNumberActivity phone = (PhoneNumberActivity) follow(main);
        assertTrue(phone.auth);
        assertEquals(mobile, phone.txtMobile.getText().toString());
        settle();
        // settle lets the other tabs' rejected requests arrive, so a second started activity here
        // would mean more than one sign-in screen.
        assertNull("one sign-in screen for all the tabs", shadowOf(main).getNextStartedActivity());
        assertNull(main.newsFragment.newsModelList);

        phone.btnResume.performClick();
        LoginActivity login = (LoginActivity) follow(phone);
        login.txtConfirmCode.setText(server.lastCode(mobile));
        returnResult(phone, login);
        returnResult(main, phone);
        assertEquals(token, SharedPrefs.getToken(context));

        waitFor("every tab to reload", () -> main.newsFragment.newsModelList != null
                && main.meetingFragment.meetingModelList != null && main.meetingFragment.planModel != null
                && main.classFragment.classModelList != null && main.classFragment.planModel != null
                && "سارا".equals(main.settingFragment.firstName));
        assertEquals("trial", main.classFragment.role);
    }
}
