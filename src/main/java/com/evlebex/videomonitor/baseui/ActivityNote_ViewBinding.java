/*
 * Binds ActivityNote's three view fields and attaches one debounced click listener to each of
 * eight item layouts, all of which forward to onItemClicked. Layout 5 is both a field and a click
 * target, so it is looked up once and reused. The other seven are click-only and are found by id
 * without writing anything to the activity. Every click view is held in a private field so unbind
 * can detach its listener, and the target reference doubles as the bound flag that makes a second
 * unbind throw.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;

public class ActivityNote_ViewBinding implements Unbinder {
  private ActivityNote target;

  /**
   * One field per click view; they exist only to let unbind remove the listeners and are not
   * visible to the activity.
   */
  private View layout5View;

  private View layout1View;

  private View layout1_1View;

  private View layout1_2View;

  private View layout2View;

  private View layout3View;

  private View layout4View;

  private View layout6View;

  /**
   * Uses the activity's decor view as the search root, so every listed id must exist somewhere in
   * the activity's window.
   */
  @UiThread
  public ActivityNote_ViewBinding(ActivityNote target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityNote_ViewBinding(final ActivityNote target, View source) {
    this.target = target;

    View view;
    target.activity_note_path = Utils.findRequiredViewAsType(source, R.id.activity_note_path, "field 'activity_note_path'", TextView.class);
    // Looked up once for both roles; the description names the field and the method, so a missing
    // view reports both uses.
    view = Utils.findRequiredView(source, R.id.activity_note_layout5, "field 'activity_note_layout5' and method 'onItemClicked'");
    target.activity_note_layout5 = view;
    layout5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    // Bound only as a field, with no listener, so it has no listener entry in the cleanup below.
    target.factivity_note_divider5 = Utils.findRequiredView(source, R.id.activity_note_divider5, "field 'factivity_note_divider5'");
    // From here on, each view is looked up only for its click, so the description mentions just
    // the method and nothing is written to the activity.
    view = Utils.findRequiredView(source, R.id.activity_note_layout1, "method 'onItemClicked'");
    layout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_note_layout1_1, "method 'onItemClicked'");
    layout1_1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_note_layout1_2, "method 'onItemClicked'");
    layout1_2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_note_layout2, "method 'onItemClicked'");
    layout2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_note_layout3, "method 'onItemClicked'");
    layout3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_note_layout4, "method 'onItemClicked'");
    layout4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_note_layout6, "method 'onItemClicked'");
    layout6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityNote target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before anything else, so a repeated call stops at the check above.
    this.target = null;

    target.activity_note_path = null;
    target.activity_note_layout5 = null;
    target.factivity_note_divider5 = null;

    // Removing each listener drops the view's reference to the anonymous listener, which holds the
    // activity; the field is then cleared.
    layout5View.setOnClickListener(null);
    layout5View = null;
    layout1View.setOnClickListener(null);
    layout1View = null;
    layout1_1View.setOnClickListener(null);
    layout1_1View = null;
    layout1_2View.setOnClickListener(null);
    layout1_2View = null;
    layout2View.setOnClickListener(null);
    layout2View = null;
    layout3View.setOnClickListener(null);
    layout3View = null;
    layout4View.setOnClickListener(null);
    layout4View = null;
    layout6View.setOnClickListener(null);
    layout6View = null;
  }
}
