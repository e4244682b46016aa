/*
 * Robolectric test of the meeting settings screen opened from a row of the meetings tab. It checks
 * the title, link and password labels, and copying each value to the clipboard. It also checks
 * sharing, entering as moderator, the error shown when the join reply lacks a URL, and deletion
 * behind a confirmation dialog. The result is then handed back to MainActivity, whose list reloads
 * without the deleted meeting.
 */
package ir.altara.meeting;

import static ir.altara.meeting.MeetingFragmentTest.createMeeting;
import static ir.altara.meeting.MeetingFragmentTest.openTab;
import static ir.altara.meeting.MeetingFragmentTest.row;
import static ir.altara.meeting.MeetingFragmentTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeetingSettingActivityTest extends AppTest {

    String clipboard() {
        // getPrimaryClip is null before anything is copied, so this is only called right after a
        // copy.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copyShareEnterAndDeleteAfterConfirming() throws Exception {
        String token = signUpWithTrial("09121000012");
        // The first meeting has access "1" with both codes, which the password buttons show. The
        // second exists so that one row remains after the delete.
        String id = createMeeting(token, "جلسه الف", "1", "mod1", "view1");
        createMeeting(token, "جلسه ب", "4", "mod2", "");
        MainActivity main = launch(MainActivity.class);
        MeetingFragment tab = openTab(main, 2);
        // The link is taken from the adapter so the screen, clipboard and share text can be
        // compared with it.
        String link = tab.adapter.getMeetingModelList().get(0).getLink();
        row(tab, 0).performClick();
        MeetingSettingActivity setting = (MeetingSettingActivity) follow(main);
        settle();
        assertEquals("جلسه الف", setting.tvTitle.getText().toString());
        assertEquals(link, setting.tvLink.getText().toString());
        assertEquals("رمز ارائه دهنده : mod1", setting.btnProviderPassword.getText().toString());
        assertEquals("رمز شرکت کننده : view1", setting.btnViewerPassword.getText().toString());
        assertEquals(View.GONE, setting.btnManage.getVisibility());

        // Each button copies only the bare code, not its label text.
        setting.btnViewerPassword.performClick();
        assertEquals("view1", clipboard());
        setting.btnProviderPassword.performClick();
        assertEquals("mod1", clipboard());
        setting.findViewById(R.id.tv_link).performClick();
        assertEquals(link, clipboard());

        setting.btnShare.performClick();
        Intent[] chooser = new Intent[1];
        waitFor("the share sheet", () -> (chooser[0] = shadowOf(setting).getNextStartedActivity()) != null);
        // The shared text is inside the chooser's EXTRA_INTENT and must equal the meeting link.
        assertEquals(link, ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        setting.btnEnter.performClick();
        WebViewActivity room = (WebViewActivity) follow(setting);
        // An owner enters through /join/<room id>? with role=moderator at the end.
        assertTrue(room.link.startsWith(server.apiUrl().replace("/app/api/", "/join/" + id + "?")));
        assertTrue(room.link.endsWith("&role=moderator"));
        // After this, the reply carries no join URL, so the second tap shows the generic error
        // snackbar and no room opens.
        answerAll("{\"data\":null}", 0); // a success without the join URL: the generic error
        setting.btnEnter.performClick();
        waitForSnackbar(setting, "خطای ناشناخته رخ داد");
        // Setting app.api.url back to the test server's address lets the delete request reach it.
        System.setProperty("app.api.url", server.apiUrl());

        // delete: cancelled once, then confirmed
        setting.btnDelete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog, and the screen stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(setting.isFinishing());
        setting.btnDelete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the meeting on the server, shows a toast and finishes the screen.
        waitFor("the settings screen to close", setting::isFinishing);
        assertEquals("جلسه حذف شد", ShadowToast.getTextOfLatestToast());

        // MainActivity receives result code 100 for the settings intent, and the tab then reloads
        // its list from the server.
        shadowOf(main).receiveResult(setting.getIntent(), 100, null);
        waitFor("the list without it", () -> tab.adapter.getItemCount() == 1 && row(tab, 0) != null);
        assertEquals("جلسه ب", rowText(tab, 0, R.id.tv_room_name_item_meeting));
    }
}
