/*
 * Connects ActivityVRecorderFront's camera view and record-button fields and routes clicks on the
 * record and capture buttons to its clickBtn. unbind undoes all of this. Both button views are
 * kept in fields so their listeners can be removed later.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;
import com.evlebex.camera.CameraView;

public class ActivityVRecorderFront_ViewBinding implements Unbinder {
  private ActivityVRecorderFront target;

  private View recordView;

  private View captureView;

  @UiThread
  public ActivityVRecorderFront_ViewBinding(ActivityVRecorderFront target) {
    // The window's decor view is the lookup root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityVRecorderFront_ViewBinding(final ActivityVRecorderFront target, View source) {
    this.target = target;

    View view;
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraview, "field 'cameraView'", CameraView.class);
    // The record button is both a field and a click source, so it is found once as a plain View
    // and then cast for the field.
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'btn_record' and method 'clickBtn'");
    target.btn_record = Utils.castView(view, R.id.btn_record, "field 'btn_record'", Button.class);
    recordView = view;
    // A debouncing listener ignores a click that arrives too soon after one it has just
    // dispatched, so clickBtn receives the view that was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBtn(clickedView);
      }
    });
    // The capture button gets only a click listener; no field holds it.
    view = Utils.findRequiredView(source, R.id.btn_capture, "method 'clickBtn'");
    captureView = view;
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
    ActivityVRecorderFront target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.btn_record = null;

    // Removing the listeners stops the kept views from calling clickBtn on an activity whose
    // fields are now null.
    recordView.setOnClickListener(null);
    recordView = null;
    captureView.setOnClickListener(null);
    captureView = null;
  }
}
