// STAND-IN for com.afollestad.easyvideoplayer.EasyVideoCallback (EasyVideoPlayer library, not served
// here). Written from the app's implementations; EasyVideoPlayer (stand-in) calls these.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {

    /** The player is playing now, or stopped playing (paused, completed, failed). */
    void onPlayStateChanged(boolean isPlaying);

    /** Buffering progress of a streamed source, in percent. */
    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    /** The source is prepared: position and duration are valid and seekTo works. */
    void onPrepared(EasyVideoPlayer player);

    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onCompletion(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    /** The user tapped the play button after an error; the player prepares the source again. */
    void onRetry(EasyVideoPlayer player, Uri source);

    /** A submit action on the source; this stand-in has no submit control and never calls it. */
    void onSubmit(EasyVideoPlayer player, Uri source);

    /** The user tapped the video picture (the player also shows or hides its controls). */
    void onClickVideoFrame(EasyVideoPlayer player);
}
