// STAND-IN for com.umeng.socialize.ShareAction (Umeng share SDK, not served here). open() hands the
// link to Android's own share chooser (ACTION_SEND) instead of Umeng's share panel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /** The system chooser lists the installed apps itself, so the platform list is not used. */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.toUrl());
        activity.startActivity(Intent.createChooser(send, web.getTitle()));
    }
}
