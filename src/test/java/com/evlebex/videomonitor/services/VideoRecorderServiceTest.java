/*
 * Tests the watermark video recorder service started from the home screen's video button, tapping
 * buttons and reading state through the service's public view fields. startFromHome sets the
 * watermark preference, taps the button and builds the service from the intent the tap queued;
 * rows() waits for pending saves before reading the media table. The photo test swaps in
 * JpegCamera so the camera returns a prepared black JPEG, and fires the renderer's surface
 * callback by reflection so the camera opens. Native graphics mode lets the saved picture be
 * decoded and its pixels read.
 */
package com.evlebex.videomonitor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.WindowManager;

import com.MyApplication;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.camera.CameraRenderer;
import com.evlebex.camera.CameraView;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.EventPoster;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The watermark recorder, from the home screen's video button with the video-watermark setting on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecorderServiceTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private static VideoRecorderService startFromHome() {
        Application app = RuntimeEnvironment.getApplication();
        // With the watermark pref at 0, the service the home button queues is built below as
        // VideoRecorderService.
        UserSettings.setIntPref(app, PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.VIDEO_WATERMARK_KEY, 0);
        ShadowSettings.setCanDrawOverlays(true);
        LaunchApp.tap(LaunchApp.launch(app.getString(R.string.app_name)), R.id.a2m_video_recorder);
        // create() then startCommand(0, 1) runs the service as the system would, and get() returns
        // the instance.
        return Robolectric.buildService(VideoRecorderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<MediaFile> rows() {
        FreshProcess.awaitSaves();
        return MyApplication.getInstance().getDaoSession().getTABMediaFileDao().loadAll();
    }

    @Test
    public void recordButtonRecordsASegmentThatLandsAsVideoRow() {
        VideoRecorderService service = startFromHome();

        // The first tap shows the recording indicator; the second hides it and saves the segment
        // as an .mp4 whose file exists.
        tap(service.service_video_record);
        assertEquals(View.VISIBLE, service.service_video_rec_layout.getVisibility());
        tap(service.service_video_record);

        assertEquals(View.GONE, service.service_video_rec_layout.getVisibility());
        MediaFile row = rows().get(0);
        assertEquals(MediaFileType.VIDEO, row.getType());
        assertTrue(row.getAbsolutePath().endsWith(".mp4") && new File(row.getAbsolutePath()).exists());
    }

    @Test
    public void leavingTheScreenKeepsARecordingInA1x1WindowAndStopsAnIdleRecorder() {
        VideoRecorderService service = startFromHome();
        // The root view of a service button is the service's window.
        View window = service.service_video_record.getRootView();

        tap(service.service_video_record);
        // The same postResolution(0, 0) is posted both times: while recording, it shrinks the
        // window to width 1 and the recording carries on; with none running, the service stops
        // itself.
        EventPoster.postResolution(0, 0);
        assertEquals(1, ((WindowManager.LayoutParams) window.getLayoutParams()).width);
        assertEquals(View.VISIBLE, service.service_video_rec_layout.getVisibility());

        tap(service.service_video_record);
        EventPoster.postResolution(0, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The camera hands over a black JPEG made by the test. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set by the test before the service starts; static because Robolectric creates the shadow
         * instance itself.
         */
        static byte[] jpeg;
        @RealObject Camera camera;

        /**
         * Calls the JPEG callback at once on the calling thread with the prepared bytes; the
         * shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void photoGetsTheTimeDrawnInAndLandsAsPictureRow() throws Exception {
        // A 400 × 200 all-black image at JPEG quality 100, so any bright pixels in the saved photo
        // come from what the app draws on it.
        Bitmap black = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        // One camera, id 0, with default info, for the view to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VideoRecorderService service = startFromHome();
        // what the view's GL thread does once its surface exists: the camera opens
        CameraView view = service.service_video_camera_view;
        ReflectionHelpers.<CameraRenderer>getField(view, "renderer").onSurfaceCreated();

        tap(service.service_video_take_photo);
        Camera camera = view.getCamera();
        // Unbounded poll: the autofocus request comes from another thread after the tap.
        while (!shadowOf(camera).hasRequestedAutoFocus()) {
            Thread.sleep(10);
        }
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper();

        MediaFile row = rows().get(0);
        assertEquals(MediaFileType.PICTURE, row.getType());
        Bitmap photo = BitmapFactory.decodeFile(row.getAbsolutePath());
        // white time text, right-aligned 20 px above the bottom-right corner
        int white = 0;
        // Counts pixels with red above 200 in the 180 × 20 box x 200–379, y 160–179 (3600 pixels);
        // more than 50 means text was drawn there.
        for (int x = 200; x < 380; x++) {
            for (int y = 160; y < 180; y++) {
                white += Color.red(photo.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue(white > 50);
        // The photo button is clickable again once the picture is saved.
        assertTrue(service.service_video_take_photo.isClickable());
    }
}
