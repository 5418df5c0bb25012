/*
 * Binds FragmentPlayerMain's single ViewPager field from the inflated view and clears it in
 * unbind, which throws if called a second time.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class FragmentPlayerMain_ViewBinding implements Unbinder {
  private FragmentPlayerMain target;

  @UiThread
  public FragmentPlayerMain_ViewBinding(FragmentPlayerMain target, View source) {
    this.target = target;

    // Fails here, naming the field, if the layout lacks the pager id or that view is not a
    // ViewPager.
    target.fragment_player_main_vpager = Utils.findRequiredViewAsType(source, R.id.fragment_player_main_vpager, "field 'fragment_player_main_vpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlayerMain target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_main_vpager = null;
  }
}
