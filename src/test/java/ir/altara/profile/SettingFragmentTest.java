/*
 * Robolectric tests of the settings tab of MainActivity. Each test registers a mobile number
 * through the base class's helpers, launches MainActivity, opens SettingFragment and drives its
 * views. It then checks the texts shown, the dialogs, toasts and intents that result, and the
 * profile the server holds afterwards. started and customTab are the shared helpers: started polls
 * the activity's shadow for the next started intent, and customTab builds on it to check a Chrome
 * view intent that carries a login token.
 */
package ir.altara.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.SplashActivity;
import ir.altara.login_register.FirstOpenActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.EditUserProfileBody;
import ir.altara.utilities.SharedPrefs;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingFragmentTest extends ProfileTestBase {

    /** Waits for the next activity started from the activity, and returns its intent. */
    static Intent started(Activity from) {
        // A one-slot array, because the lambda below may only capture effectively final locals, so
        // the polled intent is written into the slot.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call of started takes one intent and a later call waits for the next one.
        waitFor("an activity started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a custom tab and returns the page's address before its logintoken. */
    static String customTab(Activity from) {
        Intent tab = started(from);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.android.chrome", tab.getPackage());
        String url = tab.getDataString();
        // The address must end in "?logintoken=" followed by lowercase hex digits only; a second
        // query parameter or an uppercase digit fails, with the address as the failure message.
        assertTrue(url, url.matches(".*\\?logintoken=[0-9a-f]+"));
        // Cuts at the first '?', so a data string ending in "/terms/?logintoken=9f" gives the same
        // address ending in "/terms/".
        return url.substring(0, url.indexOf('?'));
    }

    @Test
    public void profileShownPagesOpenWithTokenAndLogout() throws Exception {
        String token = signUp("09121000001");
        // The name and email are saved through the API before MainActivity starts, so they already
        // exist when the screen first loads the profile.
        RetrofitClient.getAPI().editUserProfile(token, new EditUserProfileBody("سارا", "احمدی", "sara@example.com")).execute();
        String avatar = uploadAvatar(token);
        MainActivity main = launch(MainActivity.class);
        SettingFragment f = openSettings(main);

        assertEquals("سارا احمدی", f.tvName.getText().toString());
        assertEquals("sara@example.com", f.tvEmail.getText().toString());
        assertEquals("09121000001", f.tvMobile.getText().toString());
        assertEquals(avatar, f.profileUrl);
        // The picture arrives asynchronously, so it is polled instead of asserted at once.
        waitFor("the avatar", () -> f.imgProfile.getDrawable() != null);

        // the mail is not verified yet
        assertEquals(View.VISIBLE, f.iconEmailNotVerified.getVisibility());
        f.iconEmailNotVerified.performClick();
        // The click must show the dialog synchronously, since the latest dialog is read right
        // after it.
        Dialog mailDialog = ShadowDialog.getLatestDialog();
        assertEquals("برای تایید، به ایمیل خود مراجعه کرده و روی لینک فرستاده شده کلیک کنید",
                ((TextView) mailDialog.findViewById(android.R.id.message)).getText().toString());
        mailDialog.dismiss();

        // customTab consumes one started intent per click, so each check has to follow its own
        // click in this order.
        f.btnPlan.performClick();
        assertEquals("https://app.product.example/plans-personal/", customTab(main));
        f.btnAltaraInfo.performClick();
        assertEquals("https://product.example/about-us/", customTab(main));
        f.btnTerms.performClick();
        assertEquals("https://product.example/terms/", customTab(main));
        f.btnPrivacy.performClick();
        assertEquals("https://product.example/privacy/", customTab(main));

        f.btnLogout.performClick();
        // The confirmation dialog is looked up only after settle(), and then its positive button
        // is pressed.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout starts FirstOpenActivity, clears the stored token and finishes
        // MainActivity.
        assertEquals(FirstOpenActivity.class.getName(), started(main).getComponent().getClassName());
        assertNull(SharedPrefs.getToken(context));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loadedProfileIsReportedToInfoServer() throws Exception {
        signUp("09121000002");
        launch(MainActivity.class);
        // The report arrives in the background after the profile loads, so the test waits until
        // one has been recorded.
        waitFor("the user on the info server", () -> !server.infoUsers().isEmpty());
        Map<String, String> user = server.infoUsers().get(0);
        // No profile edit is made in this test, so signUp itself must have registered this first
        // and last name.
        assertEquals("سارا احمدی", user.get("name"));
        assertEquals("سارا", user.get("firstname"));
        assertEquals("احمدی", user.get("lastname"));
        assertEquals("09121000002", user.get("mobile"));
        // No address was ever set, so the email field is posted as an empty string rather than
        // left out.
        assertEquals("", user.get("email"));
        assertEquals("35", user.get("android_sdk_int"));
        assertEquals("ir.altara", user.get("pkg_name"));
    }

    /** A profile load that failed before the tab was first opened shows its error there. */
    @Test
    public void failureBeforeTheTabOpensIsShown() throws Exception {
        signUp("09121000006");
        // The API address property points at port 1, where nothing listens, so the profile load
        // cannot connect; it is set before the activity is launched.
        System.setProperty("app.api.url", "http://127.0.0.1:1/app/api/"); // nothing listens there
        MainActivity main = launch(MainActivity.class);
        SettingFragment f = main.settingFragment;
        // dataLoaded is waited on as the sign that the load finished, here by failing, before the
        // tab is opened.
        waitFor("the profile load to fail", () -> f.dataLoaded);
        main.bnv.setSelectedItemId(R.id.nav_setting);
        // layError is null until the fragment's view exists, so the null check must come before
        // reading its visibility.
        waitFor("the error view", () -> f.layError != null && f.layError.getVisibility() == View.VISIBLE);
        assertEquals("از اتصال اینترنت خود اطمینان حاصل نمایید", f.tvError.getText().toString());
    }

    @Test
    public void supportOffersWhatsAppAndTicketOnlyWithPlan() throws Exception {
        signUp("09121000003");
        MainActivity main = launch(MainActivity.class);
        SettingFragment f = openSettings(main);
        f.btnSupport.performClick();
        settle();
        // The support sheet is looked up under the tag "SettingFragment", the same tag TrialModal
        // is found under further down.
        SupportModal modal = (SupportModal) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        modal.btnWhatsapp.performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+15550100000", started(main).getDataString());
        modal.btnTicket.performClick();
        settle();
        // Without a plan the ticket button shows a toast and starts nothing, so the queue, emptied
        // by started after the WhatsApp click, stays empty.
        assertEquals("این قابلیت فقط برای کاربرانی که پلن خریداری کرده اند فعال است", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second account, signed up with a trial, for which the ticket button opens the support
        // page instead.
        signUpWithTrial("09121000004");
        main = launch(MainActivity.class);
        f = openSettings(main);
        f.btnSupport.performClick();
        settle();
        modal = (SupportModal) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        modal.btnTicket.performClick();
        assertEquals("https://app.support.example/tickets/", customTab(main));
        // recreate returns the new activity instance, and the sheet must not come back in it.
        MainActivity turned = recreate(main); // the sheet closes when the screen turns
        settle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("SettingFragment"));
    }

    @Test
    public void chosenTrialIsActivatedAndAppRestarts() throws Exception {
        String token = signUp("09121000005");
        MainActivity main = launch(MainActivity.class);
        SettingFragment f = openSettings(main);
        assertEquals(View.VISIBLE, f.btnTrial.getVisibility());
        f.btnTrial.performClick();
        settle();
        TrialModal modal = (TrialModal) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        assertEquals("جلسه آنلاین آزمایشی ۷ روزه تا ۱۰ نفر", modal.cbMeeting.getText().toString());
        assertEquals("کلاس آنلاین آزمایشی ۷ روزه تا ۱۰ نفر", modal.cbClass.getText().toString());

        // nothing chosen
        modal.btnRegisterTrial.performClick();
        assertEquals("هیچ اشتراکی انتخاب نشده است", ShadowToast.getTextOfLatestToast());

        // the meeting box starts the meeting (jitsi) trial only
        modal.cbMeeting.setChecked(true);
        // Choosing a trial restarts the app through SplashActivity and finishes the current
        // MainActivity.
        modal.btnRegisterTrial.performClick();
        Intent restart = started(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // profile(token) reads the account afterwards: only the meeting trial is marked as used.
        assertEquals("true", profile(token).get("jitsi_trial").getAsString());
        assertEquals("false", profile(token).get("bbb_trial").getAsString());

        // after the restart only the class box is left, already checked
        main = (MainActivity) follow(launch(SplashActivity.class, restart));
        f = openSettings(main);
        f.btnTrial.performClick();
        settle();
        modal = (TrialModal) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        // With the meeting trial used its box is hidden, and the class box is left as the only
        // choice, already checked.
        assertEquals(View.GONE, modal.cbMeeting.getVisibility());
        assertTrue(modal.cbClass.isChecked());
        modal.btnRegisterTrial.performClick();
        // Only the restart intent is consumed here; its target was already checked for the first
        // trial.
        started(main);
        assertEquals("true", profile(token).get("bbb_trial").getAsString());
        // The class plan no longer carries the no-plan name, so the class trial gave the account a
        // plan.
        assertFalse(RetrofitClient.getAPI().getPlanInfo(token).execute().body()
                .getAsJsonObject("data").get("pkg").getAsString().equals("بدون اشتراک"));
    }
}
