/*
 * Wires FragmentPlayerVideoFFmpeg's seek bar and time label fields to layout views. It sends
 * clicks from the start, stop, resume and pause buttons to the single clickButton method, passing
 * the clicked view so the method can tell them apart. Each button view has its own field because
 * unbind needs it to remove the listener. unbind clears the target first, so a repeated call fails
 * at once.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;

public class FragmentPlayerVideoFFmpeg_ViewBinding implements Unbinder {
  private FragmentPlayerVideoFFmpeg target;

  private View startView;

  private View stopView;

  private View resumeView;

  private View pauseView;

  @UiThread
  public FragmentPlayerVideoFFmpeg_ViewBinding(final FragmentPlayerVideoFFmpeg target,
      View source) {
    this.target = target;

    View view;
    // Both required lookups throw if the layout lacks the id or the view is of another type.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.fragment_player_video_seekbar, "field 'seekBar'", SeekBar.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.fragment_player_video_tvtime, "field 'tvTime'", TextView.class);
    // The description string is used only in the exception message when the view is missing.
    view = Utils.findRequiredView(source, R.id.fragment_player_video_start, "method 'clickButton'");
    startView = view;
    // Each listener forwards v, so clickButton receives the button itself and switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_player_video_stop, "method 'clickButton'");
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_player_video_resume, "method 'clickButton'");
    resumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_player_video_pause, "method 'clickButton'");
    pauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlayerVideoFFmpeg target = this.target;
    // Throws on a second call because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.tvTime = null;

    // The listeners are removed so the buttons no longer reach the fragment after its view is
    // destroyed.
    startView.setOnClickListener(null);
    startView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    resumeView.setOnClickListener(null);
    resumeView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
  }
}
