package com.evlebex.push;

import android.content.Context;

import com.evlebex.camera.TimeWatermarkRenderer;
import com.evlebex.egl.EGLSurfaceView;

/**
 * MediaEncoder whose frames are the given 2D texture (e.g. CameraView.getTextureId()), drawn on
 * the encoder's surface by TimeWatermarkRenderer, with the time when the video-watermark setting
 * is on. The EGL context passed to start() must be the one that owns the texture.
 */
public class StreamEncoder extends MediaEncoder {

    public StreamEncoder(Context context, final int textureId) {
        super(context);
        final TimeWatermarkRenderer renderer = new TimeWatermarkRenderer(context);
        setRenderer(new EGLSurfaceView.SurfaceRenderer() {
            @Override
            public void onSurfaceCreated() {
                renderer.init();
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                renderer.setViewport(width, height);
            }

            @Override
            public void onDrawFrame() {
                renderer.draw(textureId);
            }
        });
    }
}
