/*
 * Connects MainActivity2E's buttons to its onButtonClicked handler. The constructor finds each
 * view, keeps a reference and attaches a debouncing listener that forwards the clicked view, so
 * the handler can switch on its id. unbind reverses this by detaching every listener and dropping
 * every reference, and it may run only once per binding.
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
 * Binds the four MainActivity2E buttons to onButtonClicked. Every id must exist in the layout, because
 * findRequiredView throws when one is missing.
 */
public class MainActivity2E_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private MainActivity2E target;

    private View videoRecorderView;
    private View audioRecorderView;
    private View fileBrowserView;
    private View settingView;


    /**
     * Searches the window's decor view, so this constructor needs the activity's content view to
     * be set already.
     */
    @UiThread
    public MainActivity2E_ViewBinding(MainActivity2E target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity2E_ViewBinding(final MainActivity2E target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.a2m_video_recorder, "method 'onButtonClicked'");
        videoRecorderView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // handled, so a quick double tap starts the target screen only once.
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

        view = Utils.findRequiredView(source, R.id.a2m_setting, "method 'onButtonClicked'");
        settingView = view;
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
        // A second call throws instead of failing silently, because the views below would already
        // be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // Detaching the listeners stops the anonymous classes, which hold the activity, from
        // reaching it after unbinding.
        videoRecorderView.setOnClickListener(null);
        videoRecorderView = null;
        audioRecorderView.setOnClickListener(null);
        audioRecorderView = null;
        fileBrowserView.setOnClickListener(null);
        fileBrowserView = null;
        settingView.setOnClickListener(null);
        settingView = null;
    }
}
