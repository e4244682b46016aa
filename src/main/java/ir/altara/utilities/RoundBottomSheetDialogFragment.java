/*
 * Base bottom-sheet fragment that applies the RoundBottomSheet theme and opens its sheet fully
 * expanded. The static init helper lets a dialog's window resize for the soft keyboard.
 */
package ir.altara.utilities;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.altara.R;

import java.util.Objects;

public class RoundBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The superclass builds the dialog with the theme from getTheme, so that override takes
        // effect here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // open fully expanded and skip the collapsed state
        if (dialog instanceof BottomSheetDialog) {
            ((BottomSheetDialog) dialog).getBehavior().setSkipCollapsed(true);
            ((BottomSheetDialog) dialog).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.RoundBottomSheet;
    }

    public static void init(Dialog dialog) {
        // Throws NullPointerException for a null dialog. The resize mode shrinks the window
        // instead of letting the keyboard cover input fields.
        Objects.requireNonNull(dialog).getWindow().setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE);
    }
}
