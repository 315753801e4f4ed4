/*
 * Callback contract for a camera session: opening with its orientation and mirror flag, every NV21
 * preview frame, closing, errors and reconfiguration.
 */
package com.h3c.zhdj.app.face.util.camera;

import android.hardware.Camera;

public interface CameraListener {

  void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

  void onPreview(byte[] nv21, Camera camera);

  void onCameraClosed();

  void onCameraError(Exception e);

  void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
