// STAND-IN for com.umeng.socialize.media.UMWeb (Umeng share SDK, not served here): a link to share
// with its title and description.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The system share chooser sends text only, so the thumbnail is not used. */
    public void setThumb(UMImage thumb) {
    }
}
