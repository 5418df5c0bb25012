/*
 * Reads the app's settings from SharedPreferences files obtained through PreferenceHelper and
 * turns stored codes into values used for recording. Most settings are small integer codes that a
 * switch maps to a frame rate, bitrate, interval and so on, with unlisted codes sent to a default
 * branch; resolutions are width and height joined by Constants.SEPARATOR. The typed getters use
 * MyApplication.getInstance() as context, while the generic get/set helpers take context and file
 * name explicitly. Writers use apply, so the in-memory value changes at once and the disk write
 * follows in the background.
 */
package com.evlebex.videomonitor.global;

import android.content.Context;

import com.MyApplication;
import com.evlebex.videomonitor.global.processpref.PreferenceHelper;

public class UserSettings {
    public static Resolution getVideoResolution() {
        // The default "1280X720" is built from HD_WIDTH, SEPARATOR and HD_HEIGHT; indexOf gives 4,
        // so width parses from "1280" and height from "720". A stored value without an uppercase X
        // gives index -1, and substring then throws; a non-numeric part throws
        // NumberFormatException.
        String code = UserSettings.getStringPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.VIDEO_RESOLUTION_KEY,
                Constants.HD_WIDTH + Constants.SEPARATOR + Constants.HD_HEIGHT);
        int index = code.indexOf(Constants.SEPARATOR_CHAR);
        int width = Integer.valueOf(code.substring(0, index));
        int height = Integer.valueOf(code.substring(index + 1));

        return new Resolution(width, height);
    }

    /**
     * Code 0, the default, and any unknown code give 30; code 1 gives 25.
     */
    public static int getVideoFramerate() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.VIDEO_FRAMERATE_KEY, 0);
        switch (code) {
            case 0:
                return 30;
            case 1:
                return 25;
            default:
                return 30;
        }
    }

    /**
     * The result depends on both the bitrate code and the current video resolution. At width 1920,
     * codes 0, 1 and 2 give 8, 4 and 2 times 1024*1024; at any other width they give half that.
     * The default code 1 gives 4,194,304 at 1920 and 2,097,152 otherwise, and unknown codes follow
     * code 1.
     */
    public static int getVideoBitrate() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.VIDEO_BITRATE_KEY, 1);
        if (getVideoResolution().getWidth() == Constants.FULL_WIDTH) {
            switch (code) {
                case 0:
                    return 8 * 1024 * 1024;
                case 1:
                    return 4 * 1024 * 1024;
                case 2:
                    return 2 * 1024 * 1024;
                default:
                    return 4 * 1024 * 1024;
            }
        } else {
            switch (code) {
                case 0:
                    return 4 * 1024 * 1024;
                case 1:
                    return 2 * 1024 * 1024;
                case 2:
                    return 1 * 1024 * 1024;
                default:
                    return 2 * 1024 * 1024;
            }
        }
    }

    /**
     * The default "0X0" parses to width 0 and height 0; the parsing and its failure cases match
     * getVideoResolution.
     */
    public static Resolution getPictureResolution() {
        String code = UserSettings.getStringPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.PICTURE_RESOLUTION_KEY, "0X0");
        int index = code.indexOf(Constants.SEPARATOR_CHAR);
        int width = Integer.valueOf(code.substring(0, index));
        int height = Integer.valueOf(code.substring(index + 1));

        return new Resolution(width, height);
    }

    /**
     * Code 0 means on. The stored default is 0, so the picture watermark starts enabled, and any
     * unknown code also gives true.
     */
    public static boolean isPictureWatermark() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.PICTURE_WATERMARK_KEY, 0);
        switch (code) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return true;
        }
    }

    /**
     * Same mapping as the picture watermark, but the stored default is code 1, so with nothing
     * saved the video watermark is off. An unknown code still gives true.
     */
    public static boolean isVideoWatermark() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.VIDEO_WATERMARK_KEY, 1);
        switch (code) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return true;
        }
    }

    /**
     * Code 0, the default, gives 30*60*1000 = 1,800,000; code 1 gives 1,200,000 and code 2 gives
     * 600,000. Unknown codes give 1,800,000.
     */
    public static int getRecordInterval() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.RECORD_INTERVAL_KEY, 0);
        switch (code) {
            case 0:
                return 30 * 60 * 1000;
            case 1:
                return 20 * 60 * 1000;
            case 2:
                return 10 * 60 * 1000;
            default:
                return 30 * 60 * 1000;
        }
    }

    /**
     * Code 0, the default, and unknown codes give 30; code 1 gives 15 and code 2 gives 7.
     */
    public static int getOutdatedTime() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.OUTDATED_TIME_KEY, 0);
        switch (code) {
            case 0:
                return 30;
            case 1:
                return 15;
            case 2:
                return 7;
            default:
                return 30;
        }
    }

    /**
     * Code 0, the default, means GPS is on and code 1 means off; unknown codes also mean on.
     */
    public static boolean isGpsEnabled() {
        int code = UserSettings.getIntPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.GPS_SWITCH_KEY, 0);
        switch (code) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return true;
        }
    }

    /**
     * The addresses the code names are settings, so that a run can point them at another machine;
     * each defaults to the code's own address.
     */
    public static String getShareUrlApi() {
        return getStringPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.SHARE_URL_API_KEY, "http://api.example/?json=get_vfun_share_url");
    }

    public static String getRtmpUrl() {
        return getStringPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.RTMP_URL_KEY, "rtmp://192.168.2.210/myapp/mystream");
    }

    public static String getRtspUrl() {
        return getStringPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                PreferenceKeys.RTSP_URL_KEY, "rtsp://192.168.2.181/myapp/mystream");
    }

    /**
     * Reads from the OTHER_INFO_KEY file, not the user-setting file, and stays true until
     * something stores false under FIRST_START_KEY.
     */
    public static boolean isFirstStart() {
        return UserSettings.getBooleanPref(MyApplication.getInstance(), PreferenceKeys.OTHER_INFO_KEY,
                PreferenceKeys.FIRST_START_KEY, true);
    }


    /**
     * fileName picks the preferences file through PreferenceHelper and key picks the entry in it;
     * the boolean and string setters below follow the same pattern.
     */
    public static void setIntPref(Context context, String fileName, String key, int value) {
        PreferenceHelper.getSharedPreferences(context, fileName).edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * defValue comes back when the key is absent; a key that holds another type makes getInt throw
     * ClassCastException.
     */
    public static int getIntPref(Context context, String fileName, String key, int defValue) {
        return PreferenceHelper.getSharedPreferences(context, fileName)
                .getInt(key, defValue);
    }

    public static void setBooleanPref(Context context, String fileName, String key,
                                      boolean value) {
        PreferenceHelper.getSharedPreferences(context, fileName).edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBooleanPref(Context context, String fileName, String key,
                                         boolean defValue) {
        return PreferenceHelper.getSharedPreferences(context, fileName)
                .getBoolean(key, defValue);
    }

    public static void setStringPref(Context context, String fileName, String key, String value) {
        PreferenceHelper.getSharedPreferences(context, fileName).edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Returns defValue only when the key is absent, so a stored value, even an empty string, wins
     * over the default.
     */
    public static String getStringPref(Context context, String fileName, String key,
                                       String defValue) {
        return PreferenceHelper.getSharedPreferences(context, fileName)
                .getString(key, defValue);
    }
}
