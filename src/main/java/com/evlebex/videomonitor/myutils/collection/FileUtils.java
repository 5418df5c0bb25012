package com.evlebex.videomonitor.myutils.collection;

import java.io.File;

public class FileUtils {

    /**
     * Creates the folder and any missing parents; true if it exists afterwards.
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it. true if nothing is left at path.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
