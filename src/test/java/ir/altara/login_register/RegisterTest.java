/*
 * One test walks a new number through registration. The number screen leads to RegisterActivity. A
 * blank first or last name blocks it with no token and no new screen. Full names reach
 * MainActivity with the mobile stored, and the server profile read with the new token holds both
 * names.
 */
package ir.altara.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.GetUserProfileBody;
import ir.altara.utilities.SharedPrefs;

import org.junit.Test;

public class RegisterTest extends AppTest {

    @Test
    public void newNumberRegistersWithNamesAndCode() throws Exception {
        String mobile = "09123333333";
        PhoneNumberActivity phone = launch(PhoneNumberActivity.class);
        phone.txtMobile.setText(mobile);
        RegisterActivity register = (RegisterActivity) follow(phone);
        // The test server hands out the last confirmation code it sent to this number.
        register.txtConfirmCode.setText(server.lastCode(mobile));

        // A name of spaces only is rejected as empty.
        register.txtFirstName.setText("  ");
        register.btnRegister.performClick();
        assertEquals("نام نمیتواند خالی باشد", SignInTest.error(register.txtFirstName));
        register.txtFirstName.setText("مریم");
        register.btnRegister.performClick();
        assertEquals("نام خانوادگی نمیتواند خالی باشد", SignInTest.error(register.txtLastName));
        // Settling first lets any pending start happen, so the null check below is meaningful.
        settle();
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(SharedPrefs.getToken(context));

        register.txtLastName.setText("رضایی");
        register.btnRegister.performClick();
        assertEquals(MainActivity.class, follow(register).getClass());
        assertEquals(mobile, SharedPrefs.getMobile(context));
        // Reads the profile back with the stored token to confirm the server kept what the form
        // sent.
        JsonObject profile = RetrofitClient.getAPI().getUserProfile(SharedPrefs.getToken(context),
                new GetUserProfileBody()).execute().body().getAsJsonObject("data");
        assertEquals("مریم", profile.get("first_name").getAsString());
        assertEquals("رضایی", profile.get("last_name").getAsString());
        assertEquals(mobile, profile.get("mobile").getAsString());
    }
}
