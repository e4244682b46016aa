/*
 * Screen that adds a participant to a room, or changes an existing participant's role, by posting
 * the mobile number, room id and chosen role to the server. The caller passes "room_id" and, when
 * editing, a participant serialized with Gson in "data". onCreate parses these, binds the views
 * and installs the add handler, and in edit mode configViews swaps in the edit handler. Both
 * handlers validate the number and post an AddEditClassUserBody with the saved token. On success
 * they set result 102 and close, so the caller reloads its list.
 */
package ir.altara.class_bbb.manage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.AddEditClassUserBody;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateClassUserActivity extends AppCompatActivity {

    public TextInputLayout tilMobile;
    public TextInputEditText txtMobile;
    public MaterialButton btnAdd;

    public MaterialRadioButton radModifier, radViewer;
    public Context mContext;
    /**
     * Read from the "room_id" extra; onCreate finishes before any view setup when it is missing,
     * so every later method can rely on it being non-null.
     */
    public String roomId;

    // Set when an existing user is being edited instead of a new one added
    @Nullable
    public ManageUserModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getIntent().getStringExtra("room_id");

        // The "data" extra decides the mode: when it is absent this is add mode and model stays
        // null; when present but Gson yields null (for example for a JSON null), the screen closes
        // with an error toast.
        String json = getIntent().getStringExtra("data");
        if (json != null) {
            model = new Gson().fromJson(json, ManageUserModel.class);
            if (model == null) {
                Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                // Result 102 is set even on this error path, so the calling screen still reloads
                // its list after this activity closes.
                setResult(102);
                finish();
                return;
            }
        }

        // This check runs after the model is parsed but before setContentView, so on a missing
        // room id the activity closes without inflating its layout.
        if (roomId == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            setResult(102);
            finish();
            return;
        }

        setContentView(R.layout.activity_create_class_user);
        mContext = this;

        // Order matters: views must be bound before onClicks and configViews touch them, and
        // configViews must run after onClicks because in edit mode it replaces the add listener
        // with the edit listener.
        initViews();

        onClicks();

        configViews();
    }

    /**
     * In add mode (model null) nothing changes, so the form stays blank with the add handler; in
     * edit mode the number is prefilled and its input disabled, so editUser always sends the
     * mobile of the participant being edited.
     */
    public final void configViews() {
        if (model != null) {
            txtMobile.setText(model.getMobile());

            // Only the exact string "moderator" checks the moderator radio; any other role value,
            // including "visitor", checks the viewer radio.
            if (model.getRole().equals("moderator")) {
                radModifier.setChecked(true);
            } else {
                radViewer.setChecked(true);
            }

            btnAdd.setText("ویرایش شرکت کننده");
            btnAdd.setOnClickListener(v -> editUser());
            tilMobile.setEnabled(false);
        }
    }

    public final void onClicks() {
        btnAdd.setOnClickListener(v -> addUser());
    }

    public final void editUser() {

        String mobile = txtMobile.getText().toString().trim();

        // Empty and wrong-length inputs set an inline error on the layout and return before any
        // dialog or request is created.
        if (mobile.isEmpty()) {
            tilMobile.setError("این فیلد نمیتواند خالی باشد");
            return;
        }

        // Only the length of the trimmed text is checked, so any 11 characters pass; surrounding
        // spaces are removed first, while a 10- or 12-character entry fails.
        if (mobile.length() != 11) {
            tilMobile.setError("شماره وارد شده صحیح نیست");
            return;
        }

        // The loading dialog is dismissed in both callbacks, whichever one Retrofit invokes, so it
        // never stays up after the request ends.
        final Dialog dialog = new LoadingDialog(mContext).showDialog(false);
        AddEditClassUserBody body = new AddEditClassUserBody();
        body.setRoom_id(roomId);
        body.setMobile(mobile);
        // The role falls back to "moderator" whenever the viewer radio is unchecked, including
        // when neither radio is checked; the server value for viewers is "visitor".
        if (radViewer.isChecked()) {
            body.setRole("visitor");
        } else {
            body.setRole("moderator");
        }
        // Retrofit's default Android callback executor delivers these callbacks on the main
        // thread, which is why they can touch views and finish the activity directly.
        RetrofitClient.getAPI().editClassUser(SharedPrefs.getToken(mContext), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    setResult(102);
                    Toast.makeText(mContext, "ویرایش شرکت کننده با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    String json = "";
                    if (response.errorBody() != null) {
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnAdd, RetrofitClient.parseErrorBodyMessage(response.code(), json));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                // onFailure covers requests that got no HTTP response at all, such as lost
                // connectivity; no result is set and the user can try again.
                SnackBarHelper.showInternetError(btnAdd);
            }
        });
    }

    /**
     * Same validation, body and error handling as editUser; only the endpoint (addClassUser) and
     * the success text differ.
     */
    public final void addUser() {

        String mobile = txtMobile.getText().toString().trim();

        if (mobile.isEmpty()) {
            tilMobile.setError("این فیلد نمیتواند خالی باشد");
            return;
        }

        if (mobile.length() != 11) {
            tilMobile.setError("شماره وارد شده صحیح نیست");
            return;
        }

        final Dialog dialog = new LoadingDialog(mContext).showDialog(false);
        AddEditClassUserBody body = new AddEditClassUserBody();
        body.setRoom_id(roomId);
        body.setMobile(mobile);
        if (radViewer.isChecked()) {
            body.setRole("visitor");
        } else {
            body.setRole("moderator");
        }
        RetrofitClient.getAPI().addClassUser(SharedPrefs.getToken(mContext), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    // Result 102 tells ManageActivity's launcher to reload the list once this
                    // screen finishes.
                    setResult(102);
                    Toast.makeText(mContext, "افزودن شرکت کننده با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    String json = "";
                    if (response.errorBody() != null) {
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnAdd, RetrofitClient.parseErrorBodyMessage(response.code(), json));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnAdd);
            }
        });
    }

    /**
     * These ids must exist in activity_create_class_user; otherwise findViewById returns null and
     * the first access to that field throws.
     */
    public final void initViews() {
        tilMobile = findViewById(R.id.til_manage_user_mobile);
        txtMobile = findViewById(R.id.txt_manage_user_mobile);
        btnAdd = findViewById(R.id.btn_create_activity_create_class_user);

        radModifier = findViewById(R.id.rad_enter_as_modifier);
        radViewer = findViewById(R.id.rad_enter_as_viewer);
    }
}
