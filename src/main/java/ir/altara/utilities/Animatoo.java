/*
 * Static helpers that set an activity's enter and exit transition animations from the app's anim
 * resources.
 */
package ir.altara.utilities;

import android.app.Activity;
import android.content.Context;

import ir.altara.R;

public class Animatoo {
    /**
     * The context must be an Activity, otherwise the cast throws.
     */
    public static void animateSlideLeft(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.animatee_slide_left_enter, R.anim.animatee_slide_left_exit);
    }

    public static void animateSlideRight(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.animatee_slide_in_left, R.anim.animatee_slide_out_right);
    }
}
