/*
 * Reports user and device details to a remote endpoint. initUser sends the names, mobile, email,
 * SDK level, Android ID and package name in one fire-and-forget call, and getId and getVersion
 * supply the device fields. The base URL comes from the "app.info.url" system property, with a
 * built-in default when that property is unset.
 */
package ir.altara.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;

import ir.altara.retrofit.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoHelper {

    /**
     * Does nothing for a null context. The response and any failure are ignored, and exceptions
     * thrown while building the call are swallowed.
     */
    public static void initUser(Context context, String name, String firstname, String lastname, String mobile, String email) {
        if (context == null)
            return;
        try {
            RetrofitClient.getPublicAPI(System.getProperty("app.info.url", "https://app-server.example/api/"))
                    .initUser(name, firstname, lastname, "" + getVersion(), mobile, email, getId(context), context.getPackageName()).
                    enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                        }
                    });

        } catch (Exception e) {

        }
    }

    /**
     * Returns null if the lookup throws.
     */
    @SuppressLint("HardwareIds")
    public static String getId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }

    }

    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }
}
