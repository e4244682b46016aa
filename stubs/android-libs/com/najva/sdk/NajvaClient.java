// Stand-in for the Najva push-notification SDK (com.najva.sdk), which no registry here serves.
// It has only the members the app calls; it sends and receives nothing, and its lifecycle
// callbacks are empty.
package com.najva.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class NajvaClient implements Application.ActivityLifecycleCallbacks {
    private static NajvaClient instance;

    private NajvaClient() {
    }

    public static synchronized NajvaClient getInstance(Context context, NajvaConfiguration configuration) {
        return getInstance();
    }

    public static synchronized NajvaClient getInstance() {
        if (instance == null) {
            instance = new NajvaClient();
        }
        return instance;
    }

    public void onAppTerminated() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
