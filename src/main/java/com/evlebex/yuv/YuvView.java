package com.evlebex.yuv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows I420 (YUV 4:2:0 planar) frames: each frame is turned into ARGB pixels (BT.601) and drawn
 * as a bitmap, fitted into the view with its aspect ratio kept.
 */
public class YuvView extends View {

  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  private final RectF dst = new RectF();

  private int[] pixels;

  private int frameWidth, frameHeight;

  private boolean frameChanged;

  private Bitmap frame;

  public YuvView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Converts the frame at once, so the caller may reuse the plane arrays; may be called from any
   * thread. y holds w*h bytes, u and v (w/2)*(h/2) bytes each.
   */
  public void setFrameData(int w, int h, byte[] y, byte[] u, byte[] v) {
    synchronized (this) {
      if (pixels == null || pixels.length != w * h) {
        pixels = new int[w * h];
      }
      int chromaWidth = w / 2;
      for (int row = 0; row < h; row++) {
        int chromaRow = (row / 2) * chromaWidth;
        for (int col = 0; col < w; col++) {
          int c = (y[row * w + col] & 0xff) - 16;
          int d = (u[chromaRow + col / 2] & 0xff) - 128;
          int e = (v[chromaRow + col / 2] & 0xff) - 128;
          int r = clamp((298 * c + 409 * e + 128) >> 8);
          int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
          int b = clamp((298 * c + 516 * d + 128) >> 8);
          pixels[row * w + col] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
      }
      frameWidth = w;
      frameHeight = h;
      frameChanged = true;
    }
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    synchronized (this) {
      if (frameChanged) {
        if (frame == null || frame.getWidth() != frameWidth || frame.getHeight() != frameHeight) {
          frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        }
        frame.setPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        frameChanged = false;
      }
    }
    if (frame == null) {
      return;
    }
    float scale = Math.min(getWidth() * 1f / frame.getWidth(), getHeight() * 1f / frame.getHeight());
    float dw = frame.getWidth() * scale;
    float dh = frame.getHeight() * scale;
    dst.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2,
        (getHeight() + dh) / 2);
    canvas.drawBitmap(frame, null, dst, paint);
  }

  private static int clamp(int value) {
    return value < 0 ? 0 : (value > 255 ? 255 : value);
  }
}
