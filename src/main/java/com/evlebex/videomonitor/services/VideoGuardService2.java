/*
 * Keeps VideoRecorderService2 running by polling it from a Handler loop. Each onStartCommand
 * queues one more check a second later. Each check restarts the recorder if ProcessUtils reports
 * it stopped, then queues the next check, so the loop runs every second until its messages are
 * removed. A StartEvent arriving over HermesEventBus ends the loop, marks the stop as user-driven
 * and stops this service. onDestroy restarts the recorder only when that mark is unset.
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

public class VideoGuardService2 extends MySuperService {

    private static final int MSG_CHECK_RECORDER = 0;
    /**
     * Set only by the StartEvent handler, and read by onDestroy to skip restarting the recorder.
     */
    private boolean stoppedByUser = false;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the service; the
     * event handler below also runs on MAIN, so both touch the queue from one thread.
     */
    private Handler guardHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what == MSG_CHECK_RECORDER)
                checkRecorderService();

            // Returning false lets Handler fall through to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    // Restarts the recorder service if it is not running, then checks again a second later
    private void checkRecorderService() {

        if(!ProcessUtils.isServiceRunning(this, VideoRecorderService2.class)) {

            Intent newIntent = new Intent(this, VideoRecorderService2.class);
            newIntent.putExtra(ServiceIntentKeys.RECORDER_EXT_VIEW_FLAG, false);
            newIntent.putExtra(ServiceIntentKeys.RECORDER_START_NOW_FLAG, true);

            // A stop is sent before the start so the recorder is started afresh with these extras.
            stopService(newIntent);

            MyApplication.startServiceCompat(newIntent);

            Logger.log("----------------------------> video service is stopped, guard restart it");
        }

        // Rescheduled whether or not a restart happened, which is what keeps the one-second loop
        // alive.
        guardHandler.sendEmptyMessageDelayed(MSG_CHECK_RECORDER, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Only the started form of this service is used, so binding is refused.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /** ---------------- System override ------------------ */
    @Override
    public void onCreate() {
        super.onCreate();

        // Registering here lets the StartEvent subscriber below receive events; onDestroy
        // unregisters.
        HermesEventBus.getDefault().register(this);

        startForegroundChannel(VideoGuardService2.class.getSimpleName());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventStopRecorderGuardService(AppEvents.StartEvent event) {

        // The pending check is dropped before stopSelf, or it could restart the recorder after the
        // user asked to stop.
        guardHandler.removeMessages(MSG_CHECK_RECORDER);
        // This must be set before stopSelf so onDestroy sees it and does not restart the recorder.
        stoppedByUser = true;
        Logger.log("----------------------------> *** video guard stopped by user");
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        guardHandler.sendEmptyMessageDelayed(MSG_CHECK_RECORDER, 1000);

        Logger.log("----------------------------> video guard start");

        // The system may recreate the service after killing it, and that restarts the polling
        // loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        HermesEventBus.getDefault().unregister(this);

        Logger.log("-------------------------------------------------------> video guard onDestroy");

        guardHandler.removeMessages(MSG_CHECK_RECORDER);
        guardHandler.removeCallbacksAndMessages(null);
        // Nothing queued can reach the handler after this, because every message was removed just
        // above.
        guardHandler = null;

        if(!stoppedByUser) {
            // This restart carries none of the extras that checkRecorderService adds.
            MyApplication.startServiceCompat(new Intent(this, VideoRecorderService2.class));
        }
    }
}
