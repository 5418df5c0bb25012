package com.evlebex.imgvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.evlebex.R;
import com.evlebex.egl.EGLSurfaceView;
import com.evlebex.egl.EglHelper;
import com.evlebex.egl.GlUtils;

import java.nio.FloatBuffer;

/**
 * GL view that shows one image at a time, stretched over the view. The image is held in a 2D
 * texture of the view's GL context (getTextureId, getEglContext), so an encoder on a shared
 * context can record what the view shows.
 */
public class ImgVideoView extends EGLSurfaceView {

  private Bitmap image;

  private boolean imageChanged;

  private volatile int textureId = -1;

  public ImgVideoView(final Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    setRender(new SurfaceRenderer() {
      private int program, positionHandle, texCoordHandle;
      private FloatBuffer vertexBuffer = GlUtils.toBuffer(GlUtils.QUAD_VERTICES);
      private FloatBuffer texBuffer = GlUtils.toBuffer(GlUtils.QUAD_PICTURE_COORDS);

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
        // an encoder reads the texture from another context, so the upload must be complete
        GLES20.glFinish();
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
            GLES20.glFinish();
            imageChanged = false;
          }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        EglHelper.prepareFrame();
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlUtils.drawQuad(positionHandle, texCoordHandle, vertexBuffer, texBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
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
}
