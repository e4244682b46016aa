/*
 * Tests the meeting form in CreateMeetingActivity, both for creating from the meetings tab and for
 * editing through the settings screen. The checks run in a fixed order, each shown on its own
 * input layout, and the saved rows are read back from the tab's adapter. A successful save
 * finishes with result code 100, which the tests pass back by hand up the chain so the list
 * reloads. pickAccess, fill and save are the shared steps. The tab and meeting helpers come from
 * MeetingFragmentTest.
 */
package ir.altara.meeting;

import static ir.altara.meeting.MeetingFragmentTest.createMeeting;
import static ir.altara.meeting.MeetingFragmentTest.openTab;
import static ir.altara.meeting.MeetingFragmentTest.row;
import static ir.altara.meeting.MeetingFragmentTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

public class CreateMeetingActivityTest extends AppTest {

    /** Picks an access type from the dropdown as a tap on its list does. */
    static void pickAccess(CreateMeetingActivity screen, int index) {
        // The popup exists only after the dropdown is shown and the looper settles;
        // performItemClick returns true when the item click was handled.
        screen.dropdownAccessType.showDropDown();
        settle();
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(index));
    }

    static void fill(CreateMeetingActivity screen, String title, String limit, String provider, String user) {
        screen.txtTitle.setText(title);
        screen.txtRoomLimit.setText(limit);
        screen.txtProviderPassword.setText(provider);
        screen.txtUserPassword.setText(user);
    }

    /** Taps the save button; returns the error now shown on the field, or null. */
    static String save(CreateMeetingActivity screen, TextInputLayout field) {
        screen.btnCreate.performClick();
        settle();
        // Settling lets the click's checks run before the layout's error is read.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void createFromTabAfterMistakesReloadsList() throws Exception {
        signUpWithTrial("09121000009");
        MainActivity main = launch(MainActivity.class);
        MeetingFragment tab = openTab(main, 0);
        // A fresh account has no meetings, so the tab shows its empty text first.
        waitFor("the empty text", () -> tab.tvNoMeeting.getVisibility() == View.VISIBLE);
        tab.btnCreateMeetingRoom.performClick();
        CreateMeetingActivity create = (CreateMeetingActivity) follow(main);
        // The hint carries the plan's limit of 10 into the form.
        assertEquals("ظرفیت کلاس (تا ۱۰ نفر)", create.tilRoomLimit.getHint().toString());

        // Each step fixes one mistake and exposes the next: empty title, 11 over the plan, no
        // access type, equal passwords.
        assertEquals("عنوان جلسه نمی‌تواند خالی باشد", save(create, create.tilTitle));
        fill(create, "جلسه تیم", "11", "abc", "abc");
        assertEquals("ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد", save(create, create.tilRoomLimit));
        create.txtRoomLimit.setText("10");
        assertEquals("نوع دسترسی انتخاب نشده است", save(create, create.tilAccessType));
        pickAccess(create, 0);
        assertEquals("رمز عمومی", create.dropdownAccessType.getText().toString());
        assertEquals("رمز ارائه دهنده و شرکت کننده نمیتواند یکی باشد", save(create, create.tilUserPassword));
        create.txtUserPassword.setText("xyz");
        // The audio-only switch is turned on so the save also carries a changed option.
        create.switchAudioOnly.setChecked(true);
        assertNull(save(create, create.tilUserPassword));
        waitFor("the screen to close", create::isFinishing);
        assertEquals("جلسه با موفقیت ایجاد شد", ShadowToast.getTextOfLatestToast());
        // Robolectric does not hand the result to the caller by itself, so it is passed back with
        // receiveResult below.
        assertEquals(100, shadowOf(create).getResultCode());

        shadowOf(main).receiveResult(create.getIntent(), 100, null);
        waitFor("the new meeting in the list", () -> tab.adapter.getItemCount() == 1 && row(tab, 0) != null);
        assertEquals("جلسه تیم", rowText(tab, 0, R.id.tv_room_name_item_meeting));
        assertEquals("ظرفیت جلسه ۱۰ نفر", rowText(tab, 0, R.id.tv_room_limit_item_meeting));
        MeetingModel made = tab.adapter.getMeetingModelList().get(0);
        // Dropdown index 0 was stored as access type "1" here, and index 3 as "4" in the edit
        // test.
        assertEquals("1", made.getAccessType());
        assertEquals("abc", made.getModeratorCode());
        assertEquals("xyz", made.getViewerCode());
    }

    @Test
    public void editFromSettingsLoadsFormAndSaves() throws Exception {
        String token = signUpWithTrial("09121000010");
        // The meeting is created with access type "1" and two different passwords.
        createMeeting(token, "جلسه قدیمی", "1", "mod1", "view1");
        MainActivity main = launch(MainActivity.class);
        MeetingFragment tab = openTab(main, 1);
        row(tab, 0).findViewById(R.id.btn_setting_item_meeting).performClick();
        MeetingSettingActivity setting = (MeetingSettingActivity) follow(main);
        settle();
        setting.btnEdit.performClick();
        CreateMeetingActivity edit = (CreateMeetingActivity) follow(setting);
        // The form stays hidden until the stored settings arrive.
        waitFor("the stored settings", () -> edit.scroll.getVisibility() == View.VISIBLE);
        assertEquals("ویرایش جلسه", edit.tvTitle.getText().toString());
        assertEquals("جلسه قدیمی", edit.txtTitle.getText().toString());
        assertEquals("5", edit.txtRoomLimit.getText().toString());
        assertEquals("رمز عمومی", edit.dropdownAccessType.getText().toString());
        assertEquals("view1", edit.txtUserPassword.getText().toString());
        assertTrue(edit.switchMuteWebcamStart.isChecked());

        edit.txtRoomLimit.setText("1");
        // A limit of 1 is rejected, just as 0 is in createAndEditChecks.
        assertEquals("ظرفیت باید بیشتر از ۱ باشد", save(edit, edit.tilRoomLimit));
        edit.txtRoomLimit.setText("8");
        edit.txtTitle.setText("جلسه تازه");
        pickAccess(edit, 3); // no password: the participant password is no longer asked
        edit.txtUserPassword.setText("");
        assertNull(save(edit, edit.tilUserPassword));
        waitFor("the edit screen to close", edit::isFinishing);
        assertEquals("جلسه با موفقیت ویرایش شد", ShadowToast.getTextOfLatestToast());

        // Results are passed back by hand one screen at a time: edit to settings, which then
        // closes, then settings to main.
        shadowOf(setting).receiveResult(edit.getIntent(), 100, null);
        waitFor("the settings screen to close", setting::isFinishing);
        shadowOf(main).receiveResult(setting.getIntent(), 100, null);
        waitFor("the edited meeting", () -> tab.adapter.getItemCount() == 1 && row(tab, 0) != null
                && rowText(tab, 0, R.id.tv_room_name_item_meeting).equals("جلسه تازه"));
        assertEquals("ظرفیت جلسه ۸ نفر", rowText(tab, 0, R.id.tv_room_limit_item_meeting));
        assertEquals("4", tab.adapter.getMeetingModelList().get(0).getAccessType());
    }

    /** The checks of both save paths, in their order; none of these reach the server. */
    @Test
    public void createAndEditChecks() throws Exception {
        String token = signUpWithTrial("09121000011");
        // A type-4 meeting with an empty participant password.
        String roomId = createMeeting(token, "جلسه", "4", "m1", "");
        // The room_limit extra sets the plan bound of 10; the edit intent adds room_id.
        Intent createIntent = new Intent(context, CreateMeetingActivity.class).putExtra("room_limit", "10");
        Intent editIntent = new Intent(createIntent).putExtra("room_id", roomId);
        for (Intent intent : new Intent[]{createIntent, editIntent}) {
            CreateMeetingActivity s = launch(CreateMeetingActivity.class, intent);
            waitFor("the form", () -> s.scroll.getVisibility() == View.VISIBLE);
            // Edit waits for the stored title; create has no stored type, so it picks index 3
            // (type 4).
            if (intent == editIntent) waitFor("the stored title", () -> s.txtTitle.getText().length() > 0);
            else pickAccess(s, 3);
            // A title of spaces counts as empty.
            fill(s, "  ", "5", "a", "b");
            assertEquals("عنوان جلسه نمی‌تواند خالی باشد", save(s, s.tilTitle));
            fill(s, "ج", "", "a", "b");
            assertEquals("ظرفیت نمی‌تواند خالی باشد", save(s, s.tilRoomLimit));
            assertNull(s.tilTitle.getError()); // an earlier error is cleared
            // 3000000000 is larger than an int can hold and is reported as an invalid number, not
            // as over the plan.
            s.txtRoomLimit.setText("3000000000");
            assertEquals("عدد وارد شده در ظرفیت کلاس صحیح نیست", save(s, s.tilRoomLimit));
            // 0 hits the lower bound, and 11 next exceeds the bound of 10.
            s.txtRoomLimit.setText("0");
            assertEquals("ظرفیت باید بیشتر از ۱ باشد", save(s, s.tilRoomLimit));
            s.txtRoomLimit.setText("11");
            assertEquals("ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد", save(s, s.tilRoomLimit));
            fill(s, "ج", "10", "", "b");
            assertEquals("رمز ارائه دهنده نمی‌تواند خالی باشد", save(s, s.tilProviderPassword));
            fill(s, "ج", "10", "x", "x"); // type 4: the same text in the disabled field still counts
            assertEquals("رمز ارائه دهنده و شرکت کننده نمیتواند یکی باشد", save(s, s.tilUserPassword));
            // Index 1 needs a participant password, so a single space is rejected and the field is
            // enabled.
            pickAccess(s, 1);
            fill(s, "ج", "10", "x", " ");
            assertEquals("رمز شرکت کنندگان نمی‌تواند خالی باشد", save(s, s.tilUserPassword));
            assertTrue(s.tilUserPassword.isEnabled());
            // Index 2 disables the participant password again.
            pickAccess(s, 2);
            assertTrue(!s.tilUserPassword.isEnabled());
            assertTrue(!s.isFinishing());
        }
        // No access type is picked on a fresh create, and that check comes after the field checks
        // pass.
        CreateMeetingActivity fresh = launch(CreateMeetingActivity.class, createIntent);
        fill(fresh, "ج", "10", "x", "y");
        assertEquals("نوع دسترسی انتخاب نشده است", save(fresh, fresh.tilAccessType));
    }

    /** A failed load of the stored settings still shows the form; without a room_limit extra there is no upper bound. */
    @Test
    public void editsAfterAFailedLoadWithoutAPlanLimit() throws Exception {
        String roomId = createMeeting(signUpWithTrial("09121000013"), "جلسه", "4", "m1", "");
        // Port 1 has no listener, so loading the stored settings fails and shows the connection
        // snackbar.
        System.setProperty("app.api.url", "http://127.0.0.1:1/app/api/"); // nothing listens there
        CreateMeetingActivity edit = launch(CreateMeetingActivity.class,
                new Intent(context, CreateMeetingActivity.class).putExtra("room_id", roomId));
        waitForSnackbar(edit, "از اتصال اینترنت خود مطمئن شوید");
        assertEquals(View.VISIBLE, edit.scroll.getVisibility());
        // Points back at the test server so the save can go through.
        System.setProperty("app.api.url", server.apiUrl());
        pickAccess(edit, 3);
        fill(edit, "جلسه نو", "8", "m1", "");
        // Limit 8 with only the moderator password under type 4 passes every check.
        assertNull(save(edit, edit.tilRoomLimit));
        waitFor("saved", edit::isFinishing);
    }
}
