/*
 * Launches CopyToClipboardActivity with a class share link as its intent data and checks that the
 * link reaches the clipboard, a confirmation toast is shown and the activity finishes at once.
 */
package ir.altara.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import ir.altara.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CopyToClipboardActivityTest extends AppTest {

    @Test
    public void linkPutOnClipboard() {
        // The link keeps the server's host and swaps the API path for a "c/" path with a hex code.
        String link = server.apiUrl().replace("app/api/", "c/5f2a9c01");
        Intent intent = new Intent(context, CopyToClipboardActivity.class).setData(Uri.parse(link));
        CopyToClipboardActivity activity = launch(CopyToClipboardActivity.class, intent);
        assertEquals(link, ClipboardHelper.paste(context));
        assertEquals("لینک اشتراک کلاس کپی شد", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
