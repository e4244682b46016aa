/*
 * Lets the user create a new meeting room or edit an existing one, chosen by whether the launching
 * intent carries a room_id extra. In edit mode, onCreate shows a shimmer placeholder while
 * getRoomInfo fetches the room's settings and fills the form, then rebinds the button to
 * editMeetingInfo. Both save paths read the form and validate it field by field, stopping at the
 * first failure with an inline error and a snackbar. They then post the body through
 * RetrofitClient's API and finish with result code 100 on success. The access type picked from the
 * dropdown and the plan capacity from the intent are held in fields that both save paths read.
 */
package ir.altara.meeting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.todkars.shimmer.ShimmerRecyclerView;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.CreateMeetingBody;
import ir.altara.retrofit.response_model.EditMeetingBody;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.PersianNumberDictionary;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form screen that serves both creation and editing, with the mode fixed in onCreate by the
 * presence of a room id.
 */
public class CreateMeetingActivity extends AppCompatActivity {

    public MaterialTextView tvTitle, tvTitleDesc;
    public TextInputLayout tilTitle, tilUserPassword, tilProviderPassword, tilAccessType, tilRoomLimit;
    public TextInputEditText txtTitle, txtUserPassword, txtProviderPassword, txtRoomLimit;
    public SwitchMaterial switchMuteMicStart, switchMuteWebcamStart, switchAudioOnly;
    public AutoCompleteTextView dropdownAccessType;
    public MaterialButton btnCreate;
    public ShimmerRecyclerView shimmer;
    public NestedScrollView scrollShimmer, scroll;
    /**
     * Main-thread handler. Button clicks post the save methods through it, so validation and
     * network setup run on the UI thread after the click returns.
     */
    public Handler handler;
    /**
     * Dropdown labels in display order; position i maps to access type code i + 1, and getRoomInfo
     * indexes it with code - 1.
     */
    public List<String> accessTypeList;
    /**
     * 1 : عمومی<br>
     * 2 : تایید مدیر<br>
     * 3 : نفرات احراز شده<br>
     * 4 : بدون رمز عبور<br>
     */
    public int selectedAccessType = -1;
    /**
     * Raw plan capacity string from the intent, null when the extra is absent; shadowed by local
     * variables of the same name in both save methods.
     */
    public String roomLimit;

    /**
     * Initializes views before anything touches them, then applies the mode from the intent
     * extras.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting);
        handler = new Handler(Looper.getMainLooper());
        String roomId = getIntent().getStringExtra("room_id");
        initViews();

        // The room_limit extra is the plan's capacity. It feeds the hint here and is also the
        // upper bound that both save methods check by parsing this.roomLimit. Without it there is
        // no upper bound.
        roomLimit = getIntent().getStringExtra("room_limit");
        if (roomLimit != null) {
            String tilRoomLimitDesc = "ظرفیت کلاس (تا " + PersianNumberDictionary.englishToPersian(roomLimit) + " نفر)";
            tilRoomLimit.setHint(tilRoomLimitDesc);
        }

        // Default click action is create. Edit mode replaces this listener below, so only one save
        // path is ever bound.
        btnCreate.setOnClickListener(v -> handler.post(this::sendMeetingInfoToServer));
        // The dropdown must be set up before getRoomInfo can respond, because the response reads
        // accessTypeList to show the saved access type.
        setupDropdown();

        // A non-null room_id switches the screen into edit mode: placeholder shown, titles and
        // button text changed, settings fetched.
        if (roomId != null) {
            //editing an existing room
            showShimmer();
            tvTitle.setText("ویرایش جلسه");
            tvTitleDesc.setText("ویرایش و تنظیمات جلسه ایجاد شده");
            btnCreate.setText("ویرایش جلسه");
            getRoomInfo(roomId);
            btnCreate.setOnClickListener(v -> handler.post(() -> editMeetingInfo(roomId)));
        } else {
            hideShimmer();
        }

    }

    /**
     * Swaps the placeholder scroll view out for the real form; called when room data arrives or
     * the fetch fails, and directly in create mode.
     */
    public final void hideShimmer() {
        shimmer.hideShimmer();
        scrollShimmer.setVisibility(View.GONE);
        scroll.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the form behind the shimmer placeholder so empty fields are not shown while room
     * settings load.
     */
    public final void showShimmer() {
        shimmer.showShimmer();
        scroll.setVisibility(View.GONE);
        scrollShimmer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the four access type labels and converts the picked position into selectedAccessType.
     */
    public final void setupDropdown() {
        accessTypeList = new ArrayList<>();
        accessTypeList.add("رمز عمومی");
        accessTypeList.add("ورود با موافقت مدیر");
        accessTypeList.add("احراز هویت شخص");
        accessTypeList.add("بدون رمز عبور");

        ArrayAdapter<String> accessTypeDropList = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, accessTypeList);
        dropdownAccessType.setAdapter(accessTypeDropList);
        dropdownAccessType.setOnItemClickListener((adapterView, view, i, l) -> {
            //valueAccess type =>
            //1 : عمومی
            //2 : تایید مدیر
            //3 : نفرات احراز شده
            //4 : بدون رمز عبور
            selectedAccessType = i + 1;
            if (selectedAccessType == 1 || selectedAccessType == 2) {
                tilUserPassword.setEnabled(true);
            } else if (selectedAccessType == 3 || selectedAccessType == 4) {
                tilUserPassword.setEnabled(false);
            }
        });
    }

    /**
     * Fetches the saved settings of roomId with the stored token and fills every form field from
     * the response's data object.
     */
    public final void getRoomInfo(String roomId) {
        RoomBody body = new RoomBody(roomId);
        Call<JsonObject> call = RetrofitClient.getAPI().getMeetingSettings(SharedPrefs.getToken(this), body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Hidden first so the form becomes visible on both success and HTTP error
                // responses.
                hideShimmer();
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    // A missing body or data key leaves the form as it is, now visible but empty.
                    if (jsonObject == null || !jsonObject.has("data")) {
                        return;
                    }
                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                    // The data object is mapped onto CreateMeetingBody only to reuse its getters
                    // for filling the form.
                    CreateMeetingBody createMeetingBody = new Gson().fromJson(data, CreateMeetingBody.class);
                    txtTitle.setText(createMeetingBody.getTitle());
                    txtRoomLimit.setText(createMeetingBody.getRoomLimit());
                    try {
                        // The server sends the access type as a string. For example "2" parses to
                        // 2, shows accessTypeList.get(1) and enables the user password field.
                        selectedAccessType = Integer.parseInt(createMeetingBody.getAccessTypeMode());
                        // Passing false sets the text without filtering the dropdown list or
                        // opening it.
                        dropdownAccessType.setText(accessTypeList.get(selectedAccessType - 1), false);
                        if (selectedAccessType == 1 || selectedAccessType == 2) {
                            tilUserPassword.setEnabled(true);
                        } else if (selectedAccessType == 3 || selectedAccessType == 4) {
                            tilUserPassword.setEnabled(false);
                        }
                    } catch (Exception ignored) {
                        selectedAccessType = -1;
                    }
                    txtProviderPassword.setText(createMeetingBody.getProviderPassword());
                    txtUserPassword.setText(createMeetingBody.getUserPassword());
                    // Switch states come as "1" or another string; only "1" turns a switch on.
                    switchMuteMicStart.setChecked(stringToBoolean(createMeetingBody.getMuteMicStart()));
                    switchMuteWebcamStart.setChecked(stringToBoolean(createMeetingBody.getMuteVideoStart()));
                    switchAudioOnly.setChecked(stringToBoolean(createMeetingBody.getAudioOnly()));
                } else {
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The HTTP status and raw error text go to
                    // RetrofitClient.parseErrorBodyMessage to build the message shown.
                    SnackBarHelper.showLong(btnCreate, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the form is still revealed, but with no data loaded.
                failedGetMeetingSetting();
                SnackBarHelper.showInternetError(btnCreate);
            }
        });
    }

    /**
     * Maps the server's flag strings to a switch state; compares on input, so the argument must
     * not be null.
     */
    public final boolean stringToBoolean(String input) {
        return input.equals("1");
    }

    public final void failedGetMeetingSetting() {
        hideShimmer();
    }

    /**
     * Validates the form the same way as sendMeetingInfoToServer and, if all checks pass, sends an
     * EditMeetingBody carrying roomId.
     */
    public final void editMeetingInfo(String roomId) {
        // Clears errors left by a previous attempt so only the current first failure is marked.
        removeTilErrors();
        String title = txtTitle.getText().toString().trim();
        if (title.isEmpty()) {
            setTilError(tilTitle, "عنوان جلسه نمی‌تواند خالی باشد");
            return;
        }
        String roomLimit = txtRoomLimit.getText().toString().trim();
        if (roomLimit.isEmpty()) {
            setTilError(tilRoomLimit, "ظرفیت نمی‌تواند خالی باشد");
            return;
        }
        // Stays null when parsing throws, for example on "abc" or a number past the int range,
        // which the next check reports.
        Integer roomLimitNumber = null;
        try {
            roomLimitNumber = Integer.parseInt(roomLimit);
        } catch (Exception ignored) {
        }
        if (roomLimitNumber == null) {
            setTilError(tilRoomLimit, "عدد وارد شده در ظرفیت کلاس صحیح نیست");
            return;
        }
        // Capacity must be at least 2; entering 1 or 0 stops here.
        if (roomLimitNumber <= 1) {
            setTilError(tilRoomLimit, "ظرفیت باید بیشتر از ۱ باشد");
            return;
        }
        // With a plan capacity of "50", entering 60 fails this check while 50 passes.
        if (this.roomLimit != null && roomLimitNumber > Integer.parseInt(this.roomLimit)) {
            setTilError(tilRoomLimit, "ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد");
            return;
        }

        // -1 means no access type has been picked from the dropdown or loaded from the server.
        if (selectedAccessType == -1) {
            setTilError(tilAccessType, "نوع دسترسی انتخاب نشده است");
            return;
        }
        String providerPassword = txtProviderPassword.getText().toString().trim();
        String userPassword = txtUserPassword.getText().toString().trim();

        // The provider password is required unless the access type code is 5.
        if (providerPassword.isEmpty() && !String.valueOf(selectedAccessType).equals("5")) {
            setTilError(tilProviderPassword, "رمز ارائه دهنده نمی‌تواند خالی باشد");
            return;
        }
        // Codes 1 and 2 are the modes with the user password field enabled, so only they require a
        // user password.
        if ((String.valueOf(selectedAccessType).equals("1") || String.valueOf(selectedAccessType).equals("2")) && userPassword.isEmpty()) {
            setTilError(tilUserPassword, "رمز شرکت کنندگان نمی‌تواند خالی باشد");
            return;
        }
        // Two empty passwords also count as equal, but an empty provider password has already been
        // rejected above for codes other than 5.
        if (providerPassword.equals(userPassword) && !String.valueOf(selectedAccessType).equals("5")) {
            setTilError(tilUserPassword, "رمز ارائه دهنده و شرکت کننده نمیتواند یکی باشد");
            return;
        }

        // Shown only once validation passes; the false argument is passed to
        // LoadingDialog.showDialog, and every callback path below dismisses the returned dialog.
        Dialog dialog = new LoadingDialog(this).showDialog(false);
        EditMeetingBody editMeetingBody = new EditMeetingBody();
        editMeetingBody.setRoomId(roomId);
        editMeetingBody.setTitle(title);
        // The trimmed text is sent as typed, not the parsed number.
        editMeetingBody.setRoomLimit(roomLimit);
        editMeetingBody.setProviderPassword(providerPassword);
        editMeetingBody.setUserPassword(userPassword);
        editMeetingBody.setAccessTypeMode(String.valueOf(selectedAccessType));
        // Switch states go back to the server in the same "1"/"0" form that stringToBoolean reads.
        editMeetingBody.setMuteMicStart(switchMuteMicStart.isChecked() ? "1" : "0");
        editMeetingBody.setMuteVideoStart(switchMuteWebcamStart.isChecked() ? "1" : "0");
        editMeetingBody.setAudioOnly(switchAudioOnly.isChecked() ? "1" : "0");
        Call<JsonObject> call = RetrofitClient.getAPI().editMeetingRoom(SharedPrefs.getToken(this), editMeetingBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before the response is inspected, so the dialog closes on every
                // outcome.
                dialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    // A successful status with an empty body neither finishes the screen nor shows
                    // a message.
                    if (jsonObject != null) {
                        Toast.makeText(CreateMeetingActivity.this, "جلسه با موفقیت ویرایش شد", Toast.LENGTH_SHORT).show();
                        // Result 100 tells the calling screen that a meeting was saved; the create
                        // path returns the same code.
                        setResult(100);
                        finish();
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
                    SnackBarHelper.showLong(btnCreate, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnCreate);
            }
        });
    }

    /**
     * This runs the same checks in the same order as editMeetingInfo. It sends a CreateMeetingBody
     * without a room id to createMeeting.
     */
    public final void sendMeetingInfoToServer() {
        removeTilErrors();
        String title = txtTitle.getText().toString().trim();
        if (title.isEmpty()) {
            setTilError(tilTitle, "عنوان جلسه نمی‌تواند خالی باشد");
            return;
        }
        String roomLimit = txtRoomLimit.getText().toString().trim();
        if (roomLimit.isEmpty()) {
            setTilError(tilRoomLimit, "ظرفیت نمی‌تواند خالی باشد");
            return;
        }
        Integer roomLimitNumber = null;
        try {
            roomLimitNumber = Integer.parseInt(roomLimit);
        } catch (Exception ignored) {
        }
        if (roomLimitNumber == null) {
            setTilError(tilRoomLimit, "عدد وارد شده در ظرفیت کلاس صحیح نیست");
            return;
        }
        if (roomLimitNumber <= 1) {
            setTilError(tilRoomLimit, "ظرفیت باید بیشتر از ۱ باشد");
            return;
        }
        if (this.roomLimit != null && roomLimitNumber > Integer.parseInt(this.roomLimit)) {
            setTilError(tilRoomLimit, "ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد");
            return;
        }

        if (selectedAccessType == -1) {
            setTilError(tilAccessType, "نوع دسترسی انتخاب نشده است");
            return;
        }
        String providerPassword = txtProviderPassword.getText().toString().trim();
        String userPassword = txtUserPassword.getText().toString().trim();

        if (providerPassword.isEmpty() && !String.valueOf(selectedAccessType).equals("5")) {
            setTilError(tilProviderPassword, "رمز ارائه دهنده نمی‌تواند خالی باشد");
            return;
        }
        if ((String.valueOf(selectedAccessType).equals("1") || String.valueOf(selectedAccessType).equals("2")) && userPassword.isEmpty()) {
            setTilError(tilUserPassword, "رمز شرکت کنندگان نمی‌تواند خالی باشد");
            return;
        }
        if (providerPassword.equals(userPassword) && !String.valueOf(selectedAccessType).equals("5")) {
            setTilError(tilUserPassword, "رمز ارائه دهنده و شرکت کننده نمیتواند یکی باشد");
            return;
        }

        // Reached only after every check above passes; each callback below dismisses it.
        Dialog dialog = new LoadingDialog(this).showDialog(false);
        CreateMeetingBody createMeetingBody = new CreateMeetingBody();
        createMeetingBody.setTitle(title);
        createMeetingBody.setRoomLimit(roomLimit);
        createMeetingBody.setProviderPassword(providerPassword);
        createMeetingBody.setUserPassword(userPassword);
        createMeetingBody.setAccessTypeMode(String.valueOf(selectedAccessType));
        createMeetingBody.setMuteMicStart(switchMuteMicStart.isChecked() ? "1" : "0");
        createMeetingBody.setMuteVideoStart(switchMuteWebcamStart.isChecked() ? "1" : "0");
        createMeetingBody.setAudioOnly(switchAudioOnly.isChecked() ? "1" : "0");
        Call<JsonObject> call = RetrofitClient.getAPI().createMeeting(SharedPrefs.getToken(this), createMeetingBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                // Unlike the edit path, any successful status finishes the screen, even with no
                // response body.
                if (response.isSuccessful()) {

                    Toast.makeText(CreateMeetingActivity.this, "جلسه با موفقیت ایجاد شد", Toast.LENGTH_SHORT).show();
                    setResult(100);
                    finish();

                } else {
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Server-side rejections show as a snackbar only; no field is marked with an
                    // error.
                    SnackBarHelper.showLong(btnCreate, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnCreate);
            }
        });
    }

    /**
     * Resets every field layout that setTilError can mark, turning error display off as well so
     * the layouts drop their error state.
     */
    public final void removeTilErrors() {
        tilTitle.setError(null);
        tilTitle.setErrorEnabled(false);

        tilUserPassword.setError(null);
        tilUserPassword.setErrorEnabled(false);

        tilProviderPassword.setError(null);
        tilProviderPassword.setErrorEnabled(false);

        tilAccessType.setError(null);
        tilAccessType.setErrorEnabled(false);

        tilRoomLimit.setError(null);
        tilRoomLimit.setErrorEnabled(false);
    }

    /**
     * Marks one field and repeats the message in a snackbar anchored to the save button, so the
     * error is seen even when the field is scrolled out of view.
     */
    public final void setTilError(TextInputLayout textInputLayout, String error) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(error);
        SnackBarHelper.showLong(btnCreate, error);
    }

    /**
     * Binds every view field from activity_create_meeting; onCreate calls it right after
     * setContentView, before any field is used.
     */
    public final void initViews() {
        tvTitle = findViewById(R.id.tv_title_rounded_toolbar);
        tvTitleDesc = findViewById(R.id.tv_desc_rounded_toolbar);
        tilTitle = findViewById(R.id.til_meeting_title_activity_create_meeting);
        txtTitle = findViewById(R.id.txt_meeting_title_activity_create_meeting);
        tilRoomLimit = findViewById(R.id.til_room_limit_activity_create_meeting);
        txtRoomLimit = findViewById(R.id.txt_room_limit_activity_create_meeting);
        tilAccessType = findViewById(R.id.til_access_type_activity_create_meeting);
        dropdownAccessType = findViewById(R.id.dropdown_access_type_activity_create_meeting);
        tilProviderPassword = findViewById(R.id.til_provider_password_activity_create_meeting);
        txtProviderPassword = findViewById(R.id.txt_provider_password_activity_create_meeting);
        tilUserPassword = findViewById(R.id.til_user_password_activity_create_meeting);
        txtUserPassword = findViewById(R.id.txt_user_password_activity_create_meeting);
        switchMuteMicStart = findViewById(R.id.switch_mute_mic_start_activity_create_meeting);
        switchMuteWebcamStart = findViewById(R.id.switch_mute_webcam_start_activity_create_meeting);
        switchAudioOnly = findViewById(R.id.switch_audio_only_activity_create_meeting);
        btnCreate = findViewById(R.id.btn_create_activity_create_meeting);

        scroll = findViewById(R.id.scroll_activity_create_meeting);
        scrollShimmer = findViewById(R.id.scroll_shimmer_activity_create_meeting);
        shimmer = findViewById(R.id.shimmer_activity_create_meeting);
    }
}
