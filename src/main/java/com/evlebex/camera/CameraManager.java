/*
 * Opens an Android camera onto a GL SurfaceTexture, picks its picture and preview sizes, and saves
 * each captured JPEG to a file path, optionally stamped with the current time. startPreview stores
 * the texture and then calls switchCamera, which releases any open camera and calls openCamera, so
 * the texture must be set before opening. takePicture stores the target path and asks the camera
 * to focus on a new thread. The focus callback takes the picture, and pictureCallback then writes
 * the file, posts a NamedFlagEvent carrying the path and the success flag over HermesEventBus, and
 * restarts the preview.
 */
package com.evlebex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.MyApplication;
import com.evlebex.videomonitor.eventbus.NamedFlagEvent;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.videomonitor.myutils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class CameraManager {

  /**
   * Set by openCamera: taken from user settings when both are positive, otherwise chosen from the
   * camera's supported picture sizes.
   */
  private int pictureWidth, pictureHeight;

  /**
   * Null until openCamera reaches the preview-size step.
   */
  private Camera.Size previewSize;

  /**
   * findBestPreviewSize swaps these in place, so after the first open the width holds the longer
   * side.
   */
  private int screenWidth, screenHeight;

  private Context context;

  private Camera camera;

  private SurfaceTexture surfaceTexture;

  /**
   * Written by takePicture and read later by both save methods when the capture arrives, so a
   * second capture started before the first is saved replaces the path.
   */
  private String photoPath;

  /**
   * The watermark setting is read for each capture, so changing it affects the next picture
   * without reopening the camera.
   */
  private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      boolean result = false;
      if (UserSettings.isPictureWatermark()) {
        result = saveWatermarkedPicture(data);
      } else {
        result = saveRawPicture(data);
      }
      HermesEventBus.getDefault().post(new NamedFlagEvent(photoPath, result));
      // Android stops the preview after takePicture, so without this call the view would show a
      // frozen frame.
      camera.startPreview();
    }
  };

  public CameraManager(Context context) {
    this.context = context;
    this.screenWidth = ScreenUtils.getScreenWidth(context);
    this.screenHeight = ScreenUtils.getScreenHeight(context);
  }

  public void startPreview(SurfaceTexture st, int cameraId) {
    this.surfaceTexture = st;
    // A view whose surface is created again (back from the background) still holds the camera.
    switchCamera(cameraId);
  }

  private void openCamera(int cameraId) {
    try {
      camera = Camera.open(cameraId);
      camera.setPreviewTexture(surfaceTexture);
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      parameters.setPreviewFormat(ImageFormat.NV21);

      // Fallback picture size, used only when neither the saved setting nor a full-width size
      // applies.
      Camera.Size size =
          findBestPreviewSize(parameters.getSupportedPictureSizes());

      pictureWidth = UserSettings.getPictureResolution().getWidth();
      pictureHeight = UserSettings.getPictureResolution().getHeight();

      // The setting counts as unset when either side is zero or negative; the size found is then
      // saved as "WIDTHXHEIGHT" (e.g. "1920X1080"), so later opens take this first branch.
      if (pictureWidth > 0 && pictureHeight > 0) {
        parameters.setPictureSize(pictureWidth, pictureHeight);
      } else {
        Camera.Size size1920x1080 = findPictureSize1920(parameters);
        if (size1920x1080 != null) {
          parameters.setPictureSize(size1920x1080.width, size1920x1080.height);
          pictureWidth = size1920x1080.width;
          pictureHeight = size1920x1080.height;
        } else {
          parameters.setPictureSize(size.width, size.height);
          pictureWidth = size.width;
          pictureHeight = size.height;
        }
        UserSettings.setStringPref(MyApplication.getContext(),
            "KEY_USER_SETTING",
            "VALUE_USER_SETTING_PICTURE_RESOLUTION",
            pictureWidth + "X" + pictureHeight);
      }

      // Replaces the fallback picture size with the preview size that matches the screen's aspect
      // ratio.
      size = findBestPreviewSize(parameters.getSupportedPreviewSizes());
      parameters.setPreviewSize(size.width, size.height);
      previewSize = size;
      // All parameters are applied in one call before the preview starts, because the preview size
      // cannot change while a preview is running.
      camera.setParameters(parameters);
      camera.startPreview();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Prefers video sizes and falls back to preview sizes when the device reports null; the camera
   * must be open.
   */
  public List<Camera.Size> getSupportSizes() {
    Camera.Parameters parameters = camera.getParameters();
    if (parameters.getSupportedVideoSizes() != null) {
      return parameters.getSupportedVideoSizes();
    } else {
      return parameters.getSupportedPreviewSizes();
    }
  }

  public void autoFocus(Camera.AutoFocusCallback callback) {
    if (camera != null) {
      camera.autoFocus(callback);
    }
  }

  public Camera getCamera() {
    return this.camera;
  }

  public Camera.Size getPreviewSize() {
    return this.previewSize;
  }

  public List<Integer> getPreviewFormats() {
    // null until the camera opens with the view's GL surface
    return camera != null ? camera.getParameters().getSupportedPreviewFormats() : null;
  }

  /**
   * Returns the first supported picture size whose width equals Constants.FULL_WIDTH, at any
   * height, or null when there is none.
   */
  private Camera.Size findPictureSize1920(Camera.Parameters parameters) {
    Camera.Size size = null;
    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
    for (int i = 0; i < sizes.size(); i++) {
      if (sizes.get(i).width == Constants.FULL_WIDTH) {
        size = sizes.get(i);
        break;
      }
    }
    return size;
  }

  /**
   * Setting the field to null lets repeated calls and autoFocus do nothing once the camera is
   * released.
   */
  public void releaseCamera() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  public void switchCamera(int cameraId) {
    if (camera != null) {
      releaseCamera();
    }
    openCamera(cameraId);
  }

  /**
   * Returns the first size whose width/height float equals the screen's long/short ratio, and
   * otherwise returns the first size in the list. An empty list throws from get(0). Example: on a
   * 1080x1920 screen the sides are swapped to give 1.7777778, and a 1280x720 size gives the same
   * float, so it matches.
   */
  private Camera.Size findBestPreviewSize(List<Camera.Size> sizes) {
    // Ordering the screen sides long side first makes the ratio the same in portrait and
    // landscape.
    if (screenWidth < screenHeight) {
      int temp = screenWidth;
      screenWidth = screenHeight;
      screenHeight = temp;
    }
    float ratio;
    for (Camera.Size size : sizes) {
      ratio = size.width * 1F / size.height;
      if (ratio == screenWidth * 1F / screenHeight) {
        return size;
      }
    }
    return sizes.get(0);
  }

  /**
   * The picture is taken whether or not focusing succeeds, and it needs an open camera.
   */
  public void takePicture(final String photoPath) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        CameraManager.this.photoPath = photoPath;
        camera.autoFocus(new Camera.AutoFocusCallback() {
          @Override
          public void onAutoFocus(boolean success, Camera camera) {
            camera.takePicture(null, null, pictureCallback);
          }
        });
      }
    }).start();
  }

  /**
   * 保存原始的照片
   */
  private boolean saveRawPicture(byte[] data) {
    File file = new File(photoPath);
    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
      fileOutputStream.write(data);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 保存带有时间水印的照片
   */
  private boolean saveWatermarkedPicture(byte[] data) {
    // Decodes the JPEG into a Bitmap, draws the time text onto a copy and encodes that copy again
    // as a JPEG at quality 100.
    String date = DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1);
    Bitmap srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    Bitmap bitmap = addTimeWatermark(srcBitmap, date);
    FileOutputStream fos = null;
    boolean result;
    try {
      fos = new FileOutputStream(new File(photoPath));
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      fos.close();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
    return result;
  }

  /**
   * 添加时间水印
   */

  private static Bitmap addTimeWatermark(Bitmap srcBitmap, String date) {

    int width = srcBitmap.getWidth();

    int height = srcBitmap.getHeight();

    // The copy keeps the source's config so that the drawn pixels match the decoded image.
    Bitmap bitmap = Bitmap.createBitmap(width, height, srcBitmap.getConfig());

    Canvas canvas = new Canvas(bitmap);

    canvas.drawBitmap(srcBitmap, 0, 0, null);

    Paint paint = new Paint();

    paint.setColor(Color.WHITE);

    paint.setTextSize(25);

    paint.setAntiAlias(true);

    // The text is measured first so that it can be right-aligned.
    float offsetTextX = paint.measureText(date);

    // Leaves a 20 px margin on the right and puts the text baseline 20 px above the bottom; e.g.
    // width 1920 and text width 300 give x = 1600.
    canvas.drawText(date, width - offsetTextX - 20, height - 20, paint);

    return bitmap;
  }
}
