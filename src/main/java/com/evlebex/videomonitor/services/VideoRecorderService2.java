/*
 * Runs a foreground service that shows a floating camera window, records video in back-to-back
 * segments with MediaRecorder, takes photos and stores GPS fixes for the segment being recorded.
 * onCreate registers on HermesEventBus, inflates and binds the overlay, sizes it to a 16:9 preview
 * and adds it to the WindowManager. Adding the window fires surfaceCreated, which opens the back
 * camera on a worker thread and then posts MSG_CAMERA_READY and MSG_AUTO_FOCUS to the main
 * handler. startRecording and stopRecording pass the shared camera between the service (locked)
 * and a new MediaRecorder (unlocked), guarded by the recording and cameraLocked flags, and each
 * stopped segment is queued to MediaSaveThread. Bus events and the handler's messages drive
 * segment switching, the per-second counter, window resizing and stopping; onDestroy restarts
 * VideoGuardService2 unless stopRequested was set.
 */
package com.evlebex.videomonitor.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.amap.api.location.AMapLocationQualityReport;
import com.evlebex.R;
import com.evlebex.service.ServiceIntentKeys;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.GpsObjectDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.NamedFlagEvent;
import com.evlebex.videomonitor.eventbus.ToggleEvent;
import com.evlebex.videomonitor.eventbus.AppEvents.CountEvent;
import com.evlebex.videomonitor.eventbus.AppEvents.RecordStateEvent;
import com.evlebex.videomonitor.eventbus.AppEvents.ResolutionEvent;
import com.evlebex.videomonitor.eventbus.AppEvents.StartEvent;
import com.evlebex.videomonitor.eventbus.AppEvents.SwitchEvent;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.ProcessUtils;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.videomonitor.myutils.Logger;
import com.evlebex.videomonitor.myutils.ScreenUtils;
import com.evlebex.videomonitor.recording.MediaSaveThread;
import com.evlebex.videomonitor.storage.FilePathUtils;
import com.evlebex.videomonitor.storage.StorageCleaner;
import com.evlebex.widgets.PureVerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 负责相机的初始化，数据的存储，视频录制的控制，
 */
public class VideoRecorderService2 extends MySuperService implements SurfaceHolder.Callback {

    private final static String LOG_TAG = "stormlion";
    /**
     * These view fields are filled by ButterKnife.bind in onCreate from the inflated overlay
     * layout and are cleared again by unbinder.unbind in onDestroy.
     */
    @BindView(R.id.service_video_camera_view) SurfaceView service_video_camera_view;
    @BindView(R.id.service_video_zoom_alert) TextView service_video_zoom_alert;
    @BindView(R.id.service_video_mark) ImageView service_video_mark;
    @BindView(R.id.service_video_time) TextView service_video_time;
    @BindView(R.id.service_video_remain_size) TextView service_video_remain_size;
    @BindView(R.id.service_video_record) ImageView service_video_record;
    @BindView(R.id.service_video_take_photo) ImageView service_video_take_photo;
    @BindView(R.id.service_video_pixel_fps) TextView service_video_pixel_fps;
    @BindView(R.id.service_video_rec_circle) View service_video_rec_circle;
    @BindView(R.id.service_video_rec_layout) View service_video_rec_layout;
    /**
     * Slider progress runs from 0 to 100 and is mapped onto the camera zoom index, both by
     * onSlideProgress and, in the other direction, by changeZoom.
     */
    @BindView(R.id.service_video_seekbar_circle) PureVerticalSeekBar service_video_seekbar_circle;//放大/缩小
    @BindView(R.id.service_video_toast) TextView service_video_toast;
    /**
     * Used to add the overlay in onCreate, resize it in updateViewLayout and remove it in
     * onDestroy.
     */
    private WindowManager windowManager;
    private Context appContext;
    private View rootView; //最外层容器View
    private Unbinder unbinder;
    /**
     * Chosen in onCreate from the SDK level and reused by updateViewLayout, so a resized window
     * keeps the same window type it was added with.
     */
    private int windowType;
    /**
     * Camera zoom index; changeZoom and the slider both clamp it to the range 0..getMaxZoom().
     */
    private int zoomLevel;  //zoom level of camera
    /**
     * Last integer slider progress. onSlideProgress compares against it to skip repeated values,
     * and changeZoom updates it so slider and camera stay in step.
     */
    private int zoomProgress; //progress of seekbar
    /**
     * Raised by 5 each time MSG_RECORD_TICK switches to a new segment.
     */
    private int elapsedSeconds; //已经录制多长时间了
    /**
     * Read from UserSettings.getRecordInterval() at every startRecording and passed as the delay
     * of the next MSG_RECORD_TICK.
     */
    private int recordDurationSeconds;  //视频录制周期
    /**
     * Counter shown in service_video_time; raised once per CountEvent(1) and reset to 0 by
     * stopRecordingUi.
     */
    private int recordSeconds;  //视频录制的时间
    /**
     * True from the start of startRecording until stopRecording or the recorder error listener;
     * startRecording and stopRecording both check it so repeated calls do nothing.
     */
    private boolean recording;
    /**
     * The timer and its task post CountEvent(1) once a second while recording. stopRecordingUi
     * cancels the timer and nulls both, because a cancelled java.util.Timer cannot schedule again
     * and a TimerTask cannot be scheduled twice.
     */
    private Timer recordTimer;
    private TimerTask recordTimerTask;
    /**
     * Set after each segment is started; passed to MediaSaveThread with the segment and used to
     * compute each GPS row's offset.
     */
    private Date recordStartTime;
    /**
     * What-codes for the main handler; each case in handleMessage below matches one of them.
     */
    private final int MSG_IDLE = 0;
    private final int MSG_RECORD_TICK = 1;  //进行新视频录制的时间点
    private final int MSG_GUARD_CHECK = 2;  //检查guard service
    private final int MSG_HIDE_ZOOM_ALERT = 3;  //隐藏缩放警示文本
    private final int MSG_REFRESH_REMAIN_SIZE = 4;  //刷新剩余空间
    private final int MSG_AUTO_FOCUS = 5;  //相机打开后自动对焦
    private final int MSG_SHOW_TOAST = 6; //显示toast
    private final int MSG_HIDE_TOAST = 7; //根据延时，隐藏toast
    private final int MSG_CAMERA_READY = 8; //initCamera has run; a pending STARTNOW start begins
    /**
     * Roughly 16/9; onCreate fits the preview window to this ratio.
     */
    private final float ASPECT_RATIO = 1.7778f;
    /**
     * Set on a user or idle stop. onDestroy reads it to decide whether to restart the guard
     * service.
     */
    private boolean stopRequested = false;  //标记记录仪是否已经被停掉了
    private int mode = 0;
    /**
     * Filled in onCreate from ScreenUtils.
     */
    private int screenWidth, screenHeight;  //屏幕的实际的横向、纵向的像素数目
    /**
     * Computed once in onCreate; updateViewLayout gets them back when the window is restored from
     * its 1x1 background size.
     */
    private int previewWidth, previewHeight;    //预览窗口的横向、纵向的像素数目
    /**
     * Set by generateVideoPath for each new segment. stopRecording queues the file under this path
     * and the location listener tags GPS rows with it, so both refer to the current segment.
     */
    private String videoPath = "";
    /**
     * Last path made by generatePhotoPath.
     */
    private String photoNamePath = "";
    /**
     * Toggled by the mark button; passed along with every video segment and photo queued to
     * MediaSaveThread.
     */
    private boolean marked = false; //是否标记了
    /**
     * True while the service holds the camera lock, after initCamera or stopRecording.
     * startRecording clears it before handing the camera to MediaRecorder, and onStartCommand uses
     * it as the sign that the camera has been opened.
     */
    private boolean cameraLocked;   //相机是否已被本服务lock
    /**
     * Set by onStartCommand for a STARTNOW intent; cleared by the MSG_CAMERA_READY case when it
     * begins recording.
     */
    private boolean startNowPending;  //a STARTNOW start waiting for the camera to open
    //GPS
    private AMapLocation lastLocation = null;
    /**
     * Created only when GPS is enabled at onCreate; startLocating and stopLocating use it
     * afterwards.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * The DAO receives the location rows written by locationListener.
     */
    private DaoSession appDatabase;
    private GpsObjectDao gpsDao;
    //------
    private Camera camera = null;
    /**
     * A new recorder is built for every segment in startRecording and released by releaseRecorder
     * or by the error listener.
     */
    private MediaRecorder mediaRecorder = null; //负责视频录制，相机控制
    /**
     * Saved in surfaceCreated; both the camera preview and the recorder's preview surface use it.
     */
    private SurfaceHolder surfaceHolder;
    private File videoFile;
    private String photoPath;


    /**
     * Runs before onCreate, so MyApplication.getInstance() must already exist to supply the
     * DaoSession.
     */
    public VideoRecorderService2 () {
        this.appDatabase = MyApplication.getInstance().getDaoSession();
        this.gpsDao = appDatabase.getGpsObjectDao();
        this.cameraLocked = false;
        this.camera = null;
        this.mediaRecorder = null;
    }

    /**
     * Reads the setting on every call, so startRecording and stopRecording follow its current
     * value.
     */
    private boolean isGpsEnabled() {
        return UserSettings.isGpsEnabled();
    }

    @Override
    public void onCreate() {
        appContext = VideoRecorderService2.this;
        // Registered first so the @Subscribe handlers below receive cross-process events for the
        // whole life of the service; onDestroy unregisters.
        HermesEventBus.getDefault().register(this);
        startForegroundChannel(VideoRecorderService2.class.getSimpleName());
        this.screenWidth = ScreenUtils.getScreenWidth(appContext);
        this.screenHeight = ScreenUtils.getScreenHeight(appContext);
        if (isGpsEnabled()) {
            initLocation();
        }
        
        try {
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Inflated with no parent because the view is attached straight to the WindowManager
            // as an overlay.
            this.rootView = LayoutInflater.from(this).inflate(R.layout.service_video_recorder2, null);
            unbinder = ButterKnife.bind(this, rootView);
            // The service becomes the surface callback, so surfaceCreated, and with it camera
            // opening, happens once the window below has been added.
            service_video_camera_view.getHolder().addCallback(this);
            service_video_seekbar_circle.setVertical_color(appContext.getResources()
                    .getColor(R.color.icon_main_blue_transparent));  //Bar的颜色
            service_video_seekbar_circle.setDragable(true);
            service_video_seekbar_circle.setCircle_color(appContext.getResources()
                    .getColor(R.color.icon_main_blue_transparent));
            // Zoom slider listener: maps each drag position onto the camera zoom and shows the
            // zoom text, which onSlideStop hides again one second later.
            PureVerticalSeekBar.OnSlideChangeListener listener = new PureVerticalSeekBar.OnSlideChangeListener() {
                @Override
                public void onSlideProgress(View view, float progress) {
                    int intProgress = (int) progress;
                    // The slider reports floats; only a change in the integer part reaches the
                    // camera, so small moves do not repeat setParameters.
                    if (intProgress != zoomProgress) {// to avoid re-entrant
                        zoomProgress = intProgress;
                        if (camera.getParameters().isZoomSupported()) {
                            int maxZoom = getMaxZoom();
                            // For example maxZoom 30 and progress 50 give 30 / 100 * 50 = 15;
                            // progress 100 gives exactly 30, and the check below caps anything
                            // above.
                            zoomLevel = (int) (maxZoom / 100.0f * progress);
                            if (zoomLevel > maxZoom) {
                                zoomLevel = maxZoom;
                            }
                            Camera.Parameters params = camera.getParameters();
                            params.setZoom(zoomLevel);
                            camera.setParameters(params);

                            if (service_video_zoom_alert.getVisibility() == View.GONE) {
                                service_video_zoom_alert.setVisibility(View.VISIBLE);
                            }
                            // getZoom returns the zoom index, which is divided by 10 for display;
                            // index 15 is shown as "X1.5".
                            float zoomRatio = Math.round(camera.getParameters().getZoom()) / 10.0f;
                            service_video_zoom_alert.setText("X" + zoomRatio);

                        }
                    }
                }

                @Override
                public void onSlideStop(View view, float progress) {
                    // Removing the earlier pending hide first means the text stays visible for one
                    // full second after the last drag.
                    handler.removeMessages(MSG_HIDE_ZOOM_ALERT);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_ALERT, 1000);
                }
            };
            service_video_seekbar_circle.setOnSlideChangeListener(listener);
            updateResolutionText();

            //设置预览窗口
            int deviceWidth = ScreenUtils.getScreenWidth(appContext);
            int deviceHeight = ScreenUtils.getScreenHeight(appContext);
            float deviceAR = (deviceWidth * 1.0f / deviceHeight) * 1.0f;
            if (Math.abs(deviceAR - ASPECT_RATIO) <= 0.03) { //0.03为宽高比的误差阈值
                previewWidth = deviceWidth;
                previewHeight = deviceHeight;
            }
            else if (deviceAR < ASPECT_RATIO) {
                previewWidth = deviceWidth;
                previewHeight = (int) (previewWidth / ASPECT_RATIO);
            }
            else {
                previewHeight = deviceHeight;
                previewWidth = (int) (previewHeight * ASPECT_RATIO);
            }

            WindowManager.LayoutParams params;
            // TYPE_PHONE is used below Android O; from O an app overlay must use
            // TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(previewWidth, previewHeight,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //不可获取焦点
                        PixelFormat.TRANSLUCENT);
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                params = new WindowManager.LayoutParams(previewWidth, previewHeight,
                        windowType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //不可获取焦点
                        PixelFormat.TRANSLUCENT);
            }
            params.gravity = Gravity.CENTER;
            // addView throws if the app may not draw over other apps; the catch below then leaves
            // rootView without a parent, which updateViewLayout and onDestroy check for.
            windowManager.addView(rootView, params);
            // Starts the free-space refresh loop; MSG_REFRESH_REMAIN_SIZE then re-posts itself
            // every 10 seconds.
            handler.sendEmptyMessageDelayed(MSG_REFRESH_REMAIN_SIZE, 10);
        } catch (Exception ex) {
            // Any failure from inflating to adding the window ends up here; the steps after the
            // failing one, including the refresh loop, do not run.
            ex.printStackTrace();
        }
    }


    @SuppressLint("SetTextI18n")
    private void updateRemainSize() {
        service_video_remain_size.setText(getString(R.string.activity_video_recorder2_remain)
                + StorageCleaner.getFormattedFreeSpace(appContext));
    }

    /**
     * Moves the zoom by one step. At either end the value is clamped and the method returns
     * without touching camera or slider: with max 30 and level 30, plus gives 31, is reset to 30
     * and nothing else happens.
     */
    private void changeZoom(boolean plus) {
        if (camera.getParameters().isZoomSupported()) {
            if (plus) {
                zoomLevel++;
            }
            else {
                zoomLevel--;
            }
            if (zoomLevel > getMaxZoom()) {
                zoomLevel = getMaxZoom();
                return;
            } else if (zoomLevel < 0) {
                zoomLevel = 0;
                return;
            }
            // Converts the zoom index back to slider progress, e.g. level 15 of 30 gives 100 / 30
            // * 15 = 50.
            float zoomViewProgress = (100.0f / getMaxZoom()) * zoomLevel;
            if (zoomViewProgress > 100.0f) {
                zoomViewProgress = 100.0f;
            }
            zoomProgress = (int) zoomViewProgress;
            service_video_seekbar_circle.setProgress(zoomViewProgress);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setZoom(zoomLevel);
            camera.setParameters(parameters);
            service_video_zoom_alert.setVisibility(View.VISIBLE);
            float zoomRatio = Math.round(camera.getParameters().getZoom()) / 10.0f;
            service_video_zoom_alert.setText("X" + zoomRatio);
            // The zoom text hides one second after the last button press, the same as after a
            // slider drag.
            handler.removeMessages(MSG_HIDE_ZOOM_ALERT);
            handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_ALERT, 1000);
        }
    }

    private int getMaxZoom() {
        return camera.getParameters().getMaxZoom();
    }

    /**
     * Runs on the main thread once for each CountEvent(1) from recordTimer. It shows the current
     * count before raising it, so the first tick shows zero seconds, and blinks the red circle by
     * flipping its visibility each second.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventUpdateVideoServiceView(CountEvent event) {
        if (event.getCount() == 1) {
            service_video_time.setText(DateAndTimeFormat.formatDuration(recordSeconds));
            recordSeconds++;
            if (service_video_rec_circle.getVisibility() == View.VISIBLE) {
                service_video_rec_circle.setVisibility(View.GONE);
            }
            else {
                service_video_rec_circle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ButterKnife routes clicks on these six overlay views here; view.getId() picks the action.
     */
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
                // The photo button is disabled until showEventTakePicture gets the result event
                // and enables it again, so only one capture runs at a time.
                takePhoto(generatePhotoPath());
                service_video_take_photo.setSelected(true);
                service_video_take_photo.setClickable(false);
                break;
            case R.id.service_video_mark:
                // Flips the mark state; the new value applies to everything queued to
                // MediaSaveThread from now on.
                service_video_mark.setSelected(!service_video_mark.isSelected());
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
     * Clicks on the preview are blocked until autoFocusCallback runs, so focus requests do not
     * overlap.
     */
    private void autoFocus() {
        if (camera != null) {
            service_video_camera_view.setClickable(false);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * Goes through the handler so the text is set on the main looper and MSG_HIDE_TOAST hides it
     * 1.5 seconds later.
     */
    private void showToast(String msg) {
        Message m = new Message();
        m.what = MSG_SHOW_TOAST;
        m.obj = msg;
        handler.sendMessage(m);
    }

    /**
     * Builds "width X height framerate FPS" from the current settings, e.g. "1920X1080 30FPS".
     */
    private void updateResolutionText() {
        String info = UserSettings.getVideoResolution().getWidth() + "X"
                + UserSettings.getVideoResolution().getHeight() + " " + UserSettings.getVideoFramerate() + "FPS";
        service_video_pixel_fps.setText(info);
    }

    /**
     * Watchdog loop: restarts VideoGuardService2 when it is not running and re-posts itself every
     * second until some path removes MSG_GUARD_CHECK (stopRecordingUi, the background stop, the
     * switch-off event or onDestroy).
     */
    private void checkGuardService() {
        if (!ProcessUtils.isServiceRunning(this, VideoGuardService2.class)) {
            MyApplication.startServiceCompat(new Intent(this, VideoGuardService2.class));
            Logger.log("----------------------> guard is stopped, restart it");
        }
        handler.sendEmptyMessageDelayed(MSG_GUARD_CHECK, 1000);
    }

    /**
     * Created with the object, on the thread that constructs the service, so every message here is
     * handled on the main looper, including those sent from the camera worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_TICK:
                    // Ends the current segment, which queues it for saving, then starts a new
                    // file; startRecording schedules the next tick, so segments chain until
                    // stopUserRecording removes the pending tick.
                    stopRecording();
                    elapsedSeconds += 5;
                    startRecording();
                    break;
                case MSG_GUARD_CHECK:
                    checkGuardService();
                    break;
                case MSG_HIDE_ZOOM_ALERT:
                    service_video_zoom_alert.setVisibility(View.GONE);
                    break;
                case MSG_REFRESH_REMAIN_SIZE:
                    updateRemainSize();
                    // Re-posting keeps the free-space text refreshed every 10 seconds for as long
                    // as the handler lives.
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_REMAIN_SIZE, 10000);
                    break;
                case MSG_AUTO_FOCUS:
                    autoFocus();
                    break;
                case MSG_SHOW_TOAST:
                    String tips = (String) msg.obj;
                    service_video_toast.setText(tips);
                    service_video_toast.setVisibility(View.VISIBLE);
                    // Each toast hides itself 1.5 seconds after it is shown.
                    handler.sendEmptyMessageDelayed(MSG_HIDE_TOAST, 1500);
                    break;
                case MSG_HIDE_TOAST:
                    service_video_toast.setText("");
                    service_video_toast.setVisibility(View.GONE);
                    break;
                // Sent by the surfaceCreated worker after initCamera, or at once by onStartCommand
                // if the camera is already locked, so a STARTNOW request begins only after the
                // camera is open.
                case MSG_CAMERA_READY:
                    if (startNowPending) {
                        startNowPending = false;
                        // A recording already under way is left running.
                        if (!recording) {
                            //自动开启后台录制
                            toggleRecording();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Only re-enables clicks on the preview; the null check covers a callback that arrives after
     * onDestroy has unbound the views.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (service_video_camera_view != null) {
                service_video_camera_view.setClickable(true);
            }
        }
    };

    /**
     * Result of a capture, posted by pictureCallback with the photo path and whether saving
     * worked. On success the picture is queued to MediaSaveThread with the current mark flag; the
     * photo button is enabled again either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventTakePicture(NamedFlagEvent event) {
        if (event.isFlag()) {
            showToast(getString(R.string.activity_video_recorder2_take_pic_success));
            MediaSaveThread.getInstance().addRecord(MediaFileType.PICTURE, event.getName(),
                    new Date(), marked);
        }
        else {
            showToast(getString(R.string.activity_video_recorder2_take_pic_fail));
        }
        service_video_take_photo.setSelected(false);
        service_video_take_photo.setClickable(true);
    }

    /**
     * Starts or stops a segment from a bus event; unlike toggleRecording it leaves the timer, the
     * guard service and the recording UI unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventVideoRecorder(ToggleEvent event) {
        if (event.isFlag()) {
            this.startRecording();
        } else {
            this.stopRecording();
        }
    }

    /**
     * A positive size brings the full preview window back. Otherwise, while recording, the window
     * shrinks to 1x1 so the surface survives and recording goes on in the background; when idle,
     * the service stops itself, and stopRequested keeps onDestroy from restarting the guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventChangeViewSize(ResolutionEvent event) {
        if ((event.getWidth() > 0) && (event.getHeight() > 0)) {
            updateViewLayout(previewWidth, previewHeight);
            Logger.log("------------------------> v service 111");
        }
        else {
            if (recording) {
                //放到后台录制视频
                Logger.log("------------------------> v service 222");
                updateViewLayout(1, 1);
            }
            else {
                //放到后台且不在录制，停止服务
                Logger.log("----------------------------------------------------------> v service 333 stopSelf()");
                handler.removeMessages(MSG_GUARD_CHECK);
                stopRequested = true;
                HermesEventBus.getDefault().post(new StartEvent());
                VideoRecorderService2.this.stopSelf();   
            }
        }
    }

    /**
     * A switch-off event stops the segment chain and resets the recording UI, posting StartEvent
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotifyRecordTypeChange(SwitchEvent event) {
        if (!event.isOn()) {
            handler.removeMessages(MSG_GUARD_CHECK);
            HermesEventBus.getDefault().post(new StartEvent());
            VideoRecorderService2.this.stopUserRecording();
            VideoRecorderService2.this.stopRecordingUi();
            Logger.log("--------------------------> ****** video service stop");
        }
    }

    /**
     * Undoes the UI and timer side of toggleRecording: stops the watchdog, announces
     * RecordStateEvent(1, false), hides the recording indicators and clears the counter. It does
     * not stop the recorder; callers pair it with stopUserRecording.
     */
    private void stopRecordingUi() {
        handler.removeMessages(MSG_GUARD_CHECK);
        HermesEventBus.getDefault().post(new RecordStateEvent(1, false));
        HermesEventBus.getDefault().post(new StartEvent());
        service_video_rec_circle.setVisibility(View.GONE);
        service_video_rec_layout.setVisibility(View.GONE);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimerTask = null;
        recordSeconds = 0;
        service_video_time.setText("");
        service_video_record.setSelected(false);
    }

    /**
     * User-level start and stop. Starting announces the new state, launches VideoGuardService2,
     * begins the first segment, starts the watchdog and the one-second counter; stopping calls
     * stopUserRecording and then stopRecordingUi.
     */
    private void toggleRecording() {
        if (recording) {
            //停止录制了
            stopUserRecording();
            stopRecordingUi();
        }
        else {
            //录制开始
            HermesEventBus.getDefault().post(new RecordStateEvent(1, true));
            HermesEventBus.getDefault().post(new SwitchEvent(true));
            MyApplication.startServiceCompat(new Intent(VideoRecorderService2.this, 
                    VideoGuardService2.class));
            startRecording();
            handler.sendEmptyMessageDelayed(MSG_GUARD_CHECK, 1000);
            service_video_rec_circle.setVisibility(View.VISIBLE);
            service_video_rec_layout.setVisibility(View.VISIBLE);
            // Timer and task are created again only after stopRecordingUi has nulled them, since a
            // cancelled Timer or an already scheduled task cannot be scheduled again.
            if (recordTimer == null) {
                recordTimer = new Timer();
            }
            if (recordTimerTask == null) {
                recordTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        HermesEventBus.getDefault().post(new CountEvent(1));
                    }
                };
            }
            // Delay 0, so the first CountEvent arrives at once and the counter shows zero straight
            // away.
            recordTimer.scheduleAtFixedRate(recordTimerTask, 0, 1000);
            service_video_record.setSelected(true);
        }
    }

    /**
     * stopRequested is set so that onDestroy will not restart the guard. The pending
     * MSG_RECORD_TICK is removed so no new segment starts after this stop.
     */
    private void stopUserRecording() {
        stopRequested = true;
        Logger.log("---------------------------> user stop");
        stopRecording();
        handler.removeMessages(MSG_RECORD_TICK);
    }


    //======SurfaceView的生命周期回调
    @Override
    public void surfaceCreated (SurfaceHolder holder) {
        // The camera is opened off the main thread. That thread has no event loop, so Camera
        // callbacks go to the main looper. Once initCamera has run, MSG_CAMERA_READY begins a
        // pending STARTNOW start; autofocus is posted to the main-thread handler 1.5 s later.
        surfaceHolder = holder;
        new Thread (new Runnable () {
            @Override
            public void run () {
                initCamera();   //初始化camera
                handler.sendEmptyMessage(MSG_CAMERA_READY);
                handler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1500);
            }
        }).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }
    //===========


    /**
     * 预览开始时打开并锁定摄像头
     */
    private void initCamera () {
        try {
            // Uses the first back-facing camera; if there is none, camera stays null and the
            // remaining steps are skipped.
            camera = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (camera != null) {
                // Parameters are applied before the preview starts, since
                // configureCameraParameters also sets the display orientation.
                camera.setParameters(this.configureCameraParameters());  //设置相机参数
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Once cameraLocked is true, onStartCommand treats the camera as ready and can
                // post MSG_CAMERA_READY at once.
                camera.lock();  //默认初始化Camera时，就调用lock()方法获取相机通道
                cameraLocked = true;  //默认Camera在运行中，就锁住
            }
        } catch (Exception exc) {
            // Any failure while opening or configuring is only logged; cameraLocked stays false in
            // that case.
            Logger.log(LOG_TAG, exc.getMessage());
        }
    }

    /**
     * 释放摄像头锁，并开始录制
     */
    private synchronized void startRecording () {
        // The recording flag is set before any setup, so a second call returns at once even when
        // setup below throws. startRecording and stopRecording are synchronized on the service, so
        // one cannot run while the other is halfway done.
        if (!recording) {
            recording = true;
            // Settings are read again for every segment, so changes take effect when the next
            // segment starts.
            this.recordDurationSeconds = UserSettings.getRecordInterval();
            int videoWidth = UserSettings.getVideoResolution().getWidth();
            int videoHeight = UserSettings.getVideoResolution().getHeight();
            int frameRate = UserSettings.getVideoFramerate();
            int bitRate = UserSettings.getVideoBitrate();
            updateResolutionText();

            try {
                mediaRecorder = new MediaRecorder();

                // An empty info listener: MediaRecorder info events cause no action.
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                    }
                });
                // On a recorder error the recorder and camera are freed here and the service stops
                // itself.
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        // The segment ends here, so stopRecording has no recorder or camera to stop.
                        recording = false;
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        camera.lock();
                        camera.release();
                        camera = null;
                        // stopRequested stays false on this path, so onDestroy starts
                        // VideoGuardService2 again.
                        stopSelf();
                    }
                });

                // MediaRecorder can only take a camera that the app has unlocked, so the lock is
                // released before setCamera.
                if (cameraLocked) {//录制前先解锁相机，交给MediaRecorder使用
                    cameraLocked = false;
                    camera.unlock();
                }
                mediaRecorder.setCamera(camera);
                // MediaRecorder needs this order: sources, then output format, then encoders and
                // their settings, then output file and size, and prepare last; a setter called out
                // of order throws IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoEncodingBitRate(bitRate);
                mediaRecorder.setVideoFrameRate(frameRate);
                // Creates the video directory on first use.
                File file = new File(Constants.VIDEO_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Each segment gets a new path; generateVideoPath also stores it in videoPath for
                // stopRecording and the location rows.
                videoFile = new File(generateVideoPath());
                if (videoFile.exists()) {
                    //如果文件已经存在，删除文件
                    videoFile.delete();
                }
                mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                mediaRecorder.setVideoSize(videoWidth, videoHeight);
                // The recorder draws its preview onto the same surface the camera used.
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                mediaRecorder.prepare();
                // If start throws, the new file is deleted and no MSG_RECORD_TICK is posted, so no
                // further segment follows this one.
                try {
                    mediaRecorder.start();
                    // Schedules the switch to the next segment, passing recordDurationSeconds as
                    // the handler delay.
                    handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, recordDurationSeconds);
                } catch (Exception exc) {
                    //报错了，删除这个录制的视频文件
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                }
            } catch (Exception e) {
                // A setup failure is only logged; recordStartTime and GPS locating below still
                // run.
                Logger.log("-----------------------> start record exception "+e.toString());
            }
            // Start time of this segment, used for the saved record and GPS offsets.
            recordStartTime = new Date();

            //Gps定位等
            if (isGpsEnabled()) {
                startLocating();
            }
        }
    }

    /**
     * 停止并重置/释放相机资源
     */
    private synchronized void stopRecording () {
        // Only acts while a segment is running, so extra calls from onDestroy or the bus do
        // nothing.
        if (recording) {
            recording = false;
            //stop the recording
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example right after start; it is ignored so the recorder and camera are
                // still handed back.
                mediaRecorder.stop();
            } catch (RuntimeException exc) {/* ignore */}
            // releaseRecorder resets and frees the recorder and relocks the camera, giving it back
            // to the service.
            releaseRecorder();
            camera.lock();
            recording = false;  //stop normal
            cameraLocked = true;   //by default camera is locked at status of running
            // Queues the finished segment under the same path that the location rows of this
            // segment carry.
            MediaSaveThread.getInstance().addRecord(MediaFileType.VIDEO, videoPath,
                    recordStartTime, marked);

            if (isGpsEnabled()) {
                stopLocating();
            }
        }
    }

    /**
     * Helper function to release MediaRecorder.
     */
    private void releaseRecorder () {
        // Does nothing when no recorder exists, so it is safe to call again after an earlier
        // release.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }
    /**
     * Helper function to release Camera.
     */
    private void releaseCamera () {
        // Null check and reset make repeated calls harmless.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**生成视频路径*/
    private String generateVideoPath() {
        // The returned path is also kept in videoPath, which stopRecording and locationListener
        // read.
        videoPath = FilePathUtils.newVideoFilePath();
        return videoPath;
    }

    /**生成照片路径*/
    private String generatePhotoPath() {
        photoNamePath = FilePathUtils.newImageFilePath();
        return photoNamePath;
    }

    /**
     * 根据是否改变宽高而更新视图的布局
     * @param w 宽
     * @param h 高
     */
    private void updateViewLayout(int w, int h) {
        // A window that could not be added (no overlay permission) has no layout to update.
        if (rootView.getParent() == null) {
            return;
        }
        // windowType is the same type used in onCreate; changing it on a window that is already
        // added would not take effect.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, //不可获取焦点
                PixelFormat.TRANSLUCENT);
        if (w == 1) {
            params.gravity = Gravity.TOP | Gravity.START;
        }
        else {
            params.gravity = Gravity.CENTER;
        }
        windowManager.updateViewLayout(rootView, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @param intent intent用于表达希望开启的服务       
     * @param flags   flags用于表明一些和开启方式相关的额外选项。
     * @param startId startId表明在同一进程中，不同的开启请求的序号。
     * @return  START_STICKY，服务被系统杀掉之后，由系统来帮助重新实例化
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { 
        // A null intent is what START_STICKY restarts deliver, so all extras are read only inside
        // the null check.
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            boolean updateView = intent.getBooleanExtra(
                    ServiceIntentKeys.RECORDER_EXT_VIEW_FLAG, false);
            
            if (updateView) {
                updateViewLayout(previewWidth, previewHeight);
            }
            // If the camera is already locked, initCamera has run and MSG_CAMERA_READY is sent at
            // once; otherwise the surfaceCreated worker sends it after opening the camera.
            boolean startNow = intent.getBooleanExtra(
                    ServiceIntentKeys.RECORDER_START_NOW_FLAG, false);
            if (startNow && !recording) {
                // Recording starts once initCamera has opened the camera on its own thread.
                startNowPending = true;
                if (cameraLocked) {
                    handler.sendEmptyMessage(MSG_CAMERA_READY);
                }
            }
            // Refreshes the resolution text in case the settings changed since the last start.
            updateResolutionText();
        }

        //录屏服务关闭，但是还保持全局录像模式，那么要把全局悬浮窗口显示起来。
        // A pending STARTNOW start is global record mode about to begin. As for the audio recorder,
        // the icon needs leave to draw over other apps.
        if ( (MyApplication.isGlobalRecordMode() || startNowPending) && !ProcessUtils.isServiceRunning(this, FloatingRecService.class)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            // The floating record icon service is told which process started it.
            Intent floatService = new Intent(this, FloatingRecService.class);
            floatService.putExtra(ServiceIntentKeys.SERVICE_EXTRA, ProcessNames.VIDEO_RECORD_PROCESS);
            MyApplication.startServiceCompat(floatService);
        }

        // The system recreates the service after killing it and calls this again with a null
        // intent.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Teardown order matters: events are unregistered and pending messages dropped first, then
        // the current segment is saved, then the window is removed and the views unbound, and only
        // then the camera released.
        super.onDestroy();
        HermesEventBus.getDefault().unregister(this);
        handler.removeMessages(MSG_RECORD_TICK);
        handler.removeMessages(MSG_GUARD_CHECK);
        handler.removeMessages(MSG_IDLE);
        // Clears every remaining message, including the free-space and toast loops; the removals
        // above are already covered by it.
        handler.removeCallbacksAndMessages(null);
        // The handler is nulled, so nothing after this point may post messages.
        handler = null;
        // Stops CountEvent posting; the bus registration is already gone, so no late tick reaches
        // the views.
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        // Queues a segment still in progress, so it is saved the same way as a normal stop.
        stopRecording();
        // The window is removed only if addView in onCreate succeeded.
        if (rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
        unbinder.unbind();
        // Released either way, so a recorder that the guard starts again can open the camera.
        releaseCamera();
        if (!stopRequested) {
            MyApplication.startServiceCompat(new Intent(this, VideoGuardService2.class));
        }
    }

    /**
     * 设置相机的参数
     * @return 返回设置后的相机参数
     */
    private Camera.Parameters configureCameraParameters() {
        // Sets orientation and picture size on the camera's current parameters; the caller applies
        // the result with setParameters.
        Camera.Parameters parameters = camera.getParameters();

        // From FROYO the preview is rotated through setDisplayOrientation: 90 degrees when the
        // display is at ROTATION_0, 0 at ROTATION_270, and left unchanged for other rotations.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            Display display = ((WindowManager) appContext.
                    getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display.getRotation() == Surface.ROTATION_0) {
                camera.setDisplayOrientation(90);
            } else if (display.getRotation() == Surface.ROTATION_270) {
                camera.setDisplayOrientation(0);
            }
        } else {
            // Older versions get raw orientation and rotation parameters chosen from the
            // configuration orientation.
            if (appContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                parameters.set("orientation", "portrait");
                parameters.set("rotation", 90);
            }
            if (appContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                parameters.set("orientation", "landscape");
                parameters.set("rotation", 0);
            }
        }
        //设置拍照尺寸
        int pictureWidth = UserSettings.getPictureResolution().getWidth();
        int pictureHeight = UserSettings.getPictureResolution().getHeight();
        if ((pictureWidth > 0) && (pictureHeight > 0)) {
            parameters.setPictureSize(pictureWidth, pictureHeight);
        }
        else {
            Camera.Size pictureSize = pickPictureSize(parameters);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            pictureWidth = pictureSize.width;
            pictureHeight = pictureSize.height;

            //存储照片分辨率的设置信息
            UserSettings.setStringPref(MyApplication.getInstance(), PreferenceKeys.USER_SETTING_KEY,
                    PreferenceKeys.PICTURE_RESOLUTION_KEY,
                    pictureWidth + Constants.SEPARATOR + pictureHeight);
        }
        return parameters;
    }

    private Camera.Size pickPictureSize(Camera.Parameters parameters) {
        // Returns the first supported size that is 1280 wide, else the first listed size; e.g.
        // [4000x3000, 1280x960, 640x480] gives 1280x960. The list must not be empty.
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        for (int i = 0; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            if (size.width == 1280) {
                return size;
            }
        }
        return sizeList.get(0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera findCamera (int cameraType) {
        // Scans camera indexes in order and opens the first one whose facing matches; returns null
        // when none does.
        int cameraId = 0;
        boolean found = false;
        for (int idx = 0; idx < Camera.getNumberOfCameras(); ++idx) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(idx, info);
            if (info.facing == cameraType) {
                cameraId = idx;
                found = true;
                break;
            }
        }
        if (found) {
            // Camera.open throws when the camera is in use elsewhere; initCamera catches it.
            return Camera.open(cameraId);
        } else {
            return null;
        }
    }

    /**
     * Runs on a new thread: stores the target path, autofocuses, then captures whether or not
     * focus succeeded. Results go to pictureCallback, which reads photoPath, so a second capture
     * started before the first ends would replace the path.
     */
    public void takePhoto (final String path) {
        new Thread (new Runnable () {
            @Override
            public void run () {
                photoPath = path;

                camera.autoFocus(new Camera.AutoFocusCallback () {
                    @Override
                    public void onAutoFocus (boolean success, Camera camera) {
                        // The success flag is ignored; the picture is taken after every focus
                        // attempt.
                        camera.takePicture (null, null, pictureCallback);
                    }
                });
            }
        }).start();
    }

    /**
     * Saves the JPEG bytes, with or without the timestamp depending on the setting, posts
     * NamedFlagEvent with the path and the outcome, and restarts the preview, since takePicture
     * leaves the preview stopped.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback () {
        @Override
        public void onPictureTaken (byte[] data, Camera camera) {
            boolean photoTaken;
            if (UserSettings.isPictureWatermark()) {
                //给拍摄的照片添加水印
                photoTaken = VideoRecorderService2.this.saveWatermarkedPhoto(data);
            }
            else {
                photoTaken = VideoRecorderService2.this.savePhoto(data);
            }
            HermesEventBus.getDefault().post(new NamedFlagEvent(photoPath, photoTaken));

            //Restart live preview after taking a photography
            camera.startPreview();
        }
    };

    /**
     * Writes the camera's JPEG bytes unchanged; try-with-resources closes the stream, and any
     * failure returns false.
     */
    private boolean savePhoto (byte[] data) {
        File photo = new File(photoPath);

        //Write photography data to a JPG file
        try (FileOutputStream fos = new FileOutputStream(photo)) {
            fos.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //在照片上画上时间水印后保存
    private boolean saveWatermarkedPhoto(byte[] data) {
        // Decodes the JPEG, draws the current time on a copy and re-encodes it at quality 100, so
        // the saved file is a new JPEG, not the camera's bytes.
        String timestamp = DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        bitmap = drawTimestamp(bitmap, timestamp);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(photoPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //把时间画在照片上
    private static Bitmap drawTimestamp(Bitmap src, String text) {
        // Draws the source onto a new bitmap of the same size and config, then writes the text in
        // white at 25 px, 20 px in from the bottom-right corner. For 1280x960 and text 200 px
        // wide, text starts at x 1060 with baseline y 940.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, src.getConfig());//背景图片

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();  //图片的画笔
        paint.setColor(Color.WHITE);  //画笔白色
        paint.setTextSize(25);  //画笔尺寸
        paint.setAntiAlias(true); //设置画笔抗锯齿
        float w_text = paint.measureText(text);
        canvas.drawText(text, w - w_text - 20, h - 20, paint); //绘制拍摄时间到右下角
        return newBitmap;
    }

    /**
     * 定位相关
     */
    private void initLocation () {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationOption = createLocationOption();
        // Options and listener are attached here, but fixes only arrive after startLocating calls
        // startLocation.
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    private AMapLocationClientOption createLocationOption() {
        // Initial options used until the first startLocating; resetLocationOption then switches to
        // GPS-first, sensor data and a 2000 ms interval.
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否gps优先
        option.setGpsFirst(false);
        //设置网络请求超时时间
        option.setHttpTimeOut(3000);
        //设置定位间隔,单位毫秒
        option.setInterval(5000);
        //设置是否返回逆地理地址信息
        option.setNeedAddress(true);
        //设置是否单次定位
        option.setOnceLocation(false);
        //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用。
        option.setOnceLocationLatest(false);
        //设置位置相关协议的类型，HTTP或HTTPS
        option.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否返回传感器信息
        option.setSensorEnable(false);
        //开启wifi扫描
        option.setWifiScan(true);
        //设置是否使用缓存定位
        option.setLocationCacheEnable(true);
        //设置逆地理信息的语言
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);


        return option;
    }

    private void startLocating() {
        // Options are reset and applied again each time a segment starts, then continuous locating
        // begins.
        resetLocationOption();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    private void resetLocationOption() {
        //返回地址信息
        locationOption.setNeedAddress(true);
        //gps优先
        locationOption.setGpsFirst(true);
        //使用缓存定位
        locationOption.setLocationCacheEnable(true);
        //连续定位
        locationOption.setOnceLocation(false);
        //不等待wifi刷新
        locationOption.setOnceLocationLatest(false);
        //返回传感器信息（手机放置的角度信息）
        locationOption.setSensorEnable(true);
        //设置定位间隔
        locationOption.setInterval(2000);
    }

    private void stopLocating() {
        //停止定位
        locationClient.stopLocation();
    }


    /**
     * 定位监听器，定位成功时把位置信息写入数据库
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Handles each fix. A successful one (error code 0) is stored as a MediaFileLocation for
        // the current segment; a failed one is only described in a text buffer, as is the quality
        // report.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (amapLocation.getErrorCode() == 0) {
                    sb.append("定位成功, ");
                    sb.append("定位类型: " + amapLocation.getLocationType() + ", ");
                    sb.append("经    度    : " + amapLocation.getLongitude() + ", ");
                    sb.append("纬    度    : " + amapLocation.getLatitude() + ", ");
                    sb.append("精    度    : " + amapLocation.getAccuracy() + "米, ");
                    sb.append("提供者    : " + amapLocation.getProvider() + ", ");
                    sb.append("速    度    : " + amapLocation.getSpeed() + "米/秒, ");
                    sb.append("角    度    : " + amapLocation.getBearing() + ", ");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + amapLocation.getSatellites() + ", ");
                    sb.append("国    家    : " + amapLocation.getCountry() + ", ");
                    sb.append("省            : " + amapLocation.getProvince() + ", ");
                    sb.append("市            : " + amapLocation.getCity() + ", ");
                    sb.append("城市编码 : " + amapLocation.getCityCode() + ", ");
                    sb.append("区            : " + amapLocation.getDistrict() + ", ");
                    sb.append("区域 码   : " + amapLocation.getAdCode() + ", ");
                    sb.append("地    址    : " + amapLocation.getAddress() + ", ");
                    sb.append("兴趣点    : " + amapLocation.getPoiName() + ", ");
                    //定位完成的时间
                    sb.append("定位时间: " + DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_2) + ", ");

                    // The row carries videoPath and the time since recordStartTime in
                    // milliseconds; a fix 2.5 s after segment start stores 2500.
                    MediaFileLocation location = new MediaFileLocation();
                    location.setPath(videoPath);
                    location.setLongitude(amapLocation.getLongitude());
                    location.setLatitude(amapLocation.getLatitude());
                    location.setSpeed(amapLocation.getSpeed());
                    location.setAccuracy(amapLocation.getAccuracy());
                    Date currentTime = new Date();
                    location.setDate(currentTime);
                    location.setDuration(currentTime.getTime() - recordStartTime.getTime());
                    gpsDao.insert(location);
                } else {
                    //定位失败
                    sb.append("定位失败, ");
                    sb.append("错误码:" + amapLocation.getErrorCode() + ", ");
                    sb.append("错误信息:" + amapLocation.getErrorInfo() + ", ");
                    sb.append("错误描述:" + amapLocation.getLocationDetail() + ", ");
                }
                // The quality report is appended for both success and failure.
                sb.append("***定位质量报告***").append(", ");
                sb.append("* WIFI开关：").append(amapLocation.getLocationQualityReport().isWifiAble() ?
                        "开启" : "关闭").append(", ");
                sb.append("* GPS状态：").append(
                        getGpsStatusText(amapLocation.getLocationQualityReport().getGPSStatus())).append(", ");
                sb.append("* GPS星数：").append(amapLocation.getLocationQualityReport().getGPSSatellites()).append(", ");
                sb.append("* 网络类型：" + amapLocation.getLocationQualityReport().getNetworkType()).append(", ");
                sb.append("* 网络耗时：" + amapLocation.getLocationQualityReport().getNetUseTime()).append(", ");
                sb.append("****************").append(", ");
                //定位之后的回调时间
                sb.append("回调时间: " + DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_2) + "\n");
            }
        }
    };

    //把GPS状态码转成说明文字
    private String getGpsStatusText(int status) {
        // Maps the known GPS status codes to text; any other code gives an empty string.
        String text = "";
        switch (status) {
            case AMapLocationQualityReport.GPS_STATUS_OK:
                text = "GPS状态正常";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
                text = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case AMapLocationQualityReport.GPS_STATUS_OFF:
                text = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
                text = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
                text = "没有GPS定位权限，建议开启gps定位权限";
                break;
            default:
                break;
        }
        return text;
    }


}
