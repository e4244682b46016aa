/*
 * Collects the user's mobile number, checks it locally and asks the server to send a confirmation
 * code. The server's reply decides whether the registration screen or the code-entry screen opens
 * next, and the number is passed on in the "mobile" extra. Typing the eleventh character triggers
 * the resume button. That button checks for 11 characters starting with "09", shows the loading
 * animation and posts the number. When started with an "auth" extra, the screen fills in the
 * stored mobile, hides its back button, launches the next screen for a result and finishes with
 * RESULT_OK once that screen reports success. Two phrases in a text view become links that open
 * pages in a custom tab.
 */
package ir.altara.login_register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.libizo.CustomEditText;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.SMSInitBody;
import ir.altara.utilities.Animatoo;
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneNumberActivity extends AppCompatActivity {

    public MaterialButton btnResume, btnBack;
    public CustomEditText txtMobile;
    public MaterialTextView tvTermsPrivacy;
    public LottieAnimationView sendingAnimation;
    public Handler handler;
    public boolean auth = false;
    /**
     * Registered only in auth mode, so it is null otherwise; checkPhoneNumberAPI uses it only when
     * auth is true.
     */
    public ActivityResultLauncher<Intent> authActivityResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);

        handler = new Handler(getMainLooper());
        initViews();

        // when started with the "auth" extra, the next activity is launched for a result
        if (getIntent().getStringExtra("auth") != null) {
            auth = true;
            // Registration takes place in onCreate because the Activity Result API requires it
            // before the activity is started. Only RESULT_OK is forwarded, and any other result
            // leaves this screen open.
            authActivityResultLauncher =
                    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                            result -> handler.post(() -> {
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }));
        }

        handler.post(() -> {
            sendingAnimation.setAnimation(R.raw.loading);

            // click resume button
            btnResume.setOnClickListener(view -> resumeButtonClicked());

            // terms and privacy part
            termsAndPrivacy();

            // action of back button
            btnBack.setOnClickListener(view -> onBackPressed());

            // if activity is open for authentication
            if (auth) {
                String mobile = SharedPrefs.getMobile(PhoneNumberActivity.this);
                // The stored number is set before the TextWatcher is added below, so an
                // 11-character stored number does not submit by itself.
                txtMobile.setText(mobile);
                btnBack.setVisibility(View.INVISIBLE);
            }

            // if number is 11 digit, click on resume button
            txtMobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The length check is posted to the handler, so it runs after the current
                    // text-change callbacks have finished.
                    handler.post(() -> {
                        // Only exactly 11 trimmed characters submit automatically; the "09" prefix
                        // is checked later in resumeButtonClicked.
                        if (Objects.requireNonNull(txtMobile.getText()).toString().trim().length() == 11) {
                            txtMobile.setError(null);

                            KeyboardHelper.hideKeyboard(PhoneNumberActivity.this, btnResume);
                            btnResume.performClick();
                        }
                    });
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        });
    }

    /**
     * Each Link matches its phrase inside the text view's existing text, and LinkBuilder turns
     * those spans into clickable, bold, non-underlined links that open their own page.
     */
    public final void termsAndPrivacy() {
        Link term = new Link("شرایط استفاده از خدمات")
                .setTextColor(getResources().getColor(R.color.secondary_color, null))
                .setTextColorOfHighlightedLink(getResources().getColor(R.color.pink_corporate, null))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnClickListener(s -> openCustomTabs("https://service.example/terms/"));
        Link privacy = new Link("حریم خصوصی")
                .setTextColor(getResources().getColor(R.color.secondary_color, null))
                .setTextColorOfHighlightedLink(getResources().getColor(R.color.pink_corporate, null))
                .setHighlightAlpha(.4f)
                .setUnderlined(false)
                .setBold(true)
                .setOnClickListener(s -> openCustomTabs("https://service.example/privacy/"));
        LinkBuilder.on(tvTermsPrivacy)
                .addLink(term)
                .addLink(privacy)
                .build();
    }

    /**
     * Builds a custom tab with a title and a toolbar in secondary_color, and restricts its intent
     * to a single browser package through setPackage.
     */
    public final void openCustomTabs(String address) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);
        int colorInt = ResourcesCompat.getColor(getResources(), R.color.secondary_color, null);
        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(colorInt)
                .build();
        builder.setDefaultColorSchemeParams(params);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, Uri.parse(address));
    }

    /**
     * Both checks lead to the same error. For example, "09123456789" passes, a ten-character
     * "9123456789" fails on length and "08123456789" fails on the prefix.
     */
    public final void resumeButtonClicked() {
        String mobile = txtMobile.getText().toString().trim();
        if (mobile.length() != 11) {
            phoneNumberError();
            return;
        }

        if (!mobile.startsWith("09")) {
            phoneNumberError();
            return;
        }

        // hide device keyboard
        KeyboardHelper.hideKeyboard(this, btnResume);
        txtMobile.clearFocus();

        // disable resume button and show loading
        progressingButton();

        // check if phone number is valid or not by Retrofit
        checkPhoneNumberAPI(mobile);
    }

    /**
     * Shows the animation at once and hides the resume button 100 ms later;
     * cancelProgressingButton reverses both with the same delay.
     */
    public final void progressingButton() {
        showSendingAnimation();
        handler.postDelayed(this::disableResumeButton, 100);
    }

    public final void showSendingAnimation() {
        sendingAnimation.setVisibility(View.VISIBLE);
        sendingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        sendingAnimation.playAnimation();
    }

    public final void hideSendingAnimation() {
        sendingAnimation.setVisibility(View.INVISIBLE);
        sendingAnimation.setRepeatCount(0);
        sendingAnimation.cancelAnimation();
    }

    public final void cancelProgressingButton() {
        hideSendingAnimation();
        handler.postDelayed(this::enableResumeButton, 100);
    }

    /**
     * On success, the "data" object's boolean new_user picks RegisterActivity (true) or
     * LoginActivity (false). A "code" key means the number was rejected. A successful body with
     * neither key leaves the screen as it is.
     */
    public final void checkPhoneNumberAPI(String mobile) {
        SMSInitBody body = new SMSInitBody(mobile);
        RetrofitClient.getAPI().initSMS(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The loading state is undone before any branch, in both callbacks, so the button
                // always comes back.
                cancelProgressingButton();

                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();

                    if (jsonObject.has("data")) {
                        // this mobile is valid and should open next activity
                        boolean newUser = jsonObject.get("data").getAsJsonObject().get("new_user").getAsBoolean();
                        Intent intent;
                        if (newUser) {
                            // this is a new user and should go to RegisterActivity
                            intent = new Intent(PhoneNumberActivity.this, RegisterActivity.class);
                        } else {
                            // this is registered user. go to LoginActivity
                            intent = new Intent(PhoneNumberActivity.this, LoginActivity.class);
                        }
                        intent.putExtra("mobile", mobile);
                        // In auth mode the next screen gets the extra "auth" set to "phone" and is
                        // launched for a result without the slide transition. LoginActivity checks
                        // only that this extra is present.
                        if (auth) {
                            intent.putExtra("auth", "phone");
                            authActivityResultLauncher.launch(intent);
                        } else {
                            startActivity(intent);
                            // slide to left ( from right to left )
                            Animatoo.animateSlideLeft(PhoneNumberActivity.this);
                        }

                    } else if (jsonObject.has("code")) {
                        // this mobile is invalid
                        phoneNumberError();
                    }
                } else {
                    // If reading the error body throws, err stays empty and the parser gets only
                    // the status code and an empty string.
                    String err = "";
                    if (response.errorBody() != null) try {
                        err = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SnackBarHelper.showLong(btnResume, RetrofitClient.parseErrorBodyMessage(response.code(), err));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                cancelProgressingButton();
                SnackBarHelper.showInternetError(btnResume);
            }
        });
    }

    /**
     * The same message is shown in a long snackbar and as the error on the input field.
     */
    public final void phoneNumberError() {
        SnackBarHelper.showLong(btnResume, "شماره وارد شده صحیح نیست.");
        txtMobile.setError("شماره وارد شده صحیح نیست.");
    }

    public final void disableResumeButton() {
        btnResume.setVisibility(View.INVISIBLE);
    }

    public final void enableResumeButton() {
        btnResume.setVisibility(View.VISIBLE);
    }

    public final void initViews() {
        btnResume = findViewById(R.id.btn_resume_activity_phone_number);
        btnBack = findViewById(R.id.btn_back_activity_phone_number);
        tvTermsPrivacy = findViewById(R.id.tv_privacy_terms);
        sendingAnimation = findViewById(R.id.loading_phone_number_sending);
        txtMobile = findViewById(R.id.txt_phone_number);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In auth mode no transition is applied; the back button is hidden in that mode, but
        // system back still reaches this method.
        if (!auth)
            Animatoo.animateSlideRight(this);
    }
}
