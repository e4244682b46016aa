/*
 * Loads the signed-in user's profile and shows it: name, mail, mobile, avatar, trial state and
 * mail-verification state. It also routes the settings actions: logout, support, trial activation,
 * profile editing and web pages. refreshData sends the request; its callback stores the parsed
 * values in public fields and pushes them into views through setData, or sends errors through
 * loadFailed to the error panel and the DataListener. The response may arrive before or after
 * onCreateView inflates the layout, so the update methods null-check each view, and a failure seen
 * without a view is queued and replayed 100 ms after inflation. handler is created in initViews,
 * so every post through it relies on the view having been created.
 */
package ir.altara.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.altara.R;
import ir.altara.SplashActivity;
import ir.altara.login_register.FirstOpenActivity;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.GetUserProfileBody;
import ir.altara.utilities.InfoHelper;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps one inflated view for its lifetime: onCreateView inflates and wires it only while
 * settingFragmentView is null, so later calls return the same tree with its listeners already set.
 */
public class SettingFragment extends Fragment {
    public Context mContext;

    public View settingFragmentView = null;

    /**
     * Filled from the profile response, except mobile, which setData reads from SharedPrefs
     * instead.
     */
    public String firstName, lastName, mobile, mail, profileUrl;

    public MaterialButton btnLogout, btnPrivacy, btnPlan, btnEdit, btnTerms, btnSupport, btnAltaraInfo, btnErrorTryAgain, btnTrial;
    public MaterialTextView tvName, tvEmail, tvMobile, tvError;
    public AppCompatImageView iconEmailNotVerified;
    public ShimmerFrameLayout mShimmerFrameLayout;
    public CircularImageView imgProfile;
    public View layError, viewTrial;

    /**
     * Set true once the profile call ends, on success or failure. It gates the edit button's
     * visibility, the support modal and the edit screen launch, and it picks shimmer on or off in
     * setData and onCreateView.
     */
    public boolean dataLoaded = false;
    public boolean ticketEnabled = false;

    public Handler handler;

    /**
     * Set when a failure arrives before the view exists; the delayed setup in onCreateView replays
     * it with the saved message.
     */
    public boolean loadFailedQueue = false;
    public String loadFailedQueueMessage = null;

    /**
     * Both default to true, so the trial button stays hidden until a response reports one of them
     * as "false"; a JSON null keeps the previous value.
     */
    public boolean isJitsiTrialUsed=true, isBBBTrialUsed=true;
    public String jitsiTrialMessage="", bbbTrialMessage="";

    /**
     * Defaults to true so the not-verified icon stays hidden until a response says otherwise.
     */
    public boolean isMailValid = true;

    public ActivityResultLauncher<Intent> editUserInfoActivityLauncher;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The launcher is registered here because the result API needs registration before the
        // fragment starts. When the edit screen returns, whatever its result code, the profile is
        // reloaded. The reload is posted through handler, which initViews creates; the launcher is
        // only launched from btnEdit, which exists only after that.
        super.onAttach(context);
        this.mContext = context;

        editUserInfoActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    handler.post(() -> refreshData(mContext));
                });
    }

    /**
     * Resets the trial, edit and mail-warning views, shows the shimmer and clears any queued
     * failure, then enqueues the profile request with the stored token. Retrofit delivers the
     * callback on the main thread on Android, so fields and views are written directly there.
     */
    public void refreshData(Context context) {
        refreshView();

        startShimmer();
        dataLoaded = false;
        loadFailedQueue = false;
        RetrofitClient.getAPI().getUserProfile(SharedPrefs.getToken(context), new GetUserProfileBody()).enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Marks loading finished before checking the result, so after a failed load the
                // support button opens its modal instead of the wait toast.
                dataLoaded = true;
                stopShimmer();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        if (body.has("data")) {
                            JsonObject data = body.get("data").getAsJsonObject();
                            // These keys are read without has() checks; only bbb_trial,
                            // jitsi_trial and avatar are tolerated as JSON null.
                            firstName = data.get("first_name").getAsString();
                            lastName = data.get("last_name").getAsString();
                            mail = data.get("email").getAsString();
                            // Any value other than the exact string "false" counts as used; e.g.
                            // "true" and "0" both keep the trial hidden.
                            if (!data.get("bbb_trial").isJsonNull())
                                isBBBTrialUsed = !data.get("bbb_trial").getAsString().equals("false");
                            if (!data.get("jitsi_trial").isJsonNull())
                                isJitsiTrialUsed = !data.get("jitsi_trial").getAsString().equals("false");
                            bbbTrialMessage = data.get("bbb_trial_desc").getAsString();
                            jitsiTrialMessage = data.get("jitsi_trial_desc").getAsString();
                            // Only the exact string "true" enables tickets; this flag is later
                            // passed to SupportModal.
                            ticketEnabled = data.get("enable_support_ticket").getAsString().equals("true");
                            // A null avatar keeps the previous profileUrl, which is still null on
                            // a first load, so setData then leaves imgProfile untouched.
                            if (!data.get("avatar").isJsonNull()) {
                                profileUrl = data.get("avatar").getAsString();
                            }
                            isMailValid = !data.get("email_is_activated").getAsString().equals("false");

                            // setData runs first because it copies the stored mobile into the
                            // mobile field that initUser then receives.
                            setData(context);

                            InfoHelper.initUser(context, firstName + " " + lastName, firstName, lastName, mobile, mail);
                        } else loadFailed(response.code(), null);
                    } else loadFailed(response.code(), null);
                } else loadFailed(response.code(), null);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and conversion failures map to code -1, which loadFailed turns into its
                // fixed connectivity text.
                dataLoaded = true;
                stopShimmer();
                loadFailed(-1, null);
            }
        });
    }

    /**
     * Hides the edit button (INVISIBLE keeps its space) and the trial and mail-warning views
     * before a reload, so values from the previous load are not shown; setData reveals them again
     * from fresh data.
     */
    public final void refreshView() {
        if (btnEdit != null) btnEdit.setVisibility(View.INVISIBLE);
        if (viewTrial != null) viewTrial.setVisibility(View.GONE);
        if (btnTrial != null) btnTrial.setVisibility(View.GONE);
        if (iconEmailNotVerified != null) iconEmailNotVerified.setVisibility(View.GONE);
    }

    public DataListener mDataListener;

    /**
     * Implemented by the host to react to load outcomes: onLoadFailed gets every failure code,
     * onAuthRequest follows it only for 401, and onRequestRefresh is the retry button's request
     * for a new load.
     */
    public interface DataListener {
        void onLoadFailed(int code);

        void onRequestRefresh();

        void onAuthRequest();
    }

    public void setDataListener(DataListener dataListener) {
        mDataListener = dataListener;
    }

    /**
     * Chooses the error text from the code: -1 and 401 get fixed messages, and any other code
     * keeps the message argument. refreshData passes null, so for a 500 the panel is shown and
     * tvError keeps its current text.
     */
    public final void loadFailed(int response, String message) {
        if (response == -1) message = "از اتصال اینترنت خود اطمینان حاصل نمایید";
        else if (response == 401) message = "لطفا مجددا وارد حساب کاربری خود شوید";
        // Notes whether the failure arrived before the view was inflated; onCreateView shows it
        // then.
        if (settingFragmentView == null) {
            // The message is saved after resolution, so the replay from onCreateView with code 0
            // shows the same text without going through the -1 or 401 branches.
            loadFailedQueue = true;
            loadFailedQueueMessage = message;
        } else {
            loadFailedQueue = false;
            loadFailedQueueMessage = null;
        }
        // Listener calls happen whether or not a view exists, so the host learns of a failure at
        // once.
        if (mDataListener != null) {
            mDataListener.onLoadFailed(response);
            if (response == 401) mDataListener.onAuthRequest();
        }
        // Shows the error panel and hides the shimmer card.
        if (layError != null) layError.setVisibility(View.VISIBLE);
        if (mShimmerFrameLayout != null) mShimmerFrameLayout.setVisibility(View.INVISIBLE);
        if (message != null && !message.trim().isEmpty() && tvError != null) tvError.setText(message);
    }

    @SuppressLint("SetTextI18n")
    public final void setData(Context context) {
        mobile = SharedPrefs.getMobile(context);
        if (tvMobile != null && mobile != null) tvMobile.setText(mobile);
        if (tvEmail != null && mail != null) tvEmail.setText(mail);
        if (tvName != null && firstName != null && lastName != null) tvName.setText(firstName + " " + lastName);
        if (dataLoaded) stopShimmer();
        else startShimmer();
        // For the avatar, a blank URL loads the bundled placeholder, a null URL leaves the image
        // unchanged, and a missing context or view skips loading.
        if (mContext != null && imgProfile != null && profileUrl != null) {
            if (!profileUrl.trim().isEmpty())
                Glide.with(mContext).load(profileUrl).into(imgProfile);
            else
                Glide.with(mContext).load(R.drawable.user_tiny).into(imgProfile);
        }
        if (btnEdit != null) {
            if (dataLoaded) btnEdit.setVisibility(View.VISIBLE);
            else btnEdit.setVisibility(View.INVISIBLE);
        }
        // The trial button appears when at least one trial is unused; e.g. bbb used and jitsi
        // unused shows it.
        if (isBBBTrialUsed && isJitsiTrialUsed) {
            if (btnTrial != null) btnTrial.setVisibility(View.GONE);
            if (viewTrial != null) viewTrial.setVisibility(View.GONE);
        } else {
            if (btnTrial != null) btnTrial .setVisibility(View.VISIBLE);
            if (viewTrial != null) viewTrial .setVisibility(View.VISIBLE);
        }
        // Only turns the icon on; it is hidden again by refreshView before the next load.
        if (!isMailValid && iconEmailNotVerified != null) iconEmailNotVerified.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (settingFragmentView == null) {
            settingFragmentView = inflater.inflate(R.layout.fragment_setting, container, false);
            initViews();

            iconEmailNotVerified.setOnClickListener(v -> mailNotVerifiedDialog());

            handler.postDelayed(() -> {
                mShimmerFrameLayout.setShimmer(new Shimmer.AlphaHighlightBuilder()
                        .setAutoStart(true)
                        .build());

                setData(mContext);
                onClicks();
                if (loadFailedQueue) loadFailed(0, loadFailedQueueMessage);
            }, 100);
        }
        // Runs on every call, so a returned cached view still reflects whether the load has
        // finished.
        if (!dataLoaded) startShimmer();
        else stopShimmer();
        return settingFragmentView;
    }

    public final void mailNotVerifiedDialog() {
        // A single-button information dialog; the trailing nulls sit where the logout dialog
        // passes its cancel text and listener.
        RoundedAlertDialog dialog = new RoundedAlertDialog(mContext);
        dialog.showDialog(dialog.buildDialog(
                "ایمیل تایید نشده است",
                "برای تایید، به ایمیل خود مراجعه کرده و روی لینک فرستاده شده کلیک کنید",
                true,
                R.drawable.ic_baseline_info_24,
                "متوجه شدم",
                (dialogInterface, i) -> dialogInterface.dismiss(),
                null,
                null
        ));
    }

    /**
     * Wires every button found by initViews, so it must run after initViews; it is called once,
     * from the delayed setup in onCreateView.
     */
    public final void onClicks() {
        btnLogout.setOnClickListener(v -> handler.post(() -> {
            if (mContext != null) {
                RoundedAlertDialog dialog = new RoundedAlertDialog(mContext);
                dialog.showDialog(dialog.buildDialog(
                        "خروج از حساب کاربری",
                        "آیا از خروج خود اطمینان دارید؟",
                        true,
                        R.drawable.ic_baseline_exit_to_app_24,
                        "خروج",
                        (dialogInterface, i) -> {
                            // The token is cleared before the first-open screen starts and the
                            // host activity finishes, so no saved session remains.
                            SharedPrefs.setToken(mContext, null);

                            startActivity(new Intent(mContext, FirstOpenActivity.class));
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        },
                        "لغو",
                        (dialogInterface, i) -> dialogInterface.dismiss()
                ));
            }
        }));

        btnPlan.setOnClickListener(v -> {
            // getContext() skips the click while detached; openCustomTabs itself uses mContext.
            if (getContext() != null) openCustomTabs("https://app.product.example/plans-personal/");
        });

        btnSupport.setOnClickListener(v -> {
            // Support needs the loaded ticketEnabled flag, so before the profile call finishes a
            // short wait toast is shown instead.
            if (getContext() != null && dataLoaded) {
                SupportModal modal = new SupportModal(mContext, ticketEnabled);
                modal.show(getParentFragmentManager(), SettingFragment.class.getSimpleName());
            } else {
                Toast.makeText(mContext, "لطفا اندکی صبر بفرمایید", Toast.LENGTH_SHORT).show();
            }
        });

        btnAltaraInfo.setOnClickListener(v -> {
            if (getContext() != null) openCustomTabs("https://product.example/about-us/");
        });

        btnTerms.setOnClickListener(v -> {
            if (getContext() != null) openCustomTabs("https://product.example/terms/");
        });

        btnPrivacy.setOnClickListener(v -> {
            if (getContext() != null) openCustomTabs("https://product.example/privacy/");
        });

        // Passes the current profile values as extras; the launcher from onAttach reloads the
        // profile when that screen closes.
        btnEdit.setOnClickListener(v -> {
            if (dataLoaded) {
                if (mContext == null) return;
                Intent intent = new Intent(mContext, EditUserInfoActivity.class);
                intent.putExtra("mail", mail);
                intent.putExtra("mobile", mobile);
                intent.putExtra("first_name", firstName);
                intent.putExtra("last_name", lastName);
                intent.putExtra("profile", profileUrl);

                editUserInfoActivityLauncher.launch(intent);
            }
        });

        // Shows the shimmer at once, which also hides the error panel, then after 500 ms asks the
        // host to reload. With no listener set, the shimmer just keeps running.
        btnErrorTryAgain.setOnClickListener(v -> {
            startShimmer();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mDataListener != null) mDataListener.onRequestRefresh();
            }, 500);
        });

        // The modal gets both used-flags and messages. On activation it restarts from the splash
        // screen and finishes all activities sharing the host activity's affinity, so later
        // screens start from a fresh state.
        btnTrial.setOnClickListener(v -> {
            TrialModal trialModal = new TrialModal(
                    mContext,
                    isJitsiTrialUsed,
                    isBBBTrialUsed,
                    jitsiTrialMessage,
                    bbbTrialMessage);
            trialModal.setListener(new TrialModal.TrialListener() {
                @Override
                public void onTrialEnabled() {
                    Toast.makeText(mContext, "اشتراک آزمایشی برای شما فعال شد", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(mContext, SplashActivity.class));
                    if (getActivity() != null) getActivity().finishAffinity();
                }
            });
            if (getActivity() != null) {
                trialModal.show(getActivity().getSupportFragmentManager(), SettingFragment.class.getSimpleName());
            }
        });
    }

    // Opens the link in a Chrome custom tab, logged in through a temporary token
    public final void openCustomTabs(String link) {
        // The loading dialog stays up during the temporary-token request and is dismissed first in
        // both callbacks.
        Dialog dialog = new LoadingDialog(mContext).showDialog(false);
        RetrofitClient.getAPI().getTempToken(SharedPrefs.getToken(mContext)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        // The temporary token is read from the "code" key and appended as the
                        // logintoken query parameter; e.g. token abc gives link +
                        // "?logintoken=abc".
                        String code = body.get("code").getAsString();

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                                .setShowTitle(true);

                        int pColor = ResourcesCompat.getColor(getResources(), R.color.secondary_color, null);
                        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(pColor)
                                .build();

                        builder.setDefaultColorSchemeParams(params);
                        CustomTabsIntent customTabsIntent = builder.build();
                        // Setting the intent's package limits the tab to that one browser package.
                        customTabsIntent.intent.setPackage("com.android.chrome");
                        customTabsIntent.launchUrl(mContext, Uri.parse(link + "?logintoken=" + code));
                    }
                } else {
                    // Error responses show the server's parsed message in a snackbar anchored on
                    // btnLogout as a view of this layout.
                    String errorBody = RetrofitClient.parseErrorBodyAsString(response.errorBody());
                    String message = RetrofitClient.parseErrorBodyMessage(response.code(), errorBody);
                    SnackBarHelper.showLong(btnLogout, message);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnLogout);
            }
        });
    }

    public final void initViews() {
        // The main-thread handler is created here, so every post through it depends on the view
        // having been created.
        handler = new Handler(Looper.getMainLooper());

        tvName = settingFragmentView.findViewById(R.id.tv_value_name_fragment_setting);
        tvEmail = settingFragmentView.findViewById(R.id.tv_value_mail_fragment_setting);
        tvMobile = settingFragmentView.findViewById(R.id.tv_value_mobile_fragment_setting);
        btnEdit = settingFragmentView.findViewById(R.id.btn_edit_user_information_fragment_setting);
        btnTerms = settingFragmentView.findViewById(R.id.btn_terms_fragment_setting);
        btnPlan = settingFragmentView.findViewById(R.id.btn_plan_fragment_setting);
        btnPrivacy = settingFragmentView.findViewById(R.id.btn_privacy);
        btnSupport = settingFragmentView.findViewById(R.id.btn_support_fragment_setting);
        btnAltaraInfo = settingFragmentView.findViewById(R.id.btn_info_fragment_setting);
        btnLogout = settingFragmentView.findViewById(R.id.btn_logout_fragment_setting);
        mShimmerFrameLayout = settingFragmentView.findViewById(R.id.shimmer_card_profile);
        layError = settingFragmentView.findViewById(R.id.lay_error_fragment_setting);
        // The error text and retry button are looked up within layError rather than the whole
        // fragment view.
        tvError = layError.findViewById(R.id.tv_error_message);
        btnErrorTryAgain = layError.findViewById(R.id.btn_error_try_again);
        imgProfile = settingFragmentView.findViewById(R.id.img_profile);

        btnTrial = settingFragmentView.findViewById(R.id.btn_trial);
        viewTrial = settingFragmentView.findViewById(R.id.view_trial);

        iconEmailNotVerified = settingFragmentView.findViewById(R.id.icon_email_not_verified);
    }

    /**
     * Loading and error states exclude each other: showing the shimmer always hides the error
     * panel.
     */
    public final void startShimmer() {
        if (layError != null) layError.setVisibility(View.GONE);

        if (mShimmerFrameLayout != null) {
            mShimmerFrameLayout.setVisibility(View.VISIBLE);
            mShimmerFrameLayout.showShimmer(true);
        }
    }

    /**
     * Only stops the animation and leaves the card visible; loadFailed is what hides the card.
     */
    public final void stopShimmer() {
        if (mShimmerFrameLayout != null) {
            mShimmerFrameLayout.hideShimmer();
        }
    }
}
