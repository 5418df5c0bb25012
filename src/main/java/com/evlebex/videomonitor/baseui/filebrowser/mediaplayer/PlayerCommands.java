/*
 * Commands posted on the event bus to MediaPlayerController. Each one carries the MediaFile it
 * targets, and a controller acts only when that file's id matches its own.
 */
package com.evlebex.videomonitor.baseui.filebrowser.mediaplayer;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

public class PlayerCommands {

    public static class PlayCommand{

        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public PlayCommand(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }
    }

    public static class ResetCommand{

        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public ResetCommand(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }
    }


    public static class PauseCommand{


        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public PauseCommand(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }
    }

    /**
     * Starts position events without starting playback; it has no effect while an executor is
     * already running.
     */
    public static class StartProgressCommand{


        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public StartProgressCommand(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }
    }
    /**
     * Stops position events and leaves the last reported position in place.
     */
    public static class StopProgressCommand{


        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        public StopProgressCommand(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }
    }

    public static class SeekCommand{



        private MediaFile mediaFile;

        public MediaFile getMediaFile() {
            return mediaFile;
        }

        /**
         * Target in milliseconds, handed straight to MediaPlayer.seekTo.
         */
        public final int seekPosition;
        public SeekCommand(MediaFile mediaFile,int seekPosition){
            this.mediaFile = mediaFile;
            this.seekPosition = seekPosition;
        }
    }

}
