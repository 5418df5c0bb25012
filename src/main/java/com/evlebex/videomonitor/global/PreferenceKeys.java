/*
 * Names of SharedPreferences files and of the keys inside them. USER_SETTING_KEY and
 * OTHER_INFO_KEY are passed as the file name to UserSettings' helpers, and the VALUE_ strings are
 * keys within those files. UserSettings stores most settings as integer codes and the two
 * resolutions as width-X-height strings.
 */
package com.evlebex.videomonitor.global;

public class PreferenceKeys {
    /**
     * A file name, not a key; UserSettings passes it as fileName for every user setting it reads.
     */
    public static final String USER_SETTING_KEY = "KEY_USER_SETTING";
    /**
     * Holds a string such as 1280X720, split on the X by UserSettings.getVideoResolution.
     */
    public static final String VIDEO_RESOLUTION_KEY = "VALUE_USER_SETTING_VIDEO_RESOLUTION";
    /**
     * From here through GPS_SWITCH_KEY, each key holds an integer code that a UserSettings getter
     * maps through a switch.
     */
    public static final String VIDEO_FRAMERATE_KEY = "VALUE_USER_SETTING_VIDEO_FRAMERATE";
    public static final String VIDEO_BITRATE_KEY = "VALUE_USER_SETTING_VIDEO_BITRATE";
    public static final String PICTURE_WATERMARK_KEY = "VALUE_USER_SETTING_PICTURE_WATERMARK";
    public static final String VIDEO_WATERMARK_KEY = "VALUE_USER_SETTING_VIDEO_WATERMARK";
    public static final String RECORD_INTERVAL_KEY = "VALUE_USER_SETTING_RECORD_INTERVAL";
    public static final String OUTDATED_TIME_KEY = "VALUE_USER_SETTING_OUTDATED_TIME";
    public static final String GPS_SWITCH_KEY = "VALUE_USER_SETTING_GPS_SWITCH";
    /** Addresses of the demo streams and the YUV player's file; the defaults are the code's own. */
    public static final String RTMP_URL_KEY = "VALUE_USER_SETTING_RTMP_URL";
    public static final String RTSP_URL_KEY = "VALUE_USER_SETTING_RTSP_URL";
    public static final String YUV_FILE_KEY = "VALUE_USER_SETTING_YUV_FILE";
    /**
     * Read as a width-X-height string whose default is 0X0.
     */
    public static final String PICTURE_RESOLUTION_KEY = "VALUE_USER_SETTING_PICTURE_RESOLUTION";
    public static final String SHARE_URL_KEY = "VALUE_SHARE_URL";
    /** Address of the share-URL API that the home screen asks for the share link. */
    public static final String SHARE_URL_API_KEY = "VALUE_USER_SETTING_SHARE_URL_API";

    /**
     * Second file name; UserSettings.isFirstStart reads FIRST_START_KEY from it, with true as the
     * default.
     */
    public static final String OTHER_INFO_KEY = "KEY_OTHER_INFO";
    public static final String FIRST_START_KEY = "VALUE_OTHER_INFO_FIRST_START";
    public static final String LAST_CHECK_OUTDATED_TIME_KEY = "VALUE_OTHER_LAST_CHECK_OUTDATED_TIME";
}
