/*
 * Two static checks on the active network as reported by ConnectivityManager.
 */
package ir.altara.utilities;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionManager {
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network short-circuits to false before isConnected is reached.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean isNetworkConnectedOrAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Despite the name, this needs all three conditions: an active network that is both
        // connected and available.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();

    }
}
