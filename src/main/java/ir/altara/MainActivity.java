/*
 * Hosts five tab fragments under a bottom navigation bar and coordinates their reloads and
 * re-authentication. The news, meeting, class and setting fragments each report through a
 * DataListener that sets per-fragment flags. A load failure only sets a flag. A refresh request
 * from any fragment calls refresh(), which reloads every fragment whose flag is set and then
 * clears it. An auth request detaches the listeners and launches the phone-number screen; its
 * result reattaches them and, on success, reloads all five fragments. The login tab opens a
 * link-check dialog instead of swapping fragments, and that dialog leads to a room-entry dialog.
 */
package ir.altara;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import ir.altara.class_bbb.ClassFragment;
import ir.altara.login_bbb_jitsi.EnterRoomModal;
import ir.altara.login_bbb_jitsi.LinkCheckModal;
import ir.altara.login_bbb_jitsi.LoginFragment;
import ir.altara.login_register.PhoneNumberActivity;
import ir.altara.meeting.MeetingFragment;
import ir.altara.news.NewsFragment;
import ir.altara.profile.SettingFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Bound to the main looper in onCreate. initFragments and the auth result callback post their
     * refresh work through it, so it must exist before initFragments runs.
     */
    public Handler handler;

    public boolean newsAuthRequest = false;
    public boolean meetingAuthRequest = false;
    public boolean classAuthRequest = false;
    public boolean settingsAuthRequest = false;

    /**
     * Failure flags only record that a load failed. They are acted on at the next refresh(), which
     * runs only when some fragment requests a refresh.
     */
    public boolean newsLoadFailed = false;
    public boolean meetingLoadFailed = false;
    public boolean meetingPlanLoadFailed = false;
    public boolean loginLoadFailed = false;
    public boolean classLoadFailed = false;
    public boolean classPlanLoadFailed = false;
    public boolean settingsLoadFailed = false;

    /**
     * Explicit refresh requests. Each one also calls refresh() at once, which then retries any
     * failed loads of the other fragments as well.
     */
    public boolean newsRequestRefresh = false;
    public boolean meetingRequestRefresh = false;
    public boolean classRequestRefresh = false;
    public boolean settingsRequestRefresh = false;

    public BottomNavigationView bnv;
    public NewsFragment newsFragment;
    public MeetingFragment meetingFragment;
    public LoginFragment loginFragment;
    public ClassFragment classFragment;
    public SettingFragment settingFragment;

    /**
     * Registered in onCreate because AndroidX requires registration before the activity reaches
     * STARTED, so this cannot move to a later callback.
     */
    public ActivityResultLauncher<Intent> authActivityResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // bnv must be found here, before setOnClicks attaches its listener at the end of onCreate.
        initViews();
        // Created before initFragments, which posts its first refreshes to this handler.
        handler = new Handler(getMainLooper());

        initFragments();

        authActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Runs on the main thread after the phone-number screen returns. Listeners
                        // are reattached in both branches because auth() cleared them. Only
                        // RESULT_OK also reloads all five fragments, with both the plan and main
                        // parts of meeting and class flagged.
                        handler.post(() -> {
                            if (result.getResultCode() == RESULT_OK) {
                                initDataListeners();
                                newsFragment.refreshData(MainActivity.this);
                                meetingFragment.refreshView(MainActivity.this, true, true);
                                loginFragment.refreshData(MainActivity.this);
                                classFragment.refreshView(MainActivity.this, true, true);
                                settingFragment.refreshData(MainActivity.this);
                            } else {
                                initDataListeners();
                            }
                        });

                    }
                });

        setOnClicks();
    }

    /**
     * Each fragment instance is created once and kept in a field, so tab switches reuse it rather
     * than recreating it.
     */
    public final void initFragments() {
        newsFragment = NewsFragment.newInstance();
        meetingFragment = MeetingFragment.newInstance();
        loginFragment = LoginFragment.newInstance();
        classFragment = ClassFragment.newInstance();
        settingFragment = SettingFragment.newInstance();

        // News is shown first. The other four fragments get their refresh calls below before they
        // are ever attached to the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newsFragment).commit();
        initDataListeners();
        // Listeners are set synchronously just above, so they are in place by the time these
        // posted refreshes run and report back.
        handler.post(() -> {
            newsFragment.refreshData(MainActivity.this);
            meetingFragment.refreshView(MainActivity.this, true, true);
            loginFragment.refreshData(MainActivity.this);
            classFragment.refreshView(MainActivity.this, true, true);
            settingFragment.refreshData(MainActivity.this);
        });
    }

    /**
     * Replaces any existing listener on the four fragments that report. Called at startup and
     * again after every auth result.
     */
    public final void initDataListeners() {

        newsFragment.setDataListener(new NewsFragment.DataListener() {
            @Override
            public void onAuthRequest() {
                newsAuthRequest = true;
                auth();
            }

            @Override
            public void onLoadFailed(int code) {
                newsLoadFailed = true;
            }

            @Override
            public void onRequestRefresh() {
                newsRequestRefresh = true;
                refresh();
            }
        });

        meetingFragment.setDataListener(new MeetingFragment.DataListener() {
            @Override
            public void onAuthRequest() {
                meetingAuthRequest = true;
                auth();
            }

            @Override
            public void onPlanLoadFailed(int code) {
                meetingPlanLoadFailed = true;
            }

            @Override
            public void onLoadFailed(int code) {
                meetingLoadFailed = true;
            }

            @Override
            public void onRequestRefresh() {
                meetingRequestRefresh = true;
                refresh();
            }
        });

        classFragment.setDataListener(new ClassFragment.DataListener() {
            @Override
            public void onAuthRequest() {
                classAuthRequest = true;
                auth();
            }

            @Override
            public void onLoadFailed(int code) {
                classLoadFailed = true;
            }

            @Override
            public void onPlanLoadFailed(int code) {
                classPlanLoadFailed = true;
            }

            @Override
            public void onRequestRefresh() {
                classRequestRefresh = true;
                refresh();
            }
        });

        settingFragment.setDataListener(new SettingFragment.DataListener() {
            @Override
            public void onAuthRequest() {
                settingsAuthRequest = true;
                auth();
            }

            @Override
            public void onLoadFailed(int code) {
                settingsLoadFailed = true;
            }

            @Override
            public void onRequestRefresh() {
                settingsRequestRefresh = true;
                refresh();
            }
        });
    }

    /**
     * Each branch handles one fragment and clears its flags, so a flag is acted on once per time
     * it is set. Several branches can fire in one call: for example, if news asks for a refresh
     * while meeting's plan load had failed, both reload.
     */
    public final void refresh() {

        if (newsLoadFailed || newsRequestRefresh) {
            newsLoadFailed = false;
            newsRequestRefresh = false;

            newsFragment.refreshData(MainActivity.this);
        }

        // The flags are passed before being cleared. For example, a failed plan load with a good
        // main load gives refreshView(this, true, false). If meetingRequestRefresh is also set,
        // refreshView runs a second time below with (false, true).
        if (meetingLoadFailed || meetingPlanLoadFailed) {
            meetingFragment.refreshView(MainActivity.this, meetingPlanLoadFailed, meetingLoadFailed);
            meetingLoadFailed = false;
            meetingPlanLoadFailed = false;
        }

        if (meetingRequestRefresh) {
            meetingRequestRefresh = false;
            meetingFragment.refreshView(MainActivity.this, false, true);
        }

        if (loginLoadFailed) {
            loginLoadFailed = false;
            loginFragment.refreshData(MainActivity.this);
        }

        // Same order as the meeting branch: the flags go into refreshView before they are reset.
        if (classLoadFailed || classPlanLoadFailed) {
            classFragment.refreshView(MainActivity.this, classPlanLoadFailed, classLoadFailed);
            classLoadFailed = false;
            classPlanLoadFailed = false;
        }

        if (classRequestRefresh) {
            classRequestRefresh = false;
            classFragment.refreshView(MainActivity.this, false, true);
        }

        if (settingsLoadFailed || settingsRequestRefresh) {
            settingsLoadFailed = false;
            settingsRequestRefresh = false;

            settingFragment.refreshData(MainActivity.this);
        }
    }

    /**
     * Listeners are detached first, so further callbacks from the fragments no longer reach this
     * activity while the phone-number screen is open. The result callback restores them. The toast
     * asks the user to sign in again.
     */
    public final void auth() {
        removeDataListeners();

        Intent intent = new Intent(this, PhoneNumberActivity.class);
        intent.putExtra("auth", "main");

        Toast.makeText(this, "لطفا مجددا وارد حساب کاربری خود شوید", Toast.LENGTH_LONG).show();

        authActivityResultLauncher.launch(intent);
    }

    public final void removeDataListeners() {
        newsFragment.setDataListener(null);
        meetingFragment.setDataListener(null);
        classFragment.setDataListener(null);
        settingFragment.setDataListener(null);
    }

    public final void setOnClicks() {
        // Every branch returns true, so the tapped item is shown as selected. This includes the
        // login item, which opens a dialog and leaves the current fragment in place. An unmatched
        // id changes nothing.
        bnv.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Fragment fragment = null;

                int id = item.getItemId();

                if (id == R.id.nav_news) {
                    fragment = newsFragment;
                } else if (id == R.id.nav_meeting) {
                    fragment = meetingFragment;
                } else if (id == R.id.nav_login) {
                    loginClicked();
                } else if (id == R.id.nav_class) {
                    fragment = classFragment;
                } else if (id == R.id.nav_setting) {
                    fragment = settingFragment;
                }

                if (fragment != null) {
                    // replace removes whatever fragment is in the container and puts in the kept
                    // instance.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                return true;
            }
        });
    }

    /**
     * Builds and shows the dialog in a posted task on the main thread. Cancelling does nothing,
     * and a meeting or class choice is passed on unchanged to enterMeeting or enterClass.
     */
    public final void loginClicked() {
        new Handler(Looper.getMainLooper()).post(() -> {

            LinkCheckModal linkCheckModal = new LinkCheckModal(MainActivity.this);
            linkCheckModal.setListener(new LinkCheckModal.LinkCheckModalListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onMeetingModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
                    enterMeeting(type, roomId, roomTitle, owner, accessType, guest);
                }

                @Override
                public void onClassModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
                    enterClass(type, roomId, roomTitle, owner, accessType, guest);
                }
            });
            linkCheckModal.show(getSupportFragmentManager(), "LoginFragment");
        });
    }

    /**
     * enterMeeting and enterClass show the same EnterRoomModal with the same arguments and tag;
     * only the caller differs.
     */
    public final void enterMeeting(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
        new Handler(getMainLooper()).post(() -> {
            new EnterRoomModal(MainActivity.this, type, roomId, roomTitle, owner, accessType, guest).show(getSupportFragmentManager(), "LoginFragment");
        });
    }

    public final void enterClass(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
        new Handler(getMainLooper()).post(() -> {
            new EnterRoomModal(MainActivity.this, type, roomId, roomTitle, owner, accessType, guest).show(getSupportFragmentManager(), "LoginFragment");
        });
    }


    public final void initViews() {
        bnv = findViewById(R.id.bottom_navigation);
    }
}
