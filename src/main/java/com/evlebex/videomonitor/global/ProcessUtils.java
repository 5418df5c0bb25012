/*
 * Queries ActivityManager about running services and processes. isServiceRunning matches a service
 * class by its full class name. killProcessContaining asks the system to kill the background
 * processes of the first process whose name contains a keyword. Both methods are static
 * synchronized, so calls from different threads take turns on the class lock.
 */
package com.evlebex.videomonitor.global;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    /**
     * Compares service.getName(), the fully qualified class name, with each running service's
     * component class name. The loop does not stop at a match, but the result is the same. On
     * newer Android versions getRunningServices may list only the caller's own services.
     */
    public static synchronized boolean isServiceRunning(Context context, Class<?> service) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo runningServiceInfo : services) {
            if (service.getName().equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Substring match on the process name; only the first match's package is passed to
     * killBackgroundProcesses, which needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public static synchronized void killProcessContaining(Context context, String keyword) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcessInfo : appProcessList) {
            String processName = appProcessInfo.processName;
            // contains is case-sensitive, and an empty keyword matches the first process in the
            // list.
            if (processName.contains(keyword)) {
                activityManager.killBackgroundProcesses(appProcessInfo.pkgList[0]);
                break;
            }
        }
    }
}
