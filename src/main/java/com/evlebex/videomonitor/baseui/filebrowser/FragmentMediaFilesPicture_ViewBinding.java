/*
 * Sets the fragment's RecyclerView field from the frg_files_media_recycler view inside the given
 * root, and clears it on unbind. The lookup fails with an exception if that root has no such view.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlebex.R;

public class FragmentMediaFilesPicture_ViewBinding implements Unbinder {
  private FragmentMediaFilesPicture target;

  @UiThread
  public FragmentMediaFilesPicture_ViewBinding(FragmentMediaFilesPicture target, View source) {
    this.target = target;

    target.frg_files_media_recycler = Utils.findRequiredViewAsType(source, R.id.frg_files_media_recycler, "field 'frg_files_media_recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMediaFilesPicture target = this.target;
    // The target is nulled below, so calling unbind a second time throws instead of clearing the
    // field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frg_files_media_recycler = null;
  }
}
