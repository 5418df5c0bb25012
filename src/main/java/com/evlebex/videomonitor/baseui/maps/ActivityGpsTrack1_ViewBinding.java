/*
 * Binds the six views that ActivityGpsTrack1 uses by id and stores them in its fields. unbind
 * clears those fields, and it can run only once per binding.
 */
package com.evlebex.videomonitor.baseui.maps;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.evlebex.R;
import com.xw.repo.BubbleSeekBar;

public class ActivityGpsTrack1_ViewBinding implements Unbinder {
  private ActivityGpsTrack1 target;

  @UiThread
  public ActivityGpsTrack1_ViewBinding(ActivityGpsTrack1 target) {
    // Without an explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityGpsTrack1_ViewBinding(ActivityGpsTrack1 target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view has a different type.
    target.fragment_amap_gps_ref2 = Utils.findRequiredViewAsType(source, R.id.fragment_amap_gps_ref2, "field 'fragment_amap_gps_ref2'", LinearLayout.class);
    target.fragment_amap_gps_map = Utils.findRequiredViewAsType(source, R.id.fragment_amap_gps_map, "field 'fragment_amap_gps_map'", MapView.class);
    target.fragment_amap_gps_seekbar = Utils.findRequiredViewAsType(source, R.id.fragment_amap_gps_seekbar, "field 'fragment_amap_gps_seekbar'", BubbleSeekBar.class);
    target.fragment_amap_gps_time1 = Utils.findRequiredViewAsType(source, R.id.fragment_amap_gps_time1, "field 'fragment_amap_gps_time1'", TextView.class);
    target.fragment_amap_gps_time2 = Utils.findRequiredViewAsType(source, R.id.fragment_amap_gps_time2, "field 'fragment_amap_gps_time2'", TextView.class);
    target.fragment_amap_gps_time3 = Utils.findRequiredViewAsType(source, R.id.fragment_amap_gps_time3, "field 'fragment_amap_gps_time3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityGpsTrack1 target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding on to its views after unbind.
    target.fragment_amap_gps_ref2 = null;
    target.fragment_amap_gps_map = null;
    target.fragment_amap_gps_seekbar = null;
    target.fragment_amap_gps_time1 = null;
    target.fragment_amap_gps_time2 = null;
    target.fragment_amap_gps_time3 = null;
  }
}
