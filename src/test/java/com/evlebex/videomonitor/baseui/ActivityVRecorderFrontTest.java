/*
 * Exercises the front recorder screen and its fragment form under Robolectric. The tests press the
 * record button, then check either the file written or, after the screen is left, the recorder
 * read from the private audioRecorder field.
 */
package com.evlebex.videomonitor.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.evlebex.FreshProcess;
import com.evlebex.R;
import com.evlebex.push.AudioRecorder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The front recorder, started as the manifest allows (no screen of the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class ActivityVRecorderFrontTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Test
    public void recordButtonRecordsTheMicrophoneIntoAnMp4UnderItsFolder() throws Exception {
        ActivityVRecorderFront screen = Robolectric.buildActivity(ActivityVRecorderFront.class).setup().get();
        Button record = screen.findViewById(R.id.btn_record);

        record.performClick();
        ShadowLooper.idleMainLooper();
        // The first file in the ffmpegtest folder is taken as the new recording, so the folder
        // must hold at least one file after the first click.
        File mp4 = new File(Environment.getExternalStorageDirectory(), "ffmpegtest").listFiles()[0];
        // Data reaches the file off the main thread, so the test polls every 10 ms until the file
        // is non-empty before stopping.
        while (mp4.length() == 0) {
            Thread.sleep(10);
        }
        record.performClick();

        // After the second click the button shows its start label again.
        assertEquals("开始录制", record.getText().toString());
        assertTrue(mp4.getName().endsWith(".mp4") && mp4.length() > 0);
    }

    /** The activity, and the same screen as a fragment, left while recording. */
    @Test
    public void leavingWhileRecordingStopsTheMicrophone() {
        ActivityController<ActivityVRecorderFront> screen = Robolectric.buildActivity(ActivityVRecorderFront.class).setup();
        screen.get().findViewById(R.id.btn_record).performClick();
        // Read after the click, once the recorder for this session exists.
        AudioRecorder microphone = ReflectionHelpers.getField(screen.get(), "audioRecorder");
        // Pausing, stopping and destroying the activity must finish the recorder.
        screen.pause().stop().destroy();
        assertTrue(microphone.isFinished());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentVRecorderFront fragment = FragmentVRecorderFront.newInstance();
        // commitNow attaches the fragment at once, so its view exists for the click; removing it
        // the same way must finish the fragment's own recorder.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.btn_record).performClick();
        microphone = ReflectionHelpers.getField(fragment, "audioRecorder");
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(microphone.isFinished());
    }
}
