/*
 * Bottom sheet where the user picks one of three meeting filters, opening with the radio button
 * for filterIndex already checked. The views are looked up, pre-checked and then given listeners,
 * in that order, so the initial check does not report a choice. A newly checked button calls the
 * matching OnFilterClickedListener method and closes the sheet 400 ms later. Cancelling the sheet
 * reports onFilterClosed instead.
 */
package ir.altara.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;

import ir.altara.R;
import ir.altara.utilities.RoundBottomSheetDialogFragment;

public class MeetingFilterModal extends RoundBottomSheetDialogFragment {
    public final Context context;
    /**
     * 0 checks all meetings, 1 my meetings and 2 registered meetings; any other value leaves every
     * button unchecked.
     */
    public final int filterIndex;
    public OnFilterClickedListener mListener;
    public MaterialRadioButton radAllMeetings;
    public MaterialRadioButton radMyMeetings;
    public MaterialRadioButton radRegisteredMeetings;
    public MaterialButton btnClose;

    /**
     * Used only when the system rebuilds the sheet after rotation or process death. The caller's
     * values and listener do not come back with it, so onCreateView closes it.
     */
    public MeetingFilterModal() {
        this(null, 0);
    }

    public MeetingFilterModal(Context context, int filterIndex) {
        this.context = context;
        this.filterIndex = filterIndex;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null state means the system rebuilt the sheet through the no-argument constructor,
        // so it has no listener and filterIndex 0; the sheet is closed at once instead of being
        // shown.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        RoundBottomSheetDialogFragment.init(getDialog());
        View view = inflater.inflate(R.layout.modal_filter_meeting, container, false);
        initViews(view);
        // Must run before onClicks. If a button were checked after its listener was attached, the
        // listener would fire and schedule a dismiss as soon as the sheet opens.
        configViews();
        onClicks();
        return view;
    }

    public final void configViews() {
        switch (filterIndex) {
            case 0:
                radAllMeetings.setChecked(true);
                break;
            case 1:
                radMyMeetings.setChecked(true);
                break;
            case 2:
                radRegisteredMeetings.setChecked(true);
                break;
        }

    }


    public final void onClicks() {
        radAllMeetings.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the button that becomes checked reports, and the unchecked event is ignored.
            // Without a listener, a choice is not reported and does not close the sheet.
            if (isChecked && mListener != null) {
                mListener.onAllFilterClicked();
                // Posted on the main looper, so the new check stays visible for 400 ms before the
                // sheet closes.
                new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 400);

            }
        });

        radMyMeetings.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && mListener != null) {
                mListener.onMyMeetingsFilterClicked();
                new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 400);

            }
        });

        radRegisteredMeetings.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && mListener != null) {
                mListener.onRegisteredMeetingsFilterClicked();
                new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 400);

            }
        });
        // dismiss does not pass through onCancel, so closing the sheet with this button does not
        // call onFilterClosed.
        btnClose.setOnClickListener(v -> dismiss());
    }

    public final void initViews(View view) {
        radAllMeetings = view.findViewById(R.id.rad_all_meetings_filter_meeting);
        radMyMeetings = view.findViewById(R.id.rad_my_meetings_filter_meeting);
        radRegisteredMeetings = view.findViewById(R.id.rad_registered_meetings_filter_meeting);
        btnClose = view.findViewById(R.id.btn_close_filter_filter_meeting);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null)
            mListener.onFilterClosed();
    }

    public void setListener(OnFilterClickedListener listener) {
        mListener = listener;
    }

    public interface OnFilterClickedListener {
        void onAllFilterClicked();

        void onRegisteredMeetingsFilterClicked();

        void onMyMeetingsFilterClicked();

        void onFilterClosed();
    }


}
