package ir.altara.utilities;

import android.content.Context;

public class DeviceHelper {

    /**
     * The screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
