/*
 * Robolectric tests of the classes tab. The static helpers create classes and add class users
 * through the same Retrofit API the app calls. They then launch MainActivity, switch its bottom
 * navigation to the classes tab and poll until the fragment's adapter holds the expected rows and
 * the last row is laid out. The main test drives the filter sheet, plan dialog, share chooser and
 * room entry. Other tests check a member's view, a rotation with the filter sheet open, a list
 * that arrives after the tab is left, and the all-or-nothing list parser. The other class test
 * files call these static helpers, so changing their signatures affects those files too.
 */
package ir.altara.class_bbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;

import ir.altara.AppTest;
import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.AddEditClassUserBody;
import ir.altara.retrofit.response_model.CreateClassBody;
import ir.altara.utilities.PlanClassDialog;
import ir.altara.webview.WebViewActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen, so every row of the list is laid out. */
@Config(qualifiers = "h1600dp")
public class ClassFragmentTest extends AppTest {

    /** A class made through the API as CreateClassActivity sends it; returns its room id. */
    public static String createClass(String token, String title, String access) throws Exception {
        // Both passwords are derived from the title length. A five-letter title such as "ریاضی"
        // gives provider "p5" and viewer "v5", which ClassSettingActivityTest expects on the
        // settings screen.
        CreateClassBody body = new CreateClassBody();
        body.setTitle(title);
        body.setRoomLimit("5");
        body.setAccessTypeMode(access);
        body.setProviderPassword("p" + title.length());
        body.setUserPassword("v" + title.length());
        body.setRecordable("1");
        // The call runs synchronously on the test thread. A non-2xx response gives a null Retrofit
        // body, so this line throws instead of returning an id.
        return RetrofitClient.getAPI().createClass(token, body).execute().body()
                .getAsJsonObject("data").get("room_id").getAsString();
    }

    /**
     * The response is ignored, so a refused add only shows up later as a row that never appears.
     */
    public static void addUser(String token, String roomId, String mobile, String role) throws Exception {
        AddEditClassUserBody body = new AddEditClassUserBody();
        body.setRoom_id(roomId);
        body.setMobile(mobile);
        body.setRole(role);
        RetrofitClient.getAPI().addClassUser(token, body).execute();
    }

    /** MainActivity on its classes tab, waiting until the list shows count rows. */
    public static ClassFragment openClassesTab(MainActivity main, int count) {
        // The fragment reference is read right after the selection and captured by the wait below.
        main.bnv.setSelectedItemId(R.id.nav_class);
        ClassFragment fragment = main.classFragment;
        // The wait needs four things: the view, the exact count, the plan model and, for a
        // non-empty list, a holder at the last position. findViewHolderForAdapterPosition returns
        // null for rows not laid out, and row() would fail on them. The tall-screen qualifier
        // keeps every row on screen.
        waitFor("classes listed", () -> fragment.recyclerView != null && fragment.adapter.getItemCount() == count
                && fragment.planModel != null
                && (count == 0 || fragment.recyclerView.findViewHolderForAdapterPosition(count - 1) != null));
        return fragment;
    }

    /**
     * Throws on a position without a laid-out holder, so callers go through openClassesTab first.
     */
    static View row(ClassFragment fragment, int position) {
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsFiltersShowsPlanSharesAndEnters() throws Exception {
        // The other account creates its class and adds the tested number as a member before that
        // number signs up. The shared class is then listed at row 0, ahead of the user's own two
        // classes.
        String other = signUpWithTrial("09120000002");
        String shared = createClass(other, "شیمی", "5");
        addUser(other, shared, "09120000001", "visitor");
        String token = signUpWithTrial("09120000001");
        createClass(token, "ریاضی", "1");
        createClass(token, "فیزیک", "4");

        MainActivity main = launch(MainActivity.class);
        ClassFragment fragment = openClassesTab(main, 3);
        // The trial account yields role "trial" and record_enabled as the string "true", not a
        // boolean.
        assertEquals("trial", fragment.role);
        assertEquals("true", fragment.record_enabled);
        assertEquals(View.VISIBLE, fragment.btnCreateClassRoom.getVisibility());
        assertTrue(fragment.btnCreateClassRoom.isEnabled());
        // Row 0 is the shared class and row 1 is the user's first own class; the limit labels of
        // the two rows are checked against different fixed texts.
        assertEquals("شیمی", ((TextView) row(fragment, 0).findViewById(R.id.tv_room_name_item_class)).getText().toString());
        assertEquals("برگزار کننده: سارا احمدی",
                ((TextView) row(fragment, 0).findViewById(R.id.tv_room_limit_item_class)).getText().toString());
        assertEquals("ظرفیت کلاس ۵ نفر",
                ((TextView) row(fragment, 1).findViewById(R.id.tv_room_limit_item_class)).getText().toString());

        // filter sheet: mine, then registered, then all again
        String[] expected = {"ریاضی,فیزیک", "شیمی", "شیمی,ریاضی,فیزیک"};
        // The three arrays run in parallel: radios[i] is clicked, expected[i] is the comma-joined
        // title list that follows, and labels[i] is the header text.
        int[] radios = {R.id.rad_my_classes_filter_class, R.id.rad_registered_classes_filter_class, R.id.rad_all_classes_filter_class};
        int[] labels = {R.string.my_classes, R.string.registered_classes, R.string.all_classes};
        // Each pass opens the sheet and asserts that the previous pass's radio is still checked
        // (the all-classes radio on the first pass). It then picks the next filter, waits for the
        // sheet to close and joins the adapter titles. For example, "mine" leaves the two own
        // classes in creation order.
        for (int i = 0; i < radios.length; i++) {
            fragment.fabFilter.performClick();
            // The sheet is added under the tag "ClassFragment", the same tag that is later checked
            // for null to detect the close.
            waitFor("filter sheet", () -> main.getSupportFragmentManager().findFragmentByTag("ClassFragment") instanceof ClassFilterModal);
            ClassFilterModal modal = (ClassFilterModal) main.getSupportFragmentManager().findFragmentByTag("ClassFragment");
            assertTrue(((RadioButton) modal.getView().findViewById(i == 0 ? R.id.rad_all_classes_filter_class : radios[i - 1])).isChecked());
            modal.getView().findViewById(radios[i]).performClick();
            waitFor("filter sheet closed", () -> main.getSupportFragmentManager().findFragmentByTag("ClassFragment") == null);
            StringBuilder titles = new StringBuilder();
            for (ClassModel model : fragment.adapter.getClassModelList())
                titles.append(titles.length() == 0 ? "" : ",").append(model.getTitle());
            assertEquals(expected[i], titles.toString());
            assertEquals(main.getString(labels[i]), fragment.tvMyClass.getText().toString());
        }

        // The dialog values come from fragment.planModel, which openClassesTab already waited for.
        fragment.btnPlanInfo.performClick();
        PlanClassDialog plan = (PlanClassDialog) ShadowDialog.getLatestDialog();
        assertEquals("آزمایشی کلاس", ((TextView) plan.findViewById(R.id.tv_value_plan_name)).getText().toString());
        assertEquals("۱۰ نفر", ((TextView) plan.findViewById(R.id.tv_value_plan_count)).getText().toString());
        assertEquals("۷ روز", ((TextView) plan.findViewById(R.id.tv_value_plan_time)).getText().toString());
        plan.findViewById(R.id.btn_close_plan_info).performClick();

        row(fragment, 1).findViewById(R.id.btn_share_item_class).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // the intent it returns, so it is read once and stored.
        waitFor("share chooser", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent shared1 = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(fragment.adapter.getClassModelList().get(1).getLink(), shared1.getStringExtra(Intent.EXTRA_TEXT));
        // The shared link is the server base with "/app/api/" swapped for "/c/".
        assertTrue(shared1.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.apiUrl().replace("/app/api/", "/c/")));

        // An own class opens WebViewActivity in "class" mode. The regex requires a numeric room
        // id, a name parameter and role=moderator at the end.
        row(fragment, 1).findViewById(R.id.btn_enter_room_item_class).performClick();
        WebViewActivity web = (WebViewActivity) follow(main);
        assertEquals("class", web.mode);
        assertTrue(web.link, web.link.matches(".*/join/\\d+\\?name=.*&role=moderator"));
        // The web view loads the link exactly as the activity holds it.
        assertEquals(web.link, shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void subscriberHasNoCreateButton() throws Exception {
        // The number is added as "moderator" before it signs up without a trial. Its single row
        // then carries role "class-provider" and the create button is gone.
        String other = signUpWithTrial("09120000002");
        addUser(other, createClass(other, "شیمی", "5"), "09120000003", "moderator");
        signUp("09120000003");
        ClassFragment fragment = openClassesTab(launch(MainActivity.class), 1);
        assertEquals(View.GONE, fragment.btnCreateClassRoom.getVisibility());
        assertEquals("class-provider", fragment.adapter.getClassModelList().get(0).getRole());
    }

    /** As on the meetings tab: turning closes the filter sheet, and a list after leaving the tab is kept quietly. */
    @Test
    public void turnedSheetAndLateListDoNotCrash() throws Exception {
        // The filter sheet is open when the activity is recreated; after recreation it must not be
        // restored under its tag.
        createClass(signUpWithTrial("09120000004"), "ریاضی", "1");
        MainActivity main = launch(MainActivity.class);
        openClassesTab(main, 1).fabFilter.performClick();
        settle();
        MainActivity turned = recreate(main);
        settle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("ClassFragment"));

        ClassFragment tab = openClassesTab(turned, 1);
        // The refresh starts and the tab is left before the reply is handled. The wait passes only
        // once the fragment is detached and its adapter still holds the row, so a late reply is
        // accepted without crashing.
        tab.refreshView(turned, false, true);
        turned.bnv.setSelectedItemId(R.id.nav_news);
        waitFor("the list, after leaving the tab", () -> !tab.isAdded() && tab.adapter.getItemCount() == 1);
    }

    @Test
    public void parserIsAllOrNothing() {
        // A valid element in the single-quoted form the array() helper parses. Each null case
        // below keeps this valid first element and breaks the second one: a null label, a missing
        // role, a non-numeric room_id, or a non-object element. One bad element nulls the whole
        // result, while an empty array gives an empty list.
        String good = "{'room_id':7,'room_title':'a','room_limited_number':'5','room_link':'l','bbb-guest':'1',"
                + "'bbb-moderator-code':'m','bbb-viewer-code':'v','role':'class-owner','label':''}";
        List<ClassModel> one = ClassModel.parseClassModelList(array("[" + good + "]"));
        assertEquals(7, one.get(0).getRoomId());
        assertEquals("v", one.get(0).getViewerCode());
        assertEquals(0, ClassModel.parseClassModelList(new JsonArray()).size());
        assertNull(ClassModel.parseClassModelList(array("[" + good + "," + good.replace("'label':''", "'label':null") + "]")));
        assertNull(ClassModel.parseClassModelList(array("[" + good + "," + good.replace(",'role':'class-owner'", "") + "]")));
        assertNull(ClassModel.parseClassModelList(array("[" + good + "," + good.replace("'room_id':7", "'room_id':'x'") + "]")));
        assertNull(ClassModel.parseClassModelList(array("[" + good + ",'text']")));
    }
}
