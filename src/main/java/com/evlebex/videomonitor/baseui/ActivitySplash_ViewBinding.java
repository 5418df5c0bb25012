/*
 * Binds three views of the splash layout into fields of an ActivitySplash and clears them again on
 * unbind. The constructor looks up each view by id and throws if one is missing or has the wrong
 * type, so the layout must already be set. Each binding can be unbound at most once.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class ActivitySplash_ViewBinding implements Unbinder {
  private ActivitySplash target;

  @UiThread
  public ActivitySplash_ViewBinding(ActivitySplash target) {
    // With no explicit root, the window's decor view is searched, so the activity's content view
    // must be in place before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySplash_ViewBinding(ActivitySplash target, View source) {
    this.target = target;

    // The quoted description names the field in the error thrown when the view is absent or is not
    // of the given class.
    target.act_splash_default = Utils.findRequiredViewAsType(source, R.id.act_splash_default, "field 'act_splash_default'", RelativeLayout.class);
    target.act_splash_v1 = Utils.findRequiredViewAsType(source, R.id.act_splash_v1, "field 'act_splash_v1'", ImageView.class);
    target.act_splash_webview = Utils.findRequiredViewAsType(source, R.id.act_splash_webview, "field 'act_splash_webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySplash target = this.target;
    // A null target marks a binding that was already unbound, so a second call throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.act_splash_default = null;
    target.act_splash_v1 = null;
    target.act_splash_webview = null;
  }
}
