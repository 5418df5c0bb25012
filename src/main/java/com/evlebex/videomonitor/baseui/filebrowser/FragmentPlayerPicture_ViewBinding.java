/*
 * Connects FragmentPlayerPicture's annotated fields to views in its inflated layout and routes
 * clicks on the mark button to onBtnClick. The constructor fills the three fields and installs the
 * listener, and unbind undoes both and may run only once per instance.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlebex.R;

public class FragmentPlayerPicture_ViewBinding implements Unbinder {
  private FragmentPlayerPicture target;

  private View markView;

  @UiThread
  public FragmentPlayerPicture_ViewBinding(final FragmentPlayerPicture target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, so the
    // layout must contain all three views.
    target.fragment_player_picture_name = Utils.findRequiredViewAsType(source, R.id.fragment_player_picture_name, "field 'fragment_player_picture_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_player_picture_mark, "field 'fragment_player_picture_mark' and method 'onBtnClick'");
    target.fragment_player_picture_mark = Utils.castView(view, R.id.fragment_player_picture_mark, "field 'fragment_player_picture_mark'", ImageView.class);
    // The mark view is kept here so unbind can detach its listener after the target's field has
    // been cleared.
    markView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so rapid taps call onBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick();
      }
    });
    target.fragment_player_picture_image = Utils.findRequiredViewAsType(source, R.id.fragment_player_picture_image, "field 'fragment_player_picture_image'", SubsamplingScaleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlayerPicture target = this.target;
    // The first call sets target to null, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_picture_name = null;
    target.fragment_player_picture_mark = null;
    target.fragment_player_picture_image = null;

    markView.setOnClickListener(null);
    markView = null;
  }
}
