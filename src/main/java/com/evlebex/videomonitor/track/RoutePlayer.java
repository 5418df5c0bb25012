/*
 * Replays a list of map points one at a time at a fixed interval and delivers each one to a
 * listener on the main thread. run blocks, sleeping intervalMs after each point, so it belongs on
 * a worker thread. Each point and the final finish signal travel as messages to PlaybackHandler,
 * which is bound to the main looper and calls the listener there. stop sets a volatile flag that
 * run checks before each point.
 */
package com.evlebex.videomonitor.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoutePlayer implements Runnable {
    private static final int MSG_POINT = 1;
    private static final int MSG_FINISH = 2;

    private List<LatLng> points;
    private int intervalMs;
    /**
     * Volatile so that a stop() call from the main thread is seen by the loop running on another
     * thread.
     */
    private volatile boolean stopped = false;

    private PlaybackListener listener;
    private PlaybackHandler handler;

    public RoutePlayer(List<LatLng> points, int intervalMs,
                       PlaybackListener listener) {
        this.points = points;
        this.intervalMs = intervalMs;
        this.listener = listener;
        // The handler takes the main looper explicitly, so the player can be constructed on any
        // thread.
        this.handler = new PlaybackHandler(this);
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // A null list posts nothing, not even the finish message; an empty list posts only the
        // finish message.
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                if (stopped) {
                    break;
                }
                LatLng point = points.get(i);
                Message msg = handler.obtainMessage();
                msg.what = MSG_POINT;
                msg.obj = point;
                handler.sendMessage(msg);
                try {
                    // Example: three points at 500 each arrive about 500 apart, and the finish
                    // follows the last sleep, roughly 1500 after the start. An interrupt is only
                    // logged and the loop continues; only stop() ends playback early.
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After stop() no finish message is sent, so the listener gets onPlaybackFinished only
            // for a full run; points already posted before the stop are still delivered.
            if (!stopped) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_FINISH;
                handler.sendMessage(msg);
            }
        }
    }

    static class PlaybackHandler extends Handler {

        /**
         * The weak reference keeps queued messages from holding the player alive; once the player
         * is collected, pending messages are dropped.
         */
        WeakReference<RoutePlayer> playerRef;

        public PlaybackHandler(RoutePlayer player) {
            super(Looper.getMainLooper());
            playerRef = new WeakReference<RoutePlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RoutePlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            switch (msg.what) {
                case MSG_POINT:
                    LatLng point = (LatLng) msg.obj;
                    if (player.listener != null) {
                        player.listener.onPointPlayed(point);
                    }
                    break;
                case MSG_FINISH:
                    if (player.listener != null) {
                        player.listener.onPlaybackFinished();
                    }
                    break;
            }
        }
    }

    public interface PlaybackListener {
        void onPointPlayed(LatLng point);

        void onPlaybackFinished();
    }
}
