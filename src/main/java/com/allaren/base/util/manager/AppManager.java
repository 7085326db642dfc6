/*
 * Eager singleton that keeps the first non-null Application passed to register; later calls and
 * null are ignored, and synchronized stops two racing first calls from both writing.
 */
package com.allaren.base.util.manager;

import android.app.Application;

/**
 * 持有进程的 Application。register 只接受第一次传入的非空 Application
 */
public final class AppManager {

    private static final AppManager instance = new AppManager();

    private Application application;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public synchronized void register(Application application) {
        if (this.application == null && application != null) {
            this.application = application;
        }
    }
}
