/*
 * Compile-time settings shared across the app: debug switches, server address pieces, size and
 * time limits, video and audio dimensions, the separator used in stored resolution strings, and
 * the storage directories under external storage.
 */
package com.evlebex.videomonitor.global;

import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * These are compile-time constants, so other classes inline their false values and must be
     * recompiled when they change.
     */
    public static final boolean DEBUG = false;

    public static final boolean TEST_MODE = false;

    public static final String SERVER_URL = "http://www.vendor.example/";

    public static final String SHARE_URL_API = SERVER_URL + "?json=get_vfun_share_url";

    // 2G
    public static final long MAX_FILE_SIZE = 2048L * 1024L * 1024L;

    // 6小时
    public static final long OUTDATED_CHECK_INTERVAL = 360L * 60L * 1000L;

    public static final int TIMEOUT_MS = 5 * 1000;

    public static final int MAX_PROGRESS = 99;

    public static final float DEFAULT_RATIO = 10f;

    /**
     * 2*60*60 = 7200 seconds.
     */
    public static final int MAX_RECORD_SECONDS = 2 * 60 * 60; // 2个小时

    public static final int AUDIO_SAMPLE_RATE = 44100;

    /**
     * UserSettings' bitrate table switches on FULL_WIDTH, and its default video resolution is
     * built from HD_WIDTH and HD_HEIGHT.
     */
    public static final int FULL_WIDTH = 1920;

    public static final int FULL_HEIGHT = 1080;

    public static final int HD_WIDTH = 1280;

    public static final int HD_HEIGHT = 720;

    public static final int SMALL_HD_HEIGHT = 720;

    public static final int SMALL_HEIGHT = 480;

    public static final int MEDIUM_WIDTH = 640;

    public static final int MEDIUM_HEIGHT = 480;

    public static final int LARGE_WIDTH = 1280;

    /**
     * SEPARATOR_CHAR and SEPARATOR must stay the same letter: UserSettings joins width and height
     * with the string and splits on the char.
     */
    public static final char SEPARATOR_CHAR = 'X';

    public static final String SEPARATOR = "X";

    /**
     * Evaluated once when the class loads. Every directory ends in File.separator, so a file name
     * can be appended directly.
     */
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory() + File.separator + "superRecorder" + File.separator;
    public static final String CRASH_DIR = ROOT_DIR + "crash" + File.separator;
    public static final String VIDEO_DIR = ROOT_DIR + "video" + File.separator;
    public static final String AUDIO_DIR = ROOT_DIR + "audio" + File.separator;
    public static final String PICTURE_DIR = ROOT_DIR + "picture" + File.separator;
}
