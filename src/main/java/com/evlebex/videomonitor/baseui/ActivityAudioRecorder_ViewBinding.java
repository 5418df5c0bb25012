/*
 * Connects ActivityAudioRecorder's three view fields to the views of a layout and routes taps on
 * the record button to clickBtn through a debounced listener. The one-argument constructor uses
 * the window's decor view as the search root. unbind reverses every assignment.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;
import com.evlebex.widgets.FButton;

public class ActivityAudioRecorder_ViewBinding implements Unbinder {
  private ActivityAudioRecorder target;

  /**
   * Kept only so unbind can remove the click listener after the activity's own field has been
   * cleared.
   */
  private View recordButtonView;

  @UiThread
  public ActivityAudioRecorder_ViewBinding(ActivityAudioRecorder target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAudioRecorder_ViewBinding(final ActivityAudioRecorder target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown when the view is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.frg_audio_record_record, "field 'frg_audio_record_record' and method 'clickBtn'");
    target.frg_audio_record_record = Utils.castView(view, R.id.frg_audio_record_record, "field 'frg_audio_record_record'", FButton.class);
    recordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBtn(clickedView);
      }
    });
    target.frg_audio_record_img = Utils.findRequiredViewAsType(source, R.id.frg_audio_record_img, "field 'frg_audio_record_img'", ImageView.class);
    target.frg_audio_record_tv = Utils.findRequiredViewAsType(source, R.id.frg_audio_record_tv, "field 'frg_audio_record_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAudioRecorder target = this.target;
    // target doubles as the bound flag: it is nulled right after this check, so a second unbind
    // throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frg_audio_record_record = null;
    target.frg_audio_record_img = null;
    target.frg_audio_record_tv = null;

    recordButtonView.setOnClickListener(null);
    recordButtonView = null;
  }
}
