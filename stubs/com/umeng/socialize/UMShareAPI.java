// STAND-IN for com.umeng.socialize.UMShareAPI (Umeng share SDK, not served here). Sharing goes
// through Android's own share chooser (see ShareAction), which hands no result back to take here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
