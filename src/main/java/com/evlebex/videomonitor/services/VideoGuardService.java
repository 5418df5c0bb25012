/*
 * Polls once a second to check whether VideoRecorderService is running, and starts it again if it
 * is not. The check message reposts itself from ensureRecorderRunning, so one start command begins
 * an endless loop that only removing the message ends. A StartEvent from HermesEventBus cancels
 * the loop and stops the guard. Any other destruction of the guard starts the recorder service
 * once more.
 */
package com.evlebex.videomonitor.services;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.MyApplication;
import com.evlebex.service.ServiceIntentKeys;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.global.ProcessUtils;
import com.evlebex.videomonitor.myutils.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class VideoGuardService extends MySuperService {

    private static final int CHECK_MESSAGE = 0;

    private boolean stoppedByUser = false;

    /**
     * Created when the service is constructed, so it runs on the looper of that thread;
     * CHECK_MESSAGE is its only message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == CHECK_MESSAGE) {
                ensureRecorderRunning();
            }
            return false;
        }
    });

    private void ensureRecorderRunning() {
        // If the recorder is not running, it is stopped and started again with the intent flags:
        // recorder ext view off and recorder start now on.
        if (!ProcessUtils.isServiceRunning(this, VideoRecorderService.class)) {

            //start recorder service
            Intent restartIntent = new Intent(this, VideoRecorderService.class);
            restartIntent.putExtra(ServiceIntentKeys.RECORDER_EXT_VIEW_FLAG, false);
            restartIntent.putExtra(ServiceIntentKeys.RECORDER_START_NOW_FLAG, true);
            //stop the video recorder
            stopService(restartIntent);

            MyApplication.startServiceCompat(restartIntent);

            Logger.log("----------------------------> video service is stopped, guard restart it");
        }

        // Scheduling the next check here keeps the one-second polling loop going.
        handler.sendEmptyMessageDelayed(CHECK_MESSAGE, 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HermesEventBus.getDefault().register(this);

        startForegroundChannel(VideoGuardService.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventStopRecorderGuardService(AppEvents.StartEvent event) {
        // Cancels the pending check.
        handler.removeMessages(CHECK_MESSAGE);
        // Keeps onDestroy from starting the recorder again after a stop the user asked for.
        stoppedByUser = true;
        Logger.log("----------------------------> *** video guard stopped by user");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The first check runs one second after the start command and then repeats from
        // ensureRecorderRunning.
        handler.sendEmptyMessageDelayed(CHECK_MESSAGE, 1000);
        Logger.log("----------------------------> video guard start");

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HermesEventBus.getDefault().unregister(this);

        Logger.log("-------------------------------------------------------> video guard onDestroy");
        handler.removeMessages(CHECK_MESSAGE);
        // Clears every message and callback, so no check runs after the handler field is set to
        // null.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // A guard stopped by anything other than a StartEvent starts VideoRecorderService with no
        // extras.
        if (!stoppedByUser) {
            MyApplication.startServiceCompat(new Intent(this, VideoRecorderService.class));
        }
    }
}
