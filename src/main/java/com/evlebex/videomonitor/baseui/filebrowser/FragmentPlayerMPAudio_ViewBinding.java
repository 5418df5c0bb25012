/*
 * Connects the views of an audio page's layout to FragmentPlayerMPAudio's fields and sends taps on
 * the mark icon to its onBtnClick. The constructor fills the three fields from the source view and
 * keeps the mark view. unbind clears those fields and that view's listener, and works once per
 * binding because the first call nulls the target.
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

public class FragmentPlayerMPAudio_ViewBinding implements Unbinder {
  private FragmentPlayerMPAudio target;

  private View markView;

  @UiThread
  public FragmentPlayerMPAudio_ViewBinding(final FragmentPlayerMPAudio target, View source) {
    this.target = target;

    View view;
    // Each lookup uses a required-view helper, so a layout without one of these ids fails here,
    // naming the quoted field, instead of leaving a null field to fail later.
    target.fragment_player_audio_name = Utils.findRequiredViewAsType(source, R.id.fragment_player_audio_name, "field 'fragment_player_audio_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_player_audio_mark, "field 'fragment_player_audio_mark' and method 'onBtnClick'");
    target.fragment_player_audio_mark = Utils.castView(view, R.id.fragment_player_audio_mark, "field 'fragment_player_audio_mark'", ImageView.class);
    // Kept so unbind can detach the click listener from this exact view.
    markView = view;
    // The debouncing listener lets only one of several taps reach onBtnClick when they land before
    // it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick();
      }
    });
    target.fragment_player_audio_player = Utils.findRequiredViewAsType(source, R.id.fragment_player_audio_player, "field 'fragment_player_audio_player'", EasyVideoPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlayerMPAudio target = this.target;
    // A second unbind finds target null and throws, so each binding may be unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_audio_name = null;
    target.fragment_player_audio_mark = null;
    target.fragment_player_audio_player = null;

    markView.setOnClickListener(null);
    markView = null;
  }
}
