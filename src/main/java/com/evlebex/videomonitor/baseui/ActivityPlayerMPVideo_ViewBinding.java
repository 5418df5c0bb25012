/*
 * Wires ActivityPlayerMPVideo's layout into its fields. The constructor finds three views in the
 * source view and stores them on the target: the name text view, the mark image view and the video
 * player. It also routes clicks on the mark view to target.onBtnClick through a debouncing
 * listener. unbind undoes all of this, and a second call throws IllegalStateException.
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

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.evlebex.R;

public class ActivityPlayerMPVideo_ViewBinding implements Unbinder {
  private ActivityPlayerMPVideo target;

  private View videoMarkView;

  @UiThread
  public ActivityPlayerMPVideo_ViewBinding(ActivityPlayerMPVideo target) {
    // Using the decor view as the root lets lookups reach any id in the window, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityPlayerMPVideo_ViewBinding(final ActivityPlayerMPVideo target, View source) {
    this.target = target;

    View view;
    target.fragment_player_video_name = Utils.findRequiredViewAsType(source, R.id.fragment_player_video_name, "field 'fragment_player_video_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_player_video_mark, "field 'fragment_player_video_mark' and method 'onBtnClick'");
    target.fragment_player_video_mark = Utils.castView(view, R.id.fragment_player_video_mark, "field 'fragment_player_video_mark'", ImageView.class);
    // Kept only so unbind can remove the click listener later.
    videoMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick();
      }
    });
    target.fragment_player_video_player = Utils.findRequiredViewAsType(source, R.id.fragment_player_video_player, "field 'fragment_player_video_player'", EasyVideoPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityPlayerMPVideo target = this.target;
    // target doubles as the bound flag, and null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_video_name = null;
    target.fragment_player_video_mark = null;
    target.fragment_player_video_player = null;

    videoMarkView.setOnClickListener(null);
    videoMarkView = null;
  }
}
