/*
 * Drives the settings screen under Robolectric: each test launches from the home screen with
 * registered free space and set camera size lists, then clicks the screen's rows. Most tests run
 * tap, which clicks a row, runs the main looper and takes the newest dialog, then pick, which may
 * click an entry, confirms and runs the looper again. Results are read back through the
 * UserSettings getters, the media and GPS DAOs, toasts or started intents. The database tests
 * insert their rows before the screen opens, because openSettings is only evaluated inside the
 * pick call's arguments.
 */
package com.evlebex.videomonitor.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.TextView;

import com.MyApplication;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

import java.io.File;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened with the home screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Gives the camera a phone's sizes and the storage free space (so that the home screen's
     * cleaner leaves fresh recordings alone), then opens settings from the home screen.
     */
    private ActivitySetting openSettings() {
        // Registered before launch so the home screen's start-up check already sees the space;
        // ShadowStatFs takes the block count, free blocks and available blocks for that path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        cameraSizes("640x480,1280x720,1920x1080,3840x2160",
                "640x480,800x600,1024x768,1280x720,1600x1200,1920x1080,2048x1536,2592x1944,3264x2448");
        // Launches the app by its label, then taps the home screen's settings button and returns
        // the screen that opens.
        return LaunchApp.tap(LaunchApp.launch(app.getString(R.string.app_name)), R.id.a2m_setting);
    }

    /**
     * Overwrites the comma-separated size lists the camera reports under the platform's video-size
     * and picture-size parameter keys. The size dialogs build their entries from these lists, so a
     * test can call this again after opening the screen to change what the next dialog offers.
     */
    private static void cameraSizes(String videoSizes, String pictureSizes) {
        Camera camera = Camera.open();
        camera.getParameters().set("video-size-values", videoSizes);
        camera.getParameters().set("picture-size-values", pictureSizes);
        camera.release();
    }

    /**
     * Runs queued main-thread work after the click so the dialog the row raises is showing; if the
     * row raises some other kind of dialog, the cast fails.
     */
    private static MaterialDialog tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry at position (none when negative), then the confirm button. */
    private static void pick(MaterialDialog dialog, int position) {
        // A negative position confirms whatever entry the dialog preselected, which is how the
        // default and delete tests accept without choosing.
        if (position >= 0)
            dialog.getRecyclerView().getChildAt(position).performClick();
        // Idling after the confirm lets the dialog's callbacks store the choice before the getters
        // are read.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** What the recorders and the cleaner read. */
    private static String settings() {
        // Joins nine values in a fixed order (video size, picture size, framerate, bitrate,
        // picture and video watermark, record interval, outdated time, GPS), so one string
        // comparison checks them all; sizes use a lowercase x, unlike the dialogs' item labels.
        return UserSettings.getVideoResolution().getWidth() + "x" + UserSettings.getVideoResolution().getHeight()
                + " " + UserSettings.getPictureResolution().getWidth() + "x" + UserSettings.getPictureResolution().getHeight()
                + " " + UserSettings.getVideoFramerate() + " " + UserSettings.getVideoBitrate()
                + " " + UserSettings.isPictureWatermark() + " " + UserSettings.isVideoWatermark()
                + " " + UserSettings.getRecordInterval() + " " + UserSettings.getOutdatedTime()
                + " " + UserSettings.isGpsEnabled();
    }

    @Test
    public void eachOptionDialogStoresThePickedEntryForTheGetters() {
        ActivitySetting setting = openSettings();

        // Entry 2 of the video dialog, built from the phone lists above, is expected to store
        // 1920x1080.
        pick(tap(setting, R.id.fragment_setting_video_resolution), 2);
        MaterialDialog pictures = tap(setting, R.id.fragment_setting_picture_resolution);
        // Of the nine picture sizes the camera lists, only three are offered; picking index 2
        // stores 2592x1944.
        assertEquals("[1280X720, 1920X1080, 2592X1944]", pictures.getItems().toString());
        pick(pictures, 2);
        // Positions map to stored values: framerate entry 1 gives 25, bitrate entry 0 gives
        // 8388608 (8 x 1024 x 1024) at the chosen 1920x1080, and watermark entries 1 and 0 give
        // false and true.
        pick(tap(setting, R.id.fragment_setting_video_framerate), 1);
        pick(tap(setting, R.id.fragment_setting_video_bitrate), 0);
        pick(tap(setting, R.id.fragment_setting_picture_watermark), 1);
        pick(tap(setting, R.id.fragment_setting_video_watermark), 0);
        // Interval entry 2 reads back as 600000 ms (10 minutes), outdated entry 2 as 7 days, and
        // GPS entry 1 as false.
        pick(tap(setting, R.id.fragment_setting_record_interval), 2);
        pick(tap(setting, R.id.fragment_setting_outdated_time), 2);
        pick(tap(setting, R.id.fragment_setting_record_gps_switch), 1);

        assertEquals("1920x1080 2592x1944 25 8388608 false true 600000 7 false", settings());
    }

    /** Cameras may lack a 1280-wide size, or list their sizes by shape, each shape widest first. */
    @Test
    public void sizeDialogsOpenOnEveryCamerasSizeList() {
        ActivitySetting setting = openSettings();
        // The lists are replaced after the screen is already open, so the dialog reflects the
        // camera's lists at tap time. With pictures 640x480 and 1920x1080, only 1920X1080 is
        // offered.
        cameraSizes("640x480", "640x480,1920x1080");
        assertEquals("[1920X1080]", tap(setting, R.id.fragment_setting_picture_resolution).getItems().toString());

        // A list grouped by shape, each group widest first. The expected picture entries below are
        // not in width order: 1440X810 comes after 1920X1080.
        String byShape = "3264x2448,2592x1944,2048x1536,1600x1200,1440x1080,1024x768,960x720,800x600,640x480,"
                + "480x360,352x264,320x240,176x132,3264x1836,2592x1458,2048x1152,1920x1080,1600x900,1440x810,"
                + "1280x720,1024x576,960x540,800x450,720x405,640x360,480x270,352x198,3264x3264,1280x1280,"
                + "1024x1024,960x960,800x800,480x480,352x352,320x320,4000x2666,3264x2176,1440x960,1280x853,"
                + "800x533,352x234,320x213";
        cameraSizes(byShape, byShape);
        assertEquals("[1280X720, 1920X1080, 1440X810, 1600X1200, 2048X1152]",
                tap(setting, R.id.fragment_setting_picture_resolution).getItems().toString());
        // Given the same list as video sizes, the video dialog offers only 640X480, 1280X720 and
        // 1920X1080.
        assertEquals("[640X480, 1280X720, 1920X1080]",
                tap(setting, R.id.fragment_setting_video_resolution).getItems().toString());
    }

    /** Confirming a dialog as it opens keeps the value in use: its preselected entry is the getter's default. */
    @Test
    public void eachDialogOpensOnTheValueTheGettersGiveWhenNothingIsStored() {
        ActivitySetting setting = openSettings();
        // Taken before any dialog is confirmed, so it holds the getters' defaults with nothing
        // stored.
        String before = settings();
        // The picture size has no default entry: it stays unset (0x0) until one is chosen.
        int[] rows = {R.id.fragment_setting_video_resolution, R.id.fragment_setting_video_framerate,
                R.id.fragment_setting_video_bitrate, R.id.fragment_setting_picture_watermark,
                R.id.fragment_setting_video_watermark, R.id.fragment_setting_record_interval,
                R.id.fragment_setting_outdated_time, R.id.fragment_setting_record_gps_switch};
        // Each dialog is confirmed without tapping an entry, which stores its preselected
        // position; the joined string must come out unchanged.
        for (int row : rows)
            pick(tap(setting, row), -1);

        assertEquals(before, settings());
    }

    /** Each entry of the arrays setting_* names what its getter gives for the entry's position. */
    @Test
    public void eachArrayEntryNamesTheGettersValueAtItsPosition() {
        // keys and arrays are parallel: index k pairs a preference with the string array its
        // dialog lists, and valueOf(k) renders that getter in the array's wording.
        String[] keys = {PreferenceKeys.VIDEO_FRAMERATE_KEY, PreferenceKeys.VIDEO_BITRATE_KEY,
                PreferenceKeys.PICTURE_WATERMARK_KEY, PreferenceKeys.VIDEO_WATERMARK_KEY,
                PreferenceKeys.RECORD_INTERVAL_KEY, PreferenceKeys.OUTDATED_TIME_KEY, PreferenceKeys.GPS_SWITCH_KEY};
        int[] arrays = {R.array.setting_video_framerate, R.array.setting_video_bitrate,
                R.array.setting_picture_watermark, R.array.setting_video_watermark,
                R.array.setting_record_interval, R.array.setting_outdated_time, R.array.setting_record_gps_switch};
        for (int k = 0; k < keys.length; k++) {
            String[] entries = app.getResources().getStringArray(arrays[k]);
            for (int position = 0; position < entries.length; position++) {
                // Stores the position directly under the user-settings preferences, bypassing the
                // dialogs, so the getter reads what the dialog would store for that entry.
                UserSettings.setIntPref(app, PreferenceKeys.USER_SETTING_KEY, keys[k], position);
                // The entry itself is the failure message. For example, interval position 2 gives
                // 600000 ms, so that entry must contain "10 minutes".
                assertTrue(entries[position], entries[position].contains(valueOf(k)));
            }
        }
    }

    /**
     * Renders getter k as the text its array entry must contain: fps, Mbit/s, minutes derived from
     * milliseconds, days, or On and Off for the switches.
     */
    private String valueOf(int k) {
        switch (k) {
            case 0: return UserSettings.getVideoFramerate() + " fps";
            // The bitrate entry names two rates, one at 1920x1080 and one for smaller sizes, so
            // the getter is read once under each resolution.
            case 1: return mbits("1920X1080") + " Mbit/s at 1920x1080, " + mbits("1280X720") + " Mbit/s below";
            case 2: return UserSettings.isPictureWatermark() ? "On" : "Off";
            case 3: return UserSettings.isVideoWatermark() ? "On" : "Off";
            case 4: return UserSettings.getRecordInterval() / 60000 + " minutes";
            case 5: return UserSettings.getOutdatedTime() + " days";
            default: return UserSettings.isGpsEnabled() ? "On" : "Off";
        }
    }

    private int mbits(String resolution) {
        // Stores the resolution in the dialogs' uppercase-X form and turns the bitrate into whole
        // Mbit by dividing by 1024*1024. It leaves 1280X720 stored for the iterations that follow.
        UserSettings.setStringPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.VIDEO_RESOLUTION_KEY, resolution);
        return UserSettings.getVideoBitrate() / (1024 * 1024);
    }

    /**
     * Creates an empty file (the assertion fails if it already exists), inserts a video row for it
     * with the given marked flag, and inserts two GPS rows keyed by its absolute path. It returns
     * the inserted row, whose id greenDAO fills in on insert.
     */
    private static MediaFile media(DaoSession db, File file, boolean marked) throws Exception {
        assertTrue(file.createNewFile());
        MediaFile row = new MediaFile(null, MediaFileType.VIDEO, file.getAbsolutePath(), file.getName(),
                new Date(), new Date(), 1, marked);
        db.getTABMediaFileDao().insert(row);
        for (int i = 0; i < 2; i++)
            db.getGpsObjectDao().insert(new MediaFileLocation(null, file.getAbsolutePath(), 31, 121, 5, 1, i * 1000, new Date()));
        return row;
    }

    @Test
    public void deleteAllRemovesEveryMediaAndGpsRowAfterTheConfirm() throws Exception {
        // Two media rows and four GPS rows exist before the screen opens.
        DaoSession db = MyApplication.getInstance().getDaoSession();
        media(db, new File(app.getFilesDir(), "a.mp4"), true);
        media(db, new File(app.getFilesDir(), "b.mp4"), false);

        // The delete-all row raises a confirm dialog; -1 accepts it without choosing an entry.
        pick(tap(openSettings(), R.id.fragment_setting_delete_all), -1);

        // Both tables must be empty, the marked row included, and the success toast must be shown.
        assertEquals(0, db.getTABMediaFileDao().count());
        assertEquals(0, db.getGpsObjectDao().count());
        assertEquals(app.getString(R.string.frg_file_browser_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteUnmarkedRemovesTheirFilesAndGpsRowsAndKeepsTheMarked() throws Exception {
        DaoSession db = MyApplication.getInstance().getDaoSession();
        File kept = new File(app.getFilesDir(), "kept.mp4");
        File gone = new File(app.getFilesDir(), "gone.mp4");
        MediaFile marked = media(db, kept, true);
        media(db, gone, false);

        // Same confirm flow, on the row that deletes only unmarked media.
        pick(tap(openSettings(), R.id.fragment_setting_delete_not_import), -1);

        // The marked file and its row survive with the same id; the unmarked file is removed from
        // disk, and only the two GPS rows of the kept path remain.
        assertTrue(kept.exists());
        assertFalse(gone.exists());
        assertEquals(1, db.getTABMediaFileDao().count());
        assertEquals(marked.getId(), db.getTABMediaFileDao().loadAll().get(0).getId());
        assertEquals(2, db.getGpsObjectDao().count());
        for (MediaFileLocation point : db.getGpsObjectDao().loadAll())
            assertEquals(kept.getAbsolutePath(), point.getPath());
        // the progress HUD was shown meanwhile and is gone
        Dialog hud = ShadowDialog.getLatestDialog();
        // The newest dialog is no longer the confirm dialog, so it is the progress view, and it
        // must be dismissed by the end.
        assertFalse(hud instanceof MaterialDialog);
        assertFalse(hud.isShowing());
    }

    @Test
    public void shareHandsTheStoredLinkToTheShareChooser() {
        // The link is stored before the screen opens.
        UserSettings.setStringPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.SHARE_URL_KEY, "http://127.0.0.1/app");
        ActivitySetting setting = openSettings();

        setting.findViewById(R.id.fragment_setting_share).performClick();
        ShadowLooper.idleMainLooper();

        // The share row starts a chooser wrapping an ACTION_SEND intent. Only the end of its text
        // is checked, so the message may carry other text before the link.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1/app"));
    }

    @Test
    public void tipsOpenTheNoteScreenShowingTheRecordingsFolder() {
        // The tips row opens ActivityNote, whose path view must show the recordings root folder
        // constant.
        ActivityNote note = LaunchApp.tap(openSettings(), R.id.fragment_setting_tips);

        assertEquals(Constants.ROOT_DIR, ((TextView) note.findViewById(R.id.activity_note_path)).getText().toString());
    }
}
