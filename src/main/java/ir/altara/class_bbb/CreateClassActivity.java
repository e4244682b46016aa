/*
 * Builds a form that creates a new online class or edits an existing one, checks the input on the
 * device and sends it through the Retrofit API. onCreate reads intent extras. A "room_id" extra
 * switches to edit mode: a shimmer placeholder shows while getRoomInfo loads the current settings,
 * and the button is routed to editClassInfo. Without that extra, the button runs
 * sendClassInfoToServer. The dropdown listeners and the load step keep selectedAccessType and
 * selectedLanguage as server codes, while the dropdowns show display labels. Both submit paths
 * clear old errors and stop at the first broken rule. Then they show a loading dialog and finish
 * with result code 100 on success.
 */
package ir.altara.class_bbb;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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
import ir.altara.retrofit.response_model.CreateClassBody;
import ir.altara.retrofit.response_model.EditClassBody;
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
 * Every view field is filled by initViews, so onCreate calls it before any method that touches a
 * view. The other methods share the selection fields below instead of reading the dropdown text
 * back.
 */
public class CreateClassActivity extends AppCompatActivity {

    /**
     * The two password layouts are shown or hidden by the access type chosen in the dropdown or
     * loaded from the server. The validation rules depend on that same access type.
     */
    public TextInputLayout tilTitle, tilUserPassword, tilProviderPassword, tilAccessType, tilLanguage, tilRoomLimit;
    public TextInputEditText txtTitle, txtUserPassword, txtProviderPassword, txtRoomLimit;
    public SwitchMaterial switchWebcamOnlyProvider, switchMuteMicStart, switchLockWebcam, switchLockMicStart, switchRecordableRoom;
    public MaterialButton btnCreate;
    public AutoCompleteTextView dropdownAccessType, dropdownLanguage;
    public MaterialTextView tvTitle, tvTitleDesc;
    public NestedScrollView scroll, scrollShimmer;
    public ShimmerRecyclerView shimmer;
    public Handler handler;
    /**
     * Plan capacity from the "room_limit" extra. It is used in the hint and as the upper bound
     * when validating the entered capacity. Without the extra there is no upper bound.
     */
    public String roomLimit;

    /**
     * Holds the server access mode: 1, 2, 4 or 5 from the dropdown, or any integer parsed from
     * loaded settings. -1 means nothing chosen, and both submit methods reject it.
     */
    public int selectedAccessType = -1;
    public List<String> accessTypeList;
    /**
     * Starts as "fa-IR" so that it matches the "فارسی" text that setupDropdown puts in the
     * language field before the user picks anything.
     */
    public String selectedLanguage = "fa-IR";
    public List<String> languageList;
    /**
     * Any value other than exactly "true" hides the recording switch. A hidden switch still has a
     * checked state, and that state is sent on submit.
     */
    public String recordingEnabled = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);

        // Button clicks are posted to this main-looper Handler, so validation and the request run
        // in a later message rather than inside the click callback.
        handler = new Handler(getMainLooper());
        // A non-null id here is the only thing that selects edit mode below.
        String id = getIntent().getStringExtra("room_id");
        // Must run before the hint, switch and listener setup below, because those use the view
        // fields it fills.
        initViews();
        // This string is parsed again as an integer in both validators. A value of "30" shows in
        // the hint with Persian digits and caps the capacity at 30.
        roomLimit = getIntent().getStringExtra("room_limit");
        if (roomLimit != null) {
            tilRoomLimit.setHint("ظرفیت کلاس (تا " + PersianNumberDictionary.englishToPersian(roomLimit) + " نفر)");
        }
        recordingEnabled = getIntent().getStringExtra("record_enabled");
        if (!recordingEnabled.equals("true")) {
            switchRecordableRoom.setVisibility(View.GONE);
        }
        // This is the create-mode handler. In edit mode it is replaced a few lines below, because
        // setOnClickListener keeps only the last listener.
        btnCreate.setOnClickListener(v -> {
            handler.post(this::sendClassInfoToServer);
        });
        // Fills accessTypeList, which the getRoomInfo callback indexes to show the loaded access
        // type. The request is only sent after this call.
        setupDropdown();

        // Edit mode shows the shimmer until getRoomInfo gets a reply or fails. Both outcomes hide
        // it again.
        if (id != null) {
            // edit page
            showShimmer();

            tvTitle.setText("ویرایش کلاس");
            tvTitleDesc.setText("ویرایش و تنظیمات کلاس ایجاد شده");
            btnCreate.setText("ویرایش کلاس");

            getRoomInfo(id);
            // Replaces the create listener, so in edit mode pressing the button updates the room
            // with this id instead of creating a new one.
            btnCreate.setOnClickListener(v -> {
                handler.post(() -> editClassInfo(id));
            });
        } else {
            // create page
            hideShimmer();
        }
    }

    /**
     * Swaps the placeholder scroll view for the real form. It is called after every settings
     * reply, successful or not, and on failure.
     */
    public final void hideShimmer() {
        shimmer.hideShimmer();
        scrollShimmer.setVisibility(View.GONE);
        scroll.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of hideShimmer: the form is hidden while the shimmer animates in its own scroll
     * view.
     */
    public final void showShimmer() {
        shimmer.showShimmer();
        scroll.setVisibility(View.GONE);
        scrollShimmer.setVisibility(View.VISIBLE);
    }

    /**
     * Fills both dropdowns and maps a picked position to a server code. The list order here must
     * match the index tables in getRoomInfo, which turn codes back into positions.
     */
    public final void setupDropdown() {
        accessTypeList = new ArrayList<>();
        accessTypeList.add("رمز عمومی");
        accessTypeList.add("با موافقت مدیر + رمز عبور");
        accessTypeList.add("بدون رمز عبور");
        accessTypeList.add("احراز هویت با شماره موبایل");
        ArrayAdapter<String> adapterAccessType = new ArrayAdapter<>(CreateClassActivity.this, android.R.layout.simple_list_item_1, accessTypeList);
        dropdownAccessType.setAdapter(adapterAccessType);

        // Position maps to mode as 0→1, 1→2, 2→4, 3→5, so no pick yields mode 3. Modes 1 and 2
        // show both password fields, mode 4 only the provider password, and mode 5 neither.
        dropdownAccessType.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    selectedAccessType = 1;
                    tilUserPassword.setVisibility(View.VISIBLE);
                    tilProviderPassword.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    selectedAccessType = 2;
                    tilUserPassword.setVisibility(View.VISIBLE);
                    tilProviderPassword.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    selectedAccessType = 4;
                    tilUserPassword.setVisibility(View.GONE);
                    tilProviderPassword.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    selectedAccessType = 5;
                    tilUserPassword.setVisibility(View.GONE);
                    tilProviderPassword.setVisibility(View.GONE);
                    break;
            }
        });

        languageList = new ArrayList<>();
        languageList.add("فارسی");
        languageList.add("انگلیسی");
        languageList.add("آلمانی");
        languageList.add("فرانسوی");
        languageList.add("عربی");
        languageList.add("ترکی");
        languageList.add("روسی");
        languageList.add("هندی");
        languageList.add("اسپانیایی");
        languageList.add("چینی");
        languageList.add("ژاپنی");

        ArrayAdapter<String> adapterLang = new ArrayAdapter<>(CreateClassActivity.this, android.R.layout.simple_list_item_1, languageList);
        dropdownLanguage.setAdapter(adapterLang);
        // The false argument sets the text without filtering the dropdown list, so all languages
        // stay offered.
        dropdownLanguage.setText("فارسی", false);
        // The default branch handles position 0 (Persian) and any position outside 1–10. All of
        // them resolve to "fa-IR".
        dropdownLanguage.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                default:
                    selectedLanguage = "fa-IR";
                    break;
                case 1:
                    selectedLanguage = "en";
                    break;
                case 2:
                    selectedLanguage = "de";
                    break;
                case 3:
                    selectedLanguage = "fr";
                    break;
                case 4:
                    selectedLanguage = "ar";
                    break;
                case 5:
                    selectedLanguage = "tr-TR";
                    break;
                case 6:
                    selectedLanguage = "ru";
                    break;
                case 7:
                    selectedLanguage = "hi-IN";
                    break;
                case 8:
                    selectedLanguage = "es";
                    break;
                case 9:
                    selectedLanguage = "zh-CN";
                    break;
                case 10:
                    selectedLanguage = "ja";
                    break;
            }
        });
    }

    /**
     * Posts the room id with the saved token and fills the form from the "data" object of the
     * reply. The reply is parsed into CreateClassBody, the same type used for creation. Field
     * setters run on the callback because Retrofit enqueue delivers Android callbacks on the main
     * thread.
     */
    public final void getRoomInfo(String roomId) {
        RoomBody body = new RoomBody(roomId);
        RetrofitClient.getAPI().getClassSettings(SharedPrefs.getToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Runs before any checks, so even an error reply leaves the form visible
                        // and editable.
                        hideShimmer();
                        if (response.isSuccessful()) {
                            JsonObject body = response.body();
                            if (body != null) {

                                // A successful reply without "data" or with an empty body gets the
                                // generic error snackbar, and the form stays empty.
                                if (body.has("data")) {
                                    JsonObject data = body.get("data").getAsJsonObject();
                                    CreateClassBody createClassBody =
                                            new Gson().fromJson(data, CreateClassBody.class);

                                    txtTitle.setText(createClassBody.getTitle());
                                    // The capacity is shown as the server string. It is checked
                                    // against the plan limit only when the user submits.
                                    txtRoomLimit.setText(createClassBody.getRoomLimit());

                                    try {
                                        // A non-numeric or missing mode makes parseInt throw. The
                                        // catch then resets the selection to -1, and the submit
                                        // will require a new pick.
                                        selectedAccessType = Integer.parseInt(createClassBody.getAccessTypeMode());
                                        // Mode 3 has no entry in the dropdown, so the activity
                                        // shows a toast and closes instead of showing a form it
                                        // cannot represent.
                                        if ((selectedAccessType + "").equals("3")) {
                                            Toast.makeText(CreateClassActivity.this, "تنظیمات این مدل کلاس ساپورت نمی شود", Toast.LENGTH_LONG).show();
                                            finish();
                                            return;
                                        }
                                        // Inverts the dropdown listener's mapping: mode 4 gives
                                        // index 2. Any other mode leaves index at -1, so no field
                                        // changes, but selectedAccessType keeps that mode.
                                        int index = -1;
                                        switch (selectedAccessType + "") {
                                            case "1":
                                                index = 0;
                                                break;
                                            case "2":
                                                index = 1;
                                                break;
                                            case "4":
                                                index = 2;
                                                break;
                                            case "5":
                                                index = 3;
                                                break;
                                        }

                                        // Matches the visibility rules of the dropdown listener
                                        // and writes the label without filtering, so the form
                                        // looks as if the user had picked it.
                                        switch (index) {
                                            case 0:
                                                tilUserPassword.setVisibility(View.VISIBLE);
                                                tilProviderPassword.setVisibility(View.VISIBLE);
                                                dropdownAccessType.setText(accessTypeList.get(0), false);
                                                break;
                                            case 1:
                                                tilUserPassword.setVisibility(View.VISIBLE);
                                                tilProviderPassword.setVisibility(View.VISIBLE);
                                                dropdownAccessType.setText(accessTypeList.get(1), false);
                                                break;
                                            case 2:
                                                tilUserPassword.setVisibility(View.GONE);
                                                tilProviderPassword.setVisibility(View.VISIBLE);
                                                dropdownAccessType.setText(accessTypeList.get(2), false);
                                                break;
                                            case 3:
                                                tilUserPassword.setVisibility(View.GONE);
                                                tilProviderPassword.setVisibility(View.GONE);
                                                dropdownAccessType.setText(accessTypeList.get(3), false);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        selectedAccessType = -1;
                                    }

                                    try {
                                        selectedLanguage = createClassBody.getLanguage();
                                        int indexLang = -1;
                                        // A null language makes this String switch throw
                                        // NullPointerException, which the catch below turns into
                                        // "fa-IR". An unknown code leaves indexLang at -1, so the
                                        // Persian label shows while the server code is kept.
                                        switch (selectedLanguage) {
                                            case "fa-IR":
                                                indexLang = 0;
                                                break;
                                            case "en":
                                                indexLang = 1;
                                                break;
                                            case "de":
                                                indexLang = 2;
                                                break;
                                            case "fr":
                                                indexLang = 3;
                                                break;
                                            case "ar":
                                                indexLang = 4;
                                                break;
                                            case "tr-TR":
                                                indexLang = 5;
                                                break;
                                            case "ru":
                                                indexLang = 6;
                                                break;
                                            case "hi-IN":
                                                indexLang = 7;
                                                break;
                                            case "es":
                                                indexLang = 8;
                                                break;
                                            case "zh-CN":
                                                indexLang = 9;
                                                break;
                                            case "ja":
                                                indexLang = 10;
                                                break;
                                        }

                                        // Starts with the Persian label, which also covers index 0
                                        // and -1. The cases below must stay in step with
                                        // languageList order.
                                        String language = "فارسی";
                                        switch (indexLang) {
                                            case 1:
                                                language = "انگلیسی";
                                                break;
                                            case 2:
                                                language = "آلمانی";
                                                break;
                                            case 3:
                                                language = "فرانسوی";
                                                break;
                                            case 4:
                                                language = "عربی";
                                                break;
                                            case 5:
                                                language = "ترکی";
                                                break;
                                            case 6:
                                                language = "روسی";
                                                break;
                                            case 7:
                                                language = "هندی";
                                                break;
                                            case 8:
                                                language = "اسپانیایی";
                                                break;
                                            case 9:
                                                language = "چینی";
                                                break;
                                            case 10:
                                                language = "ژاپنی";
                                                break;
                                        }
                                        dropdownLanguage.setText(language, false);

                                    } catch (Exception e) {
                                        selectedLanguage = "fa-IR";
                                    }

                                    // Passwords are filled even for modes whose fields are hidden.
                                    // That text is then sent back on edit.
                                    txtProviderPassword.setText(createClassBody.getProviderPassword());
                                    txtUserPassword.setText(createClassBody.getUserPassword());
                                    // The flags use the "1"/"0" string form that the submit
                                    // methods write. Any other value, such as "true", unchecks the
                                    // switch.
                                    switchWebcamOnlyProvider.setChecked(stringToBoolean(createClassBody.getWebcamOnlyProvider()));
                                    switchMuteMicStart.setChecked(stringToBoolean(createClassBody.getMuteMicStart()));
                                    switchLockWebcam.setChecked(stringToBoolean(createClassBody.getLockWebcam()));
                                    switchLockMicStart.setChecked(stringToBoolean(createClassBody.getLockMic()));
                                    // Runs even when the recording switch is hidden, so a hidden
                                    // room keeps its loaded recording flag when edited.
                                    switchRecordableRoom.setChecked(stringToBoolean(createClassBody.getRecordable()));

                                } else {
                                    SnackBarHelper.showUnknownError(btnCreate);
                                }
                            } else {
                                SnackBarHelper.showUnknownError(btnCreate);
                            }
                        } else {
                            // The error body can only be read once and may throw IOException. Then
                            // the empty string is passed, and parseErrorBodyMessage builds the
                            // message from the status code alone.
                            String errorString = "";
                            if (response.errorBody() != null) {
                                try {
                                    errorString = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            SnackBarHelper.showLong(btnCreate, RetrofitClient.parseErrorBodyMessage(response.code(), errorString));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Restores the form before the connection error is shown, as the method's
                        // own note describes.
                        failedGetClassSetting();
                        SnackBarHelper.showInternetError(btnCreate);
                    }
                });
    }

    /**
     * Only the exact string "1" is true. "0", "true" and "" all give false.
     */
    public final boolean stringToBoolean(String val) {
        return val.equals("1");
    }

    /**
     * A network failure swaps the placeholder for the form, as an answer does, so the user can
     * still fill it in and save.
     */
    public final void failedGetClassSetting() {
        hideShimmer();
    }

    /**
     * Validates in a fixed order (title, capacity, access type, passwords) and stops at the first
     * failure. It then sends an EditClassBody for roomId. Its rules match sendClassInfoToServer,
     * so a change to one should be made in both.
     */
    public final void editClassInfo(String roomId) {
        removeTilErrors();

        final String title = txtTitle.getText().toString().trim();
        if (title.isEmpty()) {
            setTilError(tilTitle, "عنوان کلاس نمی‌تواند خالی باشد");
            return;
        }

        final String roomLimit = txtRoomLimit.getText().toString().trim();

        if (roomLimit.isEmpty()) {
            setTilError(tilRoomLimit, "ظرفیت نمی‌تواند خالی باشد");
            return;
        }

        // Any parse failure, including overflow such as "99999999999", is swallowed and leaves
        // null. The null check below then reports an invalid number.
        Integer finalRoomLimit = null;
        try {
            finalRoomLimit = Integer.parseInt(roomLimit);
        } catch (Exception ignore) {
        }

        if (finalRoomLimit == null) {
            setTilError(tilRoomLimit, "عدد وارد شده در ظرفیت کلاس صحیح نیست");
            return;
        }

        // Capacity must be at least 2: "1" and "0" fail, "2" passes.
        if (finalRoomLimit <= 1) {
            setTilError(tilRoomLimit, "ظرفیت باید بیشتر از ۱ باشد");
            return;
        }

        // Compares against the plan limit from the intent extra. With a limit of "30", an entry of
        // 31 fails. With no extra, any value of 2 or more passes.
        if (this.roomLimit != null && finalRoomLimit > Integer.parseInt(this.roomLimit)) {
            setTilError(tilRoomLimit, "ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد");
            return;
        }

        if (selectedAccessType == -1) {
            setTilError(tilAccessType, "نوع دسترسی انتخاب نشده است");
            return;
        }

        final String providerPassword = txtProviderPassword.getText().toString().trim();
        final String userPassword = txtUserPassword.getText().toString().trim();
        // Mode 5 needs no password. Modes 1, 2 and 4 need a provider password, for example mode 4
        // with provider "abc" and an empty user password passes.
        if (providerPassword.isEmpty() && !String.valueOf(selectedAccessType).equals("5")) {
            setTilError(tilProviderPassword, "رمز ارائه دهنده نمی‌تواند خالی باشد");
            return;
        }

        // Only modes 1 and 2 show the user password field, so only they require it.
        if ((String.valueOf(selectedAccessType).equals("1") || String.valueOf(selectedAccessType).equals("2")) && userPassword.isEmpty()) {
            setTilError(tilUserPassword, "رمز شرکت کنندگان نمی‌تواند خالی باشد");
            return;
        }

        // Outside mode 5 the two passwords must differ: mode 1 with both set to "abc" fails. In
        // mode 4 an empty user password can't equal the provider password, which is required to be
        // non-empty.
        if (providerPassword.equals(userPassword) && !String.valueOf(selectedAccessType).equals("5")) {
            setTilError(tilUserPassword, "رمز ارائه دهنده و شرکت کننده نمیتواند یکی باشد");
            return;
        }

        // Each path of the callback below dismisses this dialog before doing anything else, so it
        // is removed after any reply or failure.
        Dialog d = new LoadingDialog(this).showDialog(false);
        EditClassBody body = new EditClassBody();
        body.setRoomId(roomId);
        body.setTitle(title);
        // Sends the trimmed text, not the parsed integer, so "08" goes out as "08" even though it
        // was validated as 8.
        body.setRoomLimit(roomLimit);
        body.setProviderPassword(providerPassword);
        // Sent whatever the access mode, so text left in a hidden field goes to the server as
        // well.
        body.setUserPassword(userPassword);
        body.setAccessTypeMode(String.valueOf(selectedAccessType));
        // Each switch is encoded as "1" or "0", the form stringToBoolean reads back when loading.
        body.setLockMic(switchLockMicStart.isChecked() ? "1" : "0");
        body.setLockWebcam(switchLockWebcam.isChecked() ? "1" : "0");
        body.setMuteMicStart(switchMuteMicStart.isChecked() ? "1" : "0");
        body.setRecordable(switchRecordableRoom.isChecked() ? "1" : "0");
        body.setWebcamOnlyProvider(switchWebcamOnlyProvider.isChecked() ? "1" : "0");
        body.setLanguage(selectedLanguage);
        RetrofitClient.getAPI().editClassRoom(SharedPrefs.getToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        d.dismiss();
                        if (response.isSuccessful()) {
                            JsonObject body = response.body();
                            // On success with an empty body the dialog closes, but there is no
                            // toast and the activity stays open.
                            if (body != null) {
                                Toast.makeText(CreateClassActivity.this, "کلاس با موفقیت ویرایش شد", Toast.LENGTH_SHORT).show();
                                // Result code 100 tells the launching screen that the class
                                // changed. Creation uses the same code.
                                setResult(100);
                                finish();
                            }
                        } else {
                            String errorString = "";
                            if (response.errorBody() != null) {
                                try {
                                    errorString = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            SnackBarHelper.showLong(btnCreate, RetrofitClient.parseErrorBodyMessage(response.code(), errorString));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        d.dismiss();
                        SnackBarHelper.showInternetError(btnCreate);
                    }
                });
    }

    /**
     * Runs the same checks as editClassInfo, then posts a CreateClassBody with no room id. On
     * success it finishes with the same result code.
     */
    public final void sendClassInfoToServer() {
        removeTilErrors();

        final String title = txtTitle.getText().toString().trim();
        if (title.isEmpty()) {
            setTilError(tilTitle, "عنوان کلاس نمی‌تواند خالی باشد");
            return;
        }

        final String roomLimit = txtRoomLimit.getText().toString().trim();
        if (roomLimit.isEmpty()) {
            setTilError(tilRoomLimit, "ظرفیت نمی‌تواند خالی باشد");
            return;
        }

        Integer finalRoomLimit = null;
        try {
            finalRoomLimit = Integer.parseInt(roomLimit);
        } catch (Exception ignore) {
        }

        if (finalRoomLimit == null) {
            setTilError(tilRoomLimit, "عدد وارد شده در ظرفیت کلاس صحیح نیست");
            return;
        }


        if (finalRoomLimit <= 1) {
            setTilError(tilRoomLimit, "ظرفیت باید بیشتر از ۱ باشد");
            return;
        }

        if (this.roomLimit != null && finalRoomLimit > Integer.parseInt(this.roomLimit)) {
            setTilError(tilRoomLimit, "ظرفیت انتخاب شده بیشتر از ظرفیت پلن شما می‌باشد");
            return;
        }

        if (selectedAccessType == -1) {
            setTilError(tilAccessType, "نوع دسترسی انتخاب نشده است");
            return;
        }

        final String providerPassword = txtProviderPassword.getText().toString().trim();
        final String userPassword = txtUserPassword.getText().toString().trim();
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

        Dialog d = new LoadingDialog(this).showDialog(false);
        // Only CreateClassBody is built here, so the room id stays unset and the server treats the
        // request as a new class.
        CreateClassBody body = new CreateClassBody();
        body.setTitle(title);
        body.setRoomLimit(roomLimit);
        body.setProviderPassword(providerPassword);
        body.setUserPassword(userPassword);
        body.setAccessTypeMode(String.valueOf(selectedAccessType));
        body.setLockMic(switchLockMicStart.isChecked() ? "1" : "0");
        body.setLockWebcam(switchLockWebcam.isChecked() ? "1" : "0");
        body.setMuteMicStart(switchMuteMicStart.isChecked() ? "1" : "0");
        body.setRecordable(switchRecordableRoom.isChecked() ? "1" : "0");
        body.setWebcamOnlyProvider(switchWebcamOnlyProvider.isChecked() ? "1" : "0");
        body.setLanguage(selectedLanguage);
        RetrofitClient.getAPI().createClass(SharedPrefs.getToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        d.dismiss();
                        // Unlike the edit path, success here depends only on the HTTP status, not
                        // on the body.
                        if (response.isSuccessful()) {
                            Toast.makeText(CreateClassActivity.this, "کلاس با موفقیت ایجاد شد", Toast.LENGTH_SHORT).show();
                            setResult(100);
                            finish();
                        } else {
                            String errorString = "";
                            if (response.errorBody() != null) {
                                try {
                                    errorString = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            SnackBarHelper.showLong(btnCreate, RetrofitClient.parseErrorBodyMessage(response.code(), errorString));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        d.dismiss();
                        SnackBarHelper.showInternetError(btnCreate);
                    }
                });
    }

    /**
     * Called at the start of each submit. It clears any message and collapses the error area, so
     * only the rule that fails this time is flagged.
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
     * The error shows both under the field and in a long snackbar anchored to the submit button,
     * which is also shown for hidden or scrolled-off fields.
     */
    public final void setTilError(TextInputLayout til, String errorMsg) {
        til.setErrorEnabled(true);
        til.setError(errorMsg);
        SnackBarHelper.showLong(btnCreate, errorMsg);
    }

    /**
     * Binds every view field from activity_create_class. Because it only runs after setContentView
     * in onCreate, the lookups find the inflated views.
     */
    public final void initViews() {
        tilTitle = findViewById(R.id.til_class_title_activity_create_class);
        txtTitle = findViewById(R.id.txt_class_title_activity_create_class);
        tvTitle = findViewById(R.id.tv_title_rounded_toolbar);
        tvTitleDesc = findViewById(R.id.tv_desc_rounded_toolbar);
        tilRoomLimit = findViewById(R.id.til_room_limit_activity_create_class);
        txtRoomLimit = findViewById(R.id.txt_room_limit_activity_create_class);
        tilAccessType = findViewById(R.id.til_access_type_activity_create_class);
        dropdownAccessType = findViewById(R.id.dropdown_access_type_activity_create_class);
        tilLanguage = findViewById(R.id.til_language_activity_create_class);
        dropdownLanguage = findViewById(R.id.dropdown_language_activity_create_class);
        tilProviderPassword = findViewById(R.id.til_provider_password_activity_create_class);
        txtProviderPassword = findViewById(R.id.txt_provider_password_activity_create_class);
        tilUserPassword = findViewById(R.id.til_user_password_activity_create_class);
        txtUserPassword = findViewById(R.id.txt_user_password_activity_create_class);
        switchWebcamOnlyProvider = findViewById(R.id.switch_webcam_only_show_provider);
        switchMuteMicStart = findViewById(R.id.switch_mute_mic_start);
        switchLockWebcam = findViewById(R.id.switch_lock_webcam);
        switchLockMicStart = findViewById(R.id.switch_lock_mic);
        switchRecordableRoom = findViewById(R.id.switch_recordable_room);
        btnCreate = findViewById(R.id.btn_create_activity_create_class);
        scroll = findViewById(R.id.scroll_activity_create_class);
        scrollShimmer = findViewById(R.id.scroll_shimmer_activity_create_class);
        shimmer = findViewById(R.id.shimmer_activity_create_class);
    }
}
