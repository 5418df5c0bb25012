/*
 * Connects the name text, mark icon and EasyVideoPlayer of FragmentPlayerMPVideo's layout to its
 * fields and routes mark taps to onBtnClick. unbind clears those fields and the mark listener, and
 * may run only once; FragmentPlayerMPVideo calls it from its BackEvent handler.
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

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.evlebex.R;

public class FragmentPlayerMPVideo_ViewBinding implements Unbinder {
  private FragmentPlayerMPVideo target;

  private View markView;

  @UiThread
  public FragmentPlayerMPVideo_ViewBinding(final FragmentPlayerMPVideo target, View source) {
    this.target = target;

    View view;
    target.fragment_player_video_name = Utils.findRequiredViewAsType(source, R.id.fragment_player_video_name, "field 'fragment_player_video_name'", TextView.class);
    // The description names both the field and onBtnClick, since this one view feeds both.
    view = Utils.findRequiredView(source, R.id.fragment_player_video_mark, "field 'fragment_player_video_mark' and method 'onBtnClick'");
    target.fragment_player_video_mark = Utils.castView(view, R.id.fragment_player_video_mark, "field 'fragment_player_video_mark'", ImageView.class);
    markView = view;
    // Debounced, so taps landing before the listener re-enables itself reach onBtnClick once.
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
    FragmentPlayerMPVideo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_video_name = null;
    target.fragment_player_video_mark = null;
    target.fragment_player_video_player = null;

    // Detaching the listener stops a late tap from calling onBtnClick on a fragment whose view
    // fields are now null.
    markView.setOnClickListener(null);
    markView = null;
  }
}
