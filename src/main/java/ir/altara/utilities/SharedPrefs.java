package ir.altara.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's token and mobile number, kept in the app's shared preferences. A null
 * token means signed out; setToken(context, null) removes it.
 */
public class SharedPrefs {
    public static final String PREFS_NAME = "app_prefs";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_MOBILE = "mobile";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        // putString with null removes the key, so getToken gives null again.
        getPrefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getMobile(Context context) {
        return getPrefs(context).getString(KEY_MOBILE, null);
    }

    public static void setMobile(Context context, String mobile) {
        getPrefs(context).edit().putString(KEY_MOBILE, mobile).apply();
    }
}
