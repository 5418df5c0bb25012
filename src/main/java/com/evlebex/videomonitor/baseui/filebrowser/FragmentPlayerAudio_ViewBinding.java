/*
 * ButterKnife binding for FragmentPlayerAudio. The constructor finds the name TextView by id in
 * the layout and assigns it to the fragment, and unbind nulls that field and its target reference.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class FragmentPlayerAudio_ViewBinding implements Unbinder {
  private FragmentPlayerAudio target;

  @UiThread
  public FragmentPlayerAudio_ViewBinding(FragmentPlayerAudio target, View source) {
    this.target = target;

    target.fragment_player_audio_name = Utils.findRequiredViewAsType(source, R.id.fragment_player_audio_name, "field 'fragment_player_audio_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPlayerAudio target = this.target;
    // Calling unbind twice throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragment_player_audio_name = null;
  }
}
