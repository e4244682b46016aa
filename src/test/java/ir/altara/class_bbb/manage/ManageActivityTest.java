/*
 * Tests of class user management. ManageActivity lists the users of the "room_id" room.
 * CreateClassUserActivity adds or edits a user and returns a result that makes the list reload,
 * and a confirm dialog deletes a row. The last test checks that the user parser fails as a whole
 * on any bad element.
 */
package ir.altara.class_bbb.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;

import ir.altara.AppTest;
import ir.altara.R;
import ir.altara.class_bbb.ClassFragmentTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h1600dp")
public class ManageActivityTest extends AppTest {

    /**
     * The wait also needs a holder at the last position, because text() reads laid-out holders
     * only.
     */
    static void waitForRows(ManageActivity manage, int count) {
        waitFor(count + " users listed", () -> manage.mAdapter.getItemCount() == count
                && (count == 0 || manage.mRecyclerView.findViewHolderForAdapterPosition(count - 1) != null));
    }

    static String text(ManageActivity manage, int position, int id) {
        return ((TextView) manage.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Fills the user form and sends it; a wrong number is refused first. */
    static void save(ManageActivity manage, CreateClassUserActivity form, String mobile, boolean moderator) {
        // Dropping the first digit gives a number the form refuses. The full number is then typed,
        // a role radio is chosen and the result is passed back so the list reloads.
        form.txtMobile.setText(mobile.substring(1));
        form.btnAdd.performClick();
        assertEquals("شماره وارد شده صحیح نیست", form.tilMobile.getError().toString());
        form.txtMobile.setText(mobile);
        (moderator ? form.radModifier : form.radViewer).performClick();
        form.btnAdd.performClick();
        returnResult(manage, form);
    }

    @Test
    public void addsEditsAndDeletesClassUsers() throws Exception {
        // The first number signs up and so shows a name; the second one never signs up and is
        // listed as not registered.
        signUp("09120000003");
        String token = signUpWithTrial("09120000001");
        String roomId = ClassFragmentTest.createClass(token, "فیزیک", "5");
        ManageActivity manage = launch(ManageActivity.class, new Intent(context, ManageActivity.class).putExtra("room_id", roomId));
        waitFor("the empty list", () -> manage.tvNoUsers.getVisibility() == View.VISIBLE);

        manage.btnAdd.performClick();
        CreateClassUserActivity add = (CreateClassUserActivity) follow(manage);
        add.btnAdd.performClick();
        assertEquals("این فیلد نمیتواند خالی باشد", add.tilMobile.getError().toString());
        save(manage, add, "09120000003", true);
        waitForRows(manage, 1);
        manage.btnAdd.performClick();
        save(manage, (CreateClassUserActivity) follow(manage), "09129999999", false);
        waitForRows(manage, 2);
        assertEquals(View.GONE, manage.tvNoUsers.getVisibility());
        // The registered moderator's row shows the name with a role suffix; once the user becomes
        // a visitor, only the name remains.
        assertEquals("سارا احمدی - ارائه دهنده", text(manage, 0, R.id.tv_user_name_item_class_users));
        assertEquals("09120000003", text(manage, 0, R.id.tv_room_name_item_class));
        assertEquals("ثبت نام نکرده", text(manage, 1, R.id.tv_user_name_item_class_users));

        // the moderator becomes a participant
        manage.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit_class_user).performClick();
        // The edit form comes filled: the mobile is shown but its field is disabled, and the
        // current role is checked.
        CreateClassUserActivity edit = (CreateClassUserActivity) follow(manage);
        assertEquals("09120000003", edit.txtMobile.getText().toString());
        assertFalse(edit.tilMobile.isEnabled());
        assertTrue(edit.radModifier.isChecked());
        edit.radViewer.performClick();
        edit.btnAdd.performClick();
        returnResult(manage, edit);
        // The wait needs the new role in the model and a re-laid-out row before its text is read.
        waitFor("the role changed", () -> manage.mAdapter.getItemCount() == 2
                && manage.mAdapter.getManageUserModelList().get(0).getRole().equals("visitor")
                && manage.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals("سارا احمدی", text(manage, 0, R.id.tv_user_name_item_class_users));

        // Row 1 is the unregistered user, so only the first mobile remains after the delete.
        manage.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete_item_class_users).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(manage, 1);
        assertEquals("09120000003", manage.mAdapter.getManageUserModelList().get(0).getMobile());
    }

    @Test
    public void parserIsAllOrNothing() {
        // The role key is "Role" with a capital letter. The null cases are a non-object element, a
        // JSON null element and an object as the name.
        String good = "{'mobile':'09120000003','name':'a','Role':'moderator','avatar':'','isregister':'true'}";
        List<ManageUserModel> one = ManageUserModel.parseUsers(array("[" + good + "]"));
        assertEquals("moderator", one.get(0).getRole());
        assertEquals("true", one.get(0).getIsRegistered());
        assertEquals(0, ManageUserModel.parseUsers(new JsonArray()).size());
        assertNull(ManageUserModel.parseUsers(array("[" + good + ",'text']")));
        assertNull(ManageUserModel.parseUsers(array("[" + good + ",null]")));
        assertNull(ManageUserModel.parseUsers(array("[" + good + "," + good.replace("'name':'a'", "'name':{}") + "]")));
    }
}
