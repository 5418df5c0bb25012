package com;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.VideoMonitorDaoMaster;
import com.evlebex.videomonitor.eventbus.AppEvents;

import org.greenrobot.eventbus.Subscribe;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Application of every process of the app: holds the one database session, the recording flags
 * and the one way services are started.
 */
public class MyApplication extends Application {

    private static final String DATABASE_NAME = "video_monitor.db";

    private static MyApplication instance;
    private boolean initialized = false;
    private volatile boolean recording = false;
    private volatile boolean audioRecording = false;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        HermesEventBus.getDefault().init(this);
        HermesEventBus.getDefault().register(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Opened on first use, then the same session is returned; callers run on several threads.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = VideoMonitorDaoMaster.openDatabase(this, DATABASE_NAME);
        }
        return daoSession;
    }

    /**
     * False only for the first caller in this process, which then runs the one-time start work
     * (storage cleaning); every later call returns true.
     */
    public static synchronized boolean isInitialized() {
        boolean wasInitialized = instance.initialized;
        instance.initialized = true;
        return wasInitialized;
    }

    /**
     * Whether a video recording is running, as the video recorders report it with
     * RecordStateEvent code 1.
     */
    public static boolean isRecording() {
        return instance.recording;
    }

    @Subscribe
    public void onRecordState(AppEvents.RecordStateEvent event) {
        if (event.getCode() == 1) {
            recording = event.isEnabled();
        } else if (event.getCode() == 0) {
            audioRecording = event.isEnabled();
        }
    }

    /**
     * Global record mode: a video or audio recording runs, as the recorders report it with
     * RecordStateEvent; its floating icon then stays on screen outside the recorder screens.
     */
    public static boolean isGlobalRecordMode() {
        return instance.recording || instance.audioRecording;
    }

    /**
     * From O on a service started in the background must go to the foreground; every service of
     * the app calls startForeground in onCreate there.
     */
    public static void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instance.startForegroundService(intent);
        } else {
            instance.startService(intent);
        }
    }
}
