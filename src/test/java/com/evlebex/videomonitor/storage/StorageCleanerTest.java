/*
 * Tests the storage cleaning of StorageCleaner against real files and database rows under
 * Robolectric. Each test writes recordings as real files, then adds one MediaFile row and one GPS
 * row per file through the app's DaoSession. It then starts a pass in one of three ways: launching
 * the app, calling cleanAsync, or calling ensureFreeSpace directly. Finally it checks which files
 * and rows remain. Asynchronous passes are awaited by first deleting PICTURE_DIR and then polling
 * until it exists again.
 */
package com.evlebex.videomonitor.storage;

import static com.evlebex.videomonitor.database.entities.mediafile.MediaFileType.AUDIO;
import static com.evlebex.videomonitor.database.entities.mediafile.MediaFileType.PICTURE;
import static com.evlebex.videomonitor.database.entities.mediafile.MediaFileType.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.MyApplication;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.collection.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Start-up cleaning and its rules, on real files under the app's folders and real rows. */
@RunWith(RobolectricTestRunner.class)
public class StorageCleanerTest {

    /**
     * A long, because days * DAY overflows int from 25 days on; 100 days is 8,640,000,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    private static DaoSession db() {
        return MyApplication.getInstance().getDaoSession();
    }

    /** A recording of size bytes made days ago: its file, its row and one GPS row. */
    private static MediaFile record(MediaFileType type, String name, int days, boolean marked, int size)
            throws IOException {
        // Every type, pictures and audio too, is written into VIDEO_DIR. mkdirs creates the folder
        // if it does not exist yet.
        File file = new File(Constants.VIDEO_DIR, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so its length matches the row's size. The free-space
            // tests rely on these sizes.
            out.write(new byte[size]);
        }
        // Backdates both dates of the row; for example 8 days gives 691,200,000 ms before now.
        Date created = new Date(System.currentTimeMillis() - days * DAY);
        MediaFile row = new MediaFile(null, type, file.getAbsolutePath(), name, created, created, size, marked);
        db().getTABMediaFileDao().insert(row);
        // The GPS row is tied to the file only by its absolute path; its other values are fixed.
        db().getGpsObjectDao().insert(new MediaFileLocation(null, file.getAbsolutePath(), 30, 120, 5, 1, 0, created));
        return row;
    }

    /**
     * The assertions compare ordered lists, so they expect loadAll to give the rows in insertion
     * order.
     */
    private static List<String> rows() {
        List<String> names = new ArrayList<>();
        for (MediaFile row : db().getTABMediaFileDao().loadAll())
            names.add(row.getFileName());
        return names;
    }

    /** Waits for the end of a cleaning pass, whose last step makes the picture folder. */
    private static void awaitCleaning() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and fails if the folder never appears.
        // Callers must delete PICTURE_DIR first, or this returns at once.
        File last = new File(Constants.PICTURE_DIR);
        for (int i = 0; i < 100 && !last.isDirectory(); i++)
            Thread.sleep(50);
        assertTrue(last.isDirectory());
    }

    @Test
    public void recordWhoseFileIsGoneIsDroppedWithItsGpsRowsOncePerProcess() throws Exception {
        MediaFile gone = record(VIDEO, "gone.mp4", 0, false, 10);
        record(VIDEO, "kept.mp4", 0, false, 10);
        // The row and its GPS row stay behind with no file.
        assertTrue(new File(gone.getAbsolutePath()).delete());
        FileUtils.delete(Constants.PICTURE_DIR);

        // Launching the home screen is what starts this pass; no cleaning call is made here.
        Activity home = LaunchApp.launch(app.getString(R.string.app_name));
        awaitCleaning();
        assertEquals(Arrays.asList("kept.mp4"), rows());
        // One GPS row is left, so gone.mp4's GPS row went with its row.
        assertEquals(1, db().getGpsObjectDao().count());

        // the home screen made again in the same process (as on rotation) cleans no more
        MediaFile later = record(VIDEO, "later.mp4", 0, false, 10);
        assertTrue(new File(later.getAbsolutePath()).delete());
        FileUtils.delete(Constants.PICTURE_DIR);
        // No pass should run now, so nothing recreates the folder to wait for. The test drains the
        // main looper and waits a fixed 500 ms instead.
        home.recreate();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        assertEquals(Arrays.asList("kept.mp4", "later.mp4"), rows());
    }

    @Test
    public void aPassThatFailsLeavesLaterPassesWorking() throws Exception {
        // Stores a value that is not a date under the last-check key before each pass runs.
        UserSettings.setStringPref(app, "KEY_OTHER_INFO", "VALUE_OTHER_LAST_CHECK_OUTDATED_TIME", "not a date");
        for (String name : new String[] {"first.mp4", "second.mp4"}) {
            MediaFile gone = record(VIDEO, name, 0, false, 10);
            assertTrue(new File(gone.getAbsolutePath()).delete());
            StorageCleaner.cleanAsync(app);
            // Waits, up to about 5 s, until the rows are gone and the private static cleaning
            // flag, read by reflection, is false. The second round only passes if the first left
            // that flag clear.
            for (int i = 0; i < 100 && (!rows().isEmpty()
                    || (boolean) ReflectionHelpers.getStaticField(StorageCleaner.class, "cleaning")); i++)
                Thread.sleep(50);
            assertTrue(rows().isEmpty());
        }
    }

    @Test
    public void unmarkedRecordingsPastTheOutdatedDaysAreDeleted() throws Exception {
        // Registers 1,048,576 blocks, all available (4 GiB at 4096 bytes each), so only the age
        // rule can delete anything.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // The stored value 2 must place the cutoff between 6 and 8 days: old.mp4 at 8 days goes
        // and recent.jpg at 6 days stays.
        UserSettings.setIntPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.OUTDATED_TIME_KEY, 2);
        MediaFile old = record(VIDEO, "old.mp4", 8, false, 10);
        record(AUDIO, "marked.aac", 8, true, 10);
        record(PICTURE, "recent.jpg", 6, false, 10);
        FileUtils.delete(Constants.PICTURE_DIR);

        StorageCleaner.cleanAsync(app);
        awaitCleaning();
        assertFalse(new File(old.getAbsolutePath()).exists());
        // marked.aac is as old as old.mp4 but survives because it is marked.
        assertEquals(Arrays.asList("marked.aac", "recent.jpg"), rows());
        assertEquals(2, db().getGpsObjectDao().count());
    }

    @Test
    public void belowTheFreeSpaceFloorTheOldestUnmarkedGoUntilEnoughIsFree() throws Exception {
        // one 4096-byte block short of the 2 GiB floor
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 524287, 524287);
        // 524,287 blocks of 4096 bytes give 2,147,479,552 bytes. Taking the oldest unmarked first,
        // old.aac (4 days, 2000 bytes) leaves 2096 bytes to go, and video.mp4 (3 days, 3000 bytes)
        // covers that. So picture.jpg and new.aac stay.
        MediaFile video = record(VIDEO, "video.mp4", 3, false, 3000);
        // The oldest recording, but it is marked, so it is skipped.
        record(AUDIO, "marked.aac", 5, true, 2000);
        MediaFile oldAudio = record(AUDIO, "old.aac", 4, false, 2000);
        record(AUDIO, "new.aac", 1, false, 2000);
        record(PICTURE, "picture.jpg", 2, false, 10);

        // Runs synchronously on the test thread, so no waiting is needed.
        StorageCleaner.ensureFreeSpace();
        assertFalse(new File(video.getAbsolutePath()).exists() || new File(oldAudio.getAbsolutePath()).exists());
        assertEquals(Arrays.asList("marked.aac", "new.aac", "picture.jpg"), rows());
        assertEquals(3, db().getGpsObjectDao().count());
    }

    @Test
    public void picturesPastTheNewest99LoseTheirFilesWithTheirRows() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 524287, 524287);
        // Oldest of 100 pictures. Its 5000 bytes alone would also cover the 4096-byte shortfall.
        MediaFile oldest = record(PICTURE, "oldest.jpg", 100, false, 5000);
        for (int i = 1; i < 100; i++)
            record(PICTURE, i + ".jpg", i, false, 10);

        StorageCleaner.ensureFreeSpace();
        assertFalse(new File(oldest.getAbsolutePath()).exists());
        // Exactly one row goes, leaving the 99 pictures aged 1 to 99 days.
        assertEquals(99, rows().size());
    }
}
