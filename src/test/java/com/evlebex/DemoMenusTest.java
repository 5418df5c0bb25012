/*
 * Robolectric tests that open the two demo menus from their launcher entries and check which
 * screen each button starts. They also drive the camera preview and the YUV player that sit behind
 * the media menu's first and fourth buttons. The helpers openMediaDemo, press and mediaButtons
 * find and build these screens, and the tests expect the screen classes in the same order as the
 * menus' buttons.
 */
package com.evlebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.camera.CameraView;
import com.evlebex.egl.EGLSurfaceView;
import com.evlebex.player.ActivityRtmpPlayer;
import com.evlebex.player.ActivityRtspPlayer;
import com.evlebex.player.FFmpegPlayerActivity;
import com.evlebex.pusherrtmp.FileRtmpActivity;
import com.evlebex.pusherrtsp.OpenGlRtspActivity;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The demo menus from their launcher entries, and menu A's camera preview and YUV player. */
@RunWith(RobolectricTestRunner.class)
public class DemoMenusTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /**
     * Holds the YUV file the player test writes; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mediaDemosAskForTheirPermissionsAndOpenSixScreens() {
        Activity menu = LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.demo_media));
        // The requested permissions must match MainActivity.PERMISSIONS exactly, in the same
        // order.
        assertArrayEquals(MainActivity.PERMISSIONS, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        Class<?>[] screens = {CameraActivity.class, VideoActivity.class, ImageVideoActivity.class,
                YuvActivity.class, LivePushActivity.class, FileRtmpActivity.class};
        for (int i = 0; i < screens.length; i++) {
            mediaButtons(menu).getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity that its own click started.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void streamingDemosAskForPermissionsAndOpenSevenScreens() {
        Activity menu = LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.demo_streaming));
        assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode); // ActivityUtil.init's
        int[] buttons = {R.id.main2_btn_ffmpeg, R.id.main2_btn_rtsp, R.id.main2_btn_rtmp, R.id.main2_btn_file_rtmp,
                R.id.main2_btn_cam_rtmp, R.id.main2_btn_cam_rtsp, R.id.main2_btn_cam_record};
        Class<?>[] screens = {FFmpegPlayerActivity.class, ActivityRtspPlayer.class, ActivityRtmpPlayer.class,
                FileRtmpActivity.class, LivePushActivity.class, OpenGlRtspActivity.class, VideoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void cameraPreviewOpensTheBackCameraTurnsWithTheDisplayAndReleasesIt() {
        ActivityController<CameraActivity> screen = openMediaDemo(0);
        CameraView view = screen.get().findViewById(R.id.cameraview);
        // what the GL thread does once EGL is up (EGL can't run here): the renderer's surface opens the camera
        EGLSurfaceView.SurfaceRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated();
        Camera camera = view.getCamera();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        // The display rotation is set before the configuration change so that the renderer reads
        // ROTATION_90 when it reacts to the change.
        shadowOf(screen.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        // the back camera at 90 degrees: turned 180 about z and about y, i.e. 180 about x
        float[] matrix = ReflectionHelpers.getField(renderer, "matrix");
        // The expected matrix is diag(1, -1, -1, 1): y and z are negated. The tolerance covers
        // float rounding of the sines and cosines.
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1}, matrix, 1e-5f);

        // Runs the screen down to destroy; the camera must then be released and the view must no
        // longer hold it.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(view.getCamera());
    }

    @Test
    public void yuvPlayerShowsTheThreeFramesOfItsFile() throws Exception {
        File file = tmp.newFile("three.yuv"); // I420 640x360, grey frames
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int luma : new int[]{60, 120, 180}) {
                // Each frame is 640 * 360 * 3 / 2 = 345600 bytes: 230400 bytes of luma, then
                // 115200 bytes of chroma set to 128, which means no colour.
                byte[] frame = new byte[640 * 360 * 3 / 2];
                Arrays.fill(frame, 0, 640 * 360, (byte) luma);
                Arrays.fill(frame, 640 * 360, frame.length, (byte) 128);
                out.write(frame);
            }
        }
        YuvActivity player = DemoMenusTest.<YuvActivity>openMediaDemo(3).get();
        // The path is stored after the screen opens but before Start is pressed, so the player
        // finds it when playback begins.
        UserSettings.setStringPref(player, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.YUV_FILE_KEY, file.getPath());

        press(player, R.string.player_start);
        View view = player.findViewById(R.id.yuvview);
        List<Integer> frames = new ArrayList<Integer>(); // the grey of each frame the view is given
        // Polls for up to 3 seconds, every 2 ms, and records a grey value only when it differs
        // from the last one, so a frame seen many times counts once.
        for (long end = System.currentTimeMillis() + 3000; frames.size() < 3 && System.currentTimeMillis() < end; ) {
            int[] pixels = ReflectionHelpers.getField(view, "pixels");
            // Before the first frame pixels is null, and grey 0 is skipped. With neutral chroma,
            // red, green and blue are equal. For luma 60: (298 * 44 + 128) >> 8 = 51.
            int grey = pixels == null ? 0 : Color.green(pixels[pixels.length / 2]);
            if (grey > 0 && (frames.isEmpty() || frames.get(frames.size() - 1) != grey)) frames.add(grey);
            Thread.sleep(2);
        }
        assertEquals(Arrays.asList(51, 121, 191), frames); // 1.164 * (Y - 16), BT.601
    }

    /** Opens "Media demos" from its launcher entry and starts the screen its button i opens. */
    public static <T extends Activity> ActivityController<T> openMediaDemo(int i) {
        Activity menu = LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.demo_media));
        mediaButtons(menu).getChildAt(i).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) LaunchApp.activityClass(next);
        // setup runs create, start and resume, and visible attaches the window, so views have a
        // size and can be clicked.
        return Robolectric.buildActivity(screen, next).setup().visible();
    }

    /** Taps the button that shows the given text. */
    public static void press(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Taps the first match; if no view shows the text, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private static ViewGroup mediaButtons(Activity menu) {
        ViewGroup content = menu.findViewById(android.R.id.content);
        // Expects the menu's content view to hold a layout whose first child is the container of
        // the media buttons, with children in the same order as the screens.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
