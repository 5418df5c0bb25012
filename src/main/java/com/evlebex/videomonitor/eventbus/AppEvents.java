/*
 * Groups the app's event types as static nested classes, each an immutable payload for posting on
 * an event bus; EventPoster.postResolution builds and posts a ResolutionEvent on HermesEventBus.
 * The classes with fields carry an index, a media type, an on/off switch, a resolution, a record
 * state, a count or a MediaFile. The empty classes carry no data, so a subscriber tells them apart
 * by class alone.
 */
package com.evlebex.videomonitor.eventbus;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;

/**
 * 全局事件
 */
public class AppEvents {
    /**
     * Private and empty, so AppEvents is only a namespace for the nested classes.
     */
    private AppEvents() {
    }

    public static class IndexEvent {
        private int index;

        /**
         * The index is stored as given, with no range check.
         */
        public IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }
    }

    public static class MediaTypeEvent {
        private MediaFileType mediaType;

        public MediaTypeEvent(MediaFileType mediaType) {
            this.mediaType = mediaType;
        }

        public MediaFileType getMediaType() {
            return this.mediaType;
        }
    }

    public static class SwitchEvent {
        private boolean on;

        public SwitchEvent(boolean on) {
            this.on = on;
        }

        public boolean isOn() {
            return this.on;
        }
    }

    public static class ResolutionEvent {
        private int width;
        private int height;

        public ResolutionEvent(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }

    public static class RecordStateEvent {
        private int code;
        private boolean enabled;

        /**
         * code is carried as a raw int; no values for it are defined here.
         */
        public RecordStateEvent(int code, boolean enabled) {
            this.code = code;
            this.enabled = enabled;
        }

        public int getCode() {
            return code;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class CountEvent {
        private int count;

        public CountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public static class MediaFileEvent {
        private MediaFile mediaFile;

        /**
         * Keeps the MediaFile reference passed in, so later changes to that object are seen by
         * whoever reads the event.
         */
        public MediaFileEvent(MediaFile mediaFile) {
            this.mediaFile = mediaFile;
        }

        public MediaFile getMediaFile() {
            return mediaFile;
        }
    }

    /**
     * Marker events with no fields, matched by type only; any instance will do for a post.
     */
    public static class StartEvent {

    }

    public static class HomeEvent {

    }

    public static class BackEvent {

    }

    public static class ShutdownEvent {

    }

    public static class ExitEvent {

    }

    public static class RefreshEvent {

    }

    public static class StopRecordingEvent {

    }

    public static class AppEvent {

    }
}
