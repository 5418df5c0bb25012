/*
 * Keeps one background thread with its own Looper for running work off the caller's thread.
 * getInstance creates and starts it once; run prepares the Looper, builds the Handler and opens
 * handlerMade. post and sendMessage wait on handlerMade before handing anything over. The callback
 * consumes every message without acting on it, so work is sent as Runnables through post;
 * quitLooper ends the loop.
 */
package com.evlebex.videomonitor.recording;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class WorkerThread extends Thread {

    /**
     * The only code the callback names, and even it is ignored.
     */
    public static final int MSG_NONE = 0;

    private static WorkerThread instance;

    private Handler handler;
    private Handler.Callback callback;
    // Opened once run() has made the Handler on this thread's Looper; a runnable sent before then
    // waits for it.
    private final ConditionVariable handlerMade = new ConditionVariable();
    private Looper looper;
    /**
     * Static, so it reflects the single instance: set true just before looping and false in
     * quitLooper.
     */
    private static boolean running;

    private WorkerThread() {
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NONE:
                        break;
                }
                return true;
            }
        };

        running = false;
    }

    public static WorkerThread getInstance() {
        if (instance == null) {
            synchronized (WorkerThread.class) {
                if (instance == null) {
                    instance = new WorkerThread();
                    instance.start();
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        // On a thread that already has a Looper, run reuses it and returns without looping, since
        // calling Looper.prepare again would throw.
        boolean needPrepare = Looper.myLooper() == null;
        if (needPrepare) {
            Looper.prepare();
        }
        looper = Looper.myLooper();
        handler = new Handler(looper, callback);
        handlerMade.open();
        if (needPrepare) {
            running = true;
            Looper.loop();
        }
    }

    public void post(Runnable runnable) {
        handlerMade.block();
        handler.post(runnable);
    }

    public void sendMessage(Message msg) {
        handlerMade.block();
        handler.sendMessage(msg);
    }

    /**
     * Acts only once, since looper is cleared; Looper.quit discards runnables still queued, so
     * they never run.
     */
    public void quitLooper() {
        if (looper != null) {
            looper.quit();
            running = false;
            looper = null;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
