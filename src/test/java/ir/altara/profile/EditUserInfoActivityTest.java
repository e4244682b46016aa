/*
 * Robolectric tests of the profile edit screen against the test server. The screen is opened from
 * the settings tab or launched with extras. Names and mail typed before the avatar is deleted are
 * kept, and all of them are saved. The settings tab then reloads the profile and marks an
 * unverified mail. The tests also check the validation rules: blank names fail, a mail needs a dot
 * in its domain, a mail already used by another user is refused, and names are trimmed while an
 * empty mail is accepted.
 */
package ir.altara.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.EditUserProfileBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditUserInfoActivityTest extends ProfileTestBase {

    @Test
    public void namesAndMailSavedAndAvatarDeleted() throws Exception {
        String token = signUp("09122000001");
        // An avatar is uploaded first so the screen starts with a profile URL and a delete button
        // to use.
        String avatar = uploadAvatar(token);
        MainActivity main = launch(MainActivity.class);
        SettingFragment settings = openSettings(main);
        settings.btnEdit.performClick();
        EditUserInfoActivity edit = (EditUserInfoActivity) follow(main);
        assertEquals("سارا", edit.txtFirstName.getText().toString());
        assertEquals("احمدی", edit.txtLastName.getText().toString());
        assertEquals(avatar, edit.profileUrl);

        // typed first, then the picture deleted: what was typed stays
        type(edit.getWindow().getDecorView(), R.id.txt_first_name_activity_edit_user_info, "مریم");
        type(edit.getWindow().getDecorView(), R.id.txt_last_name_activity_edit_user_info, "رضایی");
        type(edit.getWindow().getDecorView(), R.id.txt_mail_activity_edit_user_info, "maryam@example.com");
        edit.btnDeleteProfile.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSnackbar(edit, "عکس پروفایل با موفقیت حذف شد");
        // After the delete, the add button is shown and the delete button is hidden.
        assertEquals(View.VISIBLE, edit.btnAddProfile.getVisibility());
        assertEquals(View.GONE, edit.btnDeleteProfile.getVisibility());
        assertEquals("", profile(token).get("avatar").getAsString());
        assertEquals("مریم", edit.txtFirstName.getText().toString());

        edit.btnApply.performClick();
        waitFor("the edit screen to close", edit::isFinishing);
        // Saving a new mail closes the screen with a toast that the mail is not verified yet.
        assertEquals("ایمیل شما تایید نشده است\nبرای تایید، به ایمیل خود مراجعه فرمایید", ShadowToast.getTextOfLatestToast());
        JsonObject saved = profile(token);
        assertEquals("مریم", saved.get("first_name").getAsString());
        assertEquals("maryam@example.com", saved.get("email").getAsString());

        // back on the settings tab, the profile is loaded again
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor("the new name on the settings tab", () -> "مریم رضایی".equals(settings.tvName.getText().toString()));
        assertEquals("maryam@example.com", settings.tvEmail.getText().toString());
        assertEquals(View.VISIBLE, settings.iconEmailNotVerified.getVisibility());
    }

    /** Names may not be blank, a mail must look like one, and a mail of another user is refused. */
    @Test
    public void namesAndMailChecked() throws Exception {
        String other = signUp("09122000002");
        RetrofitClient.getAPI().editUserProfile(other, new EditUserProfileBody("علی", "کریمی", "ali@example.com")).execute();
        String token = signUp("09122000003");
        // Launching with extras skips the settings tab. Empty "mail" and "profile" extras stand
        // for a user without mail or avatar.
        Intent intent = new Intent(context, EditUserInfoActivity.class)
                .putExtra("first_name", "سارا").putExtra("last_name", "احمدی").putExtra("mail", "")
                .putExtra("mobile", "09122000003").putExtra("profile", "");
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, intent);
        View root = edit.getWindow().getDecorView();

        // A name of spaces only is treated as blank.
        type(root, R.id.txt_first_name_activity_edit_user_info, "   ");
        edit.btnApply.performClick();
        assertEquals("نام نمیتواند خالی باشد", edit.tilFirstName.getError().toString());

        type(root, R.id.txt_first_name_activity_edit_user_info, " مریم ");
        type(root, R.id.txt_last_name_activity_edit_user_info, "");
        edit.btnApply.performClick();
        assertEquals("نام خانوادگی نمیتواند خالی باشد", edit.tilLastName.getError().toString());

        type(root, R.id.txt_last_name_activity_edit_user_info, "رضایی");
        // A mail without a dot after the @ fails the format check.
        type(root, R.id.txt_mail_activity_edit_user_info, "maryam@example");
        edit.btnApply.performClick();
        assertEquals("ایمیل وارد شده صحیح نیست", edit.tilMail.getError().toString());
        settle();
        // Settling first lets any request finish, and the server still holds the old first name,
        // so the invalid form was never sent.
        assertEquals("سارا", profile(token).get("first_name").getAsString());

        type(root, R.id.txt_mail_activity_edit_user_info, "ali@example.com");
        edit.btnApply.performClick();
        // The refusal comes from the server and shows as a snackbar, and the screen stays open for
        // another try.
        waitForSnackbar(edit, "ایمیل وارد شده قبلا ثبت شده است");
        assertFalse(edit.isFinishing());

        // the mail may stay empty; names are saved trimmed
        type(root, R.id.txt_mail_activity_edit_user_info, " ");
        edit.btnApply.performClick();
        waitFor("the edit screen to close", edit::isFinishing);
        JsonObject saved = profile(token);
        assertEquals("مریم", saved.get("first_name").getAsString());
        assertEquals("", saved.get("email").getAsString());
        // With an empty mail the server reports email_is_activated as "true".
        assertEquals("true", saved.get("email_is_activated").getAsString());
    }
}
