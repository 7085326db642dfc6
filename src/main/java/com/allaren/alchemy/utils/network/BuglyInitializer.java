/*
 * Sets up Bugly crash reporting and patch updates. It assigns notification icons, a listener that
 * logs each patch stage under the "bugly" tag and the app channel, then calls Bugly.init with the
 * application context. All Beta and channel settings are assigned before Bugly.init runs. A null
 * context makes it return without doing anything.
 */
package com.allaren.alchemy.utils.network;

import android.content.Context;
import android.util.Log;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.utils.PackerNg;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

public class BuglyInitializer
{

    public static void init(Context context)
    {
        if (context == null)
        {
            return;
        }

        Beta.largeIconId = R.drawable.ic_launcher;
        Beta.smallIconId = R.drawable.ic_launcher;
        // Each callback only logs, and none of them changes the patch flow.
        Beta.betaPatchListener = new BetaPatchListener()
        {
            @Override
            public void onPatchReceived(String s)
            {
                Log.i("bugly", "补丁下载地址 " + s);
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength)
            {
                // Logs the download notification text with a whole percent. For example, 512 saved
                // of 2048 gives 512 * 100 / 2048 = 25, and a zero total logs 0 instead of dividing
                // by zero.
                Log.i("bugly", String.format(Locale.getDefault(),
                        "%s %d%%",
                        Beta.strNotificationDownloading,
                        (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
            }

            @Override
            public void onDownloadSuccess(String s)
            {
                Log.i("bugly", "补丁下载成功 " + s);
            }

            @Override
            public void onDownloadFailure(String s)
            {
                Log.i("bugly", "补丁下载失败 " + s);
            }

            @Override
            public void onApplySuccess(String s)
            {
                Log.i("bugly", "补丁应用成功 " + s);
            }

            @Override
            public void onApplyFailure(String s)
            {
                Log.i("bugly", "补丁应用失败 " + s);
            }

            @Override
            public void onPatchRollback()
            {
                Log.i("bugly", "补丁回滚");
            }
        };

        if ("debug".equals("release") && UserSession.isTestAccount())
        {
            Log.i("bugly", "开发者用户");
            Bugly.setIsDevelopmentDevice(context, true);
        }

        // The channel comes from PackerNg, with "10000" passed as its second argument, and is set
        // on CrashReport before init.
        String channelId = PackerNg.getMarket(App.appContext, "10000");
        CrashReport.setAppChannel(context.getApplicationContext(), channelId);

        Bugly.init(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
