/*
 * Activity that never sets a layout. It copies the URI it was launched with to the clipboard,
 * shows a Persian confirmation toast, and closes at once.
 */
package ir.altara.utilities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CopyToClipboardActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            ClipboardHelper.copy(this, "Altara Link", data.toString());

            Toast.makeText(this, "لینک اشتراک کلاس کپی شد", Toast.LENGTH_SHORT).show();
        }
        // This runs whether or not a URI was present, so the activity never stays open.
        finish();
    }
}
