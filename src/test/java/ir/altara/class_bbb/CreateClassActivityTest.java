/*
 * Tests of the create and edit class form. The first test makes a full round trip: create from the
 * classes tab, read the saved settings back from the API, then edit from the settings screen. A
 * table-driven test checks each validation message in both create and edit mode. A third saves
 * without a plan limit and after a failed settings load. Dropdowns are driven through the
 * AutoCompleteTextView's popup, and each submit drains the main looper so errors or finishing are
 * visible right afterwards.
 */
package ir.altara.class_bbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.SharedPrefs;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1600dp")
public class CreateClassActivityTest extends AppTest {

    /** Picks an entry of an exposed dropdown as a tap on its popup list does. */
    static void pick(AutoCompleteTextView dropdown, int position) throws Exception {
        // The popup has no rows to click until it is shown and the looper has laid it out.
        dropdown.showDropDown();
        shadowOf(Looper.getMainLooper()).idle(); // lays the popup's rows out
        // The popup is a private field read by reflection. performItemClick returns false when the
        // position has no row, and the assertion turns that into a failure.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(dropdown)).performItemClick(position));
    }

    static void submit(CreateClassActivity activity) {
        activity.btnCreate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    JsonObject settings(String roomId) throws Exception {
        // Reads the stored settings under the token saved in shared prefs and returns the "data"
        // object whose keys the tests compare.
        return RetrofitClient.getAPI().getClassSettings(SharedPrefs.getToken(context), new RoomBody(roomId)).execute().body().getAsJsonObject("data");
    }

    @Test
    public void createsFromTabThenEditsFromSettings() throws Exception {
        signUpWithTrial("09120000001");
        MainActivity main = launch(MainActivity.class);
        ClassFragment fragment = ClassFragmentTest.openClassesTab(main, 0);
        // record_enabled starts empty and is filled by the plan and can-record loads. Waiting
        // ensures the create screen gets loaded values.
        waitFor("plan and can_record", () -> !fragment.record_enabled.isEmpty());
        fragment.btnCreateClassRoom.performClick();
        CreateClassActivity create = (CreateClassActivity) follow(main);
        // The hint reflects the plan limit, and the record switch is shown because record_enabled
        // is "true" for this trial account.
        assertEquals("ظرفیت کلاس (تا ۱۰ نفر)", create.tilRoomLimit.getHint().toString());
        assertEquals(View.VISIBLE, create.switchRecordableRoom.getVisibility());
        type(create.scroll, R.id.txt_class_title_activity_create_class, "ریاضی");
        type(create.scroll, R.id.txt_room_limit_activity_create_class, "8");
        pick(create.dropdownAccessType, 0);
        type(create.scroll, R.id.txt_provider_password_activity_create_class, "p1");
        // Access position 0 requires a participant password, so this submit blames only that
        // field.
        submit(create); // the participant password is missing
        assertEquals("رمز شرکت کنندگان نمی‌تواند خالی باشد", create.tilUserPassword.getError().toString());
        type(create.scroll, R.id.txt_user_password_activity_create_class, "v1");
        // Language position 1 is stored as "en" in bbb-lang, checked below.
        pick(create.dropdownLanguage, 1);
        assertEquals("انگلیسی", create.dropdownLanguage.getText().toString());
        create.switchRecordableRoom.setChecked(true);
        create.switchLockMicStart.setChecked(true);
        // A valid submit finishes the activity. returnResult passes its result to main, which
        // shows the toast and reloads the list.
        submit(create);
        returnResult(main, create);
        assertEquals("کلاس با موفقیت ایجاد شد", ShadowToast.getTextOfLatestToast());
        waitFor("the new class listed", () -> fragment.adapter.getItemCount() == 1
                && fragment.recyclerView.findViewHolderForAdapterPosition(0) != null);
        String roomId = String.valueOf(fragment.adapter.getClassModelList().get(0).getRoomId());
        JsonObject saved = settings(roomId);
        // Checked against what the API stored, not the form: language, recordable, mic lock, and
        // the "8" typed as capacity.
        assertEquals("en", saved.get("bbb-lang").getAsString());
        assertEquals("1", saved.get("bbb-room-recordable").getAsString());
        assertEquals("1", saved.get("bbb-lock-mic").getAsString());
        assertEquals("8", saved.get("bbb-Participate-num").getAsString());

        // edit: the settings screen opens the same form, filled from get_editroom
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_setting_item_class).performClick();
        ClassSettingActivity setting = (ClassSettingActivity) follow(main);
        shadowOf(Looper.getMainLooper()).idle();
        setting.btnEdit.performClick();
        CreateClassActivity edit = (CreateClassActivity) follow(setting);
        // The edit form stays hidden until get_editroom fills it, so the wait is on the scroll
        // view becoming visible.
        waitFor("the form filled", () -> edit.scroll.getVisibility() == View.VISIBLE);
        assertEquals("ریاضی", edit.txtTitle.getText().toString());
        assertEquals("رمز عمومی", edit.dropdownAccessType.getText().toString());
        assertEquals("انگلیسی", edit.dropdownLanguage.getText().toString());
        assertEquals("v1", edit.txtUserPassword.getText().toString());
        assertTrue(edit.switchRecordableRoom.isChecked());
        // Mute-mic was never set at creation, unlike mic lock, so it comes back unchecked.
        assertFalse(edit.switchMuteMicStart.isChecked());
        edit.txtTitle.setText("ریاضی ۲");
        // Access position 3 and language position 4 are stored as bbb-guest "5" and bbb-lang "ar",
        // read back after the reload.
        pick(edit.dropdownAccessType, 3);
        pick(edit.dropdownLanguage, 4);
        submit(edit);
        // Results go back one screen at a time, from edit to setting and then from setting to
        // main, whose reload shows the new title.
        returnResult(setting, edit);
        returnResult(main, setting);
        waitFor("the list reloaded", () -> fragment.adapter.getItemCount() == 1
                && fragment.adapter.getClassModelList().get(0).getTitle().equals("ریاضی ۲"));
        saved = settings(roomId);
        assertEquals("5", saved.get("bbb-guest").getAsString());
        assertEquals("ar", saved.get("bbb-lang").getAsString());
    }

    /** Each row: title, capacity, access type position (-1 none), provider and participant passwords, the field blamed. */
    static final Object[][] CHECKS = {
            {"", "5", -1, "", "", R.id.til_class_title_activity_create_class, "عنوان کلاس نمی‌تواند خالی باشد"},
            {"  ", "5", -1, "", "", R.id.til_class_title_activity_create_class, "عنوان کلاس نمی‌تواند خالی باشد"},
            {"الف", " ", -1, "", "", R.id.til_room_limit_activity_create_class, "ظرفیت نمی‌تواند خالی باشد"},
            {"الف", "5a", -1, "", "", R.id.til_room_limit_activity_create_class, "عدد وارد شده در ظرفیت کلاس صحیح نیست"},
            {"الف", "1", -1, "", "", R.id.til_room_limit_activity_create_class, "ظرفیت باید بیشتر از ۱ باشد"},
            {"الف", "11", -1, "", "", R.id.til_room_limit_activity_create_class, "ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد"},
            {"الف", "10", 2, "", "x", R.id.til_provider_password_activity_create_class, "رمز ارائه دهنده نمی‌تواند خالی باشد"},
            {"الف", "10", 1, "p", "", R.id.til_user_password_activity_create_class, "رمز شرکت کنندگان نمی‌تواند خالی باشد"},
            {"الف", "10", 0, "p", "p", R.id.til_user_password_activity_create_class, "رمز ارائه دهنده و شرکت کننده نمیتواند یکی باشد"},
            {"الف", "10", 2, "p", "", 0, null}, // mode 4 asks no participant password
    };

    @Test
    public void createAndEditCheckTheForm() throws Exception {
        // A real room lets the second pass run in edit mode; the final valid row's values are read
        // back at the end.
        String token = signUpWithTrial("09120000001");
        String roomId = ClassFragmentTest.createClass(token, "قدیمی", "5");
        // Both passes get room_limit "10" and recording off, so the record switch is hidden and a
        // capacity of 11 is over the plan.
        for (boolean editing : new boolean[]{false, true}) {
            Intent intent = new Intent(context, CreateClassActivity.class)
                    .putExtra("room_limit", "10").putExtra("record_enabled", "false");
            if (editing) intent.putExtra("room_id", roomId);
            CreateClassActivity activity = launch(CreateClassActivity.class, intent);
            assertEquals(View.GONE, activity.switchRecordableRoom.getVisibility());
            // In edit mode the wait also requires selectedAccessType 5, the stored room's mode, so
            // the load is finished before fields are typed.
            waitFor("the form shown", () -> activity.scroll.getVisibility() == View.VISIBLE
                    && (!editing || activity.selectedAccessType == 5));
            // Only a new form has no access type yet. In edit mode the stored mode is already
            // picked, and the earlier rows still report no access error.
            if (!editing) { // no access type chosen yet
                activity.txtTitle.setText("الف");
                activity.txtRoomLimit.setText("10");
                submit(activity);
                assertEquals("نوع دسترسی انتخاب نشده است", activity.tilAccessType.getError().toString());
            }
            // Fields are overwritten row by row and a pick of -1 leaves the previous choice. The
            // table also fixes the checking order: title, then capacity, then access, then
            // provider, then participant password. With a limit of 10, "1" and "11" are refused
            // and "10" passes.
            for (Object[] check : CHECKS) {
                activity.txtTitle.setText((String) check[0]);
                activity.txtRoomLimit.setText((String) check[1]);
                if ((int) check[2] >= 0) pick(activity.dropdownAccessType, (int) check[2]);
                activity.txtProviderPassword.setText((String) check[3]);
                activity.txtUserPassword.setText((String) check[4]);
                submit(activity);
                // After each submit, only the blamed field carries the message and every other
                // field has none, so earlier errors are cleared. The last row blames id 0, which
                // matches no field, so every field must be empty of errors and the form saves.
                for (int til : new int[]{R.id.til_class_title_activity_create_class, R.id.til_room_limit_activity_create_class,
                        R.id.til_access_type_activity_create_class, R.id.til_provider_password_activity_create_class,
                        R.id.til_user_password_activity_create_class}) {
                    CharSequence error = ((TextInputLayout) activity.findViewById(til)).getError();
                    if (til == (int) check[5]) assertEquals(check[6], error.toString());
                    else assertNull(editing + " " + check[6], error);
                }
            }
            // The final valid row saves, and the form finishes with result code 100.
            waitFor("saved", activity::isFinishing);
            assertEquals(100, shadowOf(activity).getResultCode());
        }
        // These are the edit pass's final row values: access position 2 is stored as bbb-guest "4"
        // and the capacity as "10".
        JsonObject saved = settings(roomId);
        assertEquals("الف", saved.get("room_title").getAsString());
        assertEquals("4", saved.get("bbb-guest").getAsString());
        assertEquals("10", saved.get("bbb-Participate-num").getAsString());
    }

    /** Without a room_limit extra there is no upper bound; a failed load of the stored settings still shows the form. */
    @Test
    public void savesWithoutAPlanLimitAndAfterAFailedLoad() throws Exception {
        // The room exists so the edit launch has stored settings to load.
        String roomId = ClassFragmentTest.createClass(signUpWithTrial("09120000001"), "قدیمی", "5");
        Intent intent = new Intent(context, CreateClassActivity.class).putExtra("record_enabled", "false");
        CreateClassActivity create = launch(CreateClassActivity.class, intent);
        // The API address points at a closed local port before the edit launch, so its settings
        // load fails and shows the connection snackbar while the form stays visible. The address
        // is restored before the saves below.
        System.setProperty("app.api.url", "http://127.0.0.1:1/app/api/"); // nothing listens there
        CreateClassActivity edit = launch(CreateClassActivity.class, new Intent(intent).putExtra("room_id", roomId));
        waitForSnackbar(edit, "از اتصال اینترنت خود مطمئن شوید");
        assertEquals(View.VISIBLE, edit.scroll.getVisibility());
        System.setProperty("app.api.url", server.apiUrl());
        // Capacity 8 passes with no room_limit extra. Access position 2 needs only the provider
        // password, so both forms save and finish.
        for (CreateClassActivity activity : new CreateClassActivity[]{create, edit}) {
            activity.txtTitle.setText("ب");
            activity.txtRoomLimit.setText("8");
            pick(activity.dropdownAccessType, 2);
            activity.txtProviderPassword.setText("p");
            submit(activity);
            waitFor("saved", activity::isFinishing);
        }
    }
}
