/*
 * Offers the user the trial plans they have not used yet, as up to two checkboxes in a bottom
 * sheet, and registers the chosen ones with the server. The caller passes in which trials are used
 * and a label for each, and configViews hides the box of each used trial and closes the sheet when
 * both are used. The register button builds a TrialSetBody from the boxes that are visible and
 * checked, and swaps itself for a loading animation during the request. On success it notifies the
 * TrialListener set through setListener, then dismisses.
 */
package ir.altara.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.TrialSetBody;
import ir.altara.utilities.RoundBottomSheetDialogFragment;
import ir.altara.utilities.SharedPrefs;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrialModal extends RoundBottomSheetDialogFragment {

    /**
     * Callback run once, just before the sheet dismisses, when the server accepts the trial
     * request.
     */
    public interface TrialListener {
        void onTrialEnabled();
    }

    public final Context mContext;
    public TrialListener mListener;
    /**
     * These defaults are always overwritten by the single constructor; true means that trial was
     * already taken and its checkbox gets hidden.
     */
    public boolean
            isJitsiTrialUsed = true,
            isBBBTrialUsed = true;

    /**
     * Labels for the two checkboxes; configViews puts jitsiTrialMessage on cbMeeting and
     * bbbTrialMessage on cbClass.
     */
    public String
            jitsiTrialMessage = "",
            bbbTrialMessage = ""
    ;

    public MaterialButton
            btnClose,
            btnRegisterTrial
    ;
    public MaterialCheckBox
            cbMeeting, cbClass
    ;
    public LottieAnimationView loading;

    public TrialModal(Context mContext, boolean isJitsiTrialUsed, boolean isBBBTrialUsed, String jitsiTrialMessage, String bbbTrialMessage) {
        this.mContext = mContext;
        this.isJitsiTrialUsed = isJitsiTrialUsed;
        this.isBBBTrialUsed = isBBBTrialUsed;
        this.jitsiTrialMessage = jitsiTrialMessage;
        this.bbbTrialMessage = bbbTrialMessage;
    }

    public void setListener(TrialListener mListener){
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: configViews reads the views found by initViews, and it may dismiss the
        // sheet before onClicks attaches any listener.
        init(getDialog());
        View view = inflater.inflate(R.layout.modal_trial, container, false);

        initViews(view);

        configViews();

        onClicks();

        return view;
    }

    public final void onClicks(){

        btnClose.setOnClickListener(v -> {
            dismiss();
        });

        btnRegisterTrial.setOnClickListener(v -> {
            registerTrial();
        });
    }

    public final void registerTrial(){
        // A box counts only when it is both checked and visible, so a box that configViews hid is
        // ignored whatever its checked state.
        boolean bbb_trial = cbMeeting.isChecked() && cbMeeting.getVisibility() == View.VISIBLE;
        boolean jitsi_trial = cbClass.isChecked() && cbClass.getVisibility() == View.VISIBLE;

        if (!bbb_trial && !jitsi_trial) {
            Toast.makeText(mContext, "هیچ اشتراکی انتخاب نشده است", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading view replaces the button until a callback calls hideLoading, and an
        // invisible button cannot take a second tap during the request.
        showLoading();
        TrialSetBody body = new TrialSetBody();
        // Both boxes send type "both". Only cbClass sends "bbb". Only cbMeeting falls to the else
        // branch and sends "jitsi". The value is "true" in every case; for example, with only
        // isBBBTrialUsed true, cbMeeting is the visible pre-checked box, so the request carries
        // type "jitsi".
        if (bbb_trial && jitsi_trial) {

            body.setType("both");
            body.setValue("true");
        } else if (jitsi_trial) {

            body.setType("bbb");
            body.setValue("true");
        } else {

            body.setType("jitsi");
            body.setValue("true");
        }

        RetrofitClient.getAPI().setTrial(SharedPrefs.getToken(mContext), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // The button is restored before branching, so a failed request leaves it available
                // for another try.
                hideLoading();
                if (response.isSuccessful()) {
                    // The listener runs before dismiss; it may be null when setListener was never
                    // called.
                    if (mListener != null) mListener.onTrialEnabled();
                    dismiss();
                } else {

                    // Stays empty when there is no error body or reading it throws;
                    // parseErrorBodyMessage then gets the status code with an empty string.
                    String errorMessage = "";
                    if (response.errorBody() != null){
                        try {
                            errorMessage = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    errorMessage = RetrofitClient.parseErrorBodyMessage(response.code(), errorMessage);

                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                hideLoading();
                Toast.makeText(mContext, "لطفا از اتصال اینترنت خود مطمئن شوید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void showLoading(){
        btnRegisterTrial.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);
        loading.playAnimation();
    }

    public final void hideLoading(){
        btnRegisterTrial.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loading.cancelAnimation();
    }

    public final void configViews(){
        // Hide the checkbox of each trial that has already been used
        if (isBBBTrialUsed) {
            // When isBBBTrialUsed is set, cbClass is hidden and cbMeeting is pre-checked as the
            // box left for the user; the isJitsiTrialUsed branch below mirrors this.
            cbClass.setVisibility(View.GONE);
            cbMeeting.setChecked(true);
        }
        if (isJitsiTrialUsed) {
            cbMeeting.setVisibility(View.GONE);
            cbClass.setChecked(true);
        }

        // With both trials used, nothing is left to offer, so the sheet closes before any label is
        // set.
        if (isJitsiTrialUsed && isBBBTrialUsed) {
            Toast.makeText(mContext, "شما قبلا پلن آزمایشی را فعال کرده اید.", Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }

        cbMeeting.setText(jitsiTrialMessage);
        cbClass.setText(bbbTrialMessage);
    }

    public final void initViews(@NonNull View view){

        btnClose = view.findViewById(R.id.btn_close_modal_trial);
        btnRegisterTrial = view.findViewById(R.id.btn_register_trial);

        cbMeeting = view.findViewById(R.id.cb_meeting_trial);
        cbClass = view.findViewById(R.id.cb_bbb_trial);

        loading = view.findViewById(R.id.loading_modal_trial);
    }

}
