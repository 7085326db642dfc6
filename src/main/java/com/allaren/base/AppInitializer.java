/*
 * Sets up shared app state from the Application: it stores the context and debug flag, picks the
 * logging path, then registers the activity stack and app managers for lifecycle callbacks. Call
 * init before reading context or debug, because both stay unset until then.
 */
package com.allaren.base;

import android.app.Application;
import android.content.Context;

import com.allaren.base.util.Logger;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.util.manager.AppManager;

public class AppInitializer {

    /**
     * Null until setChannel is called.
     */
    private static String channel;
    
    public static boolean debug;
    
    /**
     * Holds the Application itself, so it lives as long as the process.
     */
    public static Context context;

    public static String getChannel() {
        return channel;
    }

    private static void initComponents(Application application) {
        //activity 生命周期
        ActivityStackManager.getInstance().register(application);
        
        AppManager.getInstance().register(application);
    }
    
    /**
     * Debug builds print through Logger's debug printer. Other builds initialise ErrorLog and keep
     * Logger's default printer.
     */
    public static final void init(Application application, boolean debug) {
        context = application;
        AppInitializer.debug = debug;
        
        if(debug){
            Logger.setPrinter(new Logger.DebugPrinter());
        }else{
            ErrorLog.init(application);
        }
        //设置各种类库初始化
        initComponents(application);
    }

    private static String fontPath;

    /**
     * assets 下的字体文件路径，font.TextView 与 font.EditText 用它作字体；未设置时用系统字体
     */
    public static void setFontPath(String fontPath) {
        AppInitializer.fontPath = fontPath;
    }

    public static String getFontPath() {
        return fontPath;
    }

    public static void setChannel(String channel) {
        AppInitializer.channel = channel;
    }

}
