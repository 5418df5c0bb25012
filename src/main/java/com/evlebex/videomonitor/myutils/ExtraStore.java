package com.evlebex.videomonitor.myutils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large or not parcelable for an Intent from one screen to the next, in memory
 * of this process. A value stays until the key is put again, so several screens can read it.
 */
public class ExtraStore {
    private static final Map<String, Object> extras = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        extras.put(key, value);
    }

    public static synchronized Object get(String key) {
        return extras.get(key);
    }
}
