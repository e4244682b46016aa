/*
 * Email check: null or empty input is false, and any other string must match Android's
 * EMAIL_ADDRESS pattern in full.
 */
package ir.altara.utilities;

import android.text.TextUtils;
import android.util.Patterns;

public class PatternHelper {

    public static boolean isMailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
