package ir.altara.utilities;

import java.util.Locale;

public class TimeHelper {

    /**
     * Seconds as minutes:seconds with two digits each, e.g. 119 gives "01:59".
     */
    public static String secToTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
