/*
 * Connects a VideoRecorderService to views in a given source tree. The constructor looks up each
 * required id, stores most of the views in the service's fields and routes clicks on six of them
 * to onBtnClick through debouncing listeners. unbind undoes this exactly once. It matches the
 * VideoRecorderService2 binding except that here the camera view must be a CameraView.
 */
package com.evlebex.videomonitor.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlebex.R;
import com.evlebex.camera.CameraView;
import com.evlebex.widgets.PureVerticalSeekBar;

public class VideoRecorderService_ViewBinding implements Unbinder {
    /**
     * Held until unbind nulls it; a null value marks the binding as already cleared.
     */
    private VideoRecorderService target;

    /**
     * These six are kept only so unbind can remove their click listeners; plus and minus exist
     * nowhere else.
     */
    private View recordView;
    private View takePhotoView;
    private View markView;
    private View cameraView;
    private View plusView;
    private View minusView;

    /**
     * Every lookup below is a required one and throws IllegalStateException naming the field if
     * the id is missing from source.
     */
    @UiThread
    public VideoRecorderService_ViewBinding(final VideoRecorderService target, View source) {
        this.target = target;

        View view;
        // The description text is used only for that error message.
        view = Utils.findRequiredView(source, R.id.service_video_record, "field 'service_video_record' and method 'onBtnClick'");
        // castView throws when the view is not an ImageView.
        target.service_video_record = Utils.castView(view, R.id.service_video_record, "field 'service_video_record'", ImageView.class);
        recordView = view;
        // A click that comes before the listener's reset has run is ignored, so repeated taps
        // reach onBtnClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six views share this handler and pass themselves as v.
                target.onBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.service_video_take_photo, "field 'service_video_take_photo' and method 'onBtnClick'");
        target.service_video_take_photo = Utils.castView(view, R.id.service_video_take_photo, "field 'service_video_take_photo'", ImageView.class);
        takePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.service_video_mark, "field 'service_video_mark' and method 'onBtnClick'");
        target.service_video_mark = Utils.castView(view, R.id.service_video_mark, "field 'service_video_mark'", ImageView.class);
        markView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        // The pixel/fps and time text views get no listener and are only assigned.
        target.service_video_pixel_fps = Utils.findRequiredViewAsType(source, R.id.service_video_pixel_fps, "field 'service_video_pixel_fps'", TextView.class);
        target.service_video_time = Utils.findRequiredViewAsType(source, R.id.service_video_time, "field 'service_video_time'", TextView.class);
        view = Utils.findRequiredView(source, R.id.service_video_camera_view, "field 'service_video_camera_view' and method 'onBtnClick'");
        // The camera view must be a CameraView here, not just a SurfaceView, or castView throws.
        target.service_video_camera_view = Utils.castView(view, R.id.service_video_camera_view, "field 'service_video_camera_view'", CameraView.class);
        cameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        // These two are kept as plain View, so no type is enforced.
        target.service_video_rec_circle = Utils.findRequiredView(source, R.id.service_video_rec_circle, "field 'service_video_rec_circle'");
        target.service_video_rec_layout = Utils.findRequiredView(source, R.id.service_video_rec_layout, "field 'service_video_rec_layout'");
        // The lookup fails unless this view is a PureVerticalSeekBar.
        target.service_video_seekbar_circle = Utils.findRequiredViewAsType(source, R.id.service_video_seekbar_circle, "field 'service_video_seekbar_circle'", PureVerticalSeekBar.class);
        target.service_video_zoom_alert = Utils.findRequiredViewAsType(source, R.id.service_video_zoom_alert, "field 'service_video_zoom_alert'", TextView.class);
        target.service_video_remain_size = Utils.findRequiredViewAsType(source, R.id.service_video_remain_size, "field 'service_video_remain_size'", TextView.class);
        target.service_video_toast = Utils.findRequiredViewAsType(source, R.id.service_video_toast, "field 'service_video_toast'", TextView.class);
        // The plus view is wired only for clicks and is not stored on the service.
        view = Utils.findRequiredView(source, R.id.service_video_plus, "method 'onBtnClick'");
        plusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        // The minus view, like plus, has only a listener and no service field.
        view = Utils.findRequiredView(source, R.id.service_video_minus, "method 'onBtnClick'");
        minusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
    }

    /**
     * A second call throws because target is already null; overriding subclasses must call this
     * version.
     */
    @Override
    @CallSuper
    public void unbind() {
        VideoRecorderService target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared first so that any repeated call fails at the check above.
        this.target = null;

        // Dropping these references keeps the service from holding the view tree after unbinding.
        target.service_video_record = null;
        target.service_video_take_photo = null;
        target.service_video_mark = null;
        target.service_video_pixel_fps = null;
        target.service_video_time = null;
        target.service_video_camera_view = null;
        target.service_video_rec_circle = null;
        target.service_video_rec_layout = null;
        target.service_video_seekbar_circle = null;
        target.service_video_zoom_alert = null;
        target.service_video_remain_size = null;
        target.service_video_toast = null;

        // The listeners capture the service, so they are detached before the view references are
        // dropped.
        recordView.setOnClickListener(null);
        recordView = null;
        takePhotoView.setOnClickListener(null);
        takePhotoView = null;
        markView.setOnClickListener(null);
        markView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        plusView.setOnClickListener(null);
        plusView = null;
        minusView.setOnClickListener(null);
        minusView = null;
    }
}
