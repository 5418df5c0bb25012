package com.evlebex.videomonitor.database.entities.demo;

/**
 * One note of the greenDAO demo list: a text and a comment on it.
 */
public class Note {
    private Long id;

    private String text;

    private String comment;

    public Note(Long id, String text, String comment) {
        this.id = id;
        this.text = text;
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
