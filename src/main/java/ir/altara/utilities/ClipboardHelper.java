/*
 * Wraps the system clipboard. copy stores a labelled plain-text clip, and paste reads back the
 * first item's text only when a plain-text clip is present, returning null otherwise.
 */
package ir.altara.utilities;

import static android.content.ClipDescription.MIMETYPE_TEXT_PLAIN;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Objects;

public class ClipboardHelper {
    public static void copy(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    public static String paste(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Any of these cases gives null rather than an error: no clip, a clip whose
            // description lacks the plain-text MIME type, or an exception anywhere in the chain.
            if (!clipboard.hasPrimaryClip()) {
                return null;
            } else if (!Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(MIMETYPE_TEXT_PLAIN)) {
                return null;
            } else {
                return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            }
        } catch (Exception e) {
            return null;
        }
    }

}
