/*
 * A GL surface view that shows the camera feed through CameraRenderer and hands camera control to
 * a CameraManager. The constructor links the renderer and the manager, sets the display-rotation
 * matrix and registers a frame listener. When the renderer creates its SurfaceTexture, the
 * listener opens the camera onto it, passes the preview size to the renderer and keeps the texture
 * id. The remaining public methods delegate to the manager, so most of them return null or do
 * nothing until that surface exists.
 */
package com.evlebex.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.WindowManager;

import com.evlebex.egl.EGLSurfaceView;

import java.util.List;

public class CameraView extends EGLSurfaceView {

  private CameraRenderer renderer;

  private CameraManager cameraManager;

  /**
   * Used for opening and for the rotation choice; only the back camera is set here.
   */
  private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

  /**
   * Stays at -1 until the renderer reports its surface.
   */
  private int textureId = -1;

  public CameraView(Context context) {
    this(context, null);
  }

  public CameraView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    renderer = new CameraRenderer(context);
    cameraManager = new CameraManager(context);
    setRender(renderer);
    // Runs before any surface exists, so the matrix is ready for the first frame.
    adjustDisplayRotation(context);
    renderer.setFrameListener(new CameraRenderer.FrameListener() {
      @Override
      public void onSurfaceCreated(SurfaceTexture st, int id) {
        // Reopens the camera each time the surface is created again, because switchCamera releases
        // any camera that is still held.
        cameraManager.startPreview(st, cameraId);
        Camera.Size size = cameraManager.getPreviewSize();
        // The size is null when opening failed, and the renderer then keeps its previous frame
        // size.
        if (size != null) {
          renderer.setFrameSize(size.width, size.height);
        }
        textureId = id;
      }
    });
  }

  public Camera.Size getPreviewSize() {
    return cameraManager.getPreviewSize();
  }

  public void autoFocus(Camera.AutoFocusCallback callback) {
    cameraManager.autoFocus(callback);
  }

  public void takePicture(String fileName) {
    cameraManager.takePicture(fileName);
  }

  /**
   * Adjust the angle of image rotation
   */
  public void adjustDisplayRotation(Context context) {
    int rotation =
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
            .getRotation();
    // Starting from a reset matrix keeps repeated calls from stacking rotations.
    renderer.resetMatrix();
    // Each case turns the image about the z axis (0,0,1) according to the display rotation and
    // facing, and the back camera also gets a 180° flip about the x or y axis.
    switch (rotation) {
      case Surface.ROTATION_0:
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
          renderer.rotate(90, 0, 0, 1);
          renderer.rotate(180, 1, 0, 0);
        } else {
          renderer.rotate(90, 0, 0, 1);
        }
        break;
      case Surface.ROTATION_90:
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
          renderer.rotate(180, 0, 0, 1);
          renderer.rotate(180, 0, 1, 0);
        } else {
          renderer.rotate(90, 0, 0, 1);
        }
        break;
      case Surface.ROTATION_180:
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
          renderer.rotate(90, 0, 0, 1);
          renderer.rotate(180, 0, 1, 0);
        } else {
          renderer.rotate(-90, 0, 0, 1);
        }
        break;
      case Surface.ROTATION_270:
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
          renderer.rotate(180, 0, 1, 0);
        } else {
          // A zero angle leaves the reset matrix unchanged for the front camera at ROTATION_270.
          renderer.rotate(0, 0, 0, 1);
        }
        break;
      default:
        break;
    }
  }

  public List<Integer> getPreviewFormats() {
    return cameraManager.getPreviewFormats();
  }

  public Camera getCamera() {
    return cameraManager.getCamera();
  }

  public List<Camera.Size> getSupportSizes() {
    return cameraManager.getSupportSizes();
  }

  public int getTextureId() {
    return textureId;
  }

  public void releaseCamera() {
    if (cameraManager != null) {
      cameraManager.releaseCamera();
    }
  }
}
