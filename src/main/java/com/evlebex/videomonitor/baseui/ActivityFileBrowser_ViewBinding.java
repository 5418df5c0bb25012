/*
 * Assigns ActivityFileBrowser's pager field from a layout and clears it again in unbind. The
 * one-argument form searches the activity's decor view. A missing view, or one that is not a
 * ViewPager, fails with the field description, and a second unbind throws IllegalStateException.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class ActivityFileBrowser_ViewBinding implements Unbinder {
  private ActivityFileBrowser target;

  @UiThread
  public ActivityFileBrowser_ViewBinding(ActivityFileBrowser target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityFileBrowser_ViewBinding(ActivityFileBrowser target, View source) {
    this.target = target;

    target.frg_file_browser_pager = Utils.findRequiredViewAsType(source, R.id.frg_file_browser_pager, "field 'frg_file_browser_pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFileBrowser target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frg_file_browser_pager = null;
  }
}
