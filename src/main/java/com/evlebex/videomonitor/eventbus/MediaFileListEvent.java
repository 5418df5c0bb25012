/*
 * Carries a list of MediaFile and a position in it. The constructor takes the list first and keeps
 * the reference, and it does not check position against the list's size.
 */
package com.evlebex.videomonitor.eventbus;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

import java.util.List;

public class MediaFileListEvent {
    private int position;

    private List<MediaFile> files;

    public MediaFileListEvent(List<MediaFile> files, int position) {
        this.files = files;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public List<MediaFile> getFiles() {
        return files;
    }
}
