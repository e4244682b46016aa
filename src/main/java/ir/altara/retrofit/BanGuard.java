package ir.altara.retrofit;

/**
 * Called by RetrofitClient.getAPI(). Nothing in the app defines what a ban is or where one would
 * come from, so this check does nothing.
 */
public class BanGuard {
    public static void check() {
    }
}
