/*
 * A bottom sheet that collects a name, username and password for one room, selected by type "bbb"
 * or "jitsi", and exchanges them with the server for a room link. onCreateView binds the views
 * with initViews, then configViews hides fields based on owner, guest and accessType. The button
 * calls enterRoom, which checks the visible fields, shows a spinner and sends a LoginUserBody
 * through RetrofitClient. A class reply's "code" opens WebViewActivity, and a meeting reply's
 * "data" goes to MeetingLoginHelper. The listener's single onCancel tells the host the sheet is
 * finished, whether the user cancelled or a link was handed off.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.meeting.MeetingLoginHelper;
import ir.altara.meeting.MeetingLoginModel;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.LoginUserBody;
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.RoundBottomSheetDialogFragment;
import ir.altara.utilities.SharedPrefs;
import ir.altara.webview.WebViewActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterRoomModal extends RoundBottomSheetDialogFragment {

    public final String type;
    public final boolean finishedByUser = true;
    public final String title;
    public final String roomId;
    public final String owner;
    public final String accessType;
    public final String guest;
    /**
     * Supplied by the caller and used for resources, toasts, the stored token and starting
     * activities. It is null only through the no-argument constructor.
     */
    public final Context context;
    public EnterRoomModalListener mListener;
    public MaterialTextView tvTitle;
    public TextInputLayout tilName;
    public TextInputLayout tilUsername;
    public TextInputLayout tilPassword;
    public TextInputEditText txtName;
    public TextInputEditText txtUsername;
    public TextInputEditText txtPassword;
    public MaterialButton btnEnterRoom;
    public MaterialCheckBox cbModerator;
    public LottieAnimationView loading;
    public LinearLayout layMain;

    /**
     * Used only when the system rebuilds the sheet after rotation or process death. The caller's
     * values and listener do not come back with it, so onCreateView closes it.
     */
    public EnterRoomModal() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * The id argument is stored as roomId. All values are kept in fields, not in the fragment's
     * arguments, which is why a rebuilt sheet cannot restore them.
     */
    public EnterRoomModal(Context context, String type, String id, String title, String owner, String accessType, String guest) {
        this.context = context;
        this.title = title;
        this.type = type;
        this.roomId = id;
        this.owner = owner;
        this.accessType = accessType;
        this.guest = guest;
    }

    public void setListener(EnterRoomModalListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning before views are bound stops configViews and type.equals from reading the null
        // fields of a rebuilt sheet.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        init(getDialog());
        View view = inflater.inflate(R.layout.modal_enter_room, container, false);
        initViews(view);
        // configViews reads the bound views, so it must run after initViews.
        configViews();

        // Any other type leaves the layout's default text and background, and enterRoom then
        // rejects it with a toast.
        if (this.type.equals("bbb")) {
            this.btnEnterRoom.setText("ورود به كلاس / وبينار");
            this.btnEnterRoom.setBackgroundTintList(AppCompatResources.getColorStateList(this.context, R.color.primary_color));
            this.layMain.setBackgroundResource(R.drawable.shape_gradient_class_modal);
        } else if (this.type.equals("jitsi")) {
            this.btnEnterRoom.setText("ورود به جلسه");
            this.layMain.setBackgroundResource(R.drawable.shape_gradient_meeting_modal);
        }

        this.tvTitle.setText(this.title);
        this.btnEnterRoom.setOnClickListener(v -> enterRoom());
        return view;
    }

    public final void enterRoom() {
        removeTilErrors();
        String username = this.txtUsername.getText().toString().trim();
        String password = this.txtPassword.getText().toString().trim();
        String name = this.txtName.getText().toString().trim();
        // The checks run in order (name, username, password) and stop at the first empty visible
        // field, so at most one error shows at a time. Hidden fields are never required.
        if (this.tilName.getVisibility() == View.VISIBLE && name.isEmpty()) {
            setTilError(tilName, "نام نمی‌تواند خالی باشد");
            return;
        }
        if (this.tilUsername.getVisibility() == View.VISIBLE && username.isEmpty()) {
            setTilError(tilUsername, "نام کاربری نمی‌تواند خالی باشد");
            return;
        }
        if (this.tilPassword.getVisibility() == View.VISIBLE && password.isEmpty()) {
            setTilError(this.tilPassword, "رمز عبور نمی‌تواند خالی باشد");
            return;
        }
        KeyboardHelper.hideKeyboard(context, this.btnEnterRoom);
        showLoading();
        LoginUserBody body = new LoginUserBody();
        body.setRoom_id(this.roomId);
        body.setOwner(this.owner);
        body.setRoom_code(password);
        // Example: with name "A" and username "u1", the server receives "A". With an empty name it
        // receives "u1". The password is always sent as room_code, read from its field even when
        // that field is hidden.
        if (name.isEmpty()) {
            body.setUsername(username);
        } else {
            body.setUsername(name);
        }

        if (this.type.equals("bbb")) {
            // The token saved in SharedPrefs is passed alongside the body.
            RetrofitClient.getAPI().loginUser(SharedPrefs.getToken(context), body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    // The spinner is cleared on every reply, success or error, so the button
                    // returns for another try.
                    hideLoading();
                    if (response.isSuccessful()) {
                        JsonObject body = response.body();
                        // A successful reply without "code" opens nothing and just closes the
                        // sheet. Nor does one that comes after the user closed the sheet: the
                        // listener has already heard onCancel then.
                        if (body != null && body.has("code") && isAdded()) {
                            String link = body.get("code").getAsString();
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("link", link);
                            intent.putExtra("mode", "class");
                            // The sheet is closed and the host is told it is done before
                            // WebViewActivity starts with the link and mode "class". dismiss()
                            // does not trigger onCancel, so the listener is called here directly.
                            dismiss();
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                            startActivity(intent);
                        }
                        dismiss();
                    } else {
                        // On an HTTP error the body is read as text. An IOException leaves it
                        // empty. parseErrorBodyMessage turns the status code and body into the
                        // toast text, and the sheet stays open.
                        String errorBody = "";
                        if (response.errorBody() != null) {
                            try {
                                errorBody = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String message = RetrofitClient.parseErrorBodyMessage(response.code(), errorBody);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // On a transport failure the sheet stays open with the button restored, and
                    // the user is asked to check the connection.
                    hideLoading();
                    Toast.makeText(context, "لطفا از اتصال اینترنت خود مطمئن شده و مجددا تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });

        } else if (this.type.equals("jitsi")) {
            RetrofitClient.getAPI().loginUserIntoMeeting(SharedPrefs.getToken(context), body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    hideLoading();
                    if (response.isSuccessful()) {
                        JsonObject jsonObject = response.body();
                        // Meeting replies carry the link under "data", not "code". Without it the
                        // sheet stays open. As for classes, a reply after the user closed the
                        // sheet is dropped.
                        if (jsonObject != null && jsonObject.has("data") && isAdded()) {
                            String link = jsonObject.get("data").getAsString();
                            MeetingLoginModel meetingLoginModel = new MeetingLoginModel();
                            meetingLoginModel.setUrl(link);

                            dismiss();
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                            // Posting runs the meeting login on the main thread after this
                            // callback and the dismiss have finished.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> MeetingLoginHelper.login(context, meetingLoginModel));
                        }
                    } else {
                        String errorBody = "";
                        if (response.errorBody() != null) {
                            try {
                                errorBody = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String message = RetrofitClient.parseErrorBodyMessage(response.code(), errorBody);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    hideLoading();
                    Toast.makeText(context, "لطفا از اتصال اینترنت خود مطمئن شده و مجددا تلاش کنید", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // An unknown type sends no request; the user sees an invalid-link toast and the sheet
            // closes.
            Toast.makeText(context, "این لینک معتبر نیست", Toast.LENGTH_SHORT).show();
            this.dismiss();
        }


    }

    /**
     * All three errors are cleared so a message from an earlier attempt does not stay next to a
     * field that is now valid.
     */
    public final void removeTilErrors() {
        this.tilUsername.setError(null);
        this.tilName.setError(null);
        this.tilPassword.setError(null);
    }

    public final void setTilError(TextInputLayout til, String error) {
        til.setError(error);
    }

    /**
     * accessType "3" with owner "0" shows only username among the name and username fields and
     * skips every later rule. Otherwise: guest "0" hides name, owner "1" hides moderator and
     * password, then the switch applies. Example: owner "0", guest "1", accessType "4" shows name
     * and username, keeps the checkbox, and hides password until the box is ticked.
     */
    public final void configViews() {
        if (this.accessType.equals("3") && this.owner.equals("0")) {
            this.tilUsername.setVisibility(View.VISIBLE);
            this.tilName.setVisibility(View.GONE);
            this.cbModerator.setVisibility(View.GONE);
            return;
        }
        if (this.guest.equals("0")) {
            this.tilName.setVisibility(View.GONE);
        }
        if (this.owner.equals("1")) {
            this.cbModerator.setVisibility(View.GONE);
            this.tilPassword.setVisibility(View.GONE);
        }

        switch (this.accessType) {
            case "2":
            case "1":
                // Dropping the toggle means the password field's visibility depends only on the
                // owner rule above.
                this.cbModerator.setOnCheckedChangeListener(null);
                this.cbModerator.setVisibility(View.GONE);
                break;
            case "4":
            case "3":
                this.tilPassword.setVisibility(View.GONE);
                // Ticking the box shows the password field, which makes it required in enterRoom.
                // Unticking hides it again and lifts that requirement.
                this.cbModerator.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (b) {
                        this.tilPassword.setVisibility(View.VISIBLE);
                    } else {
                        this.tilPassword.setVisibility(View.GONE);
                    }
                });
                break;
            // With every input hidden, enterRoom's checks all pass and the request goes out with
            // whatever text the hidden fields hold.
            case "5":
                this.tilName.setVisibility(View.GONE);
                this.tilUsername.setVisibility(View.GONE);
                this.cbModerator.setVisibility(View.GONE);
                this.tilPassword.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Posting to the main looper lets this be called from any thread. Replacing the button with
     * the spinner blocks a second tap while a request is running.
     */
    public final void showLoading() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            this.loading.setVisibility(View.VISIBLE);
            this.btnEnterRoom.setVisibility(View.GONE);
            this.loading.playAnimation();
        });
    }

    /**
     * The reverse of showLoading, also posted, so a network callback on any thread can call it.
     */
    public final void hideLoading() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            this.loading.cancelAnimation();
            this.loading.setVisibility(View.GONE);
            this.btnEnterRoom.setVisibility(View.VISIBLE);
        });
    }

    /**
     * These ids come from modal_enter_room. This method must run before configViews or any click
     * handler touches the fields.
     */
    public final void initViews(View view) {
        this.tvTitle = view.findViewById(R.id.tv_title_modal_enter_room);
        this.tilName = view.findViewById(R.id.til_name_modal_enter_room);
        this.tilUsername = view.findViewById(R.id.til_username_modal_enter_room);
        this.tilPassword = view.findViewById(R.id.til_password_modal_enter_room);
        this.txtName = view.findViewById(R.id.txt_name_modal_enter_room);
        this.txtUsername = view.findViewById(R.id.txt_username_modal_enter_room);
        this.txtPassword = view.findViewById(R.id.txt_password_modal_enter_room);
        this.btnEnterRoom = view.findViewById(R.id.btn_enter_room_modal_enter_room);
        this.cbModerator = view.findViewById(R.id.cb_moderator_modal_enter_room);
        this.loading = view.findViewById(R.id.loading_modal_enter_room);
        this.layMain = view.findViewById(R.id.lay_main_modal_enter_room);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        //user clicks outside dialog or clicks back button = cancels modal
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * The single callback covers both a user cancel and a successful hand-off of the room link.
     */
    public interface EnterRoomModalListener {
        void onCancel();
    }
}
