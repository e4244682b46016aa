/*
 * Robolectric tests that follow a room link from entry to the web view. Each test first creates a
 * class or meeting through the API with a freshly signed-up account. It then reaches
 * EnterRoomModal from the first-open screen, the main screen's login tab, a deep-link intent, or
 * by building the modal directly. The tests check which inputs the modal shows and the URL that
 * WebViewActivity loads. The static helpers are shared: the two creators return the "data" object
 * of the server's answer, shown hands back a fragment once its view exists, fields names the
 * visible inputs, and toast waits for a message.
 */
package ir.altara.login_bbb_jitsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.login_register.FirstOpenActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.CreateClassBody;
import ir.altara.retrofit.response_model.CreateMeetingBody;
import ir.altara.utilities.SharedPrefs;
import ir.altara.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnterRoomByLinkTest extends AppTest {

    /**
     * Sends a class with a fixed title, a limit of 10 and fixed moderator and viewer passwords,
     * plus the given access-type code. The call runs synchronously and body() is read at once, so
     * an error answer with no body ends the test with a NullPointerException.
     */
    static JsonObject createClass(String token, String access) throws Exception {
        CreateClassBody body = new CreateClassBody();
        body.setTitle("کلاس ریاضی");
        body.setRoomLimit("10");
        body.setProviderPassword("mod-123");
        body.setUserPassword("view-123");
        body.setAccessTypeMode(access);
        return RetrofitClient.getAPI().createClass(token, body).execute().body().getAsJsonObject("data");
    }

    /**
     * Same request shape as createClass, sent to the meeting endpoint; callers mostly read only
     * "room_link" from the result.
     */
    static JsonObject createMeeting(String token, String access) throws Exception {
        CreateMeetingBody body = new CreateMeetingBody();
        body.setTitle("جلسه هفتگی");
        body.setRoomLimit("10");
        body.setProviderPassword("mod-123");
        body.setUserPassword("view-123");
        body.setAccessTypeMode(access);
        return RetrofitClient.getAPI().createMeeting(token, body).execute().body().getAsJsonObject("data");
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(AppCompatActivity activity, String tag, Class<T> type) {
        // A one-element array lets the lambda keep the fragment it found, since a lambda may only
        // capture effectively final locals. The wait also requires a non-null view so callers can
        // touch the modal's widgets right away; isInstance guards the unchecked cast.
        Fragment[] f = new Fragment[1];
        waitFor(type.getSimpleName(), () -> type.isInstance(f[0] = activity.getSupportFragmentManager().findFragmentByTag(tag))
                && f[0].getView() != null);
        return (T) f[0];
    }

    static String fields(EnterRoomModal modal) {
        // views and names must stay aligned by index; the result lists the visible ones in this
        // fixed order, joined by single spaces, e.g. only name and password visible gives "name
        // password" and none gives "".
        View[] views = {modal.tilName, modal.tilUsername, modal.cbModerator, modal.tilPassword};
        String[] names = {"name", "username", "moderator", "password"};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < views.length; i++)
            if (views[i].getVisibility() == View.VISIBLE) shown.append(shown.length() > 0 ? " " : "").append(names[i]);
        return shown.toString();
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a later toast that replaces the expected one makes
        // the wait fail.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A guest, not signed in, enters a class with its password from the first screen. */
    @Test
    public void guestEntersAClassByLinkFromFirstOpen() throws Exception {
        // Access type "1"; clearing the token afterwards makes the first screen treat the user as
        // a guest rather than the owner.
        JsonObject room = createClass(signUpWithTrial("09125555555"), "1");
        String link = room.get("room_link").getAsString();
        SharedPrefs.setToken(context, null);

        FirstOpenActivity first = launch(FirstOpenActivity.class);
        // Stops the first screen's slide timer so it does not keep running while the sheets are
        // driven.
        first.timer.cancel();
        first.btnLink.performClick();
        LinkCheckModal check = shown(first, "FirstOpenActivity", LinkCheckModal.class);
        // An empty field is rejected on the input layout before any request is sent.
        check.btnCheck.performClick();
        assertEquals("لینک نمیتواند خالی باشد", String.valueOf(check.til.getError()));
        // Appending a digit gives a link the server does not know, which is answered with a toast
        // instead of a field error.
        check.txt.setText(link + "0");
        check.btnCheck.performClick();
        toast("این لینک یافت نشد");

        check.txt.setText(link);
        check.btnCheck.performClick();
        EnterRoomModal enter = shown(first, "FirstOpenActivity", EnterRoomModal.class);
        assertEquals("کلاس ریاضی", enter.tvTitle.getText().toString());
        assertEquals("name password", fields(enter));
        enter.txtPassword.setText("view-123");
        enter.btnEnterRoom.performClick();
        // The password is correct here, so the error shows that an empty name is caught before the
        // password is tried.
        assertEquals("نام نمی‌تواند خالی باشد", String.valueOf(enter.tilName.getError()));
        enter.txtName.setText("مهمان");
        enter.txtPassword.setText("wrong");
        enter.btnEnterRoom.performClick();
        toast("رمز وارد شده صحیح نیست");

        enter.txtPassword.setText("view-123");
        enter.btnEnterRoom.performClick();
        WebViewActivity web = (WebViewActivity) follow(first);
        assertEquals("class", web.mode);
        // The expected URL keeps the link up to "/c/", swaps the rest for "/join/", then adds
        // room_id, the encoded name and role=visitor; e.g. ".../c/abc" with id 7 becomes
        // ".../join/7?name=...&role=visitor".
        assertEquals(room.get("room_link").getAsString().replaceAll("/c/.*", "/join/") + room.get("room_id").getAsString()
                + "?name=" + Uri.encode("مهمان") + "&role=visitor", web.link);
        // Checks that the web view actually loaded the URL, not just that the activity received
        // it.
        assertEquals(web.link, shadowOf(web.webView).getLastLoadedUrl());
    }

    /** A signed-in user enters a meeting from the main screen's login tab; a password only as moderator. */
    @Test
    public void userEntersAMeetingFromTheLoginTab() throws Exception {
        // One account creates the type-4 meeting and a second account signs up to enter it, so the
        // entering user is not the owner.
        String link = createMeeting(signUpWithTrial("09125555556"), "4").get("room_link").getAsString();
        signUp("09125555557");
        MainActivity main = launch(MainActivity.class);
        main.bnv.setSelectedItemId(R.id.nav_login);
        LinkCheckModal check = shown(main, "LoginFragment", LinkCheckModal.class);
        check.txt.setText(link);
        check.btnCheck.performClick();
        EnterRoomModal enter = shown(main, "LoginFragment", EnterRoomModal.class);
        // Ticking the moderator box adds the password input and unticking removes it again.
        assertEquals("name moderator", fields(enter));
        enter.cbModerator.setChecked(true);
        assertEquals("name moderator password", fields(enter));
        enter.cbModerator.setChecked(false);
        assertEquals("name moderator", fields(enter));

        enter.txtName.setText("علی");
        enter.btnEnterRoom.performClick();
        WebViewActivity web = (WebViewActivity) follow(main);
        assertEquals("meeting", web.mode);
        // Only the suffix is checked: without the moderator box the role stays visitor.
        assertTrue(web.link, web.link.endsWith("?name=" + Uri.encode("علی") + "&role=visitor"));
    }

    /**
     * The fields EnterRoomModal asks for by access type, owner and guest; the owner, from a
     * deep link, needs none and enters as moderator.
     */
    @Test
    public void fieldsFollowAccessTypeOwnerAndGuest() throws Exception {
        // The creating account opens its own link through a deep-link intent, and the sheet shows
        // no inputs for the owner.
        String link = createClass(signUpWithTrial("09125555558"), "1").get("room_link").getAsString();
        DeepLinkActivity deep = launch(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link), context, DeepLinkActivity.class));
        EnterRoomModal owner = shown(deep, "DeepLinkActivity", EnterRoomModal.class);
        assertEquals("", fields(owner));
        owner.btnEnterRoom.performClick();
        Activity web = follow(deep);
        assertTrue(((WebViewActivity) web).link.endsWith("&role=moderator"));
        // DeepLinkActivity is expected to finish once it has started the web view.
        assertTrue(deep.isFinishing());

        // The row order is access, owner, guest, but the constructor below takes owner, access,
        // guest, so the indices are swapped there on purpose.
        String[][] cases = { // access type, owner, guest -> fields
                {"1", "0", "0", "password"}, {"2", "0", "1", "name password"}, {"3", "0", "1", "username password"},
                {"4", "0", "0", "moderator"}, {"4", "1", "1", "name"}, {"5", "0", "1", ""}};
        AppCompatActivity host = launch(MainActivity.class);
        for (String[] c : cases) {
            EnterRoomModal modal = new EnterRoomModal(host, "bbb", "1", "کلاس", c[1], c[0], c[2]);
            // The three flags form a tag that differs for every row ("100", "201", ..., "501"), so
            // shown finds this row's sheet and not one left from an earlier row.
            modal.show(host.getSupportFragmentManager(), c[0] + c[1] + c[2]);
            assertEquals(String.join(",", c), c[3], fields(shown(host, c[0] + c[1] + c[2], EnterRoomModal.class)));
        }
    }

    /** Turning the screen closes open sheets; a sheet closed while its request is out opens nothing. */
    @Test
    public void turnedOrClosedSheetsDoNotCrash() throws Exception {
        // Access type 5, which in the table above asks a guest for nothing.
        JsonObject room = createClass(signUpWithTrial("09125555559"), "5");
        String link = room.get("room_link").getAsString();
        MainActivity main = launch(MainActivity.class);
        main.bnv.setSelectedItemId(R.id.nav_login);
        shown(main, "LoginFragment", LinkCheckModal.class);
        MainActivity turned = recreate(main);
        settle();
        // After recreation the link sheet opened from the login tab is no longer attached.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("LoginFragment"));

        // a link opened from outside: once turned, the activity checks it again and asks anew
        DeepLinkActivity deep = launch(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link), context, DeepLinkActivity.class));
        shown(deep, "DeepLinkActivity", EnterRoomModal.class);
        DeepLinkActivity turnedDeep = recreate(deep);
        // The recreated activity checks the link again, so a new sheet appears with the room's
        // title.
        EnterRoomModal enter = shown(turnedDeep, "DeepLinkActivity", EnterRoomModal.class);
        assertEquals("کلاس ریاضی", enter.tvTitle.getText().toString());

        // An array so the listener lambda can count cancellations.
        int[] cancels = {0};
        enter.setListener(() -> cancels[0]++);
        // Server answers are held back by answerAll so that the sheet can be cancelled while its
        // enter request is still out.
        answerAll("{\"code\":\"" + link + "\"}", 500);
        enter.btnEnterRoom.performClick();
        enter.getDialog().cancel(); // back, and the sheet is gone before the answer comes
        // The button coming back marks the finished request; by then cancel must have fired once
        // and no activity may have started.
        waitFor("the answer", () -> enter.btnEnterRoom.getVisibility() == View.VISIBLE);
        assertEquals(1, cancels[0]);
        assertNull(shadowOf(turnedDeep).getNextStartedActivity());
    }
}
