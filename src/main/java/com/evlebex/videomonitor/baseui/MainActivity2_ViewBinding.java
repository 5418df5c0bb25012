/*
 * Wires MainActivity2's six home buttons so that each click reaches onButtonClicked with the
 * tapped view. The constructor looks up each id in the given root, stores the view in its own
 * field and attaches a debouncing listener. unbind later uses those fields to remove the listeners
 * and clear the references, and it refuses to run twice because it nulls target first.
 */
package com.evlebex.videomonitor.baseui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;

/**
 * Binds the six MainActivity2 buttons to the single onButtonClicked handler. Every id must be present
 * in activity2_main, because findRequiredView throws when one is missing.
 */
public class MainActivity2_ViewBinding implements Unbinder {

    /**
     * Non-null only between construction and unbind; unbind checks it to reject repeated calls.
     */
    private MainActivity2 target;

    /**
     * Kept only so unbind can remove the listener from each view it set one on.
     */
    private View videoRecorderView;
    private View audioRecorderView;
    private View fileBrowserView;
    private View gpsTrackView;
    private View settingView;
    private View userTipsView;

    /**
     * Uses the decor view as the search root, so it must be created after setContentView;
     * MainActivity2 does so through ButterKnife.bind right after setting activity2_main.
     */
    @UiThread
    public MainActivity2_ViewBinding(MainActivity2 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity2_ViewBinding(final MainActivity2 target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.a2m_video_recorder, "method 'onButtonClicked'");
        videoRecorderView = view;
        // Every listener forwards the clicked view itself, so onButtonClicked can tell the six
        // buttons apart by id. Debouncing ignores a click arriving before the previous one is
        // handled, which keeps a double tap from opening a screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.a2m_audio_recorder, "method 'onButtonClicked'");
        audioRecorderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.a2m_file_browser, "method 'onButtonClicked'");
        fileBrowserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonClicked(clicked);
            }
        });

        // Buttons are bound in the order of their ids; a missing a2m_gps_track or a2m_user_tips
        // makes findRequiredView throw before the later listeners are set.
        view = Utils.findRequiredView(source, R.id.a2m_gps_track, "method 'onButtonClicked'");
        gpsTrackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.a2m_setting, "method 'onButtonClicked'");
        settingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.a2m_user_tips, "method 'onButtonClicked'");
        userTipsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onButtonClicked(clicked);
            }
        });
    }


    @CallSuper
    @Override
    public void unbind() {
        // Throws on a second call, since the fields below are already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // Each listener is cleared before its field is nulled; otherwise the view would keep
        // calling into the released activity.
        videoRecorderView.setOnClickListener(null);
        videoRecorderView = null;
        audioRecorderView.setOnClickListener(null);
        audioRecorderView = null;
        fileBrowserView.setOnClickListener(null);
        fileBrowserView = null;
        gpsTrackView.setOnClickListener(null);
        gpsTrackView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        userTipsView.setOnClickListener(null);
        userTipsView = null;
    }
}
