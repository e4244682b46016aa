/*
 * Lets the user edit their first name, last name and email, and add, replace or delete a profile
 * picture. onCreate reads the starting values from the launching intent into the String fields and
 * binds the views. configViews then copies those fields into the inputs and picks which picture
 * buttons show; the same fields are refreshed from the inputs before each later configViews call.
 * Picture uploads run in UploadActivity, whose result code picks the message shown and, on 200,
 * supplies the new image URL, while deletion and the text edit are Retrofit calls authenticated
 * with the stored token. A successful edit closes the activity.
 */
package ir.altara.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.EditUserProfileBody;
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.PatternHelper;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The String fields hold the state that configViews renders; they change only at start, after an
 * upload and after a delete, never while the user types, and applyEdits reads the inputs directly
 * instead.
 */
public class EditUserInfoActivity extends AppCompatActivity {

    public Context mContext;

    public TextInputEditText txtFirstName , txtLastName , txtMail;
    public TextInputLayout tilFirstName , tilLastName , tilMail;
    public MaterialButton btnApply , btnEditProfile , btnDeleteProfile , btnAddProfile;
    public LottieAnimationView loading;
    public CircularImageView imgProfile;


    /**
     * Each value comes from an intent extra and is null when that extra is absent; configViews
     * treats a null profileUrl the same as an empty one.
     */
    public String firstName , lastName , mail , mobile , profileUrl;

    /**
     * Both picture buttons launch UploadActivity through this launcher, so every upload outcome
     * arrives in the single callback registered in onCreate.
     */
    public ActivityResultLauncher<Intent> chooseProfileLauncher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);

        mContext = this;
        initVariables();
        initViews();

        configViews();

        onClicks();

        // Registration stays in onCreate because the Activity Result API requires it before the
        // activity is started; the click listeners set just above only read this field when
        // tapped, so their earlier setup is fine.
        chooseProfileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    // The result codes are custom values set by UploadActivity, not the platform's
                    // RESULT_OK. Only 200 changes any state; every other listed code just shows
                    // its own snackbar, and a code not listed shows nothing.
                    if (result.getResultCode() == 200){
                        SnackBarHelper.showLong(btnApply , "آپلود با موفقیت انجام شد");
                        Intent data = result.getData();
                        if (data != null){
                            // profileUrl takes the extra even when it is null or blank; the image
                            // reloads here only for a non-blank URL, and for a null or blank one
                            // the configViews call below hides the edit and delete buttons.
                            String url = data.getStringExtra("new_url");
                            profileUrl = url;
                            if (url != null){
                                if (!url.trim().isEmpty()){
                                    Glide.with(mContext).load(profileUrl).into(imgProfile);
                                }
                            }
                        }
                        // configViews also writes the three text fields, so it is given what the
                        // user has typed so far.
                        mail = txtMail.getText().toString();
                        firstName = txtFirstName.getText().toString();
                        lastName = txtLastName.getText().toString();
                        configViews();
                    }else if (result.getResultCode() == 202){
                        SnackBarHelper.showLong(btnApply , "آپلود کنسل شد");

                    }else if (result.getResultCode() == 204){
                        SnackBarHelper.showLong(btnApply , "خطایی رخ داد");

                    }else if (result.getResultCode() == 205){
                        SnackBarHelper.showLong(btnApply , "عکسی انتخاب نشد");

                    }else if (result.getResultCode() == 206){
                        SnackBarHelper.showLong(btnApply , "حجم فایل آپلودی بیشتر از ۵ مگابایت است");

                    }else if (result.getResultCode() == 207){
                        SnackBarHelper.showLong(btnApply , "فرمت فایل jpg یا jpeg نیست");

                    }else if (result.getResultCode() == 208){
                        SnackBarHelper.showLong(btnApply , "خطای ناشناخته رخ داد");

                    }else if (result.getResultCode() == 209){
                        SnackBarHelper.showInternetError(btnApply);

                    }
                }
        );
    }

    /**
     * btnAddProfile and btnEditProfile share one action; configViews shows only one of them, add
     * when there is no picture, edit plus delete when there is.
     */
    public final void onClicks(){

        btnApply.setOnClickListener(view -> applyEdits());

        // Deletion needs confirmation: the positive button dismisses the dialog before starting
        // the request, and the negative one only dismisses it.
        btnDeleteProfile.setOnClickListener(view -> {
            final RoundedAlertDialog dialog = new RoundedAlertDialog(this);

            dialog.showDialog(dialog.buildDialog(
                    "حذف عکس پروفایل" ,
                    "آیا از پاک کردن عکس پروفایل خود مطمئن هستید؟" ,
                    true ,
                    R.drawable.ic_baseline_delete_outline_red_24 ,
                    "حذف" ,
                    (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        deleteProfile();
                    } ,
                    "لغو" ,
                    (dialogInterface, i) -> dialogInterface.dismiss()
            ));
        });

        btnAddProfile.setOnClickListener(view -> chooseAvatar());

        btnEditProfile.setOnClickListener(view -> chooseAvatar());

    }

    /**
     * Starts UploadActivity with no extras; the launcher registered in onCreate receives its
     * outcome.
     */
    public final void chooseAvatar(){
        Intent intent = new Intent(mContext , UploadActivity.class);
        chooseProfileLauncher.launch(intent);
    }

    /**
     * A loading dialog covers the screen while the delete request runs, and both callback paths
     * dismiss it first so the screen is never left blocked.
     */
    public final void deleteProfile(){
        Dialog loadingDialog = new LoadingDialog(mContext).showDialog(false);
        RetrofitClient.getAPI()
                .deleteProfile(SharedPrefs.getToken(mContext))
                .enqueue(
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful()){
                            SnackBarHelper.showLong(btnApply , "عکس پروفایل با موفقیت حذف شد");
                            // On success the placeholder drawable replaces the picture and
                            // profileUrl becomes empty, so the following configViews shows the add
                            // button instead of edit and delete; the typed text is captured first,
                            // as after an upload.
                            Glide.with(mContext).load(R.drawable.user_tiny).into(imgProfile);
                            profileUrl = "";
                            mail = txtMail.getText().toString();
                            firstName = txtFirstName.getText().toString();
                            lastName = txtLastName.getText().toString();
                            configViews();
                        }else{
                            // The error body may be absent, and reading it may throw; in either
                            // case body stays empty and parseErrorBodyMessage still receives the
                            // HTTP code to build a message.
                            String body = "";
                            try {
                                if (response.errorBody() != null){
                                    body = response.errorBody().string();
                                }else{
                                    body = "";
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            String message = RetrofitClient
                                    .parseErrorBodyMessage(
                                            response.code(),
                                            body
                                    );

                            SnackBarHelper.showLong(btnApply , message);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Retrofit calls this for network errors or exceptions while handling the
                        // call, with no HTTP response to inspect.
                        loadingDialog.dismiss();
                        SnackBarHelper.showInternetError(btnApply);
                    }
                }
        );
    }

    /**
     * Overwrites the three inputs from the fields, so any caller must first copy typed text into
     * them. For example, a profileUrl of null or "  " leaves add visible and edit and delete gone,
     * while a non-blank URL loads the image and flips those three visibilities.
     */
    public final void configViews(){
        // The Lottie source is set on every call; the animation plays only through
        // showSendingAnimation.
        loading.setAnimation(R.raw.loading);
        txtMail.setText(mail);
        txtFirstName.setText(firstName);
        txtLastName.setText(lastName);
        if (profileUrl != null){
            if (!profileUrl.trim().isEmpty()){
                Glide.with(mContext).load(profileUrl).into(imgProfile);
                btnDeleteProfile.setVisibility(View.VISIBLE);
                btnEditProfile.setVisibility(View.VISIBLE);
                btnAddProfile.setVisibility(View.GONE);
            }else{
                btnDeleteProfile.setVisibility(View.GONE);
                btnEditProfile.setVisibility(View.GONE);
                btnAddProfile.setVisibility(View.VISIBLE);
            }
        }else{
            btnDeleteProfile.setVisibility(View.GONE);
            btnEditProfile.setVisibility(View.GONE);
            btnAddProfile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Values are trimmed before the checks and before sending. A first name of "   " trims to
     * empty and fails first, even if the last name is empty too. An empty email skips the pattern
     * check and is sent as an empty string.
     */
    public final void applyEdits(){
        final String m = txtMail.getText().toString().trim();
        final String f = txtFirstName.getText().toString().trim();
        final String l = txtLastName.getText().toString().trim();

        // Checks run in order: first name, last name, then email. Only the first failure is
        // reported, and the errors of an earlier attempt are cleared first.
        tilFirstName.setError(null);
        tilLastName.setError(null);
        tilMail.setError(null);
        if (f.isEmpty()){
            tilFirstName.setError("نام نمیتواند خالی باشد");
            SnackBarHelper.showLong(btnApply , "نام نمیتواند خالی باشد");
            return;
        }else if (l.isEmpty()){
            tilLastName.setError("نام خانوادگی نمیتواند خالی باشد");
            SnackBarHelper.showLong(btnApply , "نام خانوادگی نمیتواند خالی باشد");
            return;
        }else if (!m.isEmpty()){
            if (!PatternHelper.isMailValid(m)){
                tilMail.setError("ایمیل وارد شده صحیح نیست");
                SnackBarHelper.showLong(btnApply , "ایمیل وارد شده صحیح نیست");
                return;
            }
        }

        // The keyboard is hidden only after every check has passed; a failed check returns earlier
        // and leaves it open for correction.
        KeyboardHelper.hideKeyboard(this , btnApply);

        EditUserProfileBody body = new EditUserProfileBody(
                f ,
                l ,
                m
        );


        // Each callback calls cancelProgressingButton first; without that pairing the button would
        // stay disabled and gray.
        progressingButton();
        RetrofitClient.getAPI()
                .editUserProfile(SharedPrefs.getToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        cancelProgressingButton();

                        if (response.isSuccessful()){
                            JsonObject jsonBody = response.body();
                            if (jsonBody != null){
                                // Success needs an HTTP 2xx response plus a body whose code field
                                // is exactly the string "successfull"; a missing body, a missing
                                // code or any other value shows the generic unknown error and
                                // keeps the activity open.
                                if (jsonBody.has("code")) {
                                    if (jsonBody.get("code")
                                            .getAsString()
                                            .equals("successfull")){
                                        Toast.makeText(
                                                EditUserInfoActivity.this,
                                                "عملیات با موفقیت انجام شد.",
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        // The email notice is best effort: if data or
                                        // email_is_activated is missing, the chain throws, the
                                        // empty catch absorbs it, and the activity still finishes.
                                        // Gson's getAsString turns a JSON boolean false into
                                        // "false", so both the boolean and the string form trigger
                                        // the notice.
                                        if (jsonBody.has("data")){
                                            try {
                                                String isActivated = jsonBody
                                                        .get("data")
                                                        .getAsJsonObject()
                                                        .get("email_is_activated")
                                                        .getAsString();

                                                if (isActivated.equals("false")){
                                                    Toast.makeText(
                                                            mContext,
                                                            "ایمیل شما تایید نشده است" +
                                                                    "\n" +
                                                                    "برای تایید، به ایمیل خود مراجعه فرمایید",
                                                            Toast.LENGTH_LONG
                                                    ).show();
                                                }
                                            }catch (Exception ignored){}
                                        }

                                        // No setResult is called, so the caller gets the default
                                        // result and none of the edited values from here.
                                        finish();

                                    }else{
                                        SnackBarHelper.showUnknownError(btnApply);
                                    }
                                }else{
                                    SnackBarHelper.showUnknownError(btnApply);
                                }
                            }else{
                                SnackBarHelper.showUnknownError(btnApply);
                            }
                        }else{
                            // The same error-body handling as in deleteProfile; the status code
                            // and any readable body go to parseErrorBodyMessage.
                            String body = "";
                            try {
                                if (response.errorBody() != null){
                                    body = response.errorBody().string();
                                }else{
                                    body = "";
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            String message = RetrofitClient
                                    .parseErrorBodyMessage(
                                            response.code(),
                                            body
                                    );

                            SnackBarHelper.showLong(btnApply , message);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Retrofit calls this when there is no HTTP response. The button is
                        // restored before the message so the user can retry.
                        cancelProgressingButton();
                        SnackBarHelper.showInternetError(btnApply);
                    }
                });
    }

    /**
     * Must run before configViews, which renders these fields onto the inputs.
     */
    public final void initVariables(){
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        firstName = intent.getStringExtra("first_name");
        lastName = intent.getStringExtra("last_name");
        mail = intent.getStringExtra("mail");
        profileUrl = intent.getStringExtra("profile");
    }

    /**
     * Every view used elsewhere is looked up here; configViews and onClicks dereference these
     * fields, so this must run before them.
     */
    public final void initViews(){
        txtFirstName = findViewById(R.id.txt_first_name_activity_edit_user_info);
        txtLastName = findViewById(R.id.txt_last_name_activity_edit_user_info);
        txtMail = findViewById(R.id.txt_mail_activity_edit_user_info);

        tilFirstName = findViewById(R.id.til_first_name_activity_edit_user_info);
        tilLastName = findViewById(R.id.til_last_name_activity_edit_user_info);
        tilMail = findViewById(R.id.til_mail_activity_edit_user_info);

        btnApply = findViewById(R.id.btn_apply_activity_edit_user_info);
        loading = findViewById(R.id.loading_activity_edit_user_info);

        imgProfile = findViewById(R.id.img_profile_activity_edit_user_info);
        btnEditProfile = findViewById(R.id.btn_edit_profile_img);
        btnDeleteProfile = findViewById(R.id.btn_delete_profile_img);
        btnAddProfile = findViewById(R.id.btn_add_profile_img);
    }

    /**
     * Loops the animation indefinitely; hideSendingAnimation resets the repeat count to 0 and
     * cancels it.
     */
    public final void showSendingAnimation(){
        loading.setVisibility(View.VISIBLE);
        loading.setRepeatCount(LottieDrawable.INFINITE);
        loading.playAnimation();
    }
    public final void hideSendingAnimation(){
        // INVISIBLE rather than GONE keeps the view's space in the layout, so nothing shifts when
        // the animation hides.
        loading.setVisibility(View.INVISIBLE);
        loading.setRepeatCount(0);
        loading.cancelAnimation();
    }
    /**
     * The gray tint makes the disabled state visible; enableApplyButton restores the tertiary tint
     * along with the enabled flag.
     */
    public final void disableApplyButton(){
        btnApply.setEnabled(false);
        btnApply.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.btn_gray , null)));
    }
    public final void enableApplyButton(){
        btnApply.setEnabled(true);
        btnApply.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.tertiary_color , null)));
    }
    public final void progressingButton(){
        showSendingAnimation();
        // Disabled at once, so a second tap sends no second request. The label changes 100 ms
        // later, with the same delay as cancelProgressingButton's re-enable, so a quick response
        // still ends with the button enabled.
        disableApplyButton();
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    btnApply.setText(getResources().getString(R.string.sending));
                } , 100);

    }
    /**
     * The animation hides at once, but the re-enable and label reset wait 100 ms; a tap in that
     * window does nothing, because the button is still disabled.
     */
    public final void cancelProgressingButton(){
        hideSendingAnimation();
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    enableApplyButton();
                    btnApply.setText(getResources().getString(R.string.edit));
                } , 100);
    }
}
