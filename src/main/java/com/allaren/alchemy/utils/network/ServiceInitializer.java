package com.allaren.alchemy.utils.network;

import android.app.Application;

/**
 * Starts the process-wide services of the main process: crash reporting and patches (Bugly), and
 * the connectivity monitor that posts ConnectionEvent. Activity tracking is registered by
 * AppInitializer.
 */
public class ServiceInitializer {

    public static void init(Application application) {
        BuglyInitializer.init(application);
        NetworkMonitor.getInstance().setListening(true);
    }
}
