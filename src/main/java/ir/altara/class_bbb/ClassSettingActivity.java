/*
 * Shows the settings screen for one class room and runs the actions on it. onCreate checks the
 * intent extras and rebuilds the room from the JSON extra with Gson. It then sets which buttons
 * are visible, first from the room's access type and then from the user's role, so the role can
 * hide what the access type showed. Click handlers are attached in onClicks on a later main-loop
 * pass, and entering and deleting go to the server through Retrofit. Result code 100 goes back to
 * the caller when the room is deleted, when the edit screen returns 100, or when the extras are
 * unusable.
 */
package ir.altara.class_bbb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.class_bbb.manage.ManageActivity;
import ir.altara.class_bbb.recorded_videos.RecordedVideosActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.ClipboardHelper;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.ShareHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;
import ir.altara.webview.WebViewActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassSettingActivity extends AppCompatActivity {

    public ClassModel classModel;
    public MaterialTextView tvTitle;
    public MaterialTextView tvLink;
    public MaterialButton btnEnter;
    public MaterialButton btnEdit;
    public MaterialButton btnShare;
    public MaterialButton btnCopy;
    public MaterialButton btnDelete;
    public MaterialButton btnManage;
    public MaterialButton btnRecorded;
    public MaterialButton btnProviderPassword;
    public MaterialButton btnViewerPassword;
    public AppCompatImageView iconClassUserType;
    public MaterialTextView tvClassUserType;
    public Handler handler;
    /**
     * Read from the room_limit extra without a null check; it is only forwarded to the edit
     * screen.
     */
    public String roomLimit;
    public String role;
    /**
     * Replaced in onCreate by the record_enabled extra, and the activity finishes if that extra is
     * absent, so the click handlers only ever see a non-null value.
     */
    public String record_enabled = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting);
        // The data extra is JSON that Gson maps onto ClassModel by field name, so it needs keys
        // such as roomId and title, not the room_id style keys that parseClassModelList reads.
        String data = getIntent().getStringExtra("data");
        roomLimit = getIntent().getStringExtra("room_limit");
        role = getIntent().getStringExtra("role");

        // Each failed check shows the same toast, sets result 100 and returns before initViews, so
        // no view field is touched on these paths.
        if (data == null || role == null) {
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

        record_enabled = getIntent().getStringExtra("record_enabled");

        if (record_enabled == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();
            return;
        }

        classModel = new Gson().fromJson(data, ClassModel.class);
        // fromJson yields null for an empty or blank string, which this check catches; malformed
        // JSON throws instead of returning null.
        if (classModel == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            setResult(100);
            finish();
            return;
        }
        // The handler must exist before anything posts to it; the edit-result callback also posts
        // through it.
        handler = new Handler(getMainLooper());
        initViews();

        btnRecorded.setOnClickListener(v -> {
            Intent intent = new Intent(this, RecordedVideosActivity.class);
            intent.putExtra("room_id", "" + classModel.getRoomId());
            startActivity(intent);
        });

        // Access types 3 and 5 show the manage button, though the role check below may hide it
        // again.
        if (classModel.getAccessType().equals("3") || classModel.getAccessType().equals("5"))
            btnManage.setVisibility(View.VISIBLE);

        // Types 1 and 2 show both code buttons. Each appends its code to the button's layout text
        // and copies only the code on tap; type 4 below shows only the moderator button.
        if (classModel.getAccessType().equals("1") || classModel.getAccessType().equals("2")) {
            btnProviderPassword.setVisibility(View.VISIBLE);
            btnViewerPassword.setVisibility(View.VISIBLE);
            btnProviderPassword.append(classModel.getModeratorCode());
            btnViewerPassword.append(classModel.getViewerCode());
            btnProviderPassword.setOnClickListener(v -> {
                ClipboardHelper.copy(this, "provider password", classModel.getModeratorCode());
                SnackBarHelper.showLong(btnDelete, "رمز ارائه دهنده کپی شد");
            });

            btnViewerPassword.setOnClickListener(v -> {
                ClipboardHelper.copy(this, "provider password", classModel.getViewerCode());
                SnackBarHelper.showLong(btnDelete, "رمز شرکت کننده کپی شد");
            });
        }
        if (classModel.getAccessType().equals("4")) {
            btnProviderPassword.setVisibility(View.VISIBLE);
            btnProviderPassword.append(classModel.getModeratorCode());

            btnProviderPassword.setOnClickListener(v -> {
                ClipboardHelper.copy(this, "provider password", classModel.getModeratorCode());
                SnackBarHelper.showLong(btnDelete, "رمز ارائه دهنده کپی شد");
            });
        }

        tvTitle.setText(classModel.getTitle());
        tvTitle.setSelected(true);
        tvLink.setText(classModel.getLink());
        // Listeners are attached on a later pass of the main looper rather than inline, after the
        // visibility setup has finished.
        handler.post(this::onClicks);

        // Runs after the access-type blocks so that, for these two roles, the manage, code and
        // edit buttons stay hidden whatever the access type is.
        if (role.equals("class-subscribe") || role.equals("class-provider")) {
            btnManage.setVisibility(View.GONE);
            btnViewerPassword.setVisibility(View.GONE);
            btnProviderPassword.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }


        // Any other role leaves the role text and the icon as the layout defines them.
        switch (role) {
            case "class-owner":
                tvClassUserType.setText("نقش شما : سازنده و ارائه دهنده کلاس");
                Glide.
                        with(this).
                        load(R.drawable.ic_baseline_verified_24).
                        into(iconClassUserType);

                break;
            case "class-subscribe":
                tvClassUserType.setText("نقش شما : شرکت کننده");
                Glide.
                        with(this).
                        load(R.drawable.ic_resource_class).
                        into(iconClassUserType);

                break;
            case "class-provider":
                tvClassUserType.setText("نقش شما : ارائه دهنده");
                Glide.
                        with(this).
                        load(R.drawable.ic_resource_class).
                        into(iconClassUserType);
                break;
        }

    }


    /**
     * Registered as a field initializer so that it exists before the activity starts, as the
     * result API requires. If the edit screen finishes with 100, this screen also finishes with
     * 100, passing the signal on to its own caller. Any other result code leaves it open.
     */
    public final ActivityResultLauncher<Intent> editClassActivityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                handler.post(() -> {
                    if (result.getResultCode() == 100) {
                        setResult(100);
                        finish();
                    }
                });
            });

    /**
     * Called once through handler.post from onCreate. The link row and the link text both forward
     * to the copy button with performClick, so copying has a single code path.
     */
    public final void onClicks() {
        btnEnter.setOnClickListener(view -> {
            enterClassRoom(classModel.getRoomId());
        });

        btnEdit.setOnClickListener(view -> {
            Intent intent = new Intent(this, CreateClassActivity.class);
            // The edit screen gets the room id as a string plus the limit and record flag received
            // by this screen, and it reports back through editClassActivityLauncher.
            intent.putExtra("room_id", String.valueOf(classModel.getRoomId()));
            intent.putExtra("room_limit", roomLimit);
            intent.putExtra("record_enabled", record_enabled);
            editClassActivityLauncher.launch(intent);
        });

        btnShare.setOnClickListener(view -> {
            handler.post(() -> ShareHelper.share(this, "اشتراک لینک کلاس", classModel.getLink()));
        });

        btnCopy.setOnClickListener(view -> {
            ClipboardHelper.copy(this, "Altara Link", classModel.getLink());
            SnackBarHelper.showLong(btnDelete, "لینک اشتراک کلاس کپی شد");
        });

        btnManage.setOnClickListener(view -> {
            Intent intent = new Intent(this, ManageActivity.class);
            intent.putExtra("room_id", "" + classModel.getRoomId());
            startActivity(intent);
        });

        // Deletion starts only from the dialog's confirm action; cancel just dismisses the dialog.
        btnDelete.setOnClickListener(view -> {
            String title = "حذف " + classModel.getTitle();
            RoundedAlertDialog alertDialog = new RoundedAlertDialog(this);
            alertDialog.showDialog(alertDialog.buildDialog(title, "آیا از پاک کردن این کلاس مطمئن هستید؟",
                    true, R.drawable.ic_baseline_delete_outline_red_24,
                    "حذف", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        deleteClassRoom();
                    }, "لغو", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    }));
        });

        findViewById(R.id.view_link_copy).setOnClickListener(view -> {
            btnCopy.performClick();
        });

        findViewById(R.id.tv_link).setOnClickListener(view -> {
            btnCopy.performClick();
        });

    }

    /**
     * Shows a loading dialog and sends the room id with the stored token. The dialog is dismissed
     * on every outcome before anything else happens.
     */
    public final void enterClassRoom(int roomId) {
        Dialog dialog = new LoadingDialog(this).showDialog(false);
        RoomBody body = new RoomBody(String.valueOf(roomId));
        RetrofitClient.getAPI().enterClass(SharedPrefs.getToken(this), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject == null) {
                        SnackBarHelper.showUnknownError(btnEnter);
                        return;
                    }

                    // The response's code field is opened as a page in WebViewActivity with mode
                    // class. A successful body without that field shows the unknown-error message
                    // instead.
                    if (jsonObject.has("code")) {
                        String linkClass = jsonObject.get("code").getAsString();
                        Intent intent = new Intent(ClassSettingActivity.this, WebViewActivity.class);
                        intent.putExtra("link", linkClass);
                        intent.putExtra("mode", "class");
                        startActivity(intent);
                    } else
                        SnackBarHelper.showUnknownError(btnEnter);
                    return;
                }

                // The error body is read once into a string. If reading fails, the empty string is
                // still passed to parseErrorBodyMessage together with the HTTP status.
                String errorBody = "";
                if (response.errorBody() != null) {
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                SnackBarHelper.showLong(btnEnter, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnEnter);
            }
        });
    }

    /**
     * Follows the same request flow as enterClassRoom but calls the delete endpoint. On success
     * the screen shows a toast and closes with result 100.
     */
    public final void deleteClassRoom() {
        Dialog dialog = new LoadingDialog(this).showDialog(false);
        RoomBody body = new RoomBody(String.valueOf(classModel.getRoomId()));
        RetrofitClient.getAPI().deleteClass(SharedPrefs.getToken(this), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    // A successful response with no body returns silently: no message is shown and
                    // the screen stays open.
                    if (jsonObject == null)
                        return;
                    Toast.makeText(ClassSettingActivity.this, "کلاس حذف شد", Toast.LENGTH_SHORT).show();
                    setResult(100);
                    finish();
                    return;
                }

                String errorBody = "";
                if (response.errorBody() != null) {
                    try {
                        errorBody = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                SnackBarHelper.showLong(btnDelete, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnEnter);
            }
        });
    }

    /**
     * Must run before any view field is used; onCreate calls it right after creating the handler
     * and before the access-type checks.
     */
    public final void initViews() {
        tvTitle = findViewById(R.id.tv_class_title_activity_class_setting);
        tvLink = findViewById(R.id.tv_link);
        btnEnter = findViewById(R.id.btn_enter_class_activity_class_setting);
        btnEdit = findViewById(R.id.btn_edit_class_activity_class_setting);
        btnShare = findViewById(R.id.btn_share_link_activity_class_setting);
        btnCopy = findViewById(R.id.btn_copy_link_activity_class_setting);
        btnManage = findViewById(R.id.btn_manage_activity_class_setting);
        btnDelete = findViewById(R.id.btn_delete_class_activity_class_setting);
        btnProviderPassword = findViewById(R.id.btn_provider_password_activity_class_setting);
        btnViewerPassword = findViewById(R.id.btn_viewer_password_activity_class_setting);
        btnRecorded = findViewById(R.id.btn_recorded_videos_activity_class_setting);
        iconClassUserType = findViewById(R.id.icon_class_type_activity_class_setting);
        tvClassUserType = findViewById(R.id.tv_type_class_activity_class_setting);
    }
}
