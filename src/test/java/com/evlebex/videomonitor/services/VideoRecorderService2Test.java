/*
 * Tests the overlay video recorder service against Robolectric's camera, media recorder, location
 * and window manager shadows. Most tests go through openRecorder, which taps the home screen's
 * video button and builds the recorder screen and service from the intents the tap queued. It then
 * takes the service's newest window view and fires the preview surface's callbacks so the recorder
 * opens its camera; the screen, recorder, window and camera fields hold what that run produced.
 * The service's private handler, camera and mediaRecorder fields are read by reflection, and the
 * MediaRecorder is re-read on each check. Rows and GPS points come from the app's database, rows
 * only after pending saves finish. Other tests drive the guard services, the floating icon and the
 * save thread directly.
 */
package com.evlebex.videomonitor.services;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.evlebex.videomonitor.global.PreferenceKeys.USER_SETTING_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.MyApplication;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.ActivityVideoRecorder2;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.recording.MediaSaveThread;
import com.evlebex.widgets.PureVerticalSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Video recording with the overlay recorder, from the home screen's video button (watermark
 * setting off): its window and buttons, the rows it saves, its GPS points, guard and floating
 * icon. Robolectric's Camera, MediaRecorder, LocationManager and WindowManager stand in for the
 * device, which has a front camera (0) and a back camera (1).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderService2Test {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityVideoRecorder2> screen;
    private ServiceController<VideoRecorderService2> recorder;
    /**
     * The recorder's overlay view: the last view in the window manager once the service has
     * started.
     */
    private View window;
    /**
     * The camera the recorder opened, read back from its private field after each openCamera.
     */
    private Camera camera;

    @Before
    public void device() {
        ShadowSettings.setCanDrawOverlays(true);
        // Camera id 0 gets facing 1 (CAMERA_FACING_FRONT) and id 1 gets facing 0
        // (CAMERA_FACING_BACK), so an opened id of 1 means the back camera was chosen.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = 1 - facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Fine location is granted so fixes simulated by locate can reach the app.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    }

    @Test
    public void overlayOpensTheBackCameraShrinksWhileRecordingAndStopsWhenIdleOnLeaving() throws Exception {
        openRecorder();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(320, params.width);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());

        tap(R.id.service_video_record);
        // Pausing the screen while recording shrinks the window to width 1 instead of closing it;
        // resuming brings back the 320 px width.
        screen.pause();
        assertEquals(1, window.getLayoutParams().width);
        screen.resume();
        assertEquals(320, window.getLayoutParams().width);
        tap(R.id.service_video_record);
        // A pause with no recording running makes the service stop itself; destroying it then
        // releases the camera and removes its window.
        screen.pause();
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(windowViews().contains(window));
    }

    @Test
    public void recordButtonRecordsWithTheSettingsAndSavesTheSegmentAsAVideoRow() throws Exception {
        // Resolution is stored as text, frame rate and bit rate as setting indices; the assertions
        // below show index 1 giving 25 fps and index 0 giving 8 × 1024 × 1024 = 8,388,608 bit/s.
        UserSettings.setStringPref(app, USER_SETTING_KEY, PreferenceKeys.VIDEO_RESOLUTION_KEY, "1920X1080");
        UserSettings.setIntPref(app, USER_SETTING_KEY, PreferenceKeys.VIDEO_FRAMERATE_KEY, 1);
        UserSettings.setIntPref(app, USER_SETTING_KEY, PreferenceKeys.VIDEO_BITRATE_KEY, 0);
        openRecorder();
        Date start = new Date();
        tap(R.id.service_video_record);
        ShadowMediaRecorder segment = segment();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, segment.getState());
        assertEquals(camera, segment.getCamera());
        assertEquals(MediaRecorder.VideoEncoder.H264, segment.getVideoEncoder());
        assertEquals(MediaRecorder.AudioEncoder.AAC, segment.getAudioEncoder());
        assertEquals(1920, segment.getVideoWidth());
        assertEquals(1080, segment.getVideoHeight());
        assertEquals(25, segment.getVideoFrameRate());
        assertEquals(8 * 1024 * 1024, segment.getVideoEncodingBitRate());
        assertEquals("1920X1080 25FPS", text(R.id.service_video_pixel_fps));
        assertTrue(MyApplication.isRecording());
        // Polls up to 500 × 10 ms = 5 s of real time, idling the main looper each pass so the
        // elapsed-time label can be filled in.
        for (int i = 0; i < 500 && text(R.id.service_video_time).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Any elapsed time under ten seconds starts with 00:00:0.
        assertTrue(text(R.id.service_video_time).startsWith("00:00:0"));

        tap(R.id.service_video_record);
        assertFalse(MyApplication.isRecording());
        assertEquals(View.GONE, window.findViewById(R.id.service_video_rec_layout).getVisibility());
        // rows() waits for pending saves, so the stopped segment's row is there; its path is the
        // file the MediaRecorder wrote and its size that file's length.
        MediaFile row = rows().get(0);
        assertEquals(MediaFileType.VIDEO, row.getType());
        assertEquals(segment.getOutputPath(), row.getAbsolutePath());
        assertEquals(new File(row.getAbsolutePath()).length(), row.getSize());
        assertFalse(row.getCreated().before(start) || row.getCreated().after(row.getModified()));
        assertFalse(row.isMarked());
    }

    @Test
    public void photoButtonSavesAJpegWithTheTimeDrawnInAndAPictureRow() throws Exception {
        openRecorder();
        tap(R.id.service_video_take_photo);
        // Autofocus is requested off the test thread, so this polls up to 5 s before answering
        // with success; idling then runs the main-thread work that shows the toast.
        for (int i = 0; i < 500 && !shadowOf(camera).hasRequestedAutoFocus(); i++) Thread.sleep(10);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.activity_video_recorder2_take_pic_success), text(R.id.service_video_toast));
        MediaFile row = rows().get(0);
        assertEquals(MediaFileType.PICTURE, row.getType());
        // the camera stand-in's picture is empty: only the picture with the time drawn in is a JPEG
        byte[] jpeg = Files.readAllBytes(new File(row.getAbsolutePath()).toPath());
        // Joins the first two bytes big-endian; FF D8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
    }

    @Test
    public void markButtonSavesTheSegmentMarked() throws Exception {
        openRecorder();
        tap(R.id.service_video_record);
        // Marking during a recording shows an alert, and the row saved when the recording stops
        // carries the mark.
        tap(R.id.service_video_mark);
        assertEquals(app.getString(R.string.activity_video_recorder2_mark_alert), text(R.id.service_video_toast));
        tap(R.id.service_video_record);
        assertTrue(rows().get(0).isMarked());
    }

    @Test
    public void seekBarAndButtonsZoomAndTheFreeSpaceShows() throws Exception {
        // Total 1000, free 500 and available 250 blocks; the label below shows available blocks ×
        // 4096, that is 1,024,000 bytes, formatted.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
        openRecorder();
        Camera.Parameters zoomable = camera.getParameters();
        // The camera reports no zoom until these parameters are set; max-zoom 30 is the range the
        // seek bar is mapped onto.
        zoomable.set("zoom-supported", "true");
        zoomable.set("max-zoom", "30");
        camera.setParameters(zoomable);
        ((PureVerticalSeekBar) window.findViewById(R.id.service_video_seekbar_circle)).setProgress(50);
        // Progress 50 gives zoom 15 of the maximum 30, labelled X1.5; the plus button then adds
        // one step, to 16.
        assertEquals(15, camera.getParameters().getZoom());
        assertEquals("X1.5", text(R.id.service_video_zoom_alert));
        tap(R.id.service_video_plus);
        assertEquals(16, camera.getParameters().getZoom());
        // One second of main-looper time hides the zoom label again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, window.findViewById(R.id.service_video_zoom_alert).getVisibility());
        assertEquals(app.getString(R.string.activity_video_recorder2_remain)
                + Formatter.formatFileSize(app, 250L * 4096), text(R.id.service_video_remain_size));
    }

    @Test
    public void locationFixesWhileRecordingAreSavedWithTheSegmentsPathAndOffset() throws Exception {
        openRecorder();
        Date start = new Date();
        tap(R.id.service_video_record);
        // The fix arrives while recording, so it is stored against that segment, and the elapsed
        // time bounds its offset from the segment's start.
        MediaFileLocation point = locate(48.8566, 2.3522);
        long elapsed = new Date().getTime() - start.getTime();
        tap(R.id.service_video_record);
        assertEquals(rows().get(0).getAbsolutePath(), point.getPath());
        assertEquals(48.8566, point.getLatitude(), 1e-9);
        assertEquals(2.3522, point.getLongitude(), 1e-9);
        assertEquals(3f, point.getSpeed(), 0);
        assertEquals(5f, point.getAccuracy(), 0);
        assertTrue(point.getDuration() >= 0 && point.getDuration() <= elapsed);
        assertFalse(point.getDate().before(start));
    }

    @Test
    public void guardRestartsADeadRecorderWhichRecordsOnceItsCameraIsOpenAndStopsWithIt() throws Exception {
        openRecorder();
        tap(R.id.service_video_record);
        // The guard is run from the intent the app queued for it.
        ServiceController<VideoGuardService2> guard = Robolectric.buildService(VideoGuardService2.class,
                nextService(VideoGuardService2.class)).create().startCommand(0, 1);
        // Killing the recorder releases its camera; running() with no arguments then empties the
        // running-service list, so the guard finds no recorder.
        recorder.destroy();
        assertTrue(shadowOf(camera).isReleased());
        running();
        // One second of main-looper time lets the guard queue a restart carrying the start-now
        // flag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent restart = nextService(VideoRecorderService2.class);
        assertTrue(restart.getBooleanExtra("BOOL_RECORDER_SERVICE_STARTNOW", false));

        // The restarted service begins a new segment by itself once openCamera has made its
        // surface, with no tap.
        startRecorder(restart);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, segment().getState());
        assertEquals(camera, segment().getCamera());
        // Stopping by tap ends the guard too, and once it is destroyed no further restart is
        // queued.
        tap(R.id.service_video_record);
        assertTrue(shadowOf(guard.get()).isStoppedBySelf());
        guard.destroy();
        assertNull(nextService(VideoRecorderService2.class));
    }

    @Test
    public void aRecorderErrorWhileRecordingEndsTheServiceWithoutACrash() throws Exception {
        openRecorder();
        tap(R.id.service_video_record);
        // The service's own MediaRecorder, from its private field, is what the error listener is
        // told has failed.
        MediaRecorder failing = ReflectionHelpers.getField(recorder.get(), "mediaRecorder");
        segment().getErrorListener().onError(failing, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aStartNowWhileRecordingLeavesThatRecordingRunning() throws Exception {
        openRecorder();
        tap(R.id.service_video_record);
        ShadowMediaRecorder segment = segment();
        // A second start command, startId 2, with the start-now flag arrives mid-recording;
        // openCamera then replays the surface and camera steps.
        recorder.withIntent(new Intent(app, VideoRecorderService2.class)
                .putExtra("BOOL_RECORDER_SERVICE_STARTNOW", true)).startCommand(0, 2);
        openCamera();
        // The same MediaRecorder shadow is still current and still recording, so no new segment
        // was begun.
        assertEquals(segment, segment());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, segment.getState());
    }

    @Test
    public void withoutLeaveToDrawOverAppsAGuardRestartStartsNoFloatingIcon() throws Exception {
        // The overlay permission is withdrawn before the service starts.
        ShadowSettings.setCanDrawOverlays(false);
        startRecorder(new Intent(app, VideoRecorderService2.class).putExtra("BOOL_RECORDER_SERVICE_STARTNOW", true));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, segment().getState());
        // nextService drains the whole queue looking for a floating icon start and finds none.
        assertNull(nextService(FloatingRecService.class));
    }

    @Test
    public void savesRunOnTheSaversOwnThreadWhoeverSendsThemUntilItQuits() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // addRecord is called from a short-lived thread that has ended before the row is checked;
        // the row still appears, and the saver thread stays alive until quitLooper.
        Thread sender = new Thread(() -> MediaSaveThread.getInstance()
                .addRecord(MediaFileType.PICTURE, photo.getPath(), null, false));
        sender.start();
        sender.join();
        assertEquals(photo.getPath(), rows().get(0).getAbsolutePath());
        MediaSaveThread saver = MediaSaveThread.getInstance();
        // quitLooper lets the saver thread finish; join waits up to 5 s for it.
        saver.quitLooper();
        saver.join(5000);
        assertFalse(saver.isAlive());
    }

    @Test
    public void segmentsRollOverEachRecordIntervalAndFixesGoToTheRunningSegment() throws Exception {
        // With the interval setting at 2, five minutes of main-looper time leave the first segment
        // open and five more close it and start the next.
        UserSettings.setIntPref(app, USER_SETTING_KEY, PreferenceKeys.RECORD_INTERVAL_KEY, 2);
        openRecorder();
        tap(R.id.service_video_record);
        String first = segment().getOutputPath();
        // file names count in seconds; the location client's waits move the clock on a little
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // No row yet after the first five minutes.
        assertTrue(rows().isEmpty());
        Date start = new Date();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(first, rows().get(0).getAbsolutePath());
        String second = segment().getOutputPath();
        assertFalse(first.equals(second));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, segment().getState());
        // A fix taken after the rollover belongs to the second segment.
        MediaFileLocation point = locate(48.8566, 2.3522);
        assertEquals(second, point.getPath()); // and its offset counts from the second's start
        assertTrue(point.getDuration() <= new Date().getTime() - start.getTime());
    }

    @Test
    public void floatingIconShowsInGlobalRecordModeSnapsToAnEdgeAndGoesInTheTrash() throws Exception {
        openRecorder();
        tap(R.id.service_video_record);
        // the recorder dies while recording; the screen's button starts it again
        recorder.destroy();
        // Emptying the running-service list lets the screen see no recorder, so its button starts
        // one.
        running();
        screen.get().findViewById(R.id.activity_video_recorder2_img).performClick();
        startRecorder(nextService(VideoRecorderService2.class));
        // Starting the recorder from the screen queued the floating icon service, which is run
        // from that intent.
        ServiceController<FloatingRecService> floating = Robolectric.buildService(FloatingRecService.class,
                nextService(FloatingRecService.class)).create().startCommand(0, 1);
        List<View> views = windowViews();
        // The icon and its trash target are the last two windows added, in that order; the trash
        // stays invisible until a drag starts.
        View icon = views.get(views.size() - 2);
        View trash = views.get(views.size() - 1);
        assertEquals(View.INVISIBLE, trash.getVisibility());

        // Dragging from x 300 to x 20 along one row shows the trash; letting go there snaps the
        // icon to the left edge.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 235);
        touch(icon, MotionEvent.ACTION_MOVE, 20, 235);
        assertEquals(View.VISIBLE, trash.getVisibility());
        touch(icon, MotionEvent.ACTION_UP, 20, 235);
        // The snap completes after 400 ms of clock time and a pass of main-looper work, leaving
        // the icon at x = -160.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        ShadowLooper.idleMainLooper();
        assertEquals(-160, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        // A drag from (20, 235) to (180, 435) ends on the trash, which stops the floating service;
        // destroying it removes both windows.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 235);
        touch(icon, MotionEvent.ACTION_MOVE, 180, 435);
        touch(icon, MotionEvent.ACTION_UP, 180, 435);
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        assertFalse(icon.isAttachedToWindow() || trash.isAttachedToWindow());
        assertNull(nextService(FloatingRecService.class));
    }

    @Test
    public void watermarkRecordersGuardRestartsItWithStartNowUntilStopped() {
        // Built directly with no recorder listed as running, so after one second of main-looper
        // time the guard queues the watermark recorder with the start-now flag.
        ServiceController<VideoGuardService> guard = Robolectric.buildService(VideoGuardService.class)
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(nextService(VideoRecorderService.class).getBooleanExtra("BOOL_RECORDER_SERVICE_STARTNOW", false));
        // A StartEvent on the bus ends the guard, and once destroyed it queues no further start.
        HermesEventBus.getDefault().post(new AppEvents.StartEvent());
        assertTrue(shadowOf(guard.get()).isStoppedBySelf());
        guard.destroy();
        assertNull(nextService(VideoRecorderService.class));
    }

    private static void touch(View icon, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and coordinates vary
        // between calls.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Home screen, its video button, the recorder screen and the service it starts. */
    private void openRecorder() throws Exception {
        // The home screen's video button queues both the recorder screen and the recorder service,
        // and each is built from its queued intent.
        LaunchApp.launch(app.getString(R.string.app_name)).findViewById(R.id.a2m_video_recorder).performClick();
        screen = Robolectric.buildActivity(ActivityVideoRecorder2.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        startRecorder(nextService(VideoRecorderService2.class));
    }

    /** Starts the recorder as the system does; its window's surface opens the camera. */
    private void startRecorder(Intent intent) throws Exception {
        // startId 1; the service is then listed as running, and its overlay is taken as the newest
        // window view.
        recorder = Robolectric.buildService(VideoRecorderService2.class, intent).create().startCommand(0, 1);
        running(VideoRecorderService2.class);
        List<View> views = windowViews();
        window = views.get(views.size() - 1);
        openCamera();
    }

    /** The window's surface is made, and the recorder opens the camera on a thread of its own. */
    private void openCamera() throws Exception {
        Handler handler = ReflectionHelpers.<Handler>getField(recorder.get(), "handler");
        // Drops any autofocus message already queued, so the wait below sees only one queued after
        // this surface opens the camera.
        handler.removeMessages(5);
        SurfaceView preview = window.findViewById(R.id.service_video_camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // Robolectric makes no surface on its own, so each holder callback is told the surface
            // exists.
            callback.surfaceCreated(preview.getHolder());
        }
        // the camera thread queues autofocus (message 5) after the camera is open
        for (int i = 0; i < 500 && !handler.hasMessages(5); i++) Thread.sleep(10);
        // Runs the queued autofocus and anything else posted to the main looper before the camera
        // is read back.
        ShadowLooper.idleMainLooper();
        camera = ReflectionHelpers.<Camera>getField(recorder.get(), "camera");
    }

    private void running(Class<?>... services) {
        // Replaces the shadow ActivityManager's running-service list; with no arguments the list
        // becomes empty and every service counts as not running.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private Intent nextService(Class<?> service) {
        // Pops started-service intents in order, dropping those for other classes, and returns
        // null once the queue is empty; a dropped intent cannot be found by a later call.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) return next;
        }
        return null;
    }

    private List<View> windowViews() {
        // Views come in the order they were added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void tap(int id) {
        window.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private ShadowMediaRecorder segment() throws Exception {
        // Read fresh from the service's field on each call, so after a rollover or restart this
        // gives the newest MediaRecorder.
        return Shadow.extract(ReflectionHelpers.getField(recorder.get(), "mediaRecorder"));
    }

    /** A GPS fix as the device's receiver gives it, handed on by the AMap location client. */
    private MediaFileLocation locate(double latitude, double longitude) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setSpeed(3f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // Eight satellites are put in the fix's extras, as a GPS receiver reports them.
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        // The new point is the one at the old size's index once the list grows; this polls up to 5
        // s, idling the main looper each pass.
        int before = points().size();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 500 && points().size() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return points().get(before);
    }

    private List<MediaFile> rows() {
        FreshProcess.awaitSaves();
        return MyApplication.getInstance().getDaoSession().getTABMediaFileDao().loadAll();
    }

    private List<MediaFileLocation> points() {
        // Points are loaded without waiting for saves; locate polls for them instead.
        return MyApplication.getInstance().getDaoSession().getGpsObjectDao().loadAll();
    }
}
