/*
 * ButterKnife binding for FragmentMediaFilesVideo. The constructor finds the recycler view by id
 * in the inflated layout and assigns it to the fragment's field, and unbind clears that field and
 * its own target reference.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class FragmentMediaFilesVideo_ViewBinding implements Unbinder {
  private FragmentMediaFilesVideo target;

  @UiThread
  public FragmentMediaFilesVideo_ViewBinding(FragmentMediaFilesVideo target, View source) {
    this.target = target;

    target.frg_files_video_recycler = Utils.findRequiredViewAsType(source, R.id.frg_files_media_recycler, "field 'frg_files_video_recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMediaFilesVideo target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frg_files_video_recycler = null;
  }
}
