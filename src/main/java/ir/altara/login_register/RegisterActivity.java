/*
 * Runs the sign-up screen that follows a phone login: it collects first name, last name and the
 * 4-digit SMS code, then sends them with the mobile number from the launching Intent to the verify
 * endpoint. onCreate binds views, then on a posted main-thread task wires listeners and starts a
 * two-minute countdown that shows the resend button when it ends. The shared handler delays button
 * state changes and resend clicks. On success the returned token and mobile are stored, and the
 * screen either reports RESULT_OK to its caller or replaces the task with MainActivity, depending
 * on the auth flag.
 */
package ir.altara.login_register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.chaos.view.PinView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;

import ir.altara.MainActivity;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.SMSConfirmBody;
import ir.altara.retrofit.response_model.SMSInitBody;
import ir.altara.utilities.Animatoo;
import ir.altara.utilities.DeviceHelper;
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;
import ir.altara.utilities.TimeHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Started in onCreate, restarted by each resend and cancelled in onDestroy and when a resend
     * fails to reach the server.
     */
    public CountDownTimer timer;
    public AppCompatEditText txtFirstName, txtLastName;
    public PinView txtConfirmCode;
    public MaterialButton btnBack, btnResend, btnRegister;
    public MaterialTextView tvTimer;
    //animation views
    public LottieAnimationView loading;
    public Handler handler;
    /**
     * Read from the "mobile" Intent extra; used both in the hint text and in the confirm and
     * resend request bodies.
     */
    public String mobile;

    /**
     * Set by any non-null "auth" extra, whatever its value; on success true returns RESULT_OK to
     * the caller, false clears the task and opens MainActivity.
     */
    public boolean auth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();
        handler = new Handler(getMainLooper());
        if (getIntent().getStringExtra("auth") != null) {
            auth = true;
        }
        // Posted to run on a later turn of the main loop, after onCreate has returned, so focus,
        // listeners and the timer are set up once the layout is attached; mobile is only assigned
        // here, so nothing may read it before this runs.
        handler.post(() -> {
            txtFirstName.requestFocus();
            loading.setAnimation(R.raw.loading);
            mobile = getIntent().getStringExtra("mobile");
            configHintText();
            configTILConfirmCodeView();
            txtConfirmCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String str = txtConfirmCode.getText().toString().trim();
                    // Once 4 characters are present, focus is dropped and the keyboard hidden so
                    // the Register button is reachable; the count is taken after trimming.
                    if (str.length() == 4) {
                        txtConfirmCode.clearFocus();
                        KeyboardHelper.hideKeyboard(RegisterActivity.this, txtConfirmCode);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
            // Counts 120000 ms in 1000 ms ticks; a tick at 119500 ms left passes 119 seconds to
            // TimeHelper.secToTime.
            timer = new CountDownTimer(120000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvTimer.setText(TimeHelper.secToTime(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    btnResend.setVisibility(View.VISIBLE);
                    tvTimer.setText("کد تایید را دریافت نکردید؟");
                }
            };
            timer.start();
            // Hidden while the countdown runs; onFinish shows it again.
            btnResend.setVisibility(View.GONE);
            btnBack.setOnClickListener(v -> onBackPressed());
            // The button is made unclickable for 500 ms before the resend runs, so repeated taps
            // in that window send only one request.
            btnResend.setOnClickListener(view -> {
                btnResend.setClickable(false);
                handler.postDelayed(() -> {
                    btnResendClicked();
                    btnResend.setClickable(true);
                }, 500);
            });
            btnRegister.setOnClickListener(v -> btnRegisterClicked());
        });

    }

    /**
     * Checks fields in order, first name, last name, then code length, and reports only the first
     * failure; the request starts only when all pass and the trimmed code has exactly 4
     * characters.
     */
    public final void btnRegisterClicked() {
        String firstName = txtFirstName.getText().toString().trim();
        if (firstName.isEmpty()) {
            txtFirstName.setError("نام نمیتواند خالی باشد");
            SnackBarHelper.showLong(btnRegister, "نام نمیتواند خالی باشد");
            return;
        }
        String lastName = txtLastName.getText().toString().trim();
        if (lastName.isEmpty()) {
            txtLastName.setError("نام خانوادگی نمیتواند خالی باشد");
            SnackBarHelper.showLong(btnRegister, "نام خانوادگی نمیتواند خالی باشد");
            return;
        }

        String confirmCode = txtConfirmCode.getText().toString().trim();
        if (confirmCode.length() != 4) {
            confirmCodeError("کد ورودی باید ۴ رقمی باشد");
        } else {
            progressingButton();
            confirmCodeAPI(confirmCode, firstName, lastName);
        }
    }

    public final void confirmCodeError(String msg) {
        SnackBarHelper.showLong(btnRegister, msg);
        txtConfirmCode.setError(msg);
    }

    /**
     * Clears earlier field errors first, so only errors from this attempt remain. The callback
     * restores the Register button before branching, so every outcome leaves the form usable
     * again.
     */
    public final void confirmCodeAPI(String code, String firstName, String lastName) {
        txtFirstName.setError(null);
        txtLastName.setError(null);
        txtConfirmCode.setError(null);

        SMSConfirmBody body = new SMSConfirmBody(mobile, code);
        body.setFirst_name(firstName);
        body.setLast_name(lastName);
        Call<JsonObject> call = RetrofitClient.getAPI().verifyConfirmationCode(body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                cancelProgressingButton();
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null) {
                        // A successful body with a "data" object must carry a "token" string; a
                        // body with a "code" key but no "data" is treated as a wrong code.
                        if (jsonObject.has("data")) {
                            JsonObject data = jsonObject.get("data").getAsJsonObject();
                            String token = data.get("token").getAsString();
                            SharedPrefs.setToken(RegisterActivity.this, token);
                            SharedPrefs.setMobile(RegisterActivity.this, mobile);
                            if (auth) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // finishAffinity runs before startActivity so this screen and
                                // every activity below it in the task are closed and MainActivity
                                // becomes the only screen left.
                                finishAffinity();
                                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                            }
                        } else if (jsonObject.has("code")) {
                            confirmCodeError("کد وارد شده صحیح نمی باشد");
                        } else {
                            SnackBarHelper.showUnknownError(btnRegister);
                        }
                    } else {
                        SnackBarHelper.showUnknownError(btnRegister);
                    }
                } else {
                    // A 404 means the code did not match; any other error code passes the raw
                    // error body, or an empty string if it is missing or unreadable, to
                    // RetrofitClient.parseErrorBodyMessage.
                    if (response.code() == 404) {
                        confirmCodeError("کد وارد شده صحیح نمی باشد");
                    } else {
                        String errorBody = "";
                        if (response.errorBody() != null) {
                            try {
                                errorBody = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        SnackBarHelper.showLong(btnRegister, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                cancelProgressingButton();
                SnackBarHelper.showInternetError(btnRegister);
            }
        });
    }

    public final void configTILConfirmCodeView() {
        DeviceHelper.getWidth(this);
    }

    /**
     * Clears the entered code and hides the resend button, asks the server to send a new SMS, and
     * restarts the countdown straight away, without waiting for the reply.
     */
    public final void btnResendClicked() {
        txtConfirmCode.setText("");
        btnResend.setVisibility(View.GONE);

        SMSInitBody initBodyPost = new SMSInitBody(mobile);
        Call<JsonObject> callInit = RetrofitClient.getAPI().initSMS(initBodyPost);
        callInit.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    SnackBarHelper.showLong(btnRegister, "کد تایید مجددا ارسال شد");
                } else {
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnRegister, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Undoes the restart made below, so after a network failure the resend button and
                // prompt are shown again at once rather than after another two minutes.
                timer.cancel();
                btnResend.setVisibility(View.VISIBLE);
                tvTimer.setText("کد تایید را دریافت نکردید؟");
                SnackBarHelper.showInternetError(btnRegister);
            }
        });
        timer.start();
    }

    public final void configHintText() {
        // Colors the 11 characters starting at the first "09", which covers the number when mobile
        // is an 11-digit string beginning with 09; the surrounding text uses Persian digits, so no
        // earlier "09" is matched.
        String phoneNumberHintText = "لطفا کد ۴ رقمی ارسال شده به\n شماره " + mobile + " را وارد کنید:";
        Spannable s = new SpannableString(phoneNumberHintText);
        int startIndex = phoneNumberHintText.indexOf("09");
        int endIndex = startIndex + 11;
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void showSendingAnimation() {
        loading.setVisibility(View.VISIBLE);
        loading.setRepeatCount(LottieDrawable.INFINITE);
        loading.playAnimation();
    }

    public final void hideSendingAnimation() {
        loading.setVisibility(View.INVISIBLE);
        loading.setRepeatCount(0);
        loading.cancelAnimation();
    }

    public final void disableRegisterButton() {
        btnRegister.setVisibility(View.INVISIBLE);
    }

    public final void enableRegisterButton() {
        btnRegister.setVisibility(View.VISIBLE);
    }

    /**
     * The animation appears at once and the Register button hides 100 ms later, both on the main
     * thread.
     */
    public final void progressingButton() {
        showSendingAnimation();
        handler.postDelayed(this::disableRegisterButton, 100);
    }

    /**
     * Reverses progressingButton: the animation stops at once, and after 100 ms the button is
     * shown again and its label is reset from the register string resource.
     */
    public final void cancelProgressingButton() {
        hideSendingAnimation();
        handler.postDelayed(() -> {
            enableRegisterButton();
            btnRegister.setText(getResources().getString(R.string.register));
        }, 100);
    }

    public final void initViews() {
        tvTimer = findViewById(R.id.tv_timer_activity_register);
        loading = findViewById(R.id.loading_confirm_code_sending);
        btnBack = findViewById(R.id.btn_back_activity_register);
        btnResend = findViewById(R.id.btn_resend_activity_register);
        btnRegister = findViewById(R.id.btn_register);
        txtConfirmCode = findViewById(R.id.txt_confirmation_code_register);
        txtFirstName = findViewById(R.id.txt_first_name);
        txtLastName = findViewById(R.id.txt_last_name);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideRight(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on ticking into the views of a closed screen.
        if (timer != null) timer.cancel();
    }
}
