/*
 * Keeps the media directories and the greenDAO tables of media files and their GPS locations
 * consistent with each other and with the free space on external storage. cleanAsync runs the full
 * pass on a new thread, in a fixed order: drop rows for missing files and delete files that have
 * no row, then remove old files no more than once per interval, then trim if space is short, and
 * finally create the media directories again. FilePathUtils also calls ensureFreeSpace before
 * every new file path. Media rows and location rows are linked by absolute file path. The static
 * storagePath is shared: getStoragePath writes it and getFormattedFreeSpace reads it.
 */
package com.evlebex.videomonitor.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.MyApplication;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.GpsObjectDao;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.collection.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Clears database rows whose files are gone and deletes untracked files. It also deletes outdated
 * unmarked files, and deletes files when free external storage drops below 2 GiB.
 */
public class StorageCleaner {

    /**
     * Holds the USB path from the last getStoragePath call while that volume is mounted, and null
     * otherwise.
     */
    private static String storagePath;
    private static String defaultPath;
    /**
     * Lets a pass that starts while another is running return without doing anything. It is tested
     * and set on the worker thread, not under the class lock.
     */
    private static boolean cleaning = false;

    /**
     * Per-type lists of media rows. classifyFiles fills them and sorts each one oldest first.
     */
    public static class MediaFileGroups {
        public List<MediaFile> videoFiles;
        public List<MediaFile> audioFiles;
        public List<MediaFile> pictureFiles;

        public MediaFileGroups() {
            videoFiles = new ArrayList<>();
            audioFiles = new ArrayList<>();
            pictureFiles = new ArrayList<>();
        }
    }

    /**
     * The synchronized modifier only covers creating and starting the thread. The cleaning itself
     * runs after this method returns.
     */
    public synchronized static void cleanAsync(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (cleaning) return;
                cleaning = true;

                try {
                    removeMissingEntries();
                    checkOutdated(context);
                    ensureFreeSpace();

                    // The directories are created again last, because the untracked-file sweep
                    // deletes empty directories, and those can include these roots.
                    FileUtils.makeDirs(Constants.ROOT_DIR);
                    FileUtils.makeDirs(Constants.CRASH_DIR);
                    FileUtils.makeDirs(Constants.VIDEO_DIR);
                    FileUtils.makeDirs(Constants.AUDIO_DIR);
                    FileUtils.makeDirs(Constants.PICTURE_DIR);
                } finally {
                    // Cleared even when a step throws, so later calls clean again.
                    cleaning = false;
                }
            }
        });
        thread.start();
    }

    /**
     * Check if enough storage space for file writing is ensured
     * In opposite case will be happen trying to delete old files
     */
    public synchronized static void ensureFreeSpace() {
        // Always measures the primary external storage directory, even when getStoragePath returns
        // a USB path.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        // 2 GiB = 2,147,483,648 bytes.
        long leaveMinFreeSpace = 2L * 1024 * 1024 * 1024 ;
        // Available bytes, e.g. 300,000 × 4096 = 1,228,800,000, which
        // is below 2 GiB and so triggers trimming.
        long availableSpace = blockSize * availableBlocks;

        if (availableSpace < leaveMinFreeSpace) {
            trimToQuota(availableSpace, leaveMinFreeSpace);
        }
    }

    /**
     * Deletes media rows whose file no longer exists, together with their linked location rows. It
     * then deletes location rows whose own path is gone, and finally walks ROOT_DIR and deletes
     * files that have no row.
     */
    private synchronized static void removeMissingEntries() {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        TABMediaFileDao mediaFileDao = session.getTABMediaFileDao();
        List<MediaFile> mediaFiles = mediaFileDao.queryBuilder().build().list();

        GpsObjectDao gpsObjectDao = session.getGpsObjectDao();

        for (MediaFile mediaFile : mediaFiles) {
            File file = new File(mediaFile.getAbsolutePath());
            if (!file.exists()) {
                mediaFileDao.delete(mediaFile);
                // Location rows are linked to a media row through fileAbsPath. The lookup is done
                // after the media row has been deleted and uses the same path string.
                List<MediaFileLocation> locations = gpsObjectDao.queryBuilder().where(GpsObjectDao.Properties.fileAbsPath.eq(mediaFile.getAbsolutePath()), new WhereCondition[0]).list();
                gpsObjectDao.deleteInTx(locations);
            }
        }

        // and check gps entries
        List<MediaFileLocation> gpses = gpsObjectDao.queryBuilder().build().list();
        // Also catches location rows that were never linked to a media row that has now been
        // deleted.
        for (MediaFileLocation gps : gpses) {
            File file = new File(gps.getPath());
            if (!file.exists()) {
                gpsObjectDao.delete(gps);
            }
        }

        // Because the tables were pruned first, every remaining media row points at a file that
        // exists when this walk starts.
        removeUntracked(new File(Constants.ROOT_DIR), mediaFileDao);
    }

    /**
     * Recursive sweep. A file with no media row of the same absolute path is deleted. An empty
     * directory, or one that cannot be listed, is deleted. A subdirectory whose path, with a
     * trailing separator, starts with none of the five directory constants is deleted whole. Any
     * other subdirectory is swept recursively.
     */
    private static void removeUntracked(File root, TABMediaFileDao mediaFileDao) {
        if (!root.isDirectory()) {
            MediaFile mf = mediaFileDao.queryBuilder()
                    .where(TABMediaFileDao.Properties.fileAbsolutePathProperty
                            .eq(root.getAbsolutePath()), new WhereCondition[0])
                    .unique();
            if (mf == null)
                FileUtils.delete(root.getAbsolutePath());
        } else {
            // listFiles returns null when the directory cannot be read, and such a directory is
            // deleted just like an empty one.
            if (root.listFiles() == null || root.listFiles().length == 0) {
                FileUtils.delete(root.getAbsolutePath());
            } else  {
                if (root.listFiles() != null && root.listFiles().length > 0) {
                    for (File file : root.listFiles()) {
                        if (file.isDirectory()) {
                            String dirPath = file.getAbsolutePath() + File.separator;
                            // For example, a directory under ROOT_DIR passes this check and is
                            // swept recursively rather than deleted whole.
                            if (
                                    !dirPath.startsWith(Constants.ROOT_DIR)
                                    && !dirPath.startsWith(Constants.CRASH_DIR)
                                    && !dirPath.startsWith(Constants.VIDEO_DIR)
                                    && !dirPath.startsWith(Constants.AUDIO_DIR)
                                    && !dirPath.startsWith(Constants.PICTURE_DIR)) {
                                FileUtils.delete(file.getAbsolutePath());
                            } else {
                                removeUntracked(file, mediaFileDao);
                            }
                        } else {
                            // Matches on the exact absolute path. greenDAO's unique() throws if
                            // more than one row has this path.
                            MediaFile mf = mediaFileDao.queryBuilder()
                                    .where(TABMediaFileDao.Properties.fileAbsolutePathProperty
                                            .eq(file.getAbsolutePath()), new WhereCondition[0])
                                    .unique();
                            if (mf == null)
                                FileUtils.delete(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs removeOutdated no more than once per OUTDATED_CHECK_INTERVAL milliseconds. The time of
     * the last run is kept in preferences as a Date.toString() string and parsed back with new
     * Date(String).
     */
    private synchronized static void checkOutdated(Context context) {
        String lastCheckOutdatedTime = UserSettings.getStringPref(context,
                PreferenceKeys.OTHER_INFO_KEY, PreferenceKeys.LAST_CHECK_OUTDATED_TIME_KEY, "");

        Date now = new Date();
        // An empty string means no run has been recorded, so the check goes ahead.
        if (!lastCheckOutdatedTime.equals("")) {
            Date date = new Date(lastCheckOutdatedTime);
            long time = now.getTime() - date.getTime();
            if (time < Constants.OUTDATED_CHECK_INTERVAL) {
                return;
            }
        }

        // The timestamp is saved before removal, so a removal that throws still waits a full
        // interval before the next try.
        UserSettings.setStringPref(context, PreferenceKeys.OTHER_INFO_KEY,
                PreferenceKeys.LAST_CHECK_OUTDATED_TIME_KEY, now.toString());

        removeOutdated();
    }

    private synchronized static void removeOutdated() {
        // Converts days to milliseconds, e.g. 7 days gives 7 × 86,400,000 = 604,800,000 ms.
        long outdatedTime = UserSettings.getOutdatedTime() * 24 * 60 * 60 * 1000L;

        DaoSession session = MyApplication.getInstance().getDaoSession();
        TABMediaFileDao mediaFileDao = session.getTABMediaFileDao();
        List<MediaFile> mediaFiles = mediaFileDao.queryBuilder().build().list();

        GpsObjectDao gpsObjectDao = session.getGpsObjectDao();
        List<MediaFileLocation> gpses = gpsObjectDao.queryBuilder().build().list();

        Date now = new Date();
        long nowDate = now.getTime();
        long fileAge, locationAge;
        // A row whose file is missing is only removed from the table, since there is no file left
        // to delete.
        for (MediaFile mediaFile : mediaFiles) {
            if (!new File(mediaFile.getAbsolutePath()).exists()) {
                mediaFileDao.delete(mediaFile);
                continue;
            }

            // Marked files are never removed for age.
            if (mediaFile.isMarked())
                continue;

            // For example, a file created 8 days ago has an age of 691,200,000 ms. That is at
            // least 604,800,000, so with a 7-day setting it is removed.
            fileAge = nowDate - mediaFile.getCreated().getTime();
            if (fileAge >= outdatedTime) {
                FileUtils.delete(mediaFile.getAbsolutePath());
                mediaFileDao.delete(mediaFile);
            }
        }

        // Location rows whose path no longer exists are dropped.
        for (MediaFileLocation gps : gpses) {
            if (!new File(gps.getPath()).exists()) {
                gpsObjectDao.delete(gps);
                continue;
            }

            locationAge = nowDate - gps.getDate().getTime();
            if (locationAge >= outdatedTime) {
                if (!new File(gps.getPath()).exists()) {
                    gpsObjectDao.delete(gps);
                }
            }
        }
    }

    /**
     * current starts as the available bytes and limit as the minimum free space. Each deleted file
     * adds its recorded size to current, and trimming stops once current exceeds limit. Pictures
     * and audio are first cut to 99 each. Then whole files are deleted, videos before audio before
     * pictures, oldest first within each type.
     */
    private synchronized static void trimToQuota(long current, long limit) {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        TABMediaFileDao mediaFileDao = session.getTABMediaFileDao();
        List<MediaFile> mediaFiles = mediaFileDao.queryBuilder().build().list();

        boolean needToUpdate = false;
        for (MediaFile mediaFile : mediaFiles) {
            // Rows with a recorded size of zero or less are removed from the table only. Their
            // files are left on disk and, with no row left, become untracked.
            if (mediaFile.getSize() <= 0) {
                mediaFileDao.deleteInTx(mediaFile);

                needToUpdate = true;
            }
        }

        // The list is fetched again so the classification below does not see rows that were just
        // deleted.
        if (needToUpdate) {
            mediaFiles.clear();
            mediaFiles = mediaFileDao.queryBuilder().build().list();
        }

        GpsObjectDao gpsObjectDao = session.getGpsObjectDao();

        // With no rows left, there is nothing to trim, and the final sweep of location rows is
        // skipped.
        if (mediaFiles == null || mediaFiles.size() == 0) return;
        MediaFileGroups mediaFileGroups;

        mediaFileGroups = classifyFiles(mediaFiles);

        // Keep at most 99 pictures and 99 audio files.
        if (mediaFileGroups.pictureFiles.size() > 99) {
            // The lists are sorted oldest first, so the oldest are deleted, e.g. 120 pictures
            // gives 21 deletions and leaves the 99 newest.
            int obsoleteCount = mediaFileGroups.pictureFiles.size() - 99;
            for (int i = 0; i < obsoleteCount; i++) {
                MediaFile mediaFile = mediaFileGroups.pictureFiles.get(i);
                FileUtils.delete(mediaFile.getAbsolutePath());
                mediaFileDao.delete(mediaFile);
                current += mediaFile.getSize();
            }
        }

        if (mediaFileGroups.audioFiles.size() > 99) {
            int obsoleteCount = mediaFileGroups.audioFiles.size() - 99;
            for (int i = 0; i < obsoleteCount; i++) {
                MediaFile mediaFile = mediaFileGroups.audioFiles.get(i);
                FileUtils.delete(mediaFile.getAbsolutePath());
                mediaFileDao.delete(mediaFile);
                current += mediaFile.getSize();
            }
        }

        // Stops once the space freed by the count limits has brought current above limit.
        if (current > limit) return;

        // Fetched and grouped again, because the count-limit pass deleted rows.
        mediaFiles.clear();
        mediaFiles = mediaFileDao.queryBuilder().build().list();

        mediaFileGroups = classifyFiles(mediaFiles);

        // Each later type is tried only while current is still at or below limit. deleteUntilFits
        // returns as soon as current passes it.
        current = deleteUntilFits(mediaFileDao, gpsObjectDao, mediaFileGroups.videoFiles, current, limit);
        if (current <= limit)
            current = deleteUntilFits(mediaFileDao, gpsObjectDao, mediaFileGroups.audioFiles, current, limit);
        if (current <= limit)
            deleteUntilFits(mediaFileDao, gpsObjectDao, mediaFileGroups.pictureFiles, current, limit);

        // Final sweep of location rows whose path no longer exists.
        List<MediaFileLocation> gpses = gpsObjectDao.queryBuilder().build().list();
        for (MediaFileLocation gps : gpses) {
            if (!new File(gps.getPath()).exists()) {
                gpsObjectDao.delete(gps);
            }
        }
    }

    /**
     * Unmarked files go first, in list order, and marked ones only after all others. Returns
     * current plus the sizes deleted, as soon as it passes limit or when the list runs out.
     */
    private static long deleteUntilFits(TABMediaFileDao mediaFileDao,
                                           GpsObjectDao gpsObjectDao,
                                           List<MediaFile> files,
                                           long current, long limit) {
        List<MediaFile> markedFiles = new ArrayList<>();

        for (MediaFile file : files) {
            if (file.isMarked()) {
                markedFiles.add(file);
                continue;
            }

            // For each file, the file itself is deleted first, then its media row, then the
            // location rows that share its path.
            FileUtils.delete(file.getAbsolutePath());
            mediaFileDao.deleteInTx(file);
            List<MediaFileLocation> trash = gpsObjectDao.queryBuilder().where(GpsObjectDao.Properties.fileAbsPath.eq(file.getAbsolutePath()), new WhereCondition[0]).list();
            gpsObjectDao.deleteInTx(trash);

            // E.g. 1,600,000,000 + a 600,000,000-byte file = 2,200,000,000, which passes
            // 2,147,483,648 and returns.
            current += file.getSize();
            if (current > limit) return current;
        }

        // Marked files are only reached when deleting every unmarked file in the list did not push
        // current above limit.
        if (markedFiles.size() > 0) {
            for (MediaFile file : markedFiles) {
                FileUtils.delete(file.getAbsolutePath());
                mediaFileDao.deleteInTx(file);
                List<MediaFileLocation> trash = gpsObjectDao.queryBuilder().where(GpsObjectDao.Properties.fileAbsPath.eq(file.getAbsolutePath()), new WhereCondition[0]).list();
                gpsObjectDao.deleteInTx(trash);

                current += file.getSize();
                if (current > limit) return current;
            }
        }

        return current;
    }

    /**
     * Sorts rows into the three type lists, ordered by creation time with the oldest first. A type
     * matching none of the three cases is left out of every list.
     */
    private static MediaFileGroups classifyFiles(List<MediaFile> mediaFiles) {

        MediaFileGroups mediaFileGroups = new MediaFileGroups();
        for (MediaFile mediaFile : mediaFiles) {
            switch (mediaFile.getType()) {
                case VIDEO: {
                    mediaFileGroups.videoFiles.add(mediaFile);
                    break;
                }
                case AUDIO: {
                    mediaFileGroups.audioFiles.add(mediaFile);
                    break;
                }
                case PICTURE: {
                    mediaFileGroups.pictureFiles.add(mediaFile);
                    break;
                }
            }
        }

        Comparator<MediaFile> comparator = new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile lhs, MediaFile rhs) {
                if (lhs.getCreated().before(rhs.getCreated())) {
                    return -1;
                }
                // Equal creation times compare as 0. Collections.sort is stable, so such rows keep
                // their query order.
                return lhs.getCreated().after(rhs.getCreated()) ? 1 : 0;
            }
        };

        Collections.sort(mediaFileGroups.videoFiles, comparator);
        Collections.sort(mediaFileGroups.audioFiles, comparator);
        Collections.sort(mediaFileGroups.pictureFiles, comparator);

        return mediaFileGroups;
    }

    /**
     * Has side effects: it sets defaultPath, and sets storagePath to the USB path while that
     * volume reports "mounted" or to null otherwise. The return value is storagePath when set,
     * otherwise the primary external storage path.
     */
    public static String getStoragePath() {

        defaultPath = Environment.getExternalStorageDirectory() + "";

        String usbPath = null;

        usbPath = StorageUtils.getUsbStoragePath(MyApplication.getInstance());
        String volumeState = StorageUtils.getVolumeState(MyApplication.getInstance(), usbPath);
        // usbPath is tested first, so with a null path the result of getVolumeState is never used.
        if (usbPath != null && volumeState.equals("mounted")) storagePath = usbPath;
        else storagePath = null;

        // storagePath holds the USB path while it is mounted and is cleared once it is not.
        if (storagePath == null)
            return defaultPath;

        return storagePath;
    }

    /**
     * Measures the primary external storage, or the volume at storagePath if the last
     * getStoragePath call set one. It returns the available bytes as a size string with units,
     * produced by Formatter.formatFileSize.
     */
    @SuppressLint("NewApi")
    public static String getFormattedFreeSpace(Context context) {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long space = availableBlocks * blockSize;
        long total = totalBlocks * blockSize;

        if (storagePath != null) {
            space = StorageUtils.getAvailableSize(storagePath);
            total = StorageUtils.getTotalSize(storagePath);
        }

        Formatter.formatFileSize(context, total);
        return Formatter.formatFileSize(context, space);
    }
}
