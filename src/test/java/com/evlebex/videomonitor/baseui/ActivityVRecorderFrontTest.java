package com.evlebex.videomonitor.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;

import com.evlebex.FreshProcess;
import com.evlebex.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
        File mp4 = new File(Environment.getExternalStorageDirectory(), "ffmpegtest").listFiles()[0];
        while (mp4.length() == 0) {
            Thread.sleep(10);
        }
        record.performClick();

        assertEquals("开始录制", record.getText().toString());
        assertTrue(mp4.getName().endsWith(".mp4") && mp4.length() > 0);
    }
}
