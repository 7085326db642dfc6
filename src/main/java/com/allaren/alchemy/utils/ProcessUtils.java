/*
 * Finds the name of the current process and tells whether it is the app's main process.
 * getProcessName caches the first name that readProcessName produces in a static field.
 * isMainProcess compares that name with the process name from ApplicationInfo, falling back to the
 * package name.
 */
package com.allaren.alchemy.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.allaren.base.util.Logger;

import java.io.FileInputStream;
import java.util.List;

public class ProcessUtils {

    private static String cachedProcessName;

    public static boolean isMainProcess(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();

        String mainProcess = ai != null ? ai.processName : null;
        if (TextUtils.isEmpty(mainProcess)) {
            mainProcess = context.getPackageName();
        }

        String curProcess = getProcessName(context);
        // A missing name becomes an empty string, so the comparison yields false rather than
        // failing on null.
        if (curProcess == null || curProcess.length() == 0) {
            curProcess = "";
        }

        return mainProcess.equals(curProcess);
    }

    public static String getProcessName(Context context) {
        // Only null triggers a read, so an empty result from readProcessName is cached as well and
        // never retried.
        if (cachedProcessName != null) {
            return cachedProcessName;
        } else {
            cachedProcessName = readProcessName(context);
            return cachedProcessName;
        }
    }

    private static String readProcessName(Context context) {
        String processName = "";

        // The ActivityManager list of running processes is searched for this pid first; the /proc
        // read below runs only when that finds nothing.
        int pid = android.os.Process.myPid();
        if (context != null && pid > 0) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                if (list != null) {

                    ActivityManager.RunningAppProcessInfo info = null;

                    try {
                        for (ActivityManager.RunningAppProcessInfo processInfo : list) {
                            if (processInfo.pid == pid) {
                                info = processInfo;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("getProcessNameInternal exception:" + e.getMessage());
                    }

                    if (info != null) {
                        return info.processName;
                    }
                }
            }

            // Fall back to the process command line
            FileInputStream fis = null;
            byte[] buffer = new byte[128];
            try {
                // cmdline holds the arguments separated by NUL bytes, so the name ends at the
                // first zero: "pkg:remote" followed by NUL gives "pkg:remote". Bytes with the high
                // bit set are negative in Java and also end the name, and at most 128 bytes are
                // read.
                fis = new FileInputStream("/proc/" + pid + "/cmdline");
                int len = fis.read(buffer);
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (buffer[i] > 128 || buffer[i] <= 0) {
                            len = i;
                            break;
                        }
                    }
                    processName = new String(buffer, 0, len);
                }
            } catch (Exception e) {
                Logger.error("getProcessNameInternal exception:" + e.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return processName;
    }

}
