/*
 * Robolectric tests for the recording screens reached from the demo menu of the MainActivity
 * launcher entry. menu() grants the app's permissions and builds that menu, LaunchApp.tap clicks a
 * button and builds the screen it starts, and movie() picks the file the screen wrote to the app's
 * Movies folder. One test toggles recording and checks the button label and the .mp4 name. The
 * other seeds the picture folder, runs the pictures-to-video screen until it re-enables its start
 * button, and checks the output's size. Each test keeps its main thread waiting on work done on
 * the app's own threads.
 */
package com.evlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.myutils.collection.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The demo menus' recording screens (the host's codec hands the PCM on unchanged). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoRecordingTest {

    /**
     * Clears the app's process-wide singletons after each test, so the second test does not
     * inherit the first test's save thread or event bus.
     */
    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The demo menu of that launcher entry (no splash leads on from it). */
    private <T extends Activity> T menu(Class<T> launcherEntry) {
        // The permissions are granted before the build, so the menu runs its whole setup (create,
        // start, resume) with them already granted.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        return Robolectric.buildActivity(launcherEntry).setup().get();
    }

    private File movie() {
        // Takes the first entry of the folder's listing, so each test expects the screen to write
        // a single file there; an empty listing makes the [0] index throw.
        return app.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles()[0];
    }

    @Test
    public void menuARecordButtonTogglesRecordingIntoAnMp4() throws Exception {
        // The record entry of the menu starts VideoActivity, which tap builds and resumes.
        VideoActivity screen = LaunchApp.tap(menu(MainActivity.class), R.id.main_btn_record);
        Button record = screen.findViewById(R.id.btn_record);

        record.performClick();
        // The first click starts a recording, and the label flips to record_stop.
        assertEquals(app.getString(R.string.record_stop), record.getText().toString());
        File mp4 = movie();
        // The file grows on the recorder's own thread, so this loop polls until bytes have arrived
        // before the stop click ends the recording.
        while (mp4.length() == 0) {
            Thread.sleep(10);
        }
        record.performClick();

        // The second click stops the recording, and the label returns to record_start.
        assertEquals(app.getString(R.string.record_start), record.getText().toString());
        assertTrue(mp4.getName().endsWith(".mp4"));
    }

    @Test
    public void picturesToVideoShowsEachPictureOfTheAppForHalfASecond() throws Exception {
        // the app's picture folder, one folder a day (its path is kept by the class across tests)
        FileUtils.delete(Constants.PICTURE_DIR);
        // Two day folders hold two JPEGs and one .txt file that is left empty; the expected length
        // counts two pictures, so the .txt must not be taken as a picture.
        for (String name : new String[] {"20240101/a.jpg", "20240102/b.jpg", "20240102/c.txt"}) {
            File file = new File(Constants.PICTURE_DIR + name);
            // The folders were just deleted, so they are made again before the file is opened.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (name.endsWith(".jpg")) {
                    // An 8x8 bitmap saved as JPEG at quality 90 is enough for a picture the app
                    // can read.
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        Activity screen = LaunchApp.tap(menu(MainActivity.class), R.id.main_btn_imgvideo);
        View start = screen.findViewById(R.id.imgvideo_start);

        start.performClick();
        // Start stays disabled while the video is being made, and it is enabled again when the
        // work is done.
        assertFalse(start.isEnabled());
        while (!start.isEnabled()) {
            Thread.sleep(10);
            // Idling the main looper runs what the worker posted to the UI thread, including the
            // call that re-enables the button.
            ShadowLooper.idleMainLooper();
        }

        // 2 pictures of 500 ms: their sound track of 44100 Hz stereo 16-bit silence
        assertEquals(2 * 88200, movie().length());
    }
}
