package ir.altara.utilities;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {

    /**
     * Opens the system share chooser, titled with title, for the plain text.
     */
    public static void share(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
