/*
 * Shows one meeting passed in as JSON text and lets the user enter it, edit it, share or copy its
 * link, copy its passwords or delete it. onCreate checks the intent extras and rebuilds the
 * MeetingModel with Gson. It then sets button visibility from the access type and the role, and
 * only after that does onClicks wire the listeners. Enter and delete call the server through
 * Retrofit with the stored token and show a loading dialog until the callback runs. Result code
 * 100 goes back to the caller after a delete, after the edit screen reports 100, or when the
 * extras are unusable.
 */
package ir.altara.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.ClipboardHelper;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.ShareHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingSettingActivity extends AppCompatActivity {

    public MaterialTextView tvTitle, tvLink;
    public MaterialButton btnEnter, btnEdit, btnShare, btnCopy, btnManage, btnDelete, btnProviderPassword, btnViewerPassword;
    public Handler handler;
    /**
     * Rebuilt in onCreate from the "data" extra. Every listener reads the room id, link, title and
     * codes from it.
     */
    public MeetingModel meetingModel;
    public String role;
    /**
     * Passed unchanged to the edit screen as its "room_limit" extra.
     */
    public String roomLimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_setting);

        String json = getIntent().getStringExtra("data");
        roomLimit = getIntent().getStringExtra("room_limit");
        role = getIntent().getStringExtra("role");

        // A missing JSON or role, or an empty role, ends the screen with result 100 before any
        // view is looked up, so the rest of onCreate can rely on both being present.
        if (json == null || role == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();
            return;
        }

        if (role.isEmpty()) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();
            return;
        }

        // Gson matches Java field names such as roomId and accessType, not the server keys, so the
        // extra must have been written from a MeetingModel. The JSON text "null" gives a null
        // model, which is caught here.
        meetingModel = new Gson().fromJson(json, MeetingModel.class);
        if (meetingModel == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();
            return;
        }

        handler = new Handler(getMainLooper());

        // Views must be bound here, before the access-type checks below touch the buttons.
        initViews();

        // Type "3" shows only the manage button. Types "1" and "2" show both password buttons, and
        // type "4" shows only the moderator one.
        if (meetingModel.getAccessType().equals("3")) {
            btnManage.setVisibility(View.VISIBLE);
        }

        if (meetingModel.getAccessType().equals("1") || meetingModel.getAccessType().equals("2")) {
            btnProviderPassword.setVisibility(View.VISIBLE);
            btnViewerPassword.setVisibility(View.VISIBLE);

            // append adds the code after the button's label from the layout rather than replacing
            // it.
            btnProviderPassword.append(meetingModel.getModeratorCode());
            btnViewerPassword.append(meetingModel.getViewerCode());

            btnProviderPassword.setOnClickListener(v -> {
                ClipboardHelper.copy(this, "provider password", meetingModel.getModeratorCode());
                SnackBarHelper.showLong(btnDelete, "رمز ارائه دهنده کپی شد");
            });

            btnViewerPassword.setOnClickListener(v -> {
                ClipboardHelper.copy(this, "provider password", meetingModel.getViewerCode());
                SnackBarHelper.showLong(btnDelete, "رمز شرکت کننده کپی شد");
            });
        }

        if (meetingModel.getAccessType().equals("4")) {
            btnProviderPassword.setVisibility(View.VISIBLE);
            btnProviderPassword.append(meetingModel.getModeratorCode());

            btnProviderPassword.setOnClickListener(v -> {
                ClipboardHelper.copy(this, "provider password", meetingModel.getModeratorCode());
                SnackBarHelper.showLong(btnDelete, "رمز ارائه دهنده کپی شد");
            });
        }


        tvTitle.setText(meetingModel.getTitle());
        tvTitle.setSelected(true);
        tvLink.setText(meetingModel.getLink());

        // Posting to the main looper delays wiring the listeners until after onCreate returns.
        handler.post(this::onClicks);

        // This runs last so it overrides the visibility set above: for "class-subscribe" the
        // manage, password and edit buttons are hidden whatever the access type.
        if (role.equals("class-subscribe")) {
            btnManage.setVisibility(View.GONE);
            btnViewerPassword.setVisibility(View.GONE);
            btnProviderPassword.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * The link text view and its surrounding view reuse the copy button's click, so all three copy
     * the link the same way.
     */
    public final void onClicks() {

        // ورود به جلسه
        btnEnter.setOnClickListener(v -> enterMeetingRoom(Integer.parseInt(meetingModel.getRoomId())));

        // ویرایش جلسه
        btnEdit.setOnClickListener(v -> {
            // The edit screen gets the room id and the room limit. Its outcome comes back through
            // editMeetingActivityLauncher.
            Intent intent = new Intent(this, CreateMeetingActivity.class);
            intent.putExtra("room_id", String.valueOf(meetingModel.getRoomId()));
            intent.putExtra("room_limit", roomLimit);
            editMeetingActivityLauncher.launch(intent);
        });

        // اشتراک لینک
        btnShare.setOnClickListener(v -> handler.post(() -> {
            String title = "اشتراک لینک جلسه";
            ShareHelper.share(this, title, meetingModel.getLink());
        }));

        // کپی لینک
        btnCopy.setOnClickListener(v -> {
            ClipboardHelper.copy(this, "Altara Link", meetingModel.getLink());
            SnackBarHelper.showLong(btnDelete, "لینک اشتراک جلسه کپی شد");
        });

        // مدیریت
        btnManage.setOnClickListener(v -> {

        });

        // حذف جلسه
        btnDelete.setOnClickListener(v -> {

            String title = "حذف " + meetingModel.getTitle();
            String message = "آیا از پاک کردن این جلسه مطمئن هستید؟";

            RoundedAlertDialog alertDialog = new RoundedAlertDialog(this);
            // Deletion starts only from the dialog's confirm button, which dismisses the dialog
            // first. Cancel just dismisses it.
            alertDialog.showDialog(alertDialog.buildDialog(title, message, true, R.drawable.ic_baseline_delete_outline_red_24,
                    "حذف", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        deleteMeetingRoom();
                    }, "لغو", (dialogInterface, i) -> dialogInterface.dismiss()));
        });

        findViewById(R.id.view_link_copy).setOnClickListener(v -> btnCopy.performClick());
        findViewById(R.id.tv_link).setOnClickListener(v -> btnCopy.performClick());
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. Only result 100 is forwarded, and it closes this screen too. Any other
     * result leaves the screen open.
     */
    public final ActivityResultLauncher<Intent> editMeetingActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handler.post(() -> {
                if (result.getResultCode() == 100) {
                    setResult(100);
                    finish();
                }
            }));

    /**
     * The room id arrives as an int parsed from the model's string and is sent back as text, so
     * "0042" becomes 42 and is sent as "42". On success a primitive "data" value is taken as the
     * meeting URL and handed to MeetingLoginHelper on the main thread.
     */
    public final void enterMeetingRoom(int roomId) {

        Dialog dialog = new LoadingDialog(this).showDialog(false);

        RoomBody body = new RoomBody(String.valueOf(roomId));

        Call<JsonObject> call = RetrofitClient.getAPI().enterMeeting(SharedPrefs.getToken(this), body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Dismissing first in both callbacks closes the loading dialog whatever the
                // outcome.
                dialog.dismiss();

                if (response.isSuccessful()) {

                    JsonObject jsonObject = response.body();
                    if (jsonObject == null) {
                        SnackBarHelper.showUnknownError(btnEnter);
                        return;
                    }

                    // A missing "data" value, or one that is an object or an array, is reported as
                    // an unknown error rather than used as a URL.
                    if (jsonObject.has("data") && jsonObject.get("data").isJsonPrimitive()) {

                        String data = jsonObject.get("data").getAsString();

                        MeetingLoginModel model = new MeetingLoginModel();
                        model.setUrl(data);

                        handler.post(() -> MeetingLoginHelper.login(MeetingSettingActivity.this, model));

                    } else {
                        SnackBarHelper.showUnknownError(btnEnter);
                    }
                } else {
                    // If there is no error body or reading it throws, the initial value is passed
                    // on together with the status code.
                    String errBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    SnackBarHelper.showLong(btnEnter, RetrofitClient.parseErrorBodyMessage(response.code(), errBody));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                // HTTP error statuses arrive in onResponse, so this branch covers transport
                // failures such as no connection.
                SnackBarHelper.showInternetError(btnEnter);
            }
        });
    }

    /**
     * With a successful response and a body, it shows a toast, sets result 100 and finishes. With
     * a successful response but no body, it only closes the loading dialog.
     */
    public final void deleteMeetingRoom() {

        Dialog dialog = new LoadingDialog(this).showDialog(false);

        RoomBody body = new RoomBody(String.valueOf(meetingModel.getRoomId()));

        Call<JsonObject> call = RetrofitClient.getAPI().deleteMeeting(SharedPrefs.getToken(this), body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                dialog.dismiss();

                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null) {
                        Toast.makeText(MeetingSettingActivity.this, "جلسه حذف شد", Toast.LENGTH_SHORT).show();
                        setResult(100);
                        finish();
                    }
                } else {
                    String errBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    SnackBarHelper.showLong(btnEnter, RetrofitClient.parseErrorBodyMessage(response.code(), errBody));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnEnter);
            }
        });
    }

    /**
     * Looks up every view the other methods use. It must run before any of them touch a button
     * field, which would otherwise still be null.
     */
    public final void initViews() {

        tvTitle = findViewById(R.id.tv_meeting_title_activity_meeting_setting);
        tvLink = findViewById(R.id.tv_link);

        btnEnter = findViewById(R.id.btn_enter_meeting_activity_meeting_setting);
        btnEdit = findViewById(R.id.btn_edit_meeting_activity_meeting_setting);
        btnShare = findViewById(R.id.btn_share_link_activity_meeting_setting);
        btnCopy = findViewById(R.id.btn_copy_link_activity_meeting_setting);
        btnManage = findViewById(R.id.btn_manage_activity_meeting_setting);
        btnDelete = findViewById(R.id.btn_delete_meeting_activity_meeting_setting);
        btnProviderPassword = findViewById(R.id.btn_provider_password_activity_meeting_setting);
        btnViewerPassword = findViewById(R.id.btn_viewer_password_activity_meeting_setting);
    }
}
