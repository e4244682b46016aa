/*
 * Builds and shows rounded Material alert dialogs in right-to-left layout. buildDialog returns a
 * new builder themed through a ContextThemeWrapper rather than configuring this instance.
 * showDialog turns such a builder into a dialog and shows it. Call buildDialog first, adjust the
 * builder if needed, then pass it to showDialog.
 */
package ir.altara.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ir.altara.R;

public class RoundedAlertDialog extends MaterialAlertDialogBuilder {

    public final Context context;

    public RoundedAlertDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public MaterialAlertDialogBuilder buildDialog(String title, String message, boolean cancelable, Integer icon, String positiveTitle, DialogInterface.OnClickListener positiveListener, String negativeTitle, DialogInterface.OnClickListener negativeListener) {

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.MaterialAlertDialog_rounded);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(contextThemeWrapper)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveTitle, positiveListener)
                .setNegativeButton(negativeTitle, negativeListener);
        // The icon is optional: a null resource id leaves the dialog without one.
        if (icon != null)
            builder.setIcon(icon);
        return builder;
    }

    public void showDialog(MaterialAlertDialogBuilder builder) {
        AlertDialog alert = builder.create();
        // The direction is set on the decor view after create and before show, so the dialog first
        // appears in right-to-left layout.
        alert.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL); // Set RTL direction
        alert.show();
    }
}
