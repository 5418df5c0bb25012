/*
 * Robolectric tests of the home screen, reached through the launcher entry named by the app's
 * label. Each test starts it with home(), then either taps buttons or posts record-state events on
 * HermesEventBus. It then checks which screen started, a toast, a stored preference, or the
 * visibility and drawable of a status image. Tests that expect a recorder screen first allow
 * overlays through ShadowSettings; without that, the video button only toasts and opens the
 * overlay-permission settings.
 */
package com.evlebex.videomonitor.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.maps.ActivityGpsTrack;
import com.evlebex.videomonitor.eventbus.AppEvents.RecordStateEvent;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import xiaofei.library.hermeseventbus.HermesEventBus;

/** The home screen, opened from the launcher icon: its buttons, first-start flag and status image. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /**
     * Launches through LaunchApp by the app's label string, the name the launcher shows;
     * HomeShareLinkTest calls it too.
     */
    static Activity home() {
        return LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // Granted before launch: the video button checks this permission, as the next test shows,
        // and would otherwise start the settings screen instead of a recorder.
        ShadowSettings.setCanDrawOverlays(true);
        Activity home = home();
        int[] buttons = {R.id.a2m_video_recorder, R.id.a2m_audio_recorder, R.id.a2m_file_browser,
                R.id.a2m_gps_track, R.id.a2m_setting, R.id.a2m_user_tips};
        Class<?>[] screens = {ActivityVideoRecorder2.class, ActivityAudioRecorder.class,
                ActivityFileBrowser.class, ActivityGpsTrack.class, ActivitySetting.class, ActivityNote.class};
        // buttons and screens pair by index, so both arrays must keep the same order and length.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], LaunchApp.tap(home, buttons[i]).getClass());
        }
    }

    @Test
    public void videoButtonNeedsTheOverlayPermissionAndTheWatermarkPicksTheRecorder() {
        Activity home = home();
        home.findViewById(R.id.a2m_video_recorder).performClick();
        // Runs the posted work so the toast and the started intent exist before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.activity2_main_float_window_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, a watermark setting of 0 makes the same button open
        // ActivityVideoRecorder, while the default setting in eachButtonOpensItsScreen opens
        // ActivityVideoRecorder2.
        UserSettings.setIntPref(home, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.VIDEO_WATERMARK_KEY, 0);
        assertEquals(ActivityVideoRecorder.class, LaunchApp.tap(home, R.id.a2m_video_recorder).getClass());
    }

    @Test
    public void openingTheHomeScreenClearsTheFirstStartFlag() {
        // The flag is expected true before launch; merely creating the home screen must clear it.
        assertTrue(UserSettings.isFirstStart());
        home();
        assertFalse(UserSettings.isFirstStart());
    }

    @Test
    public void recordStateShowsAndHidesTheStatusImage() {
        Activity home = home();
        ImageView top = home.findViewById(R.id.top_nvg_bar2_status);
        // The expectations show the event's first value picks the image (1 the recorder image, 0
        // the audio one) and its second shows it; (0, false) hides it.
        HermesEventBus.getDefault().post(new RecordStateEvent(1, true));
        assertImage(R.drawable.activity_main_recorder_flat, top);
        HermesEventBus.getDefault().post(new RecordStateEvent(0, true));
        assertImage(R.drawable.fragment_audio_recorder_center_img2, top);
        HermesEventBus.getDefault().post(new RecordStateEvent(0, false));
        assertEquals(View.GONE, top.getVisibility());

        // the file browser's own bar: hidden while no recorder runs
        ImageView files = LaunchApp.tap(home, R.id.a2m_file_browser).findViewById(R.id.frg_file_browser_img);
        assertEquals(View.GONE, files.getVisibility());
        // A recording event after the browser opened makes the browser's bar visible with the
        // audio image, so the browser reacts to the same events.
        HermesEventBus.getDefault().post(new RecordStateEvent(0, true));
        assertImage(R.drawable.fragment_audio_recorder_center_img2, files);
    }

    /**
     * Checks both visibility and the resource id the drawable was created from, since the shadow
     * records that id.
     */
    private static void assertImage(int drawable, ImageView image) {
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
