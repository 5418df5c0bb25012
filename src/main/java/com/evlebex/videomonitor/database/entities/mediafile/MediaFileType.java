package com.evlebex.videomonitor.database.entities.mediafile;

/**
 * Kind of a saved media file. Stored by name() (see MediaFileTypeConverter), so the constants must
 * keep their names. ALL stands for every kind, as in the file browser's "all" list.
 */
public enum MediaFileType {
    VIDEO,
    AUDIO,
    PICTURE,
    ALL
}
