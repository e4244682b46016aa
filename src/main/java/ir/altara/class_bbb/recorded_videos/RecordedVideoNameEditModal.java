/*
 * Bottom sheet for renaming a recorded video. It fills the field from the given model, rejects
 * empty input, sends an edit request and reports the outcome through EditModalListener. After the
 * server accepts, the sheet closes and then calls onSubmitted. A rejected request calls onError
 * with the HTTP status and shows a toast. A network failure calls onError with -1. Cancelling
 * calls onCanceled. The listener must be set with setListener before results arrive, or outcomes
 * are dropped.
 */
package ir.altara.class_bbb.recorded_videos;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.EditRecordedVideoBody;
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.RoundBottomSheetDialogFragment;
import ir.altara.utilities.SharedPrefs;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordedVideoNameEditModal extends RoundBottomSheetDialogFragment {


    /**
     * Used for hiding the keyboard, reading the token and showing toasts. It is null when the
     * no-arg constructor is used.
     */
    public final Context mContext;
    public RecordedVideoModel recordedVideoModel;
    public MaterialButton btnClose;
    public TextInputLayout tilName;
    public TextInputEditText txtName;
    public MaterialButton btnSubmit;
    public LottieAnimationView loading;
    public EditModalListener mListener;

    /**
     * Used only when the system rebuilds the sheet after rotation or process death. The caller's
     * values and listener do not come back with it, so onCreateView closes it.
     */
    public RecordedVideoNameEditModal() {
        this(null, null);
    }

    public RecordedVideoNameEditModal(Context context, RecordedVideoModel recordedVideoModel) {
        mContext = context;
        this.recordedVideoModel = recordedVideoModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A saved state means the system rebuilt the sheet, so recordedVideoModel is null. Closing
        // here keeps configViews from dereferencing it.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        RoundBottomSheetDialogFragment.init(getDialog());
        View v = inflater.inflate(R.layout.modal_edit_recorded_video_name, container, false);
        // initViews must run first, because configViews and onClicks use the fields it fills.
        initViews(v);
        configViews();
        onClicks();
        return v;
    }

    public final void configViews() {
        txtName.setText(recordedVideoModel.getName());
    }

    public final void onClicks() {
        btnClose.setOnClickListener(v -> dismiss());
        btnSubmit.setOnClickListener(v -> submitNewName());
    }

    public final void submitNewName() {
        // The trimmed text is what gets checked, sent and reported. For example, "  Intro "
        // becomes "Intro", and input of only spaces is rejected.
        final String newName = txtName.getText().toString().trim();
        if (newName.isEmpty()) {
            tilName.setError("این فیلد نمیتواند خالی باشد");
            return;
        }

        KeyboardHelper.hideKeyboard(mContext, btnSubmit);
        showLoading();
        EditRecordedVideoBody editRecordedVideoBody = new EditRecordedVideoBody();
        // String concatenation turns a null room id into the text "null" rather than a null field.
        editRecordedVideoBody.setRoom_id("" + recordedVideoModel.getRoom_id());
        editRecordedVideoBody.setRecordid(recordedVideoModel.getRecordid());
        editRecordedVideoBody.setType("name");
        editRecordedVideoBody.setValue(newName);
        // The saved token goes with each request. Retrofit delivers these callbacks on Android's
        // main thread, so they can touch views.
        RetrofitClient.getAPI()
                .editRecordedVideo(SharedPrefs.getToken(mContext), editRecordedVideoBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        hideLoading();
                        if (response.isSuccessful()) {
                            // The sheet is dismissed before the listener runs, so the listener
                            // acts while the sheet is already closing.
                            dismiss();
                            if (mListener != null) {
                                mListener.onSubmitted(newName);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onError(response.code());
                            }
                            // If reading the error body throws, the toast message is built from
                            // the status code alone.
                            String error = "";
                            if (response.errorBody() != null) {
                                try {
                                    error = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            String alertMessage = RetrofitClient.parseErrorBodyMessage(response.code(), error);
                            Toast.makeText(mContext, alertMessage, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Covers network and conversion failures. -1 sets these apart from HTTP
                        // status codes, and no toast is shown.
                        hideLoading();
                        if (mListener != null) {
                            mListener.onError(-1);
                        }
                    }
                });
    }

    public final void hideLoading() {
        loading.cancelAnimation();
        loading.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the submit button while the request runs stops a second tap from sending another
     * request.
     */
    public final void showLoading() {
        loading.playAnimation();
        loading.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
    }

    public final void initViews(View v) {
        btnClose = v.findViewById(R.id.btn_close_filter_filter_class);
        tilName = v.findViewById(R.id.til_name_modal_edit_recorded_video_name);
        txtName = v.findViewById(R.id.txt_name_modal_edit_recorded_video_name);
        btnSubmit = v.findViewById(R.id.btn_submit);
        loading = v.findViewById(R.id.loading);
    }

    /**
     * The dialog calls this only when it is cancelled by back or an outside touch. The close
     * button and a successful submit call dismiss(), which does not come here.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCanceled();
        }
    }

    public void setListener(EditModalListener listener) {
        mListener = listener;
    }

    /**
     * Every method is optional for the modal: each call is skipped when no listener is set.
     */
    public interface EditModalListener {
        void onSubmitted(String newName);

        void onCanceled();

        void onError(int errorCode);
    }
}
