/*
 * Bottom sheet that lets the user pick one of three class filters, with indexes 0, 1 and 2
 * standing for all classes, own classes and registered classes, and reports the choice through
 * OnFilterClickedListener. onCreateView inflates the layout, finds the views and checks the button
 * for filterIndex. Only after that does it attach the check listeners, so the preset does not fire
 * a callback. A choice calls the listener and closes the sheet 400 ms later, while cancelling the
 * sheet calls onFilterClosed.
 */
package ir.altara.class_bbb;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;

import ir.altara.R;
import ir.altara.utilities.RoundBottomSheetDialogFragment;

public class ClassFilterModal extends RoundBottomSheetDialogFragment {
    public final Context context;
    public MaterialRadioButton radAllClasses;
    public MaterialRadioButton radMyClasses;
    public MaterialRadioButton radRegisteredClasses;
    public MaterialButton btnClose;
    /**
     * Index of the filter shown as selected: 0 for all, 1 for own, 2 for registered. Any other
     * value leaves no button checked.
     */
    public final int filterIndex;
    public ClassFilterModal.OnFilterClickedListener mListener;

    /**
     * Used only when the system rebuilds the sheet after rotation or process death. The caller's
     * values and listener do not come back with it, so onCreateView closes it.
     */
    public ClassFilterModal() {
        this(null, 0);
    }

    public ClassFilterModal(Context context, int filterIndex) {
        this.context = context;
        this.filterIndex = filterIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        RoundBottomSheetDialogFragment.init(getDialog());
        View view = inflater.inflate(R.layout.modal_filter_class, container, false);
        // Order matters here. initViews fills the view fields that configViews and onClicks use.
        // configViews must also run before onClicks, or checking the preset button would be
        // reported as a new choice and would close the sheet.
        initViews(view);
        configViews();
        onClicks();
        return view;
    }

    public final void configViews() {
        switch (filterIndex) {
            case 0:
                radAllClasses.setChecked(true);
                break;
            case 1:
                radMyClasses.setChecked(true);
                break;
            case 2:
                radRegisteredClasses.setChecked(true);
                break;
        }
    }

    public final void onClicks() {
        // In each of the three listeners, only a button becoming checked acts, and events with
        // isChecked false are ignored. With no listener set nothing happens and the sheet stays
        // open. Otherwise the callback runs first, and the dismiss is posted to the main looper to
        // run 400 ms later.
        radAllClasses.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (mListener != null) {
                    mListener.onAllFilterClicked();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(this::dismiss, 400);
                }
            }
        });
        radMyClasses.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (mListener != null) {
                    mListener.onMyClassesFilterClicked();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(this::dismiss, 400);
                }
            }
        });
        radRegisteredClasses.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (mListener != null) {
                    mListener.onRegisteredClassesFilterClicked();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(this::dismiss, 400);
                }
            }
        });
        // dismiss does not pass through onCancel, so closing with this button does not call
        // onFilterClosed.
        btnClose.setOnClickListener(view -> dismiss());
    }

    public final void initViews(View view) {
        radAllClasses = view.findViewById(R.id.rad_all_classes_filter_class);
        radMyClasses = view.findViewById(R.id.rad_my_classes_filter_class);
        radRegisteredClasses = view.findViewById(R.id.rad_registered_classes_filter_class);
        btnClose = view.findViewById(R.id.btn_close_filter_filter_class);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onFilterClosed();
        }
    }

    public void setListener(OnFilterClickedListener mListener) {
        this.mListener = mListener;
    }

    public interface OnFilterClickedListener {
        void onAllFilterClicked();

        void onMyClassesFilterClicked();

        void onRegisteredClassesFilterClicked();

        void onFilterClosed();
    }
}
