/*
 * Connects ActivitySetting to its layout. The constructor stores the version text view and the
 * tips container on the target, then attaches a debouncing click listener to each of the fourteen
 * setting rows. Every listener forwards the clicked view to target.onItemClicked, which tells the
 * rows apart by id. Each row view has its own field only so unbind can detach its listener. unbind
 * clears the target's two fields and all fourteen references, and it throws if called twice.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;

public class ActivitySetting_ViewBinding implements Unbinder {
  private ActivitySetting target;

  private View videoResolutionView;

  private View videoFramerateView;

  private View videoBitrateView;

  private View pictureResolutionView;

  private View pictureWatermarkView;

  private View videoWatermarkView;

  private View recordIntervalView;

  private View outdatedTimeView;

  private View recordGpsSwitchView;

  private View deleteAllView;

  private View deleteNotImportView;

  private View shareView;

  private View versionView;

  private View tipsView;

  @UiThread
  public ActivitySetting_ViewBinding(ActivitySetting target) {
    // The decor view as root lets ids anywhere in the window resolve, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySetting_ViewBinding(final ActivitySetting target, View source) {
    this.target = target;

    View view;
    target.fragment_setting_version_tv = Utils.findRequiredViewAsType(source, R.id.fragment_setting_version_tv, "field 'fragment_setting_version_tv'", TextView.class);
    target.fragment_setting_tips_linear = Utils.findRequiredViewAsType(source, R.id.fragment_setting_tips_linear, "field 'fragment_setting_tips_linear'", LinearLayout.class);
    // findRequiredView throws when the id is missing, and the message names the bound method. A
    // layout that lacks a row therefore fails at bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.fragment_setting_video_resolution, "method 'onItemClicked'");
    videoResolutionView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v instead of a fixed id is what lets one handler serve every row.
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_video_framerate, "method 'onItemClicked'");
    videoFramerateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_video_bitrate, "method 'onItemClicked'");
    videoBitrateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_picture_resolution, "method 'onItemClicked'");
    pictureResolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_picture_watermark, "method 'onItemClicked'");
    pictureWatermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_video_watermark, "method 'onItemClicked'");
    videoWatermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_record_interval, "method 'onItemClicked'");
    recordIntervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_outdated_time, "method 'onItemClicked'");
    outdatedTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_record_gps_switch, "method 'onItemClicked'");
    recordGpsSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_delete_all, "method 'onItemClicked'");
    deleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_delete_not_import, "method 'onItemClicked'");
    deleteNotImportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_share, "method 'onItemClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_version, "method 'onItemClicked'");
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_setting_tips, "method 'onItemClicked'");
    tipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked(v);
      }
    });
  }

  /**
   * Must be called at most once, after the constructor; subclasses overriding it have to call
   * super.
   */
  @Override
  @CallSuper
  public void unbind() {
    ActivitySetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so any later call hits the check above.
    this.target = null;

    target.fragment_setting_version_tv = null;
    target.fragment_setting_tips_linear = null;

    // Removing each listener drops the link from the row views to the anonymous listeners, which
    // hold the target activity.
    videoResolutionView.setOnClickListener(null);
    videoResolutionView = null;
    videoFramerateView.setOnClickListener(null);
    videoFramerateView = null;
    videoBitrateView.setOnClickListener(null);
    videoBitrateView = null;
    pictureResolutionView.setOnClickListener(null);
    pictureResolutionView = null;
    pictureWatermarkView.setOnClickListener(null);
    pictureWatermarkView = null;
    videoWatermarkView.setOnClickListener(null);
    videoWatermarkView = null;
    recordIntervalView.setOnClickListener(null);
    recordIntervalView = null;
    outdatedTimeView.setOnClickListener(null);
    outdatedTimeView = null;
    recordGpsSwitchView.setOnClickListener(null);
    recordGpsSwitchView = null;
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
    deleteNotImportView.setOnClickListener(null);
    deleteNotImportView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    versionView.setOnClickListener(null);
    versionView = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
  }
}
