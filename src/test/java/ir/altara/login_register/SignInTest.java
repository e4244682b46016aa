/*
 * Sign-in tests for a known number, covering a refused number, a wrong code, the resend timer and
 * the final sign-in. A second test runs the length and prefix checks on the phone, login and
 * register screens and makes sure none of them sends anything. error turns a field's error into a
 * String or null and is also used by RegisterTest.
 */
package ir.altara.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.utilities.SharedPrefs;

import java.time.Duration;

import org.junit.Test;

public class SignInTest extends AppTest {
    static final String WRONG_NUMBER = "شماره وارد شده صحیح نیست.";

    static String error(TextView view) {
        // getError returns a CharSequence or null, so the conversion is guarded to keep
        // assertEquals comparing strings.
        return view.getError() == null ? null : view.getError().toString();
    }

    @Test
    public void knownNumberSignsInWithTheRightCode() throws Exception {
        String mobile = "09122222222";
        String token = signUp(mobile);
        // The account exists from signUp, but clearing the token and mobile makes the app start as
        // signed out.
        SharedPrefs.setToken(context, null);
        SharedPrefs.setMobile(context, null);

        FirstOpenActivity first = launch(FirstOpenActivity.class);
        first.btnLoginRegister.performClick();
        PhoneNumberActivity phone = (PhoneNumberActivity) follow(first);
        first.timer.cancel();
        phone.txtMobile.setText("0912222222x"); // sent at 11 characters; the server refuses it
        waitFor("the wrong-number error", () -> WRONG_NUMBER.equals(error(phone.txtMobile)));
        assertNull(shadowOf(phone).getNextStartedActivity());

        phone.txtMobile.setText(mobile);
        LoginActivity login = (LoginActivity) follow(phone);
        String code = server.lastCode(mobile);
        // Picks whichever of the two fixed codes differs from the one sent, so the wrong code can
        // never match by chance.
        login.txtConfirmCode.setText(code.equals("1234") ? "4321" : "1234"); // sent at 4 digits
        waitForSnackbar(login, "کد وارد شده صحیح نیست");
        assertNull(SharedPrefs.getToken(context));

        assertEquals(View.GONE, login.btnResend.getVisibility());
        // Resend stays hidden until the main looper is advanced by 120 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(View.VISIBLE, login.btnResend.getVisibility());
        login.btnResend.performClick();
        waitForSnackbar(login, "کد تایید مجددا ارسال شد");
        // After a resend the button is hidden again.
        assertNotEquals(View.VISIBLE, login.btnResend.getVisibility());

        login.txtConfirmCode.setText(server.lastCode(mobile));
        Activity main = follow(login);
        assertEquals(MainActivity.class, main.getClass());
        // Signing in yields the same token that signUp returned for this number.
        assertEquals(token, SharedPrefs.getToken(context));
        assertEquals(mobile, SharedPrefs.getMobile(context));
    }

    /** Numbers must be 11 characters (trimmed) starting with 09, codes 4 characters; nothing is sent otherwise. */
    @Test
    public void numberAndCodeChecks() {
        PhoneNumberActivity phone = launch(PhoneNumberActivity.class);
        // Cases: empty, ten digits, ten digits plus a space that trimming removes, and eleven
        // digits not starting with 09.
        for (String number : new String[]{"", "0912345678", "0912345678 ", "19123456789"}) {
            phone.txtMobile.setText(number);
            // Errors are cleared first so each case must set its own.
            phone.txtMobile.setError(null);
            phone.btnResume.performClick();
            assertEquals(number, WRONG_NUMBER, error(phone.txtMobile));
            // The sending animation stays invisible, showing no request started.
            assertEquals(View.INVISIBLE, phone.sendingAnimation.getVisibility());
        }
        settle();
        assertNull(shadowOf(phone).getNextStartedActivity());

        Intent intent = new Intent(context, LoginActivity.class).putExtra("mobile", "09123456789");
        LoginActivity login = launch(LoginActivity.class, intent);
        // " 12 " trims to two characters, so it fails like the shorter codes.
        for (String code : new String[]{"", "123", " 12 "}) {
            login.txtConfirmCode.setText(code);
            login.btnLogin.performClick();
            assertEquals(code, "کد ورودی باید ۴ رقمی باشد", error(login.txtConfirmCode));
        }
        // Reuses the same mobile extra for the register screen.
        RegisterActivity register = launch(RegisterActivity.class, intent);
        register.txtFirstName.setText("سارا");
        register.txtLastName.setText("احمدی");
        register.txtConfirmCode.setText("123");
        register.btnRegister.performClick();
        assertEquals("کد ورودی باید ۴ رقمی باشد", error(register.txtConfirmCode));
        settle();
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
