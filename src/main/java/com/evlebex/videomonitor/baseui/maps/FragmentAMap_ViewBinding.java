/*
 * Connects FragmentAMap's six annotated view fields to views in the inflated layout. The
 * constructor looks up each id in the source view and casts the result. A missing view or a wrong
 * type fails at once and names the field. unbind sets all six fields and the stored target to
 * null, so a second call throws IllegalStateException. FragmentAMap calls it from onDestroyView.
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

public class FragmentAMap_ViewBinding implements Unbinder {
  private FragmentAMap target;

  @UiThread
  public FragmentAMap_ViewBinding(FragmentAMap target, View source) {
    this.target = target;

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
    FragmentAMap target = this.target;
    // The target being null marks that unbind has already run; this is how a repeated call is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the fragment is not held once unbinding
    // starts.
    this.target = null;

    target.fragment_amap_gps_ref2 = null;
    target.fragment_amap_gps_map = null;
    target.fragment_amap_gps_seekbar = null;
    target.fragment_amap_gps_time1 = null;
    target.fragment_amap_gps_time2 = null;
    target.fragment_amap_gps_time3 = null;
  }
}
