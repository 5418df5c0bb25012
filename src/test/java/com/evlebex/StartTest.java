/*
 * Launches the app by its app_name launcher label through LaunchApp.launch, which waits out the
 * splash screen's delay and builds the screen that follows. It then checks that this screen is
 * MainActivity2 with its action bar showing and six visible, labelled buttons. FreshProcess clears
 * the static singletons afterwards.
 */
package com.evlebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evlebex.videomonitor.baseui.MainActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the app's launcher icon leads through the splash to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Test
    public void launcherOpensHomeWithItsSixButtonsAndActionBar() {
        // launch returns the screen started after the one-second idle, and only falls back to the
        // launcher screen itself when that screen starts nothing.
        Activity home = LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.app_name));

        assertEquals(MainActivity2.class, home.getClass());
        assertTrue(((AppCompatActivity) home).getSupportActionBar().isShowing());
        int[] buttons = {R.id.a2m_video_recorder, R.id.a2m_audio_recorder, R.id.a2m_file_browser,
                R.id.a2m_gps_track, R.id.a2m_setting, R.id.a2m_user_tips};
        for (int id : buttons) {
            TextView button = home.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // A non-empty text shows that each button got its label and not only its layout.
            assertTrue(button.getText().length() > 0);
        }
    }
}
