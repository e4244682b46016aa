/*
 * Runs the confirmation-code step of sign-in. The user enters a four-digit code that was sent to
 * the mobile number from the launching intent, and the code is posted to the server together with
 * that number. Typing the fourth digit triggers the login button. That button checks the length,
 * swaps itself for a looping loading animation and sends the request. On success the returned
 * token and the mobile are stored in shared preferences. The screen then either hands RESULT_OK
 * back to its caller (when an "auth" extra was given) or clears its task and opens the main
 * screen. A two-minute countdown keeps the resend button hidden until it ends, and resending
 * requests a new code and restarts the countdown.
 */
package ir.altara.login_register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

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
import ir.altara.utilities.KeyboardHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;
import ir.altara.utilities.TimeHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    public MaterialTextView tvTimer;
    public LottieAnimationView loading;
    public MaterialButton btnBack, btnResend, btnLogin;
    public PinView txtConfirmCode;
    public String mobile;
    /**
     * Created inside the posted setup block, so it stays null until that block runs, which is why
     * onDestroy checks it for null; btnResendClicked restarts it.
     */
    public CountDownTimer timer;
    public Handler handler;
    /**
     * Set when the launching intent carries any "auth" string extra, whatever its value; it
     * decides whether a successful login returns a result or opens the main screen.
     */
    public boolean auth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        handler = new Handler(getMainLooper());
        if (getIntent().getStringExtra("auth") != null) {
            auth = true;
        }

        // The setup is posted to the main looper, so listeners, the mobile field and the timer
        // exist only after onCreate has returned and this message has run.
        handler.post(() -> {
            loading.setAnimation(R.raw.loading);
            // mobile number passed from the previous activity
            mobile = getIntent().getStringExtra("mobile");

            txtConfirmCode.requestFocus();
            txtConfirmCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String s = txtConfirmCode.getText().toString().trim();
                    // Exactly four characters after trimming submits automatically, so typing the
                    // fourth digit runs btnLoginClicked through performClick; clearing the field
                    // on resend gives length 0 and does not submit.
                    if (s.length() == 4) {
                        KeyboardHelper.hideKeyboard(LoginActivity.this, btnLogin);
                        txtConfirmCode.setError(null);
                        btnLogin.performClick();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // time for resend button
            timer = new CountDownTimer(120000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer runs 120000 ms in 1000 ms ticks, and integer division turns the
                    // remaining time into whole seconds, e.g. 95400 ms becomes 95 before
                    // TimeHelper formats it.
                    tvTimer.setText(TimeHelper.secToTime(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the resend button appears and the timer text is
                    // replaced by a prompt asking whether the code arrived.
                    btnResend.setVisibility(View.VISIBLE);
                    tvTimer.setText("کد تایید را دریافت نکردید؟");
                }
            }.start();
            btnResend.setVisibility(View.GONE);

            // back button
            btnBack.setOnClickListener(view -> onBackPressed());

            // action of resend button
            btnResend.setOnClickListener(view -> {
                // Clickable stays off for the 500 ms delay, so repeated taps in that window cannot
                // queue several resend requests.
                btnResend.setClickable(false);
                handler.postDelayed(() -> {
                    btnResendClicked();
                    btnResend.setClickable(true);
                }, 500);
            });

            // action of login button
            btnLogin.setOnClickListener(view -> btnLoginClicked());
        });
    }

    /**
     * Any trimmed code that is not four characters long only shows an error; otherwise the loading
     * state starts before the request is sent.
     */
    public final void btnLoginClicked() {
        txtConfirmCode.clearFocus();
        String s = txtConfirmCode.getText().toString().trim();
        if (s.length() != 4) {
            confirmCodeError("کد ورودی باید ۴ رقمی باشد");
            return;
        }
        progressingButton();

        confirmCodeAPI(s);
    }

    public final void confirmCodeError(String error) {
        SnackBarHelper.showLong(btnLogin, error);
        txtConfirmCode.setError(error);
    }

    /**
     * Both callbacks first undo the loading state. A body with "data" carries the token, while a
     * body with "code" or an HTTP 404 means a wrong code. Other HTTP errors are turned into a
     * message by RetrofitClient.parseErrorBodyMessage.
     */
    public final void confirmCodeAPI(String s) {
        SMSConfirmBody body = new SMSConfirmBody(mobile, s);
        RetrofitClient.getAPI().verifyConfirmationCode(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                cancelProgressingButton();
                if (response.isSuccessful()) {

                    JsonObject jsonObject = response.body();
                    if (jsonObject == null) {
                        SnackBarHelper.showUnknownError(btnLogin);
                        return;
                    }

                    if (jsonObject.has("data")) {
                        // Expects the response shape data.token, with the token as a string.
                        String token = jsonObject.get("data").getAsJsonObject().get("token").getAsString();
                        // set token in shared preference
                        SharedPrefs.setToken(LoginActivity.this, token);
                        SharedPrefs.setMobile(LoginActivity.this, mobile);

                        // return to the caller, or go to main activity
                        if (auth) {
                            // In auth mode the caller gets RESULT_OK; PhoneNumberActivity's result
                            // launcher then finishes with RESULT_OK as well.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // finishAffinity closes the activities of this task first, so going
                            // back from the main screen does not return to the login steps.
                            finishAffinity();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                    } else if (jsonObject.has("code")) {
                        confirmCodeError("کد وارد شده صحیح نمی باشد");
                    } else {
                        SnackBarHelper.showUnknownError(btnLogin);
                    }
                } else {
                    if (response.code() == 404)
                        confirmCodeError("کد وارد شده صحیح نمی باشد");
                    else {
                        String err = "";
                        // If reading the error body throws, err stays empty and the parser gets
                        // only the status code and an empty string.
                        if (response.errorBody() != null) try {
                            err = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        SnackBarHelper.showLong(btnLogin, RetrofitClient.parseErrorBodyMessage(response.code(), err));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                cancelProgressingButton();
                SnackBarHelper.showInternetError(btnLogin);
            }
        });
    }

    /**
     * Clears the typed code, hides resend and asks for a new code for the same mobile. The
     * countdown restarts at the end, right after the request is queued rather than after the
     * reply.
     */
    public final void btnResendClicked() {
        txtConfirmCode.setText("");
        btnResend.setVisibility(View.GONE);
        // send mobile number to the server to get a new confirmation code
        SMSInitBody body = new SMSInitBody(mobile);
        RetrofitClient.getAPI().initSMS(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    SnackBarHelper.showLong(btnLogin, "کد تایید مجددا ارسال شد");
                } else {
                    String err = "";
                    if (response.errorBody() != null) try {
                        err = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SnackBarHelper.showLong(btnLogin, RetrofitClient.parseErrorBodyMessage(response.code(), err));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the countdown that was just restarted is stopped, and the
                // resend button and prompt come back so the user can try again.
                timer.cancel();
                btnResend.setVisibility(View.VISIBLE);
                tvTimer.setText("کد تایید را دریافت نکردید؟");
                SnackBarHelper.showInternetError(btnLogin);
            }
        });

        timer.start();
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

    public final void disableLoginButton() {
        btnLogin.setVisibility(View.INVISIBLE);
    }

    public final void enableLoginButton() {
        btnLogin.setVisibility(View.VISIBLE);
    }

    /**
     * The animation starts at once and the button is hidden 100 ms later; cancelProgressingButton
     * reverses both with the same delay and also resets the button text to the login string.
     */
    public final void progressingButton() {
        showSendingAnimation();
        handler.postDelayed(this::disableLoginButton, 100);
    }

    public final void cancelProgressingButton() {
        hideSendingAnimation();
        handler.postDelayed(() -> {
            enableLoginButton();
            btnLogin.setText(getResources().getString(R.string.login));
        }, 100);
    }

    public final void initViews() {
        tvTimer = findViewById(R.id.tv_timer_activity_login);
        loading = findViewById(R.id.loading_confirm_code_sending);
        btnBack = findViewById(R.id.btn_back_activity_login);
        btnResend = findViewById(R.id.btn_resend_activity_login);
        btnLogin = findViewById(R.id.btn_login);
        txtConfirmCode = findViewById(R.id.txt_confirmation_code_login);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the slide-right transition to the activity that back navigation closes.
        Animatoo.animateSlideRight(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on ticking into the views of a closed screen.
        if (timer != null) timer.cancel();
    }
}
