/*
 * Reads volume sizes through StatFs and a volume's state through StorageManager. StorageCleaner
 * uses these for the free-space display and to choose a storage path. Both size methods multiply
 * the block size by a block count taken from StatFs.
 */
package com.evlebex.videomonitor.storage;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageUtils {

    /**
     * Total capacity in bytes, e.g. 1,000,000 blocks × 4,096 bytes = 4,096,000,000.
     */
    public static long getTotalSize (String folder) {

        StatFs stat = new StatFs(folder);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();

        return totalBlocks * blockSize;
    }

    /**
     * Counts only the blocks available to the app, not all free blocks.
     */
    public static long getAvailableSize (String folder) {

        StatFs stat = new StatFs(folder);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return availableBlocks * blockSize;
    }

    public static String getVolumeState(Context context, String path) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeState is looked up by reflection because it is not part of the public
            // StorageManager API.
            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
            return (String) getVolumeState.invoke(storageManager, path);

        } catch (Exception e) {
            return null;
        }
    }

    public static String getSecondaryStoragePath(Context context) {
        return null;
    }

    /**
     * Returns null, so StorageCleaner.getStoragePath always falls back to the primary external
     * storage path.
     */
    public static String getUsbStoragePath(Context context) {
        return null;
    }

}
