package com.evlebex.videomonitor.myutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts of the app.
 */
public class DateAndTimeFormat {

    public enum FORMAT {
        /** file names and the photo time stamp, e.g. 20240102_134510 */
        FORMAT_1("yyyyMMdd_HHmmss"),
        /** times shown to the user, e.g. 2024-01-02 13:45:10 */
        FORMAT_2("yyyy-MM-dd HH:mm:ss"),
        /** one folder per day, e.g. 20240102 */
        FORMAT_3("yyyyMMdd");

        private final String pattern;

        FORMAT(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String getCurrentTime(FORMAT format) {
        return formatDate(format, new Date());
    }

    public static String formatDate(FORMAT format, Date date) {
        return new SimpleDateFormat(format.pattern, Locale.US).format(date);
    }

    /**
     * Elapsed seconds as HH:mm:ss, e.g. 3725 gives 01:02:05.
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
