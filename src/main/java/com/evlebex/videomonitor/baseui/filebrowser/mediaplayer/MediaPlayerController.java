/*
 * Wraps one Android MediaPlayer for one MediaFile and reports what it does on the EventBus.
 * Callers store a source with setDataSource, attach a surface, call prepare and then play. The
 * same operations also arrive as PlayerCommands for a matching file id. While playing, a
 * single-thread scheduler posts the current position once a second; completion, reset, release and
 * a stop command shut it down. Every outgoing PlayerEvents message carries this controller's
 * MediaFile. The constructor registers on the bus, and release unregisters and frees the player.
 */
package com.evlebex.videomonitor.baseui.filebrowser.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  basic mediaPlayer : encapsulates mediaplayer and shows basic operations
 *  No gui elements. Takes data source and surfaceholder, and handles mediaplayer methods
 *
 */

public class MediaPlayerController {

    /**
     * Reported through PlayerStateEvent: COMPLETED comes from the completion listener and RESET
     * from reset.
     */
    enum PlayState {PLAYING, PAUSED, COMPLETED, RESET};

    /**
     * Period of the position task, so subscribers get about one PositionEvent per second while
     * playback runs.
     */
    public static final int PROGRESS_INTERVAL_MS = 1000;
    /**
     * Non-null exactly while position updates are scheduled; only the synchronized startProgress
     * and stopProgress change it.
     */
    private ScheduledExecutorService progressExecutor;
    private Runnable progressTask;
    private String dataSource;
    private final MediaPlayer player;
    private MediaFile mediaFile;

    private ArrayList<String> playlist = new ArrayList<>();
    private Context context;

    /**
     * mediaFile must not be null, because every command handler calls mediaFile.getId.
     */
    public MediaPlayerController(Context context,MediaFile mediaFile) {
        this.mediaFile = mediaFile;
        this.context = context;
        // Registering here lets commands reach the controller as soon as it exists; release is the
        // only place that unregisters.
        EventBus.getDefault().register(this);
        player = new MediaPlayer();
        // Stops the position task with a reset to 0, then posts the completion event before the
        // COMPLETED state, in that order.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopProgress(true);
                EventBus.getDefault().post(new PlayerEvents.PlaybackCompletedEvent(mediaFile));
                EventBus.getDefault().post(new PlayerEvents.PlayerStateEvent(mediaFile,PlayState.COMPLETED));

            }
        });
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        player.setDisplay(surfaceHolder);
    }

    /**
     * Only stored; it reaches the player in prepare, so it must be set before prepare or reset.
     */
    public void setDataSource(String source) {
        dataSource = source;
    }

    public void release() {
        stopProgress(false);
        // The position task is stopped before the player is released, because the task reads the
        // player.
        player.release();
        EventBus.getDefault().unregister(this);
    }

    public void play() {
        // Calling play while already playing does nothing, so no second PLAYING event is sent.
        if (!player.isPlaying()) {
            player.start();
            startProgress();
            EventBus.getDefault().post(new PlayerEvents.PlayerStateEvent(mediaFile,PlayState.PLAYING));
        }
    }

    public void pause() {
        // The position task keeps running while paused but posts nothing, because it checks
        // isPlaying on each tick.
        if (player.isPlaying()) {
            player.pause();
            EventBus.getDefault().post(new PlayerEvents.PlayerStateEvent(mediaFile,PlayState.PAUSED));
        }
    }

    public void reset() {
        // reset returns the player to its idle state, so prepare can apply the stored source again
        // and post a new duration. Only then does the position task stop with a reset to 0 and
        // RESET get posted.
        player.reset();
        prepare();
        stopProgress(true);
        EventBus.getDefault().post(new PlayerEvents.PlayerStateEvent(mediaFile,PlayState.RESET));

    }

    public void prepare() {
        try {
            player.setDataSource(dataSource);
            // This prepare is synchronous and blocks the calling thread until the source is ready
            // or fails.
            player.prepare();
            // Inside the try, so a duration event is posted only for a prepared source.
            postDuration();
        } catch (Exception e) {
            // Any failure becomes a StatusTextEvent holding the exception text instead of
            // propagating to the caller.
            EventBus.getDefault().post(new PlayerEvents.StatusTextEvent(mediaFile, new StringBuffer(e.toString())));
        }
    }

    /**
     * Milliseconds; the next position tick reports the new place while playing.
     */
    public void seekTo(int millis) {
        player.seekTo(millis);
    }

    private synchronized void stopProgress(boolean resetPosition) {
        if (progressExecutor != null) {
            progressExecutor.shutdownNow();
            progressExecutor = null;
            progressTask = null;
            if (resetPosition) EventBus.getDefault().post(new PlayerEvents.PositionEvent(mediaFile,0));
        }
    }

    private synchronized void startProgress() {
        // A running executor already posts the position, so the task is not scheduled twice; the
        // first run has no delay.
        if (progressExecutor != null) return;
        progressExecutor = Executors.newSingleThreadScheduledExecutor();
        if (progressTask == null) progressTask = new Runnable() {
            @Override
            public void run() {
                // Ticks that fall while the player is not playing post nothing.
                if (player != null && player.isPlaying()) {
                    EventBus.getDefault().post(new PlayerEvents.PositionEvent(mediaFile,player.getCurrentPosition()));
                }
            }
        };
        // Fixed rate with no initial delay: the first position is posted at once, then about every
        // 1000 ms.
        progressExecutor.scheduleAtFixedRate(progressTask, 0, PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public void postDuration(){
        // Value in milliseconds as reported by the player, passed on unchanged.
        int duration = player.getDuration();
        EventBus.getDefault().post(new PlayerEvents.DurationEvent(mediaFile,duration));
    }

    //region player commands
    /**
     *  commands received via the event bus; each is applied only
     *  when it targets the media file of this controller
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerCommands.SeekCommand item){
        if (mediaFile.getId() == item.getMediaFile().getId()){
            seekTo(item.seekPosition);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerCommands.StopProgressCommand item){
        // Stops position events without posting a 0 position, unlike completion and reset.
        if (mediaFile.getId() == item.getMediaFile().getId()){
            stopProgress(false);
        }
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerCommands.StartProgressCommand item){
        // Can start position posting even when not playing; the task then posts only once playback
        // runs.
        if (mediaFile.getId() == item.getMediaFile().getId()){
            startProgress();
        }
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerCommands.PauseCommand item){
        if (mediaFile.getId() == item.getMediaFile().getId()){
            pause();
        }
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerCommands.PlayCommand item){
        if (mediaFile.getId() == item.getMediaFile().getId()){
            play();
        }
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerCommands.ResetCommand item){
        // BACKGROUND delivery keeps this off the main thread when the command is posted from it,
        // so the blocking prepare inside reset does not stall the UI.
        if (mediaFile.getId() == item.getMediaFile().getId()){
            reset();
        }
    }

    //endregion
}
