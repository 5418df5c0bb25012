/*
 * Binds ActivityVideoRecorder's root and linear layouts and sends clicks on the image view to its
 * clickBtn. unbind clears both fields and detaches the listener. The image view is held only so
 * that the listener can be removed later.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;

public class ActivityVideoRecorder_ViewBinding implements Unbinder {
  private ActivityVideoRecorder target;

  private View imgView;

  @UiThread
  public ActivityVideoRecorder_ViewBinding(ActivityVideoRecorder target) {
    // Uses the window's decor view as the lookup root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityVideoRecorder_ViewBinding(final ActivityVideoRecorder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field.
    target.activity_video_recorder2_root = Utils.findRequiredViewAsType(source, R.id.activity_video_recorder2_root, "field 'activity_video_recorder2_root'", RelativeLayout.class);
    target.activity_video_recorder2_linear = Utils.findRequiredViewAsType(source, R.id.activity_video_recorder2_linear, "field 'activity_video_recorder2_linear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_video_recorder2_img, "method 'clickBtn'");
    imgView = view;
    // Clicks go through a debouncing listener, which ignores a click that arrives right after one
    // it has just dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBtn(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityVideoRecorder target = this.target;
    // Unbinding twice is rejected: the first call nulls target, and the second finds it null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_video_recorder2_root = null;
    target.activity_video_recorder2_linear = null;

    // The listener is removed so the image view no longer calls clickBtn on an unbound activity.
    imgView.setOnClickListener(null);
    imgView = null;
  }
}
