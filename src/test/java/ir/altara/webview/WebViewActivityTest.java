/*
 * Robolectric test of WebViewActivity. It enters a trial account's class through the API to get a
 * join link, opens the activity in class mode on that link, and checks the loaded address and the
 * web settings. It also checks how camera and microphone requests are answered and that destroying
 * the activity tears down its web view. A second launch with a recording address and no mode
 * checks that no permission is requested.
 */
package ir.altara.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;

import ir.altara.AppTest;
import ir.altara.class_bbb.ClassFragmentTest;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.RoomBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class WebViewActivityTest extends AppTest {

    @Test
    public void roomPageLoadedWithWhatItNeeds() throws Exception {
        // The trial gives the account a plan, so it may create a class.
        String token = signUpWithTrial("09125000001");
        String roomId = ClassFragmentTest.createClass(token, "ریاضی", "1");
        // The join link is read from the "code" field of the enter-class answer.
        String link = RetrofitClient.getAPI().enterClass(token, new RoomBody(roomId)).execute().body()
                .get("code").getAsString();

        // Built with a controller rather than launch, so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<WebViewActivity> open = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("link", link).putExtra("mode", "class")).setup();
        WebViewActivity room = open.get();
        assertEquals(link, shadowOf(room.webView).getLastLoadedUrl());
        WebSettings settings = room.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // Media may start playing without a user gesture.
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());

        // the page's camera and microphone request is granted, and the app asks for its own
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // Holder for what grant() receives, since the anonymous class may only capture effectively
        // final locals.
        String[][] granted = new String[1][];
        // The chrome client is called directly with a hand-made request, as a page asking for
        // camera and microphone would cause.
        shadowOf(room.webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(link); }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { }
        });
        // Exactly the asked resources are granted, in the same order.
        assertArrayEquals(asked, granted[0]);
        ShadowActivity.PermissionsRequest permissions = shadowOf(room).getLastRequestedPermission();
        // Besides granting the page, the activity requests Android's camera and record-audio
        // permissions, in that order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, permissions.requestedPermissions);

        // leaving the room destroys its web view, so the page and its camera stop
        open.pause().stop().destroy();
        // Once destroyed, the web view is detached from its parent and destroy() has been called
        // on it.
        assertNull(room.webView.getParent());
        assertTrue(shadowOf(room.webView).wasDestroyCalled());

        // a recording plays without asking for the camera
        String recording = server.apiUrl().replace("app/api/", "playback/1");
        WebViewActivity player = launch(WebViewActivity.class, new Intent(context, WebViewActivity.class).putExtra("link", recording));
        assertEquals(recording, shadowOf(player.webView).getLastLoadedUrl());
        // Without the class mode a playback page loads and no permission is requested.
        assertNull(shadowOf(player).getLastRequestedPermission());
    }
}
