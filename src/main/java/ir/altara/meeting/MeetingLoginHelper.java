/*
 * Opens a meeting URL by starting WebViewActivity with the link and a "meeting" mode extra; the
 * given context must be able to start activities.
 */
package ir.altara.meeting;

import android.content.Context;
import android.content.Intent;

import ir.altara.webview.WebViewActivity;

@SuppressWarnings("WeakerAccess")
public class MeetingLoginHelper {

    public static void login(Context context, MeetingLoginModel model) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("link", model.getUrl());
        intent.putExtra("mode", "meeting");
        context.startActivity(intent);
    }

}
