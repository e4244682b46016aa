/*
 * Shows a bottom sheet where the user enters or pastes a room link, sends it to the server's link
 * check, and hands the room details from the reply to a listener. onCreateView inflates the views
 * and wires the paste icon and the check button. A deep link given to the constructor is filled in
 * and checked at once through the same button path. checkLink validates the text, shows the
 * spinner and enqueues the request. The reply routes "bbb" rooms to onClassModal and "jitsi" rooms
 * to onMeetingModal, then dismisses with finishedByUser cleared; failures become toasts.
 */
package ir.altara.login_bbb_jitsi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import ir.altara.SplashActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.CheckLinkBody;
import ir.altara.utilities.ClipboardHelper;
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.RoundBottomSheetDialogFragment;
import ir.altara.utilities.SharedPrefs;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkCheckModal extends RoundBottomSheetDialogFragment {
    public TextInputLayout til;
    public TextInputEditText txt;
    public MaterialButton btnCheck;
    public LottieAnimationView loading;
    public LinkCheckModalListener mListener;
    /**
     * Used for toasts, hiding the keyboard, reading the token and starting activities; it is null
     * only through the no-argument constructor.
     */
    public final Context context;
    /**
     * When non-null, onCreateView puts it in the field and runs the check without a tap.
     */
    public String deepLink = null;

    // false when the modal is dismissed after a successful link check
    public boolean finishedByUser = true;

    /**
     * Used only when the system rebuilds the sheet after rotation or process death. The caller's
     * values and listener do not come back with it, so onCreateView closes it.
     */
    public LinkCheckModal() {
        this(null);
    }

    public LinkCheckModal(Context context) {
        this.context = context;
    }

    public LinkCheckModal(Context context, String deepLink) {
        this.context = context;
        this.deepLink = deepLink;
    }

    /**
     * accessType is the "bbb-guest" or "jitsi-guest" value from the reply and guest is its
     * "isguest" value, both passed as plain strings.
     */
    public interface LinkCheckModalListener {
        void onClassModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest);

        void onMeetingModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest);

        void onCancel();
    }

     public void setListener(LinkCheckModalListener listener) {
        this.mListener = listener;
    }

     @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        RoundBottomSheetDialogFragment.init(getDialog());
        View view = inflater.inflate(R.layout.modal_link_enter, container, false);
        initViews(view);
        // The end icon replaces the whole field with the clipboard text rather than inserting at
        // the cursor.
        til.setEndIconOnClickListener(v -> {
            String txtClip = ClipboardHelper.paste(getContext());
            txt.setText(txtClip);
        });

        btnCheck.setOnClickListener(v -> {
            // Trimming turns input such as "   " into "", which checkLink reports as an empty-link
            // error instead of sending it.
            String link = Objects.requireNonNull(txt.getText()).toString().trim();
            checkLink(link);
         });

        // performClick runs the same listener as a user tap, so a deep link goes through the same
        // validation and loading steps.
        if (deepLink != null) {
            txt.setText(deepLink);
            btnCheck.performClick();
        }
        return view;
    }


    public final void initViews(View v) {
        til = v.findViewById(R.id.til_link_modal_link_enter);
        txt = v.findViewById(R.id.txt_link_modal_link_enter);
        btnCheck = v.findViewById(R.id.btn_check_link_modal_link_enter);
        loading = v.findViewById(R.id.loading_check_link_modal_link_enter);
    }


    public final void checkLink(String link) {
        // Clears any message from an earlier attempt so only the current result's error stays
        // visible.
        removeTilErrors();
        if (link == null)
            return;
        if (link.isEmpty()) {
            setTilError(til, "لینک نمیتواند خالی باشد");
            return;
        }
        KeyboardHelper.hideKeyboard(context, btnCheck);
        showLoading();
        CheckLinkBody body = new CheckLinkBody(link);
        // The server receives the stored token and the link wrapped in CheckLinkBody; the reply
        // arrives later on the callbacks below.
        Call<JsonObject> call = RetrofitClient.getAPI().checkLink(SharedPrefs.getToken(context), body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Runs before any branch, so the check button comes back on every outcome, success
                // or error.
                hideLoading();
                if (response.isSuccessful()) {
                    JsonObject bodyObject = response.body();
                    // A successful reply with no body or no "data" only hides the spinner; no
                    // toast is shown and the sheet stays open.
                    if (bodyObject != null && bodyObject.has("data")) {
                        try {
                            JsonObject dataObject = bodyObject.getAsJsonObject("data");
                            // Gson's get returns null for a missing key, so a missing field throws
                            // on getAsString and lands in the catch below.
                            String type = dataObject.get("type").getAsString();
                            String roomId = dataObject.get("room_id").getAsString();
                            String roomTitle = dataObject.get("room_title").getAsString();
                            String owner = dataObject.get("owner").getAsString();
                            // "bbb-guest" wins when both keys exist; with neither, the reply is
                            // treated as an error and the sheet closes.
                            String accessType = dataObject.has("bbb-guest") ? dataObject.get("bbb-guest").getAsString() : dataObject.has("jitsi-guest") ? dataObject.get("jitsi-guest").getAsString() : null;
                            if (accessType == null) {
                                Toast.makeText(context, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                                LinkCheckModal.this.dismiss();
                                return;
                            }
                            String isGuest = dataObject.get("isguest").getAsString();
                            if (type.equals("bbb")) {
                                if (mListener != null)
                                    mListener.onClassModal(type, roomId, roomTitle, owner, accessType, isGuest);
                                // Cleared before dismissing, so onCancel does not report a cancel
                                // for a link that succeeded.
                                LinkCheckModal.this.finishedByUser = false;
                                LinkCheckModal.this.dismiss();
                            } else if (type.equals("jitsi")) {
                                if (mListener != null)
                                    mListener.onMeetingModal(type, roomId, roomTitle, owner, accessType, isGuest);
                                LinkCheckModal.this.finishedByUser = false;
                                LinkCheckModal.this.dismiss();
                            } else {
                                // Any other type, for example "zoom", closes the sheet with
                                // finishedByUser still true.
                                Toast.makeText(context, "این لینک معتبر نیست", Toast.LENGTH_SHORT).show();
                                LinkCheckModal.this.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure leaves the sheet open so the user can correct the
                            // link and try again.
                            Toast.makeText(context, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (response.code() == 404) {
                        Toast.makeText(context, "این لینک یافت نشد", Toast.LENGTH_SHORT).show();
                    } else if (response.code() == 401) {
                        // A 401 opens SplashActivity before the toast is shown; the sheet itself
                        // is not dismissed here.
                        context.startActivity(new Intent(context, SplashActivity.class));
                        Toast.makeText(context, "لطفا وارد حساب خود شده و مجددا تلاش کنید", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stays "" when there is no error body or reading it throws; the parse
                        // helpers then get only the status code and an empty body.
                        String errorBody = "";
                        if (response.errorBody() != null) {
                            try {
                                errorBody = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String errorCode = RetrofitClient.parseErrorBodyCode(response.code(), errorBody);
                        String errorMessage = RetrofitClient.parseErrorBodyMessage(response.code(), errorBody);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        switch (errorCode) {
                            default:
                                break;
                            case "user_not_include":
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                hideLoading();
                Toast.makeText(context, "لطفا از اتصال اینترنت خود مطمئن شده و مجددا تلاش کنید", Toast.LENGTH_LONG).show();
            }
        });

    }


    public final void removeTilErrors() {
        til.setError(null);
    }

    public final void setTilError(TextInputLayout til, String errorMessage) {
        til.setError(errorMessage);
    }

    /**
     * Posting to the main looper keeps the view changes on the UI thread whichever thread calls;
     * hiding the button prevents a second request while one is in flight.
     */
    public final void showLoading() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loading.setVisibility(View.VISIBLE);
            btnCheck.setVisibility(View.GONE);
            loading.playAnimation();
        });
    }

    /**
     * Reverses showLoading in the opposite order: the animation stops before the button returns.
     */
    public final void hideLoading() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loading.cancelAnimation();
            loading.setVisibility(View.GONE);
            btnCheck.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only forwards the cancel when the sheet was not closed by a successful check and a
        // listener is set.
        if (mListener != null) {
            if (finishedByUser)
                mListener.onCancel();
        }
    }

}
