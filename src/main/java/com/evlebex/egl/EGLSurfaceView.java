package com.evlebex.egl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A SurfaceView with its own GL thread: while its surface exists the thread holds an EglHelper
 * on it and draws the SurfaceRenderer about 60 times a second. Its EGL context can be shared, so
 * encoders read the renderer's textures on their own threads.
 */
public class EGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceRenderer renderer;
    private GLThread glThread;

    public EGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setRender(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The GL thread's context, or null while there is no surface or EGL is not set up yet.
     */
    public EGLContext getEglContext() {
        GLThread thread = glThread;
        return thread != null ? thread.eglContext : null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        glThread = new GLThread(holder.getSurface(), renderer);
        glThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (glThread != null) {
            glThread.onSizeChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The EGL surface must be gone before this returns, as the Surface is released after it.
        if (glThread != null) {
            glThread.requestExitAndWait();
            glThread = null;
        }
    }

    /**
     * Called on the GL thread: once after EGL is set up, at each size change, and for every frame.
     */
    public interface SurfaceRenderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();
    }

    static class GLThread extends Thread {
        private final Surface surface;
        private final SurfaceRenderer renderer;
        private volatile EGLContext eglContext;
        private final Object lock = new Object();
        private boolean exitRequested;
        private int width, height;
        private boolean sizeChanged;

        GLThread(Surface surface, SurfaceRenderer renderer) {
            this.surface = surface;
            this.renderer = renderer;
        }

        @Override
        public void run() {
            EglHelper eglHelper = new EglHelper();
            eglHelper.initEgl(surface, null);
            eglContext = eglHelper.getContext();
            if (renderer != null) {
                renderer.onSurfaceCreated();
            }
            while (true) {
                int w, h;
                boolean changed;
                synchronized (lock) {
                    // Nothing is drawn before the first size is known.
                    while (!exitRequested && width == 0) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            exitRequested = true;
                        }
                    }
                    if (exitRequested) {
                        break;
                    }
                    w = width;
                    h = height;
                    changed = sizeChanged;
                    sizeChanged = false;
                }
                if (renderer != null) {
                    if (changed) {
                        renderer.onSurfaceChanged(w, h);
                    }
                    renderer.onDrawFrame();
                }
                eglHelper.swapBuffers();
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    break;
                }
            }
            eglContext = null;
            eglHelper.destroy();
        }

        void onSizeChanged(int w, int h) {
            synchronized (lock) {
                width = w;
                height = h;
                sizeChanged = true;
                lock.notifyAll();
            }
        }

        void requestExitAndWait() {
            synchronized (lock) {
                exitRequested = true;
                lock.notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
