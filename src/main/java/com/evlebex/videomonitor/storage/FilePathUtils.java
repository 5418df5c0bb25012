/*
 * Builds new file paths for recorded video (.mp4), audio (.wav) and images (.jpg). Each path has
 * the form base directory + a dated subfolder + the current time + the extension. Before building
 * a path, each call triggers a free-space check, which may delete old files, and then creates the
 * dated subfolder if needed.
 */
package com.evlebex.videomonitor.storage;

import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;

import java.io.File;

public class FilePathUtils {

    /**
     * Two calls whose current time formats to the same FORMAT_1 string return the same path.
     */
    public static String newVideoFilePath () {
        return prepareDir(Constants.VIDEO_DIR) + DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1) + ".mp4";
    }

    public static String newAudioFilePath () {
        return prepareDir(Constants.AUDIO_DIR) + DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1) + ".wav";
    }

    public static String newImageFilePath () {
        return prepareDir(Constants.PICTURE_DIR) + DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1) + ".jpg";
    }

    private static String prepareDir(String folder) {
        // Make sure there is enough free storage before a new file is written.
        StorageCleaner.ensureFreeSpace();

        // The subfolder name comes from the FORMAT_3 time string and always ends with a separator,
        // so the file name can be appended directly.
        String subFolder = DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_3) + File.separator;
        File dir = new File(folder + subFolder);
        // The mkdirs result is not checked. The path is returned whether or not the folder now
        // exists.
        if (!dir.exists()) dir.mkdirs();
        return folder + subFolder;
    }
}
