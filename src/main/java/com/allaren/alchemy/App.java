/*
 * Application delegate that Tinker loads and that sets up the process. onBaseContextAttached
 * installs MultiDex and then Tinker. onCreate does its work only in the main process: it sets the
 * time zone, stores the context, initialises the base library, then the image loader, then the
 * services. Memory callbacks reach the image loader only on very old API levels.
 */
package com.allaren.alchemy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import com.allaren.alchemy.component.analytics.Tracker;
import com.allaren.alchemy.component.image.ImageLoaderSetup;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.utils.ProcessUtils;
import com.allaren.alchemy.utils.network.ServiceInitializer;
import com.allaren.alchemy.widget.header.CircleRefreshHeader;
import com.allaren.base.AppInitializer;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.image.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.TimeZone;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class App extends DefaultApplicationLike {

    /**
     * Set in onCreate, and only in the main process, so it stays null before then and in any other
     * process.
     */
    public static Context appContext;

    public static RefWatcher refWatcher;

    @Keep
    public App(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * The loader is initialised before styles are configured, since configureStyles works on the
     * loader set up by initLoader.
     */
    private void initImageLoader() {
        ImageLoaderSetup imageLoaderSetup = new ImageLoaderSetup();
        imageLoaderSetup.initLoader(getApplication());
        imageLoaderSetup.configureStyles();
    }

    /**
     * Runs synchronously inside onCreate. Nothing here defers it.
     */
    private void initServices() {
        ErrorLog.init(getApplication());
        ServiceInitializer.init(getApplication());
        // Every SmartRefreshLayout created after this uses a CircleRefreshHeader unless it sets
        // its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new CircleRefreshHeader(context));
        Tracker.start();
        // The two size limits are longs: 50 MiB is 52,428,800 bytes and 2 MiB is 2,097,152 bytes.
        // The cache directory comes from CacheUtils.
        CacheWebView.getCacheConfig().init(getApplication(), CacheUtils.getWebDir(getApplication()).getAbsolutePath(), 50 * 1024 * 1024L, 2 * 1024 * 1024L).enableDebug(false);
        // The policy is applied before detectFileUriExposure() is called, so file URI exposure is not detected
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        try {
            // MultiDex is installed before Tinker, so classes in secondary dex files can be
            // loaded. A failure here is printed and startup goes on.
            MultiDex.install(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throwable is caught, so even an Error from installing Tinker is only printed.
            Beta.installTinker(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Processes other than the main one skip all set-up below, so appContext and the services
        // stay uninitialised there.
        if (ProcessUtils.isMainProcess(getApplication())) {
            try {
                // Changes the default zone for the whole process, so date formatting that relies
                // on the default uses GMT+8 from here on.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            appContext = getApplication();

            // The font path is set before AppInitializer.init runs.
            AppInitializer.setFontPath("fonts/custom.ttf");
            AppInitializer.init(getApplication(), false);

            // The image loader is set up before the services.
            initImageLoader();
            initServices();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards only below API 14 (ICE_CREAM_SANDWICH). On newer devices only the super call
        // runs here.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ImageLoader.with(getApplication()).onLowMemory();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ImageLoader.with(getApplication()).onTrimMemory(level);
        }
    }
}
