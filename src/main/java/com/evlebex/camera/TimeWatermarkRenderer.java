/*
 * Draws a given texture as a full-screen quad and then, if the video-watermark setting was on at
 * construction, a small quad near the bottom right textured with the current time. The constructor
 * sizes the watermark quad from a sample text bitmap and fills direct float buffers. init must
 * then run on the GL thread to build the shader program, upload vertices and texture coordinates
 * into one buffer object, and create the time texture. draw renders the time text again on each
 * call, reuses the same texture id and draws both quads from that buffer.
 */
package com.evlebex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.evlebex.R;
import com.evlebex.egl.EglHelper;
import com.evlebex.egl.GlUtils;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TimeWatermarkRenderer {

  private Context context;

  // full-screen quad, followed by the watermark quad filled in by the constructor
  private float[] vertexCoords = {
      -1f, -1f,
      1f, -1f,
      -1f, 1f,
      1f, 1f,
      0f, 0f,
      0f, 0f,
      0f, 0f,
      0f, 0f,
  };

  /**
   * One set of coordinates shared by both quads; v is flipped so that the bitmap's top row appears
   * at the top of the screen.
   */
  private float[] texCoords = {
      0f, 1f,
      1f, 1f,
      0f, 0f,
      1f, 0f,
  };

  private int programId;

  private int positionHandle, texCoordHandle;

  private FloatBuffer vertexFloatBuffer, texCoordFloatBuffer;

  /**
   * Passed back into GlUtils.loadBitmapTexture on each upload, so one texture id is reused.
   */
  private int timeTextureId = Integer.MIN_VALUE;

  private Bitmap watermarkBitmap, timeBitmap, scratchBitmap;

  private int vertexBufferId, reservedOffsetA, reservedOffsetB;

  /**
   * Read once, so a settings change only takes effect with a new renderer.
   */
  private boolean showTimeWatermark;

  /**
   * Right edge and bottom edge of the watermark quad in normalized device coordinates.
   */
  private final float SURFACE_COORDS_BADDING_X = 0.98f;
  private final float SURFACE_COORDS_BADDING_Y = 0.85f;
  /**
   * Bytes per float, used to size the buffers.
   */
  private final float SURFACE_TEXTURE_COORDS_SIZE_OF_FLOAT = 4f;

  public TimeWatermarkRenderer(Context context) {
    this.context = context;
    showTimeWatermark = UserSettings.isVideoWatermark();
    // The fixed-width sample text sets the quad width: scale is the bitmap's aspect ratio × 0.1;
    // e.g. a 500x60 bitmap gives 0.833, so x runs from 0.147 to 0.98.
    timeBitmap = GlUtils.createTextBitmap("2000-00-00 00:00:00", 50, "#ffffff", "#00000000", 0);
    float scale =
        timeBitmap.getWidth() * 1F / timeBitmap.getHeight() * 0.1f;
    // Indices 8–15 hold the second quad as bottom-left, bottom-right, top-left, top-right, the
    // same strip order as the first quad; its height is 0.85 − 0.72 = 0.13.
    vertexCoords[8] = vertexCoords[12] = SURFACE_COORDS_BADDING_X - scale;
    vertexCoords[14] = vertexCoords[10] = SURFACE_COORDS_BADDING_X;
    vertexCoords[9] = vertexCoords[11] = -SURFACE_COORDS_BADDING_Y;
    vertexCoords[15] = vertexCoords[13] = -0.72F;

    // GL copies only from direct buffers in native byte order.
    vertexFloatBuffer = ByteBuffer.allocateDirect((int) (vertexCoords.length
        * SURFACE_TEXTURE_COORDS_SIZE_OF_FLOAT))
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertexCoords);
    // Rewinding is needed because put leaves the position at the end and the upload reads from the
    // position.
    vertexFloatBuffer.position(0);
    texCoordFloatBuffer = ByteBuffer.allocateDirect(
        (int) (texCoords.length * SURFACE_TEXTURE_COORDS_SIZE_OF_FLOAT))
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(texCoords);
    texCoordFloatBuffer.position(0);
  }

  /**
   * must be executed on GLThread
   */
  public void init() {
    // Blending lets the transparent background of the text bitmap show the camera frame beneath
    // it.
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    String vShader = GlUtils.readRawResource(context, R.raw.vertex_shader_screen);
    String fShader = GlUtils.readRawResource(context, R.raw.fragment_shader_screen);
    programId = GlUtils.createProgram(vShader, fShader);
    positionHandle = GLES20.glGetAttribLocation(programId, "v_Position");
    texCoordHandle = GLES20.glGetAttribLocation(programId, "f_Position");
    // The location is discarded, so the sampler uses its default texture unit 0.
    GLES20.glGetUniformLocation(programId, "sTexture");
    int[] buffers = new int[1];
    GLES20.glGenBuffers(1, buffers, 0);
    vertexBufferId = buffers[0];
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
    // Allocates 96 bytes in total: 16 vertex floats (64 bytes) followed by 8 texture-coordinate
    // floats starting at byte 64.
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
        (int) (vertexCoords.length * SURFACE_TEXTURE_COORDS_SIZE_OF_FLOAT
            + texCoords.length * SURFACE_TEXTURE_COORDS_SIZE_OF_FLOAT),
        null, GLES20.GL_STATIC_DRAW);
    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0,
        vertexCoords.length * 4,
        vertexFloatBuffer);
    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER,
        vertexCoords.length * 4,
        texCoords.length * 4,
        texCoordFloatBuffer);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    timeTextureId = GlUtils.loadBitmapTexture(timeBitmap, timeTextureId);
  }

  public void setViewport(int width, int height) {
    GLES20.glViewport(0, 0, width, height);
  }

  /**
   * Each call creates a new text bitmap and uploads it before drawing, so the time shown changes
   * on every frame.
   */
  public void draw(int textureId) {
    EglHelper.prepareFrame();
    timeBitmap = GlUtils.createTextBitmap(
        DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_2),
        50, "#ffffff", "#00000000", 0);
    timeTextureId = GlUtils.loadBitmapTexture(timeBitmap, timeTextureId);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glClearColor(1.0f, 0f, 0f, 1f);
    GLES20.glUseProgram(programId);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glEnableVertexAttribArray(positionHandle);
    // A stride of 8 bytes is one x,y pair, and offset 0 selects the full-screen quad.
    GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
        2 * 4, 0);
    GLES20.glEnableVertexAttribArray(texCoordHandle);
    // Texture coordinates start at byte 64, right after all 16 vertex floats.
    GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4,
        vertexCoords.length * 4);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    if (showTimeWatermark) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, timeTextureId);
      GLES20.glEnableVertexAttribArray(positionHandle);
      // Offset 32 skips the first quad's 4 vertices × 2 floats × 4 bytes.
      GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false,
          2 * 4, 32);
      GLES20.glEnableVertexAttribArray(texCoordHandle);
      GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4,
          vertexCoords.length * 4);
    }
    // When showTimeWatermark is false, the pointers still address the full-screen quad, so this
    // draws the camera frame again.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    // Unbinds so that later GL code does not change this texture or buffer by accident.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
  }
}
