package com.h3c.zhdj.app.face.util.camera;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * Opens the camera facing the given way, shows its preview on a SurfaceView once that view's
 * surface exists, and hands every preview frame (NV21) to the CameraListener. The frames arrive
 * on the thread that called start().
 */
public class CameraHelper implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** The preview size asked for; the supported size nearest to it in area is taken. */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private final SurfaceHolder holder;
    private final int facing;
    private final int displayRotation;
    private final CameraListener listener;
    private Camera camera;
    private boolean surfaceReady;
    private boolean started;

    /**
     * @param facing          Camera.CameraInfo.CAMERA_FACING_FRONT or _BACK
     * @param displayRotation the display's Surface.ROTATION_* value
     */
    public CameraHelper(SurfaceView previewOn, int facing, int displayRotation, CameraListener listener) {
        this.holder = previewOn.getHolder();
        this.facing = facing;
        this.displayRotation = displayRotation;
        this.listener = listener;
        holder.addCallback(this);
    }

    /** Opens the camera now if the preview surface exists, else as soon as it does. */
    public void start() {
        started = true;
        if (surfaceReady) {
            open();
        }
    }

    /** Stops the preview and releases the camera, so that others can open it. */
    public void stop() {
        started = false;
        close();
    }

    private void open() {
        if (camera != null) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            int displayOrientation = displayOrientation(info);
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            listener.onCameraOpened(camera, cameraId, displayOrientation,
                    info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (Exception e) {
            close();
            listener.onCameraError(e);
        }
    }

    private void close() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        listener.onCameraClosed();
    }

    private static Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size nearest = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (nearest == null || Math.abs(size.width * size.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)
                    < Math.abs(nearest.width * nearest.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)) {
                nearest = size;
            }
        }
        return nearest;
    }

    /** The clockwise turn that shows the camera's frames upright on this display. */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        listener.onPreview(data, camera);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (started) {
            open();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        close();
    }
}
