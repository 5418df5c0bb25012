package com.evlebex.videomonitor.global.processpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files. Each call reloads a file changed on disk, so the values stay right
 * also when components run in processes of their own (see ProcessNames).
 */
public class PreferenceHelper {
    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
