package ir.altara.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import ir.altara.utilities.SharedPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class UploadActivityTest extends ProfileTestBase {

    EditUserInfoActivity editScreen() {
        Intent intent = new Intent(context, EditUserInfoActivity.class)
                .putExtra("first_name", "سارا").putExtra("last_name", "احمدی").putExtra("mail", "")
                .putExtra("mobile", "09123000001").putExtra("profile", "");
        return launch(EditUserInfoActivity.class, intent);
    }

    /** Opens the upload screen from the edit screen and answers its picker with the file. */
    static UploadActivity pick(EditUserInfoActivity edit, File picked) {
        edit.btnAddProfile.performClick();
        UploadActivity upload = (UploadActivity) follow(edit);
        if (picked == null) return upload;
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return upload;
    }

    /** Waits until the upload screen closes and hands its result to the edit screen; returns the code. */
    static int handBack(UploadActivity upload, EditUserInfoActivity edit) {
        waitFor("the upload screen to close", upload::isFinishing);
        ShadowActivity shadow = shadowOf(upload);
        shadowOf(edit).receiveResult(upload.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }

    @Test
    public void pickedImageUploadedAsJpegAndUrlBackToEditScreen() throws Exception {
        String token = signUp("09123000001");
        EditUserInfoActivity edit = editScreen();
        UploadActivity upload = pick(edit, image("png"));

        assertEquals(200, handBack(upload, edit));
        assertEquals(100, upload.mProgressIndicator.getProgress());
        assertEquals("۱۰۰ ٪", upload.tvProgress.getText().toString());
        assertTrue(upload.tvSize.getText().toString().endsWith(" کیلوبایت"));

        String url = profile(token).get("avatar").getAsString();
        assertEquals(url, shadowOf(upload).getResultIntent().getStringExtra("new_url"));
        try (InputStream in = new URL(url).openStream()) {
            byte[] head = Arrays.copyOf(in.readAllBytes(), 3);
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, head);
        }
        waitForSnackbar(edit, "آپلود با موفقیت انجام شد");
        assertEquals(url, edit.profileUrl);
        assertEquals(View.VISIBLE, edit.btnDeleteProfile.getVisibility());
        assertEquals(View.GONE, edit.btnAddProfile.getVisibility());
    }

    /** The server's refusals (file_biger_5mb, file_not_jpg) come back as their result codes and are said. */
    @Test
    public void tooLargeOrNotJpegSaid() throws Exception {
        String token = signUp("09123000001");
        EditUserInfoActivity edit = editScreen();

        // The app saves every picture as a JPEG (and under Robolectric the picked picture decodes
        // small), so a large file and a PNG go through the app's own upload call directly.
        File large = File.createTempFile("large", ".jpg");
        large.deleteOnExit();
        byte[] bytes = new byte[5 * 1024 * 1024 + 1];
        System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0}, 0, bytes, 0, 4);
        Files.write(large.toPath(), bytes);
        UploadActivity upload = pick(edit, null);
        upload.setProfile(large);
        assertEquals(206, handBack(upload, edit));
        waitForSnackbar(edit, "حجم فایل آپلودی بیشتر از ۵ مگابایت است");

        upload = pick(edit, null);
        upload.setProfile(image("png"));
        assertEquals(207, handBack(upload, edit));
        waitForSnackbar(edit, "فرمت فایل jpg یا jpeg نیست");

        // any other refusal, here a token the server no longer knows
        SharedPrefs.setToken(context, "expired");
        upload = pick(edit, image("png"));
        assertEquals(208, handBack(upload, edit));
        waitForSnackbar(edit, "خطای ناشناخته رخ داد");
        assertEquals("", profile(token).get("avatar").getAsString());
    }

    /** Turned while the picker is open: it is not opened again, and its answer still uploads. */
    @Test
    public void turnedWhilePickingStillUploads() throws Exception {
        signUp("09123000001");
        EditUserInfoActivity edit = editScreen();
        UploadActivity upload = pick(edit, null);
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        UploadActivity turned = recreate(upload);
        ShadowActivity.IntentForResult latest = shadowOf(turned).getNextStartedActivityForResult();
        assertTrue(latest == null || !Intent.ACTION_GET_CONTENT.equals(latest.intent.getAction()));
        turned.getActivityResultRegistry().dispatchResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("png"))));
        assertEquals(200, handBack(turned, edit));
    }
}
