// STAND-IN for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, not served here). There is no
// analytics service behind it, so session starts and ends are not reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
