/*
 * Binds FragmentVRecorderFront's camera view and record-button fields against the fragment's
 * inflated view and routes record and capture clicks to its clickBtn. The fragment keeps the
 * instance as its Unbinder. unbind clears the fields and detaches both listeners, and it may run
 * only once.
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

public class FragmentVRecorderFront_ViewBinding implements Unbinder {
  private FragmentVRecorderFront target;

  private View recordView;

  private View captureView;

  @UiThread
  public FragmentVRecorderFront_ViewBinding(final FragmentVRecorderFront target, View source) {
    this.target = target;

    View view;
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraview, "field 'cameraView'", CameraView.class);
    // The record button serves as both a field and a click target, so it is found once and then
    // cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'btn_record' and method 'clickBtn'");
    target.btn_record = Utils.castView(view, R.id.btn_record, "field 'btn_record'", Button.class);
    recordView = view;
    // A debouncing listener keeps a fast second click from reaching clickBtn right after the first
    // has been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBtn(clickedView);
      }
    });
    // The capture button is bound only for clicks; no field keeps it.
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
    FragmentVRecorderFront target = this.target;
    // The first unbind nulls target, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.btn_record = null;

    // Listeners are removed so the kept button views stop calling into the fragment once its
    // fields are cleared.
    recordView.setOnClickListener(null);
    recordView = null;
    captureView.setOnClickListener(null);
    captureView = null;
  }
}
