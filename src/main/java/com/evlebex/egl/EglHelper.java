/*
 * Sets up an EGL display, config, OpenGL ES 2.0 context and window surface bound to the calling
 * thread, then lets the caller present frames and tear everything down. initEgl must run first, on
 * the render thread: it tries a 4x MSAA config, then a coverage-sampling config, then a plain
 * RGB565 config with 16-bit depth, and records in a static flag whether the coverage config was
 * taken. prepareFrame reads that flag to clear the matching buffers, swapBuffers presents a frame,
 * and destroy unbinds and releases everything. An existing context may be passed in so that GL
 * objects are shared with it.
 */
package com.evlebex.egl;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.Surface;

import com.evlebex.videomonitor.myutils.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL显卡设备
 */
public class EglHelper {
    // NVIDIA coverage sampling attributes
    private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    private EGL10 egl;
    private EGLDisplay display;//egl显卡设备
    private EGLSurface surface;//egl绘制表面
    private EGLContext context;//egl上下文
    /**
     * Output slot for the config count from eglChooseConfig; getConfigAttrib also writes attribute
     * values into it.
     */
    private int[] numConfigs;
    /**
     * Static so that prepareFrame, which has no instance, can read it. Only initEgl sets it, to
     * true when the coverage-sampling config is chosen, and nothing here sets it back.
     */
    private static boolean useFallbackConfig = false;
    // GL_NV_coverage_sample: the coverage buffer of the second config must be cleared with the frame
    private static final int GL_COVERAGE_BUFFER_BIT_NV = 0x8000;

    /**
     * 初始化EGL，显卡设备\表面\上下文等信息
     */
    public void initEgl(Surface surface, EGLContext eglContext) {
        //1 得到 egl实例
        egl = (EGL10) EGLContext.getEGL();

        //2 得到默认的显示设备（就是窗口）
        display = egl.eglGetDisplay(egl.EGL_DEFAULT_DISPLAY);

        if (display == egl.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }

        //3 版本号
        int[] version = new int[2];

        //4 初始化默认显示设备
        boolean success = egl.eglInitialize(display, version);
        if (!success) {
            throw new RuntimeException("eglInitialize failed");
        }

        numConfigs = new int[1];
        int[] configSpec = {
                EGL10.EGL_RED_SIZE, 5,// 指定RGB size，则选择包含指定RGB size的config
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,// 指定depth size，则选择包含指定depth size的config
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,// 指定渲染api类别
                EGL10.EGL_SAMPLE_BUFFERS, 1,// 指定MSAA样本缓冲区的数目
                EGL10.EGL_SAMPLES, 4,//指定每个像素的MSAA样本的数目
                EGL10.EGL_NONE  // 总是以EGL_NONE结尾
        };
        // Passing a null config array only asks how many configs match, so the array can be sized
        // before the real query further down.
        success = egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);
        if (!success) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = this.numConfigs[0];
        // A count of zero means no 4x MSAA config with these sizes exists. Each fallback drops
        // only the sampling request and keeps the color, depth and ES2 requirements.
        if (numConfigs <= 0) {
            // No MSAA config was returned. Try again with NVIDIA coverage sampling.
            configSpec = new int[]{
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_COVERAGE_BUFFERS_NV, 1,
                    EGL_COVERAGE_SAMPLES_NV, 2,
                    EGL10.EGL_NONE
            };
            success = egl.eglChooseConfig(display, configSpec, null, 0, this.numConfigs);
            if (!success){
                throw new IllegalArgumentException("2nd eglChooseConfig failed");
            }

            numConfigs = this.numConfigs[0];
            if(numConfigs <= 0){
                // No configs at all, give up multisampling, fallback to plain RGB565 buffer with 16 bits depth buffer
                configSpec = new int[]{
                        EGL10.EGL_RED_SIZE, 5,
                        EGL10.EGL_GREEN_SIZE, 6,
                        EGL10.EGL_BLUE_SIZE, 5,
                        EGL10.EGL_DEPTH_SIZE, 16,
                        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };
                success = egl.eglChooseConfig(display, configSpec, null, 0, this.numConfigs);
                if (!success){
                    throw new IllegalArgumentException("3rd eglChooseConfig failed");
                }

                numConfigs = this.numConfigs[0];
                if(numConfigs <= 0){
                    throw new IllegalArgumentException("No configs match configSpec");
                }
            }else{
                // The coverage sampling config matched.
                useFallbackConfig = true;
            }
        }

        // configSpec now holds whichever attempt matched, so this call fetches the actual configs
        // for that spec into an array of exactly that count.
        EGLConfig[] configs = new EGLConfig[numConfigs];
        success = egl.eglChooseConfig(display, configSpec, configs, numConfigs, this.numConfigs);
        if (!success){
            throw new IllegalArgumentException("data eglChooseConfig failed");
        }

        // Find the first returned config with a 5-bit red channel.
        int config = -1;
        // eglChooseConfig may return configs with larger channels than requested. This loop picks
        // the first one whose red size is exactly 5, and if none has that, the first config is
        // used.
        for (int i = 0; i < configs.length; i++) {
            if (getConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0) == 5) {
                config = i;
                break;
            }
        }

        if (config == -1) {
            Logger.log("stormlion", "Did not find sane config, using first");
            config = 0;
        }

        // Covers an empty array or an entry EGL left unfilled.
        EGLConfig chosenConfig = configs.length > 0 ? configs[config] : null;
        if (chosenConfig == null) {
            throw new IllegalArgumentException("No config chosen");
        }

        // Requests an OpenGL ES 2 context, matching the ES2 renderable type required of the
        // config.
        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };

        // Giving the caller's context as the share context lets both contexts use the same
        // textures and buffers. EGL_NO_CONTEXT creates an unshared context.
        if (eglContext != null) {
            context = egl.eglCreateContext(display, chosenConfig, eglContext, attrib_list);
        } else {
            context = egl.eglCreateContext(display, chosenConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        }
        //创建渲染的surface
        this.surface = egl.eglCreateWindowSurface(display, chosenConfig, surface, null);
        //绑定当前线程
        if (!egl.eglMakeCurrent(display, this.surface, this.surface, context)) { // 绑定失败
            throw new RuntimeException("eglMakeCurrent fail");
        }
    }

    /**
     * 使用egl的swapBuffers方法来进行双缓存机制的缓存，如果返回true则成功
     */
    public boolean swapBuffers() {
        // egl is null both before initEgl and after destroy, so presenting in either state throws
        // instead of failing inside EGL.
        if (egl == null) {
            throw new RuntimeException("egl is null");
        } else {
            return egl.eglSwapBuffers(display, surface);
        }
    }

    /**
     * Clears the current surface before a frame is drawn; with the coverage-sampling config its
     * coverage buffer is cleared too. Must run on the thread whose context is current.
     */
    public static void prepareFrame() {
        // The coverage bit is OR-ed in only for the coverage-sampling config. With the other
        // configs it adds 0, and only color and depth are cleared.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT
                | (useFallbackConfig ? GL_COVERAGE_BUFFER_BIT_NV : 0));
    }

    public EGLContext getContext() {
        return this.context;
    }

    public void destroy() {
        if (egl != null) {
            // The context is unbound from this thread first, because EGL only defers deletion of a
            // surface or context that is still current.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            surface = null;
            egl.eglDestroyContext(display, context);
            context = null;
            // With display and egl nulled, a second destroy does nothing and swapBuffers throws.
            egl.eglTerminate(display);
            display = null;
            egl = null;
        }
    }

    /**
     * Writes into the shared numConfigs array, so after the config search numConfigs[0] holds the
     * last attribute read rather than a count. def_value is returned when the query fails.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int def_value) {
        if (egl.eglGetConfigAttrib(display, config, attribute, numConfigs)) {
            return numConfigs[0];
        }
        return def_value;
    }

    /**
     * Exposes the static flag that initEgl sets when the coverage-sampling config is chosen.
     */
    public static boolean getUseFallbackConfig() {
        return useFallbackConfig;
    }
}
