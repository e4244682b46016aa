/*
 * Robolectric tests that drive MainActivity's meetings tab against the AppTest server, using
 * meetings created through the same API calls the app makes. Each test opens the tab and waits
 * until its list and plan have loaded. Rows are then read through the RecyclerView's view holders.
 * The helpers that create a meeting, open the tab and read rows are also imported by
 * MeetingSettingActivityTest. The tests cover the role filter and its header label, the create
 * button, the plan dialog, sharing and entering a meeting, a rotated filter sheet, and a list that
 * arrives after the user has left the tab.
 */
package ir.altara.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.CreateMeetingBody;
import ir.altara.retrofit.response_model.LoginUserBody;
import ir.altara.utilities.PlanMeetingDialog;
import ir.altara.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeetingFragmentTest extends AppTest {

    /** A meeting made through the app's API as CreateMeetingActivity sends it; returns its room_id. */
    static String createMeeting(String token, String title, String access, String mod, String viewer) throws Exception {
        CreateMeetingBody body = new CreateMeetingBody();
        body.setTitle(title);
        // The room limit is fixed at "5", so a row for an owned meeting shows a capacity of five
        // in Persian digits.
        body.setRoomLimit("5");
        body.setAccessTypeMode(access);
        body.setProviderPassword(mod);
        body.setUserPassword(viewer);
        body.setMuteMicStart("0");
        body.setMuteVideoStart("1");
        body.setAudioOnly("0");
        // execute() runs the call synchronously on the test thread. body() is null for a non-2xx
        // reply, so a failed creation fails here with a NullPointerException rather than later in
        // the test.
        JsonObject answer = RetrofitClient.getAPI().createMeeting(token, body).execute().body();
        // The new room's id sits under data.room_id, and getAsString accepts it whether the server
        // sends it as a number or as a string.
        return answer.getAsJsonObject("data").get("room_id").getAsString();
    }

    /** The meetings tab of MainActivity once its list of count rows and the plan have loaded. */
    static MeetingFragment openTab(MainActivity main, int count) {
        // Selecting the bottom-navigation item is what shows the tab. The fragment is then taken
        // from MainActivity's field rather than created here.
        main.bnv.setSelectedItemId(R.id.nav_meeting);
        MeetingFragment tab = main.meetingFragment;
        // The tab counts as ready only when it is resumed, the plan and the list have arrived, the
        // adapter holds exactly count rows and, for a non-empty list, row 0 is bound. This lets
        // callers read row 0 without waiting again.
        waitFor(count + " meetings and the plan", () -> tab.isResumed() && tab.planModel != null && tab.dataLoaded
                && tab.meetingModelList != null && tab.adapter.getItemCount() == count && (count == 0 || row(tab, 0) != null));
        return tab;
    }

    /**
     * Returns null while the position has no bound view holder, which is why every wait checks
     * row(...) != null before a row is read.
     */
    static View row(MeetingFragment tab, int position) {
        RecyclerView.ViewHolder holder = tab.recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Throws if the row is not bound yet, so it is only called after a wait on that row.
     */
    static String rowText(MeetingFragment tab, int position, int id) {
        return ((TextView) row(tab, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listFiltersShowsPlanSharesAndEnters() throws Exception {
        // A second user with a trial plan owns a meeting (access "4", no viewer code) that the
        // test user later joins.
        String owner = signUpWithTrial("09121000018");
        String other = createMeeting(owner, "جلسه مدیران", "4", "m123", "");
        String token = signUpWithTrial("09121000008");
        createMeeting(token, "جلسه هفتگی", "1", "mod1", "view1");
        createMeeting(token, "جلسه ماهانه", "4", "mod2", "");
        // Joining with owner "0" and an empty room code puts the other user's meeting into this
        // user's list. That makes three rows in total, and filter 2 later keeps it as the
        // registered one.
        LoginUserBody join = new LoginUserBody(); // came into another's meeting by its link
        join.setRoom_id(other);
        join.setOwner("0");
        join.setRoom_code("");
        join.setUsername("");
        RetrofitClient.getAPI().loginUserIntoMeeting(token, join).execute();

        MainActivity main = launch(MainActivity.class);
        MeetingFragment tab = openTab(main, 3);
        assertEquals(View.VISIBLE, tab.btnCreateMeetingRoom.getVisibility());
        assertTrue(tab.btnCreateMeetingRoom.isEnabled());
        // The joined meeting comes first, and its second line names the organiser where an owned
        // meeting's row shows its capacity.
        assertEquals("جلسه مدیران", rowText(tab, 0, R.id.tv_room_name_item_meeting));
        assertEquals("برگزار کننده: سارا احمدی", rowText(tab, 0, R.id.tv_room_limit_item_meeting));
        assertEquals("ظرفیت جلسه ۵ نفر", rowText(tab, 1, R.id.tv_room_limit_item_meeting));

        // filter sheet: mine, then registered
        tab.fabFilter.performClick();
        settle();
        // The filter sheet is added under the tag "MeetingFragment", and this lookup depends on
        // that tag.
        MeetingFilterModal sheet = (MeetingFilterModal) main.getSupportFragmentManager().findFragmentByTag("MeetingFragment");
        sheet.radMyMeetings.performClick();
        waitFor("my two meetings", () -> tab.adapter.getItemCount() == 2 && row(tab, 0) != null);
        assertEquals("جلسه هفتگی", rowText(tab, 0, R.id.tv_room_name_item_meeting));
        assertEquals("جلسات من", tab.tvMyMeetings.getText().toString());
        tab.fabFilter.performClick();
        settle();
        ((MeetingFilterModal) main.getSupportFragmentManager().findFragmentByTag("MeetingFragment"))
                .radRegisteredMeetings.performClick();
        waitFor("the registered meeting", () -> tab.adapter.getItemCount() == 1);
        assertEquals("جلسه مدیران", tab.adapter.getMeetingModelList().get(0).getTitle());

        // plan dialog of the trial
        tab.btnPlanInfo.performClick();
        Dialog plan = ShadowDialog.getLatestDialog();
        assertTrue(plan instanceof PlanMeetingDialog);
        assertEquals("آزمایشی جلسه", ((TextView) plan.findViewById(R.id.tv_value_plan_name)).getText().toString());
        // The trial plan's capacity shows as ten persons in Persian digits.
        assertEquals("۱۰ نفر", ((TextView) plan.findViewById(R.id.tv_value_plan_count)).getText().toString());
        plan.dismiss();

        // share and enter the registered meeting
        waitFor("its row", () -> row(tab, 0) != null);
        row(tab, 0).findViewById(R.id.btn_share_item_meeting).performClick();
        // The one-element array lets the polling lambda store the intent it finds, since a lambda
        // may only capture effectively final locals.
        Intent[] chooser = new Intent[1];
        waitFor("the share sheet", () -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The share goes through a chooser, so the text is read from the intent wrapped in
        // EXTRA_INTENT.
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tab.adapter.getMeetingModelList().get(0).getLink(), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.apiUrl().replace("/app/api/", "/m/")));

        row(tab, 0).findViewById(R.id.btn_enter_room_item_meeting).performClick();
        WebViewActivity room = (WebViewActivity) follow(main);
        assertEquals("meeting", room.mode);
        // The join URL puts the room id after "/join/", the user's URL-encoded full name as name,
        // and role=visitor, because this user only joined the meeting.
        assertEquals(server.apiUrl().replace("/app/api/", "/join/" + other + "?name=")
                + "%D8%B3%D8%A7%D8%B1%D8%A7+%D8%A7%D8%AD%D9%85%D8%AF%DB%8C&role=visitor", room.link);
        assertEquals(room.link, shadowOf(room.webView).getLastLoadedUrl());
    }

    /**
     * Builds an in-memory row with just the fields a list row binds, so the filter can be tested
     * without the server.
     */
    static MeetingModel meeting(String title, String role) {
        MeetingModel m = new MeetingModel();
        m.setTitle(title);
        m.setRole(role);
        m.setLimitedNumber("4");
        m.setLabel("");
        return m;
    }

    /** The filter matches roles exactly and is applied again to every new list; the role decides the create button. */
    @Test
    public void filterAndCreateButtonFollowRoles() throws Exception {
        // Without a plan the server reports the role "subscribe". Neither the create button nor
        // the filter button is shown for the empty list.
        signUp("09121000019"); // no plan: role "subscribe"
        MainActivity main = launch(MainActivity.class);
        MeetingFragment tab = openTab(main, 0);
        assertEquals(View.GONE, tab.btnCreateMeetingRoom.getVisibility());
        assertEquals(View.GONE, tab.fabFilter.getVisibility());

        // Roles are compared exactly: filter 1 keeps only "calss-owner" (a), and filter 2 keeps
        // only "class-subscribe" (b). The "class-owner" and "class-provider" rows fall under no
        // filter other than 0.
        MeetingModel mine = meeting("a", "calss-owner"), joined = meeting("b", "class-subscribe");
        tab.meetingModelList = new ArrayList<>(List.of(mine, joined, meeting("c", "class-owner"), meeting("d", "class-provider")));
        tab.filterIndex = 1;
        // The locally set role "trial" is what makes showMeetings show and enable the create
        // button.
        tab.role = "trial";
        tab.showMeetings();
        assertEquals(List.of(mine), tab.adapter.getMeetingModelList());
        assertEquals("جلسات من", tab.tvMyMeetings.getText().toString());
        assertEquals(View.VISIBLE, tab.btnCreateMeetingRoom.getVisibility());
        assertTrue(tab.btnCreateMeetingRoom.isEnabled());
        tab.filterIndex = 2;
        // filter() reapplies the index to the list already held, without reloading, and also
        // updates the header label.
        tab.filter();
        assertEquals(List.of(joined), tab.adapter.getMeetingModelList());
        assertEquals("جلسات ثبت‌نام‌شده", tab.tvMyMeetings.getText().toString());
        tab.filterIndex = 0;
        tab.filter();
        assertEquals(4, tab.adapter.getItemCount());
        assertEquals("همه جلسات", tab.tvMyMeetings.getText().toString());
        // The filter button becomes visible only after pending work has run, now that the list is
        // not empty.
        settle();
        assertEquals(View.VISIBLE, tab.fabFilter.getVisibility());

        // a reload keeps the chosen filter; the server still says "subscribe"
        tab.filterIndex = 2;
        // The create button is disabled as soon as the reload starts, before any reply arrives.
        tab.refreshView(main, true, true);
        assertTrue(!tab.btnCreateMeetingRoom.isEnabled());
        waitFor("the reload", () -> tab.dataLoaded && tab.adapter.getMeetingModelList() != null);
        // The server has no meetings for this user, so the list comes back empty, yet index 2 and
        // its label survive the reload.
        assertTrue(tab.adapter.getMeetingModelList().isEmpty());
        assertEquals("جلسات ثبت‌نام‌شده", tab.tvMyMeetings.getText().toString());
        // The role "subscribe" from the server replaces the local "trial" and hides the create
        // button again.
        assertEquals(View.GONE, tab.btnCreateMeetingRoom.getVisibility());
    }

    /** Turning the screen closes the filter sheet; a list that comes after the user left the tab is kept quietly. */
    @Test
    public void turnedSheetAndLateListDoNotCrash() throws Exception {
        createMeeting(signUpWithTrial("09121000020"), "جلسه", "4", "m1", "");
        MainActivity main = launch(MainActivity.class);
        openTab(main, 1).fabFilter.performClick();
        settle();
        // After recreation the sheet is gone rather than restored under its tag.
        MainActivity turned = recreate(main);
        settle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("MeetingFragment"));

        MeetingFragment tab = openTab(turned, 1);
        // The reload starts and the user switches to the news tab before it returns. The wait
        // passes once the fragment is detached and its adapter still received the one row.
        tab.refreshView(turned, false, true);
        turned.bnv.setSelectedItemId(R.id.nav_news);
        waitFor("the list, after leaving the tab", () -> !tab.isAdded() && tab.adapter.getItemCount() == 1);
    }
}
