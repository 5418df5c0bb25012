/*
 * Runs the floating camera recorder as a started service: onCreate builds the overlay window and
 * the repeating timers, and onStartCommand or the record button call toggleRecording. The
 * main-thread handler drives segment roll-over, guard checks, the REC clock and UI timeouts.
 * toggleRecording wraps the bare startRecording/stopRecording pair with UI changes, event bus
 * posts and the guard service. The handler's roll-over calls only that pair, so a new segment
 * leaves the UI and the guard as they are. The recording flag, videoPath and recordStartTime are
 * shared by the segment methods and the location listener, so GPS rows follow the current segment.
 * stopRequested decides in onDestroy whether the guard is started to bring the recorder back.
 */
package com.evlebex.videomonitor.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MyApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evlebex.R;
import com.evlebex.camera.CameraView;
import com.evlebex.camera.TimeWatermarkRenderer;
import com.evlebex.egl.EglHelper;
import com.evlebex.service.ServiceIntentKeys;
import com.evlebex.videomonitor.database.GpsObjectDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.encoder.VideoEncoder;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.eventbus.NamedFlagEvent;
import com.evlebex.videomonitor.global.ProcessUtils;
import com.evlebex.videomonitor.global.Resolution;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.videomonitor.myutils.Logger;
import com.evlebex.videomonitor.myutils.ScreenUtils;
import com.evlebex.videomonitor.recording.MediaSaveThread;
import com.evlebex.videomonitor.storage.FilePathUtils;
import com.evlebex.videomonitor.storage.StorageCleaner;
import com.evlebex.widgets.PureVerticalSeekBar;

import java.util.Date;

import javax.microedition.khronos.egl.EGLContext;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * The watermark recorder: an overlay window with the GL camera view. While recording, a thread
 * draws the camera texture and the time (TimeWatermarkRenderer) into the input surface of an H.264
 * encoder that writes an mp4 segment; every record interval the segment rolls over. Segments and
 * photos are saved as VIDEO/PICTURE rows, GPS fixes as MediaFileLocation rows of the segment.
 */
public class VideoRecorderService extends MySuperService {

    /**
     * Filled by ButterKnife from rootView in onCreate and nulled again by unbind in onDestroy, so
     * callbacks that can run late must check them.
     */
    @BindView(R.id.service_video_camera_view) CameraView service_video_camera_view;
    @BindView(R.id.service_video_zoom_alert) TextView service_video_zoom_alert;
    @BindView(R.id.service_video_mark) ImageView service_video_mark;
    @BindView(R.id.service_video_time) TextView service_video_time;
    @BindView(R.id.service_video_remain_size) TextView service_video_remain_size;
    @BindView(R.id.service_video_record) ImageView service_video_record;
    @BindView(R.id.service_video_take_photo) ImageView service_video_take_photo;
    @BindView(R.id.service_video_pixel_fps) TextView service_video_pixel_fps;
    @BindView(R.id.service_video_rec_circle) View service_video_rec_circle;
    @BindView(R.id.service_video_rec_layout) View service_video_rec_layout;
    @BindView(R.id.service_video_seekbar_circle) PureVerticalSeekBar service_video_seekbar_circle;
    @BindView(R.id.service_video_toast) TextView service_video_toast;

    private static final int MSG_RECORD_TICK = 1;   //start the next segment
    /**
     * Guard checks repeat every second while recording; the free-space text refreshes every 10 s
     * for the whole life of the service.
     */
    private static final int MSG_GUARD_CHECK = 2;
    private static final int MSG_HIDE_ZOOM_ALERT = 3;
    private static final int MSG_REFRESH_REMAIN_SIZE = 4;
    private static final int MSG_AUTO_FOCUS = 5;
    private static final int MSG_HIDE_TOAST = 6;
    private static final int MSG_TIME_TICK = 7;     //REC time, every second
    /**
     * 16:9; the preview window is sized to this ratio.
     */
    private static final float ASPECT_RATIO = 1.7778f;

    private WindowManager windowManager;
    private View rootView;
    private Unbinder unbinder;
    /**
     * Chosen once in onCreate from the API level and reused by updateViewLayout, so every resize
     * keeps the same overlay type.
     */
    private int windowType;
    /**
     * The fitted 16:9 window size from onCreate, restored whenever the recorder screen reports a
     * non-zero size.
     */
    private int previewWidth, previewHeight;
    /**
     * Zoom index last applied to the camera; zoomProgress holds the matching integer seek-bar
     * position from 0 to 100 and lets repeated slide events of one step be skipped.
     */
    private int zoomLevel;
    private int zoomProgress;
    /**
     * Shown by each time tick and then incremented, so the first tick shows 00:00:00.
     */
    private int recordSeconds;
    /**
     * Read when a row is queued, so a segment takes the mark state at its end, not at its start.
     */
    private volatile boolean marked = false;
    /**
     * True between startRecording and stopRecording; during a roll-over it is false only between
     * the two calls, which run back to back on the main thread.
     */
    private boolean recording;
    /**
     * Set on a user or idle stop; onDestroy starts the guard (which restarts this service) only
     * when it is not set.
     */
    private boolean stopRequested = false;
    /**
     * Path of the current segment, replaced on every roll-over; the location listener tags each
     * fix with it.
     */
    private String videoPath = "";
    private Date recordStartTime;
    private RecordThread recordThread;
    //GPS
    private AMapLocationClient locationClient;
    /**
     * DAO into which the location listener inserts one row per fix.
     */
    private GpsObjectDao gpsDao;

    @Override
    public void onCreate() {
        super.onCreate();
        HermesEventBus.getDefault().register(this);
        startForegroundChannel(VideoRecorderService.class.getSimpleName());
        gpsDao = MyApplication.getInstance().getDaoSession().getGpsObjectDao();
        // The location client is created only here, so a changed GPS setting takes effect when the
        // service is next created.
        if (UserSettings.isGpsEnabled()) {
            initLocation();
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(this).inflate(R.layout.service_video_recorder, null);
        unbinder = ButterKnife.bind(this, rootView);
        // The seek-bar colours come from resources and are set before the listener is attached.
        service_video_seekbar_circle.setVertical_color(getResources().getColor(R.color.icon_main_blue_transparent));
        service_video_seekbar_circle.setCircle_color(getResources().getColor(R.color.icon_main_blue_transparent));
        service_video_seekbar_circle.setDragable(true);
        service_video_seekbar_circle.setOnSlideChangeListener(new PureVerticalSeekBar.OnSlideChangeListener() {
            @Override
            public void onSlideProgress(View view, float progress) {
                Camera camera = service_video_camera_view.getCamera();
                // One integer step is applied once, however many slide events it spans.
                if ((int) progress != zoomProgress && camera != null
                        && camera.getParameters().isZoomSupported()) {
                    zoomProgress = (int) progress;
                    // Slider progress from 0 to 100 maps linearly to the zoom index. With maxZoom
                    // 30 and progress 50 the index is 15; min keeps a rounded value from passing
                    // maxZoom.
                    int maxZoom = camera.getParameters().getMaxZoom();
                    applyZoom(camera, Math.min(maxZoom, (int) (maxZoom / 100.0f * progress)));
                }
            }

            @Override
            public void onSlideStop(View view, float progress) {
                // Each release of the slider restarts the one-second timer, so the zoom label
                // hides one second after the last drag.
                handler.removeMessages(MSG_HIDE_ZOOM_ALERT);
                handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_ALERT, 1000);
            }
        });
        // Shows the resolution and frame rate of the settings; startRecording refreshes the text
        // for every segment.
        updateResolutionText();

        // The preview window is fitted to 16:9 inside the screen (a screen within 0.03 of it is
        // used whole).
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Example: a 2160x1080 screen gives 2.0, wider than 16:9, so the height stays 1080 and the
        // width becomes (int)(1080*1.7778)=1920. A portrait 1080x2160 screen gives 0.5, so the
        // width stays 1080 and the height becomes 607.
        float screenRatio = screenWidth * 1.0f / screenHeight;
        if (Math.abs(screenRatio - ASPECT_RATIO) <= 0.03) {
            previewWidth = screenWidth;
            previewHeight = screenHeight;
        } else if (screenRatio < ASPECT_RATIO) {
            previewWidth = screenWidth;
            previewHeight = (int) (previewWidth / ASPECT_RATIO);
        } else {
            previewHeight = screenHeight;
            previewWidth = (int) (previewHeight * ASPECT_RATIO);
        }
        // Both overlay window types need permission to draw over other apps.
        windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // FLAG_NOT_FOCUSABLE keeps key input with the window behind the overlay.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(previewWidth, previewHeight,
                windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        windowManager.addView(rootView, params);
        // Starts the free-space refresh almost at once; from then on the handler re-posts it every
        // 10 s.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_REMAIN_SIZE, 10);
        // The camera opens on the view's GL thread once its surface exists.
        handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart can deliver a null intent, which skips both flags.
        if (intent != null) {
            // Brings a window that shrank to 1x1 back to the fitted preview size.
            if (intent.getBooleanExtra(ServiceIntentKeys.RECORDER_EXT_VIEW_FLAG, false)) {
                updateViewLayout(previewWidth, previewHeight);
            }
            // The guard's restart records at once; the segment waits for the GL camera view.
            if (intent.getBooleanExtra(ServiceIntentKeys.RECORDER_START_NOW_FLAG, false) && !recording) {
                toggleRecording();
            }
        }
        // In global record mode the floating icon service is started on every start command,
        // including sticky restarts.
        if (MyApplication.isGlobalRecordMode()) {
            Intent floatService = new Intent(this, FloatingRecService.class);
            floatService.putExtra(ServiceIntentKeys.SERVICE_EXTRA, ProcessNames.VIDEO_RECORD_PROCESS);
            MyApplication.startServiceCompat(floatService);
        }
        // The system recreates the service after it is killed; onDestroy also restarts the guard
        // unless a stop was requested.
        return START_STICKY;
    }

    @OnClick({R.id.service_video_plus,
            R.id.service_video_minus,
            R.id.service_video_camera_view,
            R.id.service_video_take_photo,
            R.id.service_video_record,
            R.id.service_video_mark})
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.service_video_record:
                toggleRecording();
                break;
            case R.id.service_video_camera_view:
                autoFocus();
                break;
            case R.id.service_video_minus:
                changeZoom(false);
                break;
            case R.id.service_video_plus:
                changeZoom(true);
                break;
            case R.id.service_video_take_photo:
                // A photo needs an open camera; otherwise only the failure toast is shown.
                if (service_video_camera_view.getCamera() != null) {
                    // Disabled until the NamedFlagEvent of this picture arrives.
                    service_video_take_photo.setSelected(true);
                    service_video_take_photo.setClickable(false);
                    service_video_camera_view.takePicture(FilePathUtils.newImageFilePath());
                } else {
                    showToast(getString(R.string.activity_video_recorder2_take_pic_fail));
                }
                break;
            case R.id.service_video_mark:
                service_video_mark.setSelected(!service_video_mark.isSelected());
                // Rows saved while it is set (the current segment, pictures) are marked.
                marked = service_video_mark.isSelected();
                if (marked) {
                    showToast(getString(R.string.activity_video_recorder2_mark_alert));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also run once by the delayed message from onCreate, so the first focus follows the camera
     * opening.
     */
    private void autoFocus() {
        if (service_video_camera_view.getCamera() != null) {
            // Unclickable until the callback, so focus requests never overlap.
            service_video_camera_view.setClickable(false);
            service_video_camera_view.autoFocus(autoFocusCallback);
        }
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The callback can arrive after unbind has nulled the view.
            if (service_video_camera_view != null) {
                service_video_camera_view.setClickable(true);
            }
        }
    };

    /**
     * Steps the zoom index by one within 0..max and moves the seek bar along.
     */
    private void changeZoom(boolean plus) {
        // The current parameters are read on each step, so a camera without zoom leaves both the
        // index and the bar untouched.
        Camera camera = service_video_camera_view.getCamera();
        if (camera == null || !camera.getParameters().isZoomSupported()) {
            return;
        }
        int maxZoom = camera.getParameters().getMaxZoom();
        // The index is clamped to 0..maxZoom: with maxZoom 30 and zoomLevel 30, plus stays at 30;
        // minus from 0 stays at 0.
        int level = Math.max(0, Math.min(maxZoom, zoomLevel + (plus ? 1 : -1)));
        // Example: maxZoom 30 and level 15 give progress 50.0.
        float progress = 100.0f / maxZoom * level;
        // Set before setProgress, so the slide callback of the same step is skipped.
        zoomProgress = (int) progress;
        service_video_seekbar_circle.setProgress(progress);
        applyZoom(camera, level);
    }

    /**
     * Used by both the buttons and the slider, so zoomLevel always holds the last index applied.
     */
    private void applyZoom(Camera camera, int level) {
        zoomLevel = level;
        // Parameters are read, changed and written back, so the camera's other settings are kept.
        Camera.Parameters params = camera.getParameters();
        params.setZoom(level);
        camera.setParameters(params);
        // Index 15 shows as X1.5.
        service_video_zoom_alert.setText("X" + level / 10.0f);
        service_video_zoom_alert.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_HIDE_ZOOM_ALERT);
        handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_ALERT, 1000);
    }

    /**
     * A new message replaces any shown one and restarts its 1.5 s hide timer.
     */
    private void showToast(String msg) {
        service_video_toast.setText(msg);
        service_video_toast.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_HIDE_TOAST);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, 1500);
    }

    private void updateResolutionText() {
        Resolution resolution = UserSettings.getVideoResolution();
        service_video_pixel_fps.setText(resolution.getWidth() + "X" + resolution.getHeight() + " "
                + UserSettings.getVideoFramerate() + "FPS");
    }

    /**
     * Re-posts itself every second; the loop ends only where MSG_GUARD_CHECK is removed from the
     * queue.
     */
    private void checkGuardService() {
        if (!ProcessUtils.isServiceRunning(this, VideoGuardService.class)) {
            MyApplication.startServiceCompat(new Intent(this, VideoGuardService.class));
            Logger.log("----------------------> guard is stopped, restart it");
        }
        handler.sendEmptyMessageDelayed(MSG_GUARD_CHECK, 1000);
    }

    /**
     * Created while the service is constructed on the main thread, so all its timers and view
     * updates run on the main looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_TICK:
                    // The segment rolls over: the file is closed and the next one started at once.
                    stopRecording();
                    startRecording();
                    break;
                case MSG_GUARD_CHECK:
                    checkGuardService();
                    break;
                case MSG_HIDE_ZOOM_ALERT:
                    service_video_zoom_alert.setVisibility(View.GONE);
                    break;
                // The text is the remain label followed by the free space in a readable unit.
                case MSG_REFRESH_REMAIN_SIZE:
                    service_video_remain_size.setText(getString(R.string.activity_video_recorder2_remain)
                            + StorageCleaner.getFormattedFreeSpace(VideoRecorderService.this));
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_REMAIN_SIZE, 10000);
                    break;
                case MSG_AUTO_FOCUS:
                    autoFocus();
                    break;
                case MSG_HIDE_TOAST:
                    service_video_toast.setText("");
                    service_video_toast.setVisibility(View.GONE);
                    break;
                case MSG_TIME_TICK:
                    // The clock shows the value first and then counts it, so 3725 seconds appear
                    // as 01:02:05 on that tick.
                    service_video_time.setText(DateAndTimeFormat.formatDuration(recordSeconds));
                    recordSeconds++;
                    // The REC dot flips on each tick, so it blinks with a two-second period.
                    service_video_rec_circle.setVisibility(
                            service_video_rec_circle.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * CameraManager posts it when the picture is written (with the time drawn in when the
     * picture-watermark setting is on).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventTakePicture(NamedFlagEvent event) {
        // The row gets the time at which this event arrives and the mark state at that moment.
        if (event.isFlag()) {
            showToast(getString(R.string.activity_video_recorder2_take_pic_success));
            MediaSaveThread.getInstance().addRecord(MediaFileType.PICTURE, event.getName(),
                    new Date(), marked);
        } else {
            showToast(getString(R.string.activity_video_recorder2_take_pic_fail));
        }
        // Re-enables the photo button on success and on failure alike.
        service_video_take_photo.setSelected(false);
        service_video_take_photo.setClickable(true);
    }

    /**
     * The recorder screen posts its size on resume and 0x0 when it is left: then a recording goes
     * on in a 1x1 window (which keeps the GL surface), an idle recorder stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventChangeViewSize(AppEvents.ResolutionEvent event) {
        // Any non-positive width or height counts as the screen having been left.
        if ((event.getWidth() > 0) && (event.getHeight() > 0)) {
            updateViewLayout(previewWidth, previewHeight);
        } else if (recording) {
            // A 1x1 window placed at the top-left corner leaves the rest of the screen usable.
            updateViewLayout(1, 1);
        } else {
            // An idle recorder shuts down: guard checks stop, stopRequested keeps onDestroy from
            // restarting the guard, and StartEvent stops the guard itself.
            handler.removeMessages(MSG_GUARD_CHECK);
            stopRequested = true;
            HermesEventBus.getDefault().post(new AppEvents.StartEvent());
            stopSelf();
        }
    }

    /**
     * SwitchEvent(false) comes from the audio recorder when it starts: the video recording stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotifyRecordTypeChange(AppEvents.SwitchEvent event) {
        // Ignored when idle, so the SwitchEvent(true) this service posts itself, or an audio start
        // while idle, changes nothing.
        if (!event.isOn() && recording) {
            stopUserRecording();
            stopRecordingUi();
        }
    }

    /**
     * The record button, the start-now flag and the audio recorder all lead here or to its stop
     * half; the stop half marks the stop as the user's before the UI is reset.
     */
    private void toggleRecording() {
        if (recording) {
            stopUserRecording();
            stopRecordingUi();
        } else {
            // Cleared so that a later crash-driven onDestroy starts the guard again.
            stopRequested = false;
            // SwitchEvent first: the audio recorder it stops posts its own RecordStateEvent.
            HermesEventBus.getDefault().post(new AppEvents.SwitchEvent(true));
            HermesEventBus.getDefault().post(new AppEvents.RecordStateEvent(1, true));
            // The guard is started before the segment, and checkGuardService keeps restarting it
            // every second.
            MyApplication.startServiceCompat(new Intent(this, VideoGuardService.class));
            startRecording();
            handler.sendEmptyMessageDelayed(MSG_GUARD_CHECK, 1000);
            service_video_rec_circle.setVisibility(View.VISIBLE);
            service_video_rec_layout.setVisibility(View.VISIBLE);
            recordSeconds = 0;
            // Sent without a delay, so the clock shows 00:00:00 at once.
            handler.sendEmptyMessage(MSG_TIME_TICK);
            service_video_record.setSelected(true);
        }
    }

    /**
     * stopRequested is set before the segment ends, so a destroy that follows does not bring the
     * recorder back.
     */
    private void stopUserRecording() {
        stopRequested = true;
        stopRecording();
    }

    /**
     * Undoes the UI and guard setup of toggleRecording; the segment itself is ended separately by
     * stopRecording.
     */
    private void stopRecordingUi() {
        handler.removeMessages(MSG_GUARD_CHECK);
        handler.removeMessages(MSG_TIME_TICK);
        HermesEventBus.getDefault().post(new AppEvents.RecordStateEvent(1, false));
        // Stops the guard.
        HermesEventBus.getDefault().post(new AppEvents.StartEvent());
        service_video_rec_circle.setVisibility(View.GONE);
        service_video_rec_layout.setVisibility(View.GONE);
        recordSeconds = 0;
        service_video_time.setText("");
        service_video_record.setSelected(false);
    }

    /**
     * Starts a segment: a new mp4 file, its muxer and encoder, and the thread that feeds the
     * encoder from the camera view.
     */
    private void startRecording() {
        // Guards against a second start: a roll-over always calls stopRecording first, so only a
        // repeated toggle reaches this.
        if (recording) {
            return;
        }
        recording = true;
        // Each segment gets a new file path and start time; GPS offsets are counted from this
        // start time.
        videoPath = FilePathUtils.newVideoFilePath();
        recordStartTime = new Date();
        updateResolutionText();
        // The resolution is read per segment, so a changed setting applies from the next
        // roll-over.
        Resolution resolution = UserSettings.getVideoResolution();
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            VideoEncoder encoder = new VideoEncoder(resolution.getWidth(), resolution.getHeight(),
                    UserSettings.getVideoBitrate(), muxer);
            recordThread = new RecordThread(service_video_camera_view, encoder, muxer, videoPath,
                    recordStartTime, resolution, 1000 / UserSettings.getVideoFramerate());
            recordThread.start();
            // The interval value is taken as milliseconds; when it expires, the handler ends this
            // segment and starts the next.
            handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, UserSettings.getRecordInterval());
        } catch (Exception e) {
            Logger.log("-----------------------> start record exception " + e.toString());
            if (muxer != null) {
                muxer.release();
            }
        }
        // The location client is started per segment and stopped with it, so fixes are only taken
        // while a segment runs.
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * Ends the segment; its thread closes the file and saves the VIDEO row.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        // Removes a pending roll-over, so a user stop is not followed by a new segment.
        handler.removeMessages(MSG_RECORD_TICK);
        if (recordThread != null) {
            // Sets only the thread's own flag; the thread leaves its loop after its current sleep.
            recordThread.requestStop();
            try {
                // Bounded, so a late end-of-stream never holds the main thread; the thread then
                // finishes the file on its own.
                recordThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Dropped even if the join timed out; the old thread still closes its file and queues
            // its row.
            recordThread = null;
        }
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Draws the camera view's texture with the time watermark into the encoder's input surface,
     * in an EGL context shared with the view, at the frame rate of the settings. It starts drawing
     * once the view's GL context and texture exist (the camera opens with them). At the end it
     * drains the encoder, closes the muxer and saves the segment's VIDEO row.
     */
    private class RecordThread extends Thread {
        private final CameraView cameraView;
        private final VideoEncoder encoder;
        private final MediaMuxer muxer;
        private final String path;
        private final Date startTime;
        private final Resolution resolution;
        private final int frameMillis;
        /**
         * The thread's own stop flag, separate from the service's field of the same name; it is
         * set on the main thread and read in the loop, hence volatile.
         */
        private volatile boolean stopRequested;

        RecordThread(CameraView cameraView, VideoEncoder encoder, MediaMuxer muxer, String path,
                     Date startTime, Resolution resolution, int frameMillis) {
            this.cameraView = cameraView;
            this.encoder = encoder;
            this.muxer = muxer;
            this.path = path;
            this.startTime = startTime;
            this.resolution = resolution;
            this.frameMillis = frameMillis;
        }

        void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            // The encoder's input surface is fetched once; EGL draws into it, and each swap hands
            // one frame to the encoder.
            Surface surface = encoder.getInputSurface();
            EglHelper eglHelper = null;
            TimeWatermarkRenderer renderer = null;
            try {
                while (!stopRequested) {
                    // Once EGL is set up, every pass draws one frame, submits it and drains
                    // pending output without ending the stream.
                    if (eglHelper != null) {
                        renderer.draw(cameraView.getTextureId());
                        eglHelper.swapBuffers();
                        encoder.drainEncoder(false);
                    } else {
                        EGLContext eglContext = cameraView.getEglContext();
                        // Until the view has a GL context and a texture id of 0 or more, the loop
                        // only sleeps and tries again on the next pass.
                        if (surface != null && eglContext != null && cameraView.getTextureId() >= 0) {
                            eglHelper = new EglHelper();
                            eglHelper.initEgl(surface, eglContext);
                            renderer = new TimeWatermarkRenderer(VideoRecorderService.this);
                            renderer.init();
                            renderer.setViewport(resolution.getWidth(), resolution.getHeight());
                        }
                    }
                    Thread.sleep(frameMillis);
                }
                // End of stream is signalled only when EGL was set up; a segment that never drew
                // skips it and gets no frames.
                if (eglHelper != null) {
                    encoder.drainEncoder(true);
                }
            } catch (Exception e) {
                Logger.log("-----------------------> record exception " + e.toString());
            } finally {
                if (eglHelper != null) {
                    eglHelper.destroy();
                }
                // The encoder is released first and the muxer then stopped and released, whether
                // the loop ended normally or by an exception.
                encoder.release();
                try {
                    muxer.stop();
                } catch (IllegalStateException e) {
                    // no frame reached the muxer
                }
                muxer.release();
                // The row is queued from the main thread, as this service's other saves are.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The path and start time are the thread's own, so the row matches this
                        // segment even after the service has moved on to the next one.
                        MediaSaveThread.getInstance().addRecord(MediaFileType.VIDEO, path, startTime, marked);
                    }
                });
            }
        }
    }

    private void updateViewLayout(int w, int h) {
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h, windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Only the 1x1 size is pinned to the top-left corner; every other size is centred.
        params.gravity = (w == 1) ? Gravity.TOP | Gravity.START : Gravity.CENTER;
        windowManager.updateViewLayout(rootView, params);
    }

    /**
     * Requests a fix every 2 s, GPS first, with a 3 s network timeout; the client is only started
     * by startRecording.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setHttpTimeOut(3000);
        option.setInterval(2000);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Each successful fix (error code 0) while recording is stored with the segment's path and its
     * offset in ms from the segment's start.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Failed fixes and fixes after a segment has ended are dropped.
            if (amapLocation != null && amapLocation.getErrorCode() == 0 && recording) {
                MediaFileLocation location = new MediaFileLocation();
                location.setPath(videoPath);
                location.setLatitude(amapLocation.getLatitude());
                location.setLongitude(amapLocation.getLongitude());
                location.setSpeed(amapLocation.getSpeed());
                location.setAccuracy(amapLocation.getAccuracy());
                Date now = new Date();
                location.setDate(now);
                // Example: a fix 12.5 s after the segment started is stored with 12500.
                location.setDuration(now.getTime() - recordStartTime.getTime());
                gpsDao.insert(location);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        HermesEventBus.getDefault().unregister(this);
        // Pending messages are removed first, so no roll-over or tick can start anything while the
        // service shuts down.
        handler.removeCallbacksAndMessages(null);
        // Waits up to 3 s for the segment's thread before the camera and window go away.
        stopRecording();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // The camera is released before the window holding its view is removed.
        service_video_camera_view.releaseCamera();
        windowManager.removeView(rootView);
        // After unbind the bound views are null, which is why the focus callback checks the camera
        // view.
        unbinder.unbind();
        // Not stopped by the user: the guard starts the recorder again.
        if (!stopRequested) {
            MyApplication.startServiceCompat(new Intent(this, VideoGuardService.class));
        }
    }
}
