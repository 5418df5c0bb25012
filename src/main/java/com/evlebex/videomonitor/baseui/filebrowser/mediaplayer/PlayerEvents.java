/*
 * Messages posted on the event bus by MediaPlayerController. Each is tagged with the posting
 * controller's MediaFile, so subscribers can ignore events for other files. Together they report
 * position, duration, completion, error text and play-state changes.
 */
package com.evlebex.videomonitor.baseui.filebrowser.mediaplayer;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

/**
 * #Note :  wrapper for event bus messages sent out by MediaPlayerController
 */

public class PlayerEvents {


    public static class PositionEvent{
        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        /**
         * Milliseconds from getCurrentPosition, posted each tick while playing, or 0 when the
         * position task stops on completion or reset.
         */
        public final int position;
        public PositionEvent(MediaFile mediaFile,int position){
            this.mediaFile = mediaFile;
            this.position = position;
        }
    }

    /**
     * Posted after every successful prepare with the value of MediaPlayer.getDuration.
     */
    public static class DurationEvent{

        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public final int duration;
        public DurationEvent(MediaFile mediaFile, int duration){
            this.mediaFile = mediaFile;
            this.duration = duration;
        }
    }

    /**
     * Posted from the completion listener just before the PlayerStateEvent with COMPLETED.
     */
    public static class PlaybackCompletedEvent{

        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }
        public PlaybackCompletedEvent(MediaFile mediaFile){
            this.mediaFile = mediaFile;
        }
    }

    public static class StatusTextEvent{


        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        /**
         * Holds the exception's toString when setting the source or preparing fails.
         */
        public final StringBuffer text;
        public StatusTextEvent(MediaFile mediaFile,StringBuffer text){
            this.mediaFile = mediaFile;
            this.text = text;
        }
    }

    /**
     * Posted after the matching player action: start, pause, completion or reset.
     */
    public static class PlayerStateEvent{

        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public final MediaPlayerController.PlayState state;

        public PlayerStateEvent(MediaFile mediaFile, MediaPlayerController.PlayState state) {
            this.mediaFile = mediaFile;
            this.state = state;
        }
    }

}
