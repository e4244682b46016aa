/*
 * Thin wrappers over Snackbar.make that only fix the duration: showLong and showShort show the
 * given text, and the two error helpers pass a fixed Persian message to showLong.
 */
package ir.altara.utilities;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Material snackbars anchored on the given view.
 */
public class SnackBarHelper {

    public static void showLong(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static void showShort(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showInternetError(View view) {
        showLong(view, "از اتصال اینترنت خود مطمئن شوید");
    }

    public static void showUnknownError(View view) {
        showLong(view, "خطای ناشناخته رخ داد");
    }
}
