/*
 * Connects the views of FragmentPlayerMPVideo2's layout to its fields (name, mark icon, surface,
 * three buttons and the seek bar) and sends mark taps to onBtnClick. The constructor performs
 * every lookup. unbind nulls the same seven fields and detaches only the mark listener; listeners
 * the fragment sets on the buttons and seek bar are left on their views.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;

public class FragmentPlayerMPVideo2_ViewBinding implements Unbinder {
  private FragmentPlayerMPVideo2 target;

  private View markView;

  @UiThread
  public FragmentPlayerMPVideo2_ViewBinding(final FragmentPlayerMPVideo2 target, View source) {
    this.target = target;

    View view;
    // A missing id in the inflated layout, or a view of another type, fails right here with the
    // quoted field name.
    target.fragment_player_video_name = Utils.findRequiredViewAsType(source, R.id.fragment_player_video_name, "field 'fragment_player_video_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fragment_player_video_mark, "field 'fragment_player_video_mark' and method 'onBtnClick'");
    target.fragment_player_video_mark = Utils.castView(view, R.id.fragment_player_video_mark, "field 'fragment_player_video_mark'", ImageView.class);
    // Only the mark view gets a listener in this binding, so it is the only view kept for unbind.
    markView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick();
      }
    });
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.button_play, "field 'mPlayButton'", Button.class);
    target.mPauseButton = Utils.findRequiredViewAsType(source, R.id.button_pause, "field 'mPauseButton'", Button.class);
    target.mResetButton = Utils.findRequiredViewAsType(source, R.id.button_reset, "field 'mResetButton'", Button.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_audio, "field 'seekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlayerMPVideo2 target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_video_name = null;
    target.fragment_player_video_mark = null;
    target.surfaceView = null;
    target.mPlayButton = null;
    target.mPauseButton = null;
    target.mResetButton = null;
    target.seekBar = null;

    markView.setOnClickListener(null);
    markView = null;
  }
}
