package com.evlebex.videomonitor.myutils.collection;

public class StringUtils {
    /**
     * Cuts a server reply down to its JSON object: whatever comes before the first '{' (a byte
     * order mark, a callback name) and after the last '}' is dropped. null gives "".
     */
    public static String toJsonString(String text) {
        if (text == null) {
            return "";
        }
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end < start) {
            return text.trim();
        }
        return text.substring(start, end + 1);
    }
}
