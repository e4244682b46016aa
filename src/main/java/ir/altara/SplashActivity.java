/*
 * Shows the logo and a loading animation, then chooses between MainActivity and FirstOpenActivity
 * based on the stored token. Navigation waits on two flags: splash_showed, set by a 1 s timer
 * started in onResume, and token_checked, set once the token check settles. checkSplashEnds runs
 * after each of them and moves on only when both hold, with token_valid picking the destination. A
 * missing network, a failed call or an empty success body stops on a reload animation, and tapping
 * it runs the check again.
 */
package ir.altara;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import ir.altara.login_register.FirstOpenActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.TokenValidateBody;
import ir.altara.utilities.ConnectionManager;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.VersionHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    public AppCompatImageView imgLogo;
    public LottieAnimationView loadingAnimation;
    public TextView tvMessage;

    /**
     * splash_showed and token_checked are the two gates for leaving the screen. token_valid is
     * read only once both are true.
     */
    public boolean splash_showed = false;
    public boolean token_checked = false;
    public boolean token_valid = false;

    public Runnable splashShowingRunnable;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler = new Handler(getMainLooper());
        // Marks the display time as elapsed and navigates if the token check has already finished.
        splashShowingRunnable = () -> {
            splash_showed = true;

            checkSplashEnds();
        };

        // Deferred to a later main-thread message rather than run inside onCreate.
        handler.post(() -> {
            initViews();
            loadSplashLogo();
            showLoadingAnimation("");
            splashFlow();
        });
    }

    public final void splashFlow() {
        String versionName = VersionHelper.getAppVersionName(this);
        // Builds whose version name contains -dev show their version in a toast.
        if (versionName.contains("-dev"))
            Toast.makeText(this, "developing version: \"" + versionName + "\"", Toast.LENGTH_SHORT).show();

        // The network check waits 1 s. A retry tap on the reload animation comes back through here
        // and waits again.
        handler.postDelayed(() -> {
            if (ConnectionManager.isNetworkConnected(SplashActivity.this)) {
                checkToken();
            } else {
                showFailedAnimation("از اتصال اینترنت خود مطمئن شوید");
            }
        }, 1000);
    }

    public final void checkToken() {
        // With no stored token there is nothing to validate, so the result counts as invalid
        // without a network call and leads to FirstOpenActivity.
        if (SharedPrefs.getToken(this) == null) {
            token_checked = true;
            token_valid = false;
            checkSplashEnds();
            return;
        }

        TokenValidateBody body = new TokenValidateBody(SharedPrefs.getMobile(this));

        RetrofitClient.getAPI().checkToken(SharedPrefs.getToken(this), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) { // scope = 200:299

                    JsonObject data = response.body();
                    // A success with an empty body leaves token_checked false, so the screen stays
                    // on the reload animation until the user taps it.
                    if (data != null) {
                        token_checked = true;
                        token_valid = true;
                        checkSplashEnds();
                    } else
                        showFailedAnimation("خطای ناشناخته رخ داد");
                } else {
                    // 401 means the token was rejected: it is treated as invalid and leads to
                    // FirstOpenActivity.
                    if (response.code() == 401) {
                        token_checked = true;
                        token_valid = false;
                        checkSplashEnds();
                    } else {

                        // Any other error code still counts the token as valid and leads to
                        // MainActivity; for example, a 500 ends at MainActivity. The parsed error
                        // message is shown in a toast alongside.
                        checkServerAvailable();

                        String errorS = "";
                        if (response.errorBody() != null) {
                            try {
                                // Reading the error body can throw. In that case errorS stays
                                // empty and the parser gets only the code.
                                errorS = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String parsedErr = RetrofitClient.parseErrorBodyMessage(response.code(), errorS);
                        Toast.makeText(SplashActivity.this, parsedErr, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when the call fails without an HTTP response. token_checked stays false,
                // so only a retry tap can move on.
                showFailedAnimation("از اتصال اینترنت خود مطمئن شوید");
            }
        });
    }

    /**
     * Marks the check as done and valid regardless of the error, then tries to navigate.
     */
    public final void checkServerAvailable() {
        token_checked = true;
        token_valid = true;
        checkSplashEnds();
    }

    /**
     * Called from both the timer and the token path, and whichever finishes second performs the
     * navigation. For example, if the timer fires first, this returns early; the later 200
     * response then finds both flags set and opens MainActivity.
     */
    public final void checkSplashEnds() {
        if (splash_showed && token_checked) {

            Intent intent;
            if (token_valid) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, FirstOpenActivity.class);
            }

            startActivity(intent);
            finish();
        }
    }

    public final void showLoadingAnimation(String msg) {
        try {
            tvMessage.setText(msg);
            // Clears the retry listener, so taps during loading do not restart the flow.
            loadingAnimation.setOnClickListener(null);
            loadingAnimation.setAnimation(R.raw.loading);
            loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
            loadingAnimation.playAnimation();
        } catch (Exception ignored) {
        }
    }

    public final void showFailedAnimation(String msg) {
        try {
            tvMessage.setText(msg);
            loadingAnimation.setAnimation(R.raw.splash_reload);
            loadingAnimation.setRepeatCount(0);
            loadingAnimation.playAnimation();
        } catch (Exception ignored) {
        }

        // The listener is set outside the try. A tap returns to the loading animation and reruns
        // splashFlow, including its 1 s delay and network check.
        loadingAnimation.setOnClickListener((View view) -> {
            showLoadingAnimation("");
            splashFlow();
        });
    }

    public final void initViews() {
        imgLogo = findViewById(R.id.img_logo_splash);
        loadingAnimation = findViewById(R.id.splash_loading);
        tvMessage = findViewById(R.id.tv_message);
    }

    /**
     * Loads the bundled logo drawable into the splash ImageView through Glide.
     */
    public final void loadSplashLogo() {
        Glide.with(this)
                .load(R.drawable.ic_splash_logo)
                .into(imgLogo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The display time restarts on every resume. Combined with onStop, leaving the screen
        // delays navigation until the user comes back.
        // Removed first: a pause without a stop leaves the earlier one queued.
        handler.removeCallbacks(splashShowingRunnable);
        handler.postDelayed(splashShowingRunnable, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(splashShowingRunnable);
    }
}
