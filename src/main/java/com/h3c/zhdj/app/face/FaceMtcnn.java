/*
 * Finds a face in the front camera's live preview and hands one upright frame to a listener.
 * CameraHelper owns the camera and calls back here: onCameraOpened sets the frame turn, and each
 * onPreview frame is converted from NV21 to ARGB, rotated, repacked as RGBA bytes and passed to
 * MTCNN. mDetecting is the shared switch: startDetecting sets it, a found face or shutdown clears
 * it, and onResume restarts the camera only while it is set.
 */
package com.h3c.zhdj.app.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.h3c.zhdj.app.face.util.camera.CameraHelper;
import com.h3c.zhdj.app.face.util.camera.CameraListener;
import com.h3c.zhdj.app.utils.LogUtils;

import java.io.File;

/**
 * Shows the front camera's preview and runs MTCNN on its frames. Once detecting, the first frame
 * with a face, turned upright, goes to the ScreenshotBitmapListener as a screenshot, and detection
 * stops until startDetecting is called again. shutdown() stops detecting and releases the camera.
 */
public class FaceMtcnn extends Fragment implements CameraListener {

    private static final String TAG = "FaceMtcnn";
    /** Smallest face side, in pixels of the frame, that the detector reports. */
    private static final int MIN_FACE_SIZE = 40;

    public interface ScreenshotBitmapListener {
        void onScreenshotBitmap(Bitmap bitmap);
    }

    private ScreenshotBitmapListener mListener;
    private CameraHelper mCameraHelper;
    private MTCNN mMtcnn;
    /**
     * False when the model failed to load; onPreview then ignores every frame, and onDestroy skips
     * the uninit.
     */
    private boolean mModelReady;
    /**
     * onPause leaves this untouched, so onResume can restart the camera.
     */
    private boolean mDetecting;
    /** Clockwise turn that makes the camera's frames upright. */
    private int mFrameRotation;

    public FaceMtcnn() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMtcnn = new MTCNN();
        // The model is read from the "mtcnn" folder under the app's files directory; if loading
        // fails, the preview still runs but no face is ever reported.
        mModelReady = mMtcnn.FaceDetectionModelInit(new File(getContext().getFilesDir(), "mtcnn").getAbsolutePath());
        if (mModelReady) {
            mMtcnn.SetMinFaceSize(MIN_FACE_SIZE);
        } else {
            LogUtils.i(TAG, "face detection model not loaded");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(inflater.getContext());
        // The display rotation is read once, here; CameraHelper uses it to turn the preview.
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mCameraHelper = new CameraHelper(preview, Camera.CameraInfo.CAMERA_FACING_FRONT, rotation, this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDetecting) {
            mCameraHelper.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera on every pause frees it for other apps; detection resumes in
        // onResume if it is still on.
        mCameraHelper.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModelReady) {
            mMtcnn.FaceDetectionModelUnInit();
            mModelReady = false;
        }
    }

    /** Starts detecting; may be called before the fragment is attached. */
    public void startDetecting() {
        mDetecting = true;
        // Before onCreateView the helper is null, and while paused isResumed is false; in both
        // cases onResume starts the camera later.
        if (mCameraHelper != null && isResumed()) {
            mCameraHelper.start();
        }
    }

    public void setScreenshotBitmapListener(ScreenshotBitmapListener listener) {
        mListener = listener;
    }

    /** Stops detecting and releases the camera. */
    public void shutdown() {
        mDetecting = false;
        if (mCameraHelper != null) {
            mCameraHelper.stop();
        }
    }

    /**
     * For a front camera a displayOrientation of 270 gives a frame turn of 90, and 0 stays 0; a
     * back camera uses displayOrientation as it is.
     */
    @Override
    public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
        // The preview is mirrored for a front camera, so its frames turn the other way round.
        mFrameRotation = isMirror ? (360 - displayOrientation) % 360 : displayOrientation;
    }

    @Override
    public void onPreview(byte[] nv21, Camera camera) {
        // Frames keep arriving while the camera is open; they are dropped without a listener or a
        // model, and after a face was found.
        if (!mDetecting || !mModelReady || mListener == null) {
            return;
        }
        // The size is read from the camera for each frame, so it matches the nv21 buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = upright(nv21, size.width, size.height);
        // Width and height are read again from the bitmap because a 90 or 270 turn swaps them: a
        // 640x480 frame becomes 480x640.
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[argb.length * 4];
        // Repacks each ARGB int into four bytes R, G, B, A; for example 0xFF102030 becomes 0x10,
        // 0x20, 0x30, 0xFF.
        for (int i = 0; i < argb.length; i++) {
            rgba[i * 4] = (byte) (argb[i] >> 16);
            rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
            rgba[i * 4 + 2] = (byte) argb[i];
            rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
        }
        int[] faces = mMtcnn.MaxFaceDetect(rgba, width, height, 4);
        // A non-null, non-empty result whose first value is positive counts as a face.
        if (faces != null && faces.length > 0 && faces[0] > 0) {
            // Cleared before the callback, so no later frame reaches the listener; the camera
            // stays open until shutdown or pause.
            mDetecting = false;
            mListener.onScreenshotBitmap(frame);
        }
    }

    /** The NV21 frame as an ARGB bitmap, turned upright. */
    private Bitmap upright(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // NV21 holds a full luma plane followed by one interleaved V,U pair per 2x2 block; uv
            // is where this row pair starts in that second plane.
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                // Fixed-point math scaled by 1024, since clamp shifts right by 10. A luma byte of
                // 235 with both chroma bytes at 128 gives 219*1192 = 261048, and each channel
                // comes out as 254.
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16) * 1192;
                // x & ~1 picks the pair's even column, so both pixels share V, the first byte, and
                // U, the second.
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (mFrameRotation == 0) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mFrameRotation);
        return Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
    }

    /**
     * Drops the 10 fraction bits and limits the result to 0..255; for example -5000 gives 0 and
     * 300000 gives 255.
     */
    private static int clamp(int fixed) {
        return Math.max(0, Math.min(255, fixed >> 10));
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCameraError(Exception e) {
        // Camera failures are only logged; mDetecting stays as it was, so the camera is opened
        // again the next time it is started.
        LogUtils.i(TAG, "camera error: " + e);
    }

    @Override
    public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
    }
}
