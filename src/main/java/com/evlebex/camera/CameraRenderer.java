package com.evlebex.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evlebex.R;
import com.evlebex.egl.EGLSurfaceView;
import com.evlebex.egl.EglHelper;
import com.evlebex.egl.GlUtils;

import java.nio.FloatBuffer;

/**
 * Draws the camera's OES texture, turned by the rotation matrix, into a 2D texture of an FBO,
 * then that texture onto the view. The 2D texture is the one handed to the FrameListener, so
 * encoders on a shared context draw the same picture the view shows; like a bitmap texture, its
 * top row is at t = 0.
 */
public class CameraRenderer implements EGLSurfaceView.SurfaceRenderer {

  /**
   * Vertex shader of the camera pass: the matrix turns the quad, the SurfaceTexture's matrix maps
   * the texture coordinates into the camera buffer.
   */
  private static final String CAMERA_VERTEX_SHADER =
      "attribute vec4 v_Position;\n"
          + "attribute vec2 f_Position;\n"
          + "uniform mat4 u_Matrix;\n"
          + "uniform mat4 u_TexMatrix;\n"
          + "varying vec2 ft_Position;\n"
          + "void main() {\n"
          + "  ft_Position = (u_TexMatrix * vec4(f_Position, 0.0, 1.0)).xy;\n"
          + "  gl_Position = v_Position * u_Matrix;\n"
          + "}\n";

  private static final String CAMERA_FRAGMENT_SHADER =
      "#extension GL_OES_EGL_image_external : require\n"
          + "precision mediump float;\n"
          + "varying vec2 ft_Position;\n"
          + "uniform samplerExternalOES sTexture;\n"
          + "void main() {\n"
          + "  gl_FragColor = texture2D(sTexture, ft_Position);\n"
          + "}\n";

  // GL convention (t = 0 at the bottom), as the SurfaceTexture's matrix expects
  private static final float[] CAMERA_TEX_COORDS = {
      0f, 0f,
      1f, 0f,
      0f, 1f,
      1f, 1f,
  };

  private Context context;

  private final float[] matrix = new float[16];

  private final float[] texMatrix = new float[16];

  private FloatBuffer vertexBuffer, cameraTexBuffer, screenTexBuffer;

  private int cameraProgram, screenProgram;

  private int cameraPositionHandle, cameraTexCoordHandle, matrixHandle, texMatrixHandle;

  private int screenPositionHandle, screenTexCoordHandle;

  private int oesTextureId, fboId, fboTextureId;

  private int width, height;

  private int frameWidth, frameHeight;

  private SurfaceTexture surfaceTexture;

  private FrameListener frameListener;

  public CameraRenderer(Context context) {
    this.context = context;
    vertexBuffer = GlUtils.toBuffer(GlUtils.QUAD_VERTICES);
    cameraTexBuffer = GlUtils.toBuffer(CAMERA_TEX_COORDS);
    // the FBO texture is drawn as TimeWatermarkRenderer draws it into the encoders
    screenTexBuffer = GlUtils.toBuffer(GlUtils.QUAD_PICTURE_COORDS);
    Matrix.setIdentityM(matrix, 0);
    Matrix.setIdentityM(texMatrix, 0);
  }

  public void setFrameListener(FrameListener frameListener) {
    this.frameListener = frameListener;
  }

  /**
   * Back to no rotation; the matrix is read on the GL thread at each frame.
   */
  public void resetMatrix() {
    synchronized (matrix) {
      Matrix.setIdentityM(matrix, 0);
    }
  }

  /**
   * Adds a rotation of angle degrees about the axis (x, y, z) to the camera picture.
   */
  public void rotate(float angle, float x, float y, float z) {
    synchronized (matrix) {
      Matrix.rotateM(matrix, 0, angle, x, y, z);
    }
  }

  @Override
  public void onSurfaceCreated() {
    cameraProgram = GlUtils.createProgram(CAMERA_VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
    cameraPositionHandle = GLES20.glGetAttribLocation(cameraProgram, "v_Position");
    cameraTexCoordHandle = GLES20.glGetAttribLocation(cameraProgram, "f_Position");
    matrixHandle = GLES20.glGetUniformLocation(cameraProgram, "u_Matrix");
    texMatrixHandle = GLES20.glGetUniformLocation(cameraProgram, "u_TexMatrix");

    screenProgram = GlUtils.createProgram(
        GlUtils.readRawResource(context, R.raw.vertex_shader_screen),
        GlUtils.readRawResource(context, R.raw.fragment_shader_screen));
    screenPositionHandle = GLES20.glGetAttribLocation(screenProgram, "v_Position");
    screenTexCoordHandle = GLES20.glGetAttribLocation(screenProgram, "f_Position");

    int[] ids = new int[2];
    GLES20.glGenTextures(2, ids, 0);
    oesTextureId = ids[0];
    fboTextureId = ids[1];
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
    GlUtils.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId);
    GlUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glGenFramebuffers(1, ids, 0);
    fboId = ids[0];

    // A new GL context (the view's surface was re-created) needs a new SurfaceTexture.
    if (surfaceTexture != null) {
      surfaceTexture.release();
    }
    surfaceTexture = new SurfaceTexture(oesTextureId);
    if (frameListener != null) {
      frameListener.onSurfaceCreated(surfaceTexture, fboTextureId);
    }
  }

  /**
   * Sizes the 2D texture handed on, e.g. to the camera's preview size, so the picture the encoders
   * record does not follow the view's size (the watermark recorder goes on in a 1x1 window in the
   * background). Called on the GL thread once the texture exists: from the FrameListener.
   */
  public void setFrameSize(int width, int height) {
    frameWidth = width;
    frameHeight = height;
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, fboTextureId, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  @Override
  public void onSurfaceChanged(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public void onDrawFrame() {
    surfaceTexture.updateTexImage();
    surfaceTexture.getTransformMatrix(texMatrix);

    // camera pass, into the FBO texture
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
    GLES20.glViewport(0, 0, frameWidth, frameHeight);
    GLES20.glClearColor(0f, 0f, 0f, 1f);
    EglHelper.prepareFrame();
    GLES20.glUseProgram(cameraProgram);
    synchronized (matrix) {
      GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
    }
    GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
    GlUtils.drawQuad(cameraPositionHandle, cameraTexCoordHandle, vertexBuffer, cameraTexBuffer);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    // screen pass
    GLES20.glViewport(0, 0, width, height);
    EglHelper.prepareFrame();
    GLES20.glUseProgram(screenProgram);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextureId);
    GlUtils.drawQuad(screenPositionHandle, screenTexCoordHandle, vertexBuffer, screenTexBuffer);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    // The encoders read the FBO texture from other contexts, so it must be complete first.
    GLES20.glFinish();
  }


  /**
   * Told on the GL thread once the camera's SurfaceTexture exists; textureId is the 2D texture
   * that holds each drawn frame, sized by setFrameSize.
   */
  public interface FrameListener {
    void onSurfaceCreated(SurfaceTexture st, int textureId);
  }
}
