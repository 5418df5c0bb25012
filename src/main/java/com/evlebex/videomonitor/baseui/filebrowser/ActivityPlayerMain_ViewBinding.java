/*
 * Sets the activity's pager field from its view tree and clears it again on unbind. The lookup
 * fails with an exception if the layout has no fragment_player_main_vpager view.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class ActivityPlayerMain_ViewBinding implements Unbinder {
  private ActivityPlayerMain target;

  @UiThread
  public ActivityPlayerMain_ViewBinding(ActivityPlayerMain target) {
    // Uses the window's decor view as the root, so setContentView must already have run, as it
    // does before ButterKnife.bind in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityPlayerMain_ViewBinding(ActivityPlayerMain target, View source) {
    this.target = target;

    target.fragment_player_main_vpager = Utils.findRequiredViewAsType(source, R.id.fragment_player_main_vpager, "field 'fragment_player_main_vpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityPlayerMain target = this.target;
    // The target is nulled below, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_main_vpager = null;
  }
}
