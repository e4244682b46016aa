package ir.altara.login_bbb_jitsi;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * MainActivity creates this and refreshes it with the other tabs, but never shows it: the login
 * tab opens LinkCheckModal instead. It has no view and nothing to load.
 */
public class LoginFragment extends Fragment {

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public void refreshData(Context context) {
    }
}
