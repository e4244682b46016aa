/*
 * Tests of a class's recordings. RecordedVideosActivity loads the recording list and the viewer's
 * role for the "room_id" extra, and each row offers play, share, delete and settings.
 * RecordedVideoSettingsActivity publishes or hides a recording, renames it through a bottom sheet,
 * or deletes it, and its result makes the list reload. Sessions come from entering a recordable
 * class through the API. Switching to a member's token shows what a class user sees. The parser
 * test checks that any malformed element nulls the whole result.
 */
package ir.altara.class_bbb.recorded_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;

import ir.altara.AppTest;
import ir.altara.R;
import ir.altara.class_bbb.ClassFragmentTest;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.SharedPrefs;
import ir.altara.webview.WebViewActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h1600dp")
public class RecordedVideosActivityTest extends AppTest {

    static RecordedVideosActivity open(android.content.Context context, String roomId, int count) {
        RecordedVideosActivity videos = launch(RecordedVideosActivity.class,
                new Intent(context, RecordedVideosActivity.class).putExtra("room_id", roomId));
        waitForRows(videos, count);
        return videos;
    }

    static void waitForRows(RecordedVideosActivity videos, int count) {
        // role is set by the load, so a non-null role together with the count shows the load
        // finished, even when the list is empty.
        waitFor(count + " recordings listed", () -> videos.role != null && videos.mAdapter.getItemCount() == count
                && (count == 0 || videos.mRecyclerView.findViewHolderForAdapterPosition(count - 1) != null));
    }

    static View row(RecordedVideosActivity videos, int position) {
        return videos.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ownerPlaysSharesRenamesHidesAndDeletes() throws Exception {
        String member = signUp("09120000003");
        String token = signUpWithTrial("09120000001");
        String roomId = ClassFragmentTest.createClass(token, "ریاضی", "1");
        ClassFragmentTest.addUser(token, roomId, "09120000003", "visitor");
        // createClass marks the class recordable, and each enterClass call adds one recording,
        // named by session number 1 to 3.
        for (int i = 0; i < 3; i++) // each session of a recordable class is recorded
            RetrofitClient.getAPI().enterClass(token, new RoomBody(roomId)).execute();

        RecordedVideosActivity videos = open(context, roomId, 3);
        assertEquals("class-owner", videos.role);
        assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.btn_delete_item_recorded_videos).getVisibility());
        RecordedVideoModel first = videos.mAdapter.getRecordedVideoModelList().get(0);
        assertEquals("ریاضی - جلسه 1", first.getName());

        // A recording opens WebViewActivity with no mode and loads its url directly, unlike a
        // class entry.
        row(videos, 0).findViewById(R.id.btn_play_item_recorded_videos).performClick();
        WebViewActivity web = (WebViewActivity) follow(videos);
        assertEquals(first.getUrl(), shadowOf(web.webView).getLastLoadedUrl());
        assertNull(web.mode);

        row(videos, 0).findViewById(R.id.btn_share_item_recorded_videos).performClick();
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        assertEquals(first.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row(videos, 0).findViewById(R.id.btn_delete_item_recorded_videos).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting session 1 leaves sessions 2 and 3, with session 2 first.
        waitForRows(videos, 2);
        assertEquals("ریاضی - جلسه 2", videos.mAdapter.getRecordedVideoModelList().get(0).getName());

        // settings of the second: hide it and rename it
        row(videos, 0).findViewById(R.id.btn_setting_item_recorded_videos).performClick();
        RecordedVideoSettingsActivity settings = (RecordedVideoSettingsActivity) follow(videos);
        // Recordings start published. The wait for the switch to be enabled again marks the end of
        // the hide request.
        assertTrue(settings.switchPublishStatus.isChecked());
        settings.switchPublishStatus.performClick();
        waitFor("hidden", () -> settings.switchPublishStatus.isEnabled());
        assertEquals("فیلم مخفی است", settings.switchPublishStatus.getText().toString());
        settings.btnEdit.performClick();
        // The rename sheet is added under the tag "RecordedVideoSettingsActivity".
        waitFor("the name sheet", () -> settings.getSupportFragmentManager().findFragmentByTag("RecordedVideoSettingsActivity") != null);
        RecordedVideoNameEditModal sheet = (RecordedVideoNameEditModal) settings.getSupportFragmentManager()
                .findFragmentByTag("RecordedVideoSettingsActivity");
        assertEquals("ریاضی - جلسه 2", sheet.txtName.getText().toString());
        // A blank name is refused, and a name with outer spaces is saved trimmed, as the title
        // shows.
        sheet.txtName.setText("  ");
        sheet.btnSubmit.performClick();
        assertEquals("این فیلد نمیتواند خالی باشد", sheet.tilName.getError().toString());
        sheet.txtName.setText(" مرور فصل یک ");
        sheet.btnSubmit.performClick();
        waitFor("renamed", () -> settings.tvTitle.getText().toString().equals("مرور فصل یک"));
        // Finishing and then passing the result makes the list reload with the new name and
        // published "false".
        settings.finish();
        returnResult(videos, settings);
        waitFor("the list reloaded", () -> videos.mAdapter.getItemCount() == 2
                && videos.mAdapter.getRecordedVideoModelList().get(0).getName().equals("مرور فصل یک"));
        assertEquals("false", videos.mAdapter.getRecordedVideoModelList().get(0).getPublished());

        // a class user sees only the published one, and a tap plays it
        SharedPrefs.setToken(context, member);
        // With the member's token, the next load runs as that user. Only session 3 is still
        // published, the role is class-subscribe, the settings button is hidden and tapping the
        // row plays it.
        RecordedVideosActivity memberVideos = open(context, roomId, 1);
        assertEquals("class-subscribe", memberVideos.role);
        assertEquals("ریاضی - جلسه 3", memberVideos.mAdapter.getRecordedVideoModelList().get(0).getName());
        assertEquals(View.GONE, row(memberVideos, 0).findViewById(R.id.btn_setting_item_recorded_videos).getVisibility());
        row(memberVideos, 0).performClick();
        assertEquals(memberVideos.mAdapter.getRecordedVideoModelList().get(0).getUrl(),
                ((WebViewActivity) follow(memberVideos)).link);
    }

    @Test
    public void deletesFromSettings() throws Exception {
        String token = signUpWithTrial("09120000001");
        String roomId = ClassFragmentTest.createClass(token, "ریاضی", "1");
        RetrofitClient.getAPI().enterClass(token, new RoomBody(roomId)).execute();
        RecordedVideosActivity videos = open(context, roomId, 1);
        // For the owner, tapping the row opens its settings rather than playing it.
        row(videos, 0).performClick();
        RecordedVideoSettingsActivity opened = (RecordedVideoSettingsActivity) follow(videos);
        opened.btnEdit.performClick();
        waitFor("the name sheet", () -> opened.getSupportFragmentManager().findFragmentByTag("RecordedVideoSettingsActivity") != null);
        // turned with the sheet open: the screen comes back and the sheet closes
        RecordedVideoSettingsActivity settings = recreate(opened);
        // Once the recreated screen settles, the name sheet is gone, and deleting from settings
        // empties the list and shows the empty text.
        settle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("RecordedVideoSettingsActivity"));
        settings.btnDelete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(videos, settings);
        waitForRows(videos, 0);
        waitFor("the empty text", () -> videos.tvNoVideos.getVisibility() == View.VISIBLE);
    }

    @Test
    public void parserIsAllOrNothing() {
        // Here a null array also gives null. Duplicate elements are accepted, since the last
        // assertion needs only a non-empty list. The other null cases are a missing url, a null
        // name and a number element.
        String good = "{'room_id':'7','recordid':'1','name':'a','published':'true','startTime':'2024-01-01 10:00','url':'u'}";
        List<RecordedVideoModel> one = RecordedVideoModel.parseModel(array("[" + good + "]"));
        assertEquals("7", one.get(0).getRoom_id());
        assertEquals("u", one.get(0).getUrl());
        assertEquals(0, RecordedVideoModel.parseModel(new JsonArray()).size());
        assertNull(RecordedVideoModel.parseModel(null));
        assertNull(RecordedVideoModel.parseModel(array("[" + good + "," + good.replace(",'url':'u'", "") + "]")));
        assertNull(RecordedVideoModel.parseModel(array("[" + good + "," + good.replace("'name':'a'", "'name':null") + "]")));
        assertNull(RecordedVideoModel.parseModel(array("[" + good + ",5]")));
        assertFalse(RecordedVideoModel.parseModel(array("[" + good + "," + good + "]")).isEmpty());
    }
}
