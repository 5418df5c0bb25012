package com.evlebex.imgvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.evlebex.R;
import com.evlebex.egl.EGLSurfaceView;
import com.evlebex.egl.EglHelper;
import com.evlebex.egl.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL view that shows one image at a time, stretched over the view. The image is held in a 2D
 * texture of the view's GL context (getTextureId, getEglContext), so an encoder on a shared
 * context can record what the view shows.
 */
public class ImgVideoView extends EGLSurfaceView {

  private static final float[] VERTEX_COORDS = {
      -1f, -1f,
      1f, -1f,
      -1f, 1f,
      1f, 1f,
  };

  // a bitmap's top row is at t = 0
  private static final float[] TEX_COORDS = {
      0f, 1f,
      1f, 1f,
      0f, 0f,
      1f, 0f,
  };

  private Bitmap image;

  private boolean imageChanged;

  private volatile int textureId = -1;

  public ImgVideoView(final Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    setRender(new SurfaceRenderer() {
      private int program, positionHandle, texCoordHandle;
      private FloatBuffer vertexBuffer = toBuffer(VERTEX_COORDS);
      private FloatBuffer texBuffer = toBuffer(TEX_COORDS);

      @Override
      public void onSurfaceCreated() {
        program = GlUtils.createProgram(
            GlUtils.readRawResource(context, R.raw.vertex_shader_screen),
            GlUtils.readRawResource(context, R.raw.fragment_shader_screen));
        positionHandle = GLES20.glGetAttribLocation(program, "v_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "f_Position");
        // a 1x1 blank until an image is set, so the id is there for an encoder from the start
        textureId = GlUtils.loadBitmapTexture(
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), -1);
        synchronized (ImgVideoView.this) {
          // the new context has an empty texture: upload the current image again
          imageChanged = image != null;
        }
      }

      @Override
      public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
      }

      @Override
      public void onDrawFrame() {
        synchronized (ImgVideoView.this) {
          if (imageChanged) {
            GlUtils.loadBitmapTexture(image, textureId);
            imageChanged = false;
          }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        EglHelper.prepareFrame();
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // an encoder reads the texture from another context
        GLES20.glFinish();
      }
    });
  }

  /**
   * Shows the image from the next frame on; may be called from any thread.
   */
  public synchronized void setImage(Bitmap image) {
    this.image = image;
    imageChanged = true;
  }

  /**
   * The 2D texture holding the image, or -1 while the view has no GL surface.
   */
  public int getTextureId() {
    return textureId;
  }

  private static FloatBuffer toBuffer(float[] values) {
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(values);
    buffer.position(0);
    return buffer;
  }
}
