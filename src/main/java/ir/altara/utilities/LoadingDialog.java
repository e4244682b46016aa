/*
 * Shows a rounded, untitled progress dialog with a Lottie animation. showDialog builds a new
 * Dialog from the stored context each time and returns it, so the caller must keep that instance
 * to dismiss it.
 */
package ir.altara.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.airbnb.lottie.LottieAnimationView;

import ir.altara.R;

public class LoadingDialog extends Dialog {

    public final Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;

    }

    public Dialog showDialog(boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.RoundedCornersDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);

        LottieAnimationView loadingAnim = dialog.findViewById(R.id.loading_dialog);
        dialog.setCancelable(cancelable);
        // Cancelling stops the animation as well as closing the dialog.
        dialog.setOnCancelListener(dialogInterface -> loadingAnim.cancelAnimation());

        dialog.create();
        dialog.show();
        return dialog;
    }
}
