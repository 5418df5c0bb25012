package com.evlebex.videomonitor.myutils;

import android.util.Log;

import com.evlebex.videomonitor.global.Constants;

/**
 * Debug log of the app; writes only while Constants.DEBUG is set.
 */
public class Logger {
    private static final String TAG = "videomonitor";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (Constants.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
