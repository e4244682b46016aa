/*
 * Tests of the class settings screen, opened from a row of the classes tab. The owner test checks
 * title, link, role text, button visibility and passwords, copies to the clipboard, shares, opens
 * recordings, enters, deletes, and then manages users of a second class. The other test checks
 * that users added by mobile see only their role. Data comes from the ClassFragmentTest helpers,
 * and screens are changed with AppTest's follow and returnResult.
 */
package ir.altara.class_bbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.class_bbb.manage.ManageActivity;
import ir.altara.class_bbb.recorded_videos.RecordedVideosActivity;
import ir.altara.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h1600dp")
public class ClassSettingActivityTest extends AppTest {

    /**
     * The row's setting button starts the activity, follow turns the intent into it, and draining
     * the main looper runs posted work so the views are filled before any assertion.
     */
    static ClassSettingActivity openSetting(MainActivity main, ClassFragment fragment, int position) {
        fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.btn_setting_item_class).performClick();
        ClassSettingActivity setting = (ClassSettingActivity) follow(main);
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    /**
     * Reads the first clip item; with nothing copied this throws, so each copy assertion also
     * checks that a clip was set.
     */
    String clip() {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void ownerEntersSharesCopiesManagesAndDeletes() throws Exception {
        String token = signUpWithTrial("09120000001");
        ClassFragmentTest.createClass(token, "ریاضی", "1");
        ClassFragmentTest.createClass(token, "فیزیک", "5");
        MainActivity main = launch(MainActivity.class);
        ClassFragment fragment = ClassFragmentTest.openClassesTab(main, 2);
        // Captured before the delete, so its link and room id stay usable afterwards; it is the
        // access "1" class.
        ClassModel math = fragment.adapter.getClassModelList().get(0);

        ClassSettingActivity setting = openSetting(main, fragment, 0);
        assertEquals("ریاضی", setting.tvTitle.getText().toString());
        assertEquals(math.getLink(), setting.tvLink.getText().toString());
        assertEquals("نقش شما : سازنده و ارائه دهنده کلاس", setting.tvClassUserType.getText().toString());
        // For access "1" the owner sees edit but not manage, and both password buttons, whose
        // values p5 and v5 come from the five-letter title in createClass.
        assertEquals(View.GONE, setting.btnManage.getVisibility());
        assertEquals(View.VISIBLE, setting.btnEdit.getVisibility());
        assertEquals("رمز ارائه دهنده : p5", setting.btnProviderPassword.getText().toString());
        assertEquals("رمز شرکت کننده : v5", setting.btnViewerPassword.getText().toString());

        setting.btnCopy.performClick();
        assertEquals(math.getLink(), clip());
        setting.btnProviderPassword.performClick();
        assertEquals("p5", clip());
        setting.btnViewerPassword.performClick();
        assertEquals("v5", clip());

        // The chooser is started from the settings activity, so that activity's shadow holds the
        // intent.
        setting.btnShare.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(math.getLink(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        setting.btnRecorded.performClick();
        RecordedVideosActivity videos = (RecordedVideosActivity) follow(setting);
        assertEquals(String.valueOf(math.getRoomId()), videos.roomId);

        setting.btnEnter.performClick();
        WebViewActivity web = (WebViewActivity) follow(setting);
        assertEquals("class", web.mode);
        assertTrue(web.link, web.link.contains("/join/" + math.getRoomId() + "?") && web.link.endsWith("role=moderator"));

        // Confirming deletes the class. returnResult hands the settings result to main, whose
        // fragment reloads down to the one remaining class.
        setting.btnDelete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(main, setting);
        waitFor("the list without the deleted class", () -> fragment.adapter.getItemCount() == 1
                && fragment.recyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals("فیزیک", fragment.adapter.getClassModelList().get(0).getTitle());

        // a class for the users by mobile offers their management and no passwords
        ClassSettingActivity physics = openSetting(main, fragment, 0);
        // The remaining class was created with access "5", for which the password buttons are
        // hidden and manage is shown. Manage opens ManageActivity with the same room id.
        assertEquals(View.GONE, physics.btnProviderPassword.getVisibility());
        assertEquals(View.VISIBLE, physics.btnManage.getVisibility());
        physics.btnManage.performClick();
        ManageActivity manage = (ManageActivity) follow(physics);
        assertEquals(String.valueOf(fragment.adapter.getClassModelList().get(0).getRoomId()), manage.roomId);
    }

    @Test
    public void classUsersSeeTheirRoleWithoutOwnerButtons() throws Exception {
        // Both classes go to the same member, first as moderator and then as visitor. List order
        // follows creation, so index i matches roles[i].
        String owner = signUpWithTrial("09120000002");
        ClassFragmentTest.addUser(owner, ClassFragmentTest.createClass(owner, "شیمی", "1"), "09120000001", "moderator");
        ClassFragmentTest.addUser(owner, ClassFragmentTest.createClass(owner, "زیست", "5"), "09120000001", "visitor");
        signUp("09120000001");
        MainActivity main = launch(MainActivity.class);
        ClassFragment fragment = ClassFragmentTest.openClassesTab(main, 2);
        String[] roles = {"نقش شما : ارائه دهنده", "نقش شما : شرکت کننده"};
        // For a member, each of edit, manage and both password buttons is hidden, whatever the
        // role.
        for (int i = 0; i < 2; i++) {
            ClassSettingActivity setting = openSetting(main, fragment, i);
            assertEquals(roles[i], setting.tvClassUserType.getText().toString());
            for (View hidden : new View[]{setting.btnEdit, setting.btnManage, setting.btnProviderPassword, setting.btnViewerPassword})
                assertEquals(View.GONE, hidden.getVisibility());
        }
    }
}
