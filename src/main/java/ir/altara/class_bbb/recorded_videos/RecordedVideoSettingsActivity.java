/*
 * Shows one recorded video and manages it. The video arrives as JSON in the "data" intent extra,
 * and the screen displays its name, its start time in Persian digits and its link. The user can
 * copy, share or play the link, rename or delete the video, and switch its published state.
 * onCreate parses the model, then runs initViews, configViews and onClicks in that order, because
 * each step uses the views bound before it. Renaming, publish toggling and successful deletion set
 * result code 101 so the caller can reload, and the network calls send the token kept in
 * SharedPrefs.
 */
package ir.altara.class_bbb.recorded_videos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.DeleteRecordedVideoBody;
import ir.altara.retrofit.response_model.EditRecordedVideoBody;
import ir.altara.utilities.ClipboardHelper;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.PersianNumberDictionary;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.ShareHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;
import ir.altara.webview.WebViewActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordedVideoSettingsActivity extends AppCompatActivity {

    /**
     * Parsed once in onCreate and shared by every handler; its name, url, room id and record id
     * feed both the display and the request bodies.
     */
    public RecordedVideoModel model;
    public MaterialTextView tvTitle, tvLink, tvDate;
    public MaterialButton btnEdit, btnShare, btnCopy, btnDelete, btnPlay;
    public SwitchMaterial switchPublishStatus;
    /**
     * The activity itself, used as the context for toasts, clipboard, dialogs, intents and token
     * lookup.
     */
    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String passedData = getIntent().getStringExtra("data");
        // With no extra, the activity shows an error toast and closes before any layout is
        // inflated, so no view is ever touched.
        if (passedData == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        model = new Gson().fromJson(passedData, RecordedVideoModel.class);

        // A second guard, for a parse that yields no object.
        if (model == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The layout is inflated only after the model is known to be usable.
        setContentView(R.layout.activity_recorded_video_settings);
        this.mContext = RecordedVideoSettingsActivity.this;

        initViews();
        configViews();
        onClicks();
    }

    public final void configViews() {
        tvTitle.setText(model.getName());
        tvDate.setText(PersianNumberDictionary.englishToPersian(model.getStartTime()));
        tvLink.setText(model.getUrl());

        // Published state is stored as a string, and only the exact value "true" counts as public.
        // Because configViews runs before onClicks attaches the switch listener, this setChecked
        // does not send a request.
        if (model.getPublished().equals("true")) {
            switchPublishStatus.setChecked(true);
            publishVisible();
        } else {
            switchPublishStatus.setChecked(false);
            publishInvisible();
        }
    }

    public final void onClicks() {

        // Tapping the link text does the same as the copy button. Every snackbar on this screen is
        // anchored to btnDelete.
        tvLink.setOnClickListener(view -> {
            ClipboardHelper.copy(mContext, "Altara Link", model.getUrl());
            SnackBarHelper.showLong(btnDelete, "لینک اشتراک فیلم کپی شد");
        });

        btnCopy.setOnClickListener(clickedView -> {
            ClipboardHelper.copy(mContext, "Altara Link", model.getUrl());
            SnackBarHelper.showLong(btnDelete, "لینک اشتراک فیلم کپی شد");
        });

        btnPlay.setOnClickListener(clickedView -> {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // WebViewActivity reads the video URL from the "link" extra.
            intent.putExtra("link", model.getUrl());
            mContext.startActivity(intent);
        });

        btnEdit.setOnClickListener(clickedView -> {
            editVideoName();
        });

        btnDelete.setOnClickListener(clickedView -> {
            // Deletion goes through a confirmation dialog. Only the positive button calls
            // deleteVideo; cancel just dismisses.
            RoundedAlertDialog roundedAlertDialog = new RoundedAlertDialog(mContext);
            roundedAlertDialog.showDialog(roundedAlertDialog.buildDialog("حذف فیلم ضبط شده",
                    "آیا از پاک کردن این فیلم مطمئن هستید؟",
                    true, R.drawable.ic_baseline_delete_outline_red_24,
                    "حذف", (dialog, i) -> {
                        dialog.dismiss();
                        deleteVideo();
                    }, "لغو", (dialog, i) -> {
                        dialog.dismiss();
                    }));
        });

        btnShare.setOnClickListener(clickedView -> {
            ShareHelper.share(mContext, "اشتراک لینک فیلم ضبط شده", model.getUrl());
        });

        setSwitchOnCheckedChangeListener();
    }

    public final void setSwitchOnCheckedChangeListener() {
        switchPublishStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The result is set before the server answers, so the caller reloads even if the
            // change is later rolled back.
            setResult(101);
            // Disabling the switch blocks taps during the request. Removing the listener lets the
            // callbacks revert the switch with setChecked(!isChecked) without firing a second
            // request. The listener is reattached in both callbacks.
            switchPublishStatus.setEnabled(false);
            switchPublishStatus.setOnCheckedChangeListener(null);

            // The label and icon change optimistically, before the response.
            if (isChecked) {
                publishVisible();
            } else {
                publishInvisible();
            }

            EditRecordedVideoBody editRecordedVideoBody = new EditRecordedVideoBody();
            editRecordedVideoBody.setRoom_id(model.getRoom_id());
            editRecordedVideoBody.setRecordid(model.getRecordid());
            editRecordedVideoBody.setType("publish");
            // The value uses the same "true"/"false" strings that configViews reads.
            editRecordedVideoBody.setValue(isChecked ? "true" : "false");
            RetrofitClient.getAPI().editRecordedVideo(SharedPrefs.getToken(mContext),
                    editRecordedVideoBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        if (isChecked) {
                            SnackBarHelper.showLong(btnDelete, "عمومی کردن فیلم با موفقیت انجام شد");
                        } else {
                            SnackBarHelper.showLong(btnDelete, "مخفی کردن فیلم با موفقیت انجام شد");
                        }
                        switchPublishStatus.setEnabled(true);

                    } else {
                        // The error text stays empty if there is no error body or reading it
                        // throws. parseErrorBodyMessage then works from the status code and this
                        // text.
                        String bodyMessage = "";
                        if (response.errorBody() != null) {
                            try {
                                bodyMessage = response.errorBody().string();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }
                        SnackBarHelper.showLong(btnDelete, RetrofitClient.parseErrorBodyMessage(response.code(),
                                bodyMessage));
                        switchPublishStatus.setEnabled(true);
                        // The switch goes back to its prior position. While the listener is
                        // detached, this change sends no request and does not call publishVisible
                        // or publishInvisible.
                        switchPublishStatus.setChecked(!isChecked);
                    }
                    // Reattached after both success and error responses, so the next tap is
                    // handled again.
                    setSwitchOnCheckedChangeListener();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (isChecked) {
                        SnackBarHelper.showLong(btnDelete, "خطایی در هنگام عمومی کردن فیلم رخ داد");
                    } else {
                        SnackBarHelper.showLong(btnDelete, "خطایی در هنگام مخفی کردن فیلم رخ داد");
                    }
                    switchPublishStatus.setEnabled(true);
                    switchPublishStatus.setChecked(!isChecked);
                    // The failure path also has to reattach the listener, or the switch would stop
                    // sending changes.
                    setSwitchOnCheckedChangeListener();
                }
            });

        });
    }


    /**
     * Only the switch's text and end-side drawable change; the checked state is left alone.
     */
    public final void publishInvisible() {
        switchPublishStatus.setText("فیلم مخفی است");
        switchPublishStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.ic_baseline_visibility_off_24, 0);
    }

    /**
     * Counterpart of publishInvisible for the public state; the same drawable slot gets the
     * visible icon.
     */
    public final void publishVisible() {
        switchPublishStatus.setText("فیلم به صورت عمومی قابل دیدن است");
        switchPublishStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_24, 0);
    }

    public final void deleteVideo() {
        // The loading dialog is dismissed first in both onResponse and onFailure, so it never
        // outlives the request.
        Dialog dialog = new LoadingDialog(mContext).showDialog(false);
        RetrofitClient.getAPI().deleteRecordedVideo(SharedPrefs.getToken(mContext),
                new DeleteRecordedVideoBody(model.getRoom_id(), model.getRecordid())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Toast.makeText(mContext, "فیلم با موفقیت حذف شد", Toast.LENGTH_SHORT).show();
                    // Only a successful delete closes the screen, with result 101. On an error
                    // response or failure the activity stays open and shows a snackbar.
                    setResult(101);
                    finish();
                } else {
                    String bodyMessage = "";
                    if (response.errorBody() != null) {
                        try {
                            bodyMessage = response.errorBody().string();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnDelete, RetrofitClient.parseErrorBodyMessage(response.code(),
                            bodyMessage));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showLong(btnDelete, "خطایی هنگام حذف فیلم رخ داد");
            }
        });

    }

    public final void editVideoName() {
        // The modal receives the whole model and reports the outcome through the listener below.
        RecordedVideoNameEditModal recordedVideoNameEditModal = new RecordedVideoNameEditModal(mContext, model);
        recordedVideoNameEditModal.setListener(new RecordedVideoNameEditModal.EditModalListener() {
            @Override
            public void onSubmitted(String newName) {
                // After a rename, only the title view is refreshed, with newName; the model object
                // in this activity is not touched here.
                setResult(101);
                tvTitle.setText(newName);
                SnackBarHelper.showLong(btnDelete, "نام فیلم با موفقیت ویرایش شد");
            }

            @Override
            public void onError(int code) {
                // Only code -1 produces a toast, a hint to check the internet connection. Any
                // other error code gives no feedback on this screen.
                if (code == -1) {
                    Toast.makeText(mContext, "از اتصال اینترنت خود مطمئن شوید", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCanceled() {

            }
        });

        // The activity's class name is used as the fragment tag for the modal.
        recordedVideoNameEditModal.show(getSupportFragmentManager(), "RecordedVideoSettingsActivity");
    }

    /**
     * Binds every view field. It must run before configViews and onClicks, which dereference these
     * fields.
     */
    public final void initViews() {
        tvTitle = findViewById(R.id.tv_video_title_activity_recorded_video);
        tvLink = findViewById(R.id.tv_link);
        tvDate = findViewById(R.id.tv_date_activity_recorded_video_settings);
        btnEdit = findViewById(R.id.btn_edit_video_title_activity_class_setting);
        btnShare = findViewById(R.id.btn_share_link_activity_recorded_video_settings);
        btnCopy = findViewById(R.id.btn_copy_link_activity_recorded_video_settings);
        btnDelete = findViewById(R.id.btn_delete_video_activity_recorded_video_settings);
        btnPlay = findViewById(R.id.btn_enter_class_activity_class_setting);
        switchPublishStatus = findViewById(R.id.switch_publish_status_activity_recorded_video);
    }
}
