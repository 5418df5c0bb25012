/*
 * Plain entity for one saved media file: id, media type, path and name, created and modified
 * dates, size and a marked flag, each with a getter and a setter. MediaSaveThread fills one from a
 * file path and inserts it through the DAO. MediaFileEvent and MediaFileListEvent carry instances
 * between components.
 */
package com.evlebex.videomonitor.database.entities.mediafile;

import java.util.Date;

public class MediaFile {
    /**
     * Boxed Long, so it can be null; MediaSaveThread leaves it null when it inserts a new record.
     */
    private Long id;

    private MediaFileType type; // 媒体类型

    private String absolutePath;

    private String fileName;

    /**
     * MediaSaveThread sets this to the date given with the save request, or to the save time when
     * none was given.
     */
    private Date created;

    /**
     * MediaSaveThread sets this to the moment of saving, not to the file's own last-modified time.
     */
    private Date modified; // 修改日期

    /**
     * Bytes, as returned by File.length in MediaSaveThread, which gives 0 when the path names no
     * file.
     */
    private long size; // 文件大小

    private boolean marked = false;

    /**
     * Leaves id, type, both strings and both dates null, size 0 and marked false.
     */
    public MediaFile() {
    }

    /**
     * Arguments follow field order; unlike the no-arg constructor, marked takes whatever is
     * passed.
     */
    public MediaFile(Long id, MediaFileType type, String absolutePath, String fileName, Date created, Date modified, long size, boolean marked) {
        this.id = id;
        this.type = type;
        this.absolutePath = absolutePath;
        this.fileName = fileName;
        this.created = created;
        this.modified = modified;
        this.size = size;
        this.marked = marked;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MediaFileType getType() {
        return type;
    }

    public void setType(MediaFileType type) {
        this.type = type;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
