// STAND-IN for com.umeng.socialize.media.UMImage (Umeng share SDK, not served here): an image given
// by a drawable resource, used as a link's thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
