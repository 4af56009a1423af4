/*
 * Checks whether any running process named exactly like the package has foreground importance. It
 * returns false when the activity service or its process list is unavailable.
 */
package com.alibaba.analytics.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppInfoUtils {

    /**
     * Whether a process of this app is in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name counts, so a secondary process
            // such as "pkg:remote" never matches.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
