package ir.altara.app;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.najva.sdk.NajvaClient;
import com.najva.sdk.NajvaConfiguration;

/**
 * This class starts when the application first starts.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * By this line we force the application to only Light state.
         * So we use this line and MODE_NIGHT_NO as a parameter to block the night mode.
         */
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        NajvaConfiguration configuration = new NajvaConfiguration();
        // Registered in onCreate so the client receives lifecycle callbacks for every activity,
        // starting with the first one.
        registerActivityLifecycleCallbacks(NajvaClient.getInstance(this, configuration));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NajvaClient.getInstance().onAppTerminated();
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext, which supplies the context MultiDex needs, and run
        // before classes from secondary dex files load.
        MultiDex.install(this);
    }
}
