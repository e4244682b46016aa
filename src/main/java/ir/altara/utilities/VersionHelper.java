package ir.altara.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

    /**
     * The package's versionName, or "" if it is missing or the lookup fails; never null.
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
