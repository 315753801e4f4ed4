/*
 * Runs the camera for ID-card OCR on two threads: the main thread owns the Camera and the UI,
 * while a DecodeThread runs OcrDecodeHandler on its own Looper. Each requestFrame arms a one-shot
 * preview callback, and onPreviewFrame posts that frame to the decode handler. The main handler
 * turns result messages into tip text, a request for the next frame, or, on success, RESULT_OK
 * with the IdentityInfo followed by finish. The camera lives from onResume to onPause, and the
 * decode thread is told to quit in onDestroy.
 */
package io.github.prirotra.ocr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.h3c.zhdj.app.utils.AlertUtil;

import io.github.prirotra.iddetect.R;
import io.github.prirotra.view.OcrCameraMaskView;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * 身份证OCR相机界面: 预览帧交给解码线程里的 OcrDecodeHandler 识别, 连续一秒识别合格后
 * 以 RESULT_OK 返回 IdentityInfo (OCR_IDENTITYINFO)
 */
public class OcrCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String OCR_IDENTITYINFO = "OCR_IDENTITYINFO";
	private static final String OCR_TYPE = "OCR_TYPE";

	private int type;
	private Camera camera;
	/**
	 * Chosen in onResume and sent with every frame, so the decoder knows the frame's width and
	 * height.
	 */
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	/**
	 * The surface and onResume can arrive in either order; preview starts from whichever of them
	 * comes second.
	 */
	private boolean hasSurface;
	private OcrCameraMaskView maskView;
	private Handler handler;
	private DecodeThread decodeThread;

	public static void open(Activity activity, IDCardEnum type, int requestCode) {
		Intent intent = new Intent(activity, OcrCameraActivity.class);
		intent.putExtra(OCR_TYPE, type.getValue());
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr_camera);
		type = getIntent().getIntExtra(OCR_TYPE, IDCardEnum.FaceEmblem.getValue());
		boolean face = type == IDCardEnum.FaceEmblem.getValue();
		maskView = findViewById(R.id.ocr_mask);
		maskView.setTipText(getString(face ? R.string.ocr_tip_face : R.string.ocr_tip_back));
		findViewById(R.id.ocr_face).setVisibility(face ? View.VISIBLE : View.GONE);
		surfaceHolder = ((SurfaceView) findViewById(R.id.ocr_preview)).getHolder();
		surfaceHolder.addCallback(this);
		// Bound to the main Looper, so these cases run on the UI thread whichever thread sends the
		// message.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.ocr_decoding) {
					maskView.setTipText(getString(R.string.ocr_tip_hold));
				} else if (msg.what == R.id.ocr_face_decode_move) {
					maskView.setTipText(getString(R.string.ocr_tip_move));
				} else if (msg.what == R.id.ocr_face_decode_failed) {
					// Arms the callback for the next frame, so decoding goes on one frame at a
					// time.
					requestFrame();
				} else if (msg.what == R.id.ocr_decode_succeeded) {
					Intent data = new Intent();
					data.putExtra(OCR_IDENTITYINFO, (IdentityInfo) msg.obj);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		};
		// Started only after type is set, since run reads it to build OcrDecodeHandler.
		decodeThread = new DecodeThread();
		decodeThread.start();
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			previewSize = parameters.getPreviewSize();
			// Keeps the supported size with the most pixels: 1920x1080 (2,073,600) beats 1280x720
			// (921,600), and on a tie the earlier size stays.
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				if (size.width * size.height > previewSize.width * previewSize.height) {
					previewSize = size;
				}
			}
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			// Opening or configuring the camera throws RuntimeException when it is busy or not
			// allowed; the user is told and the screen closes.
			AlertUtil.toastText(R.string.please_open_camera);
			finish();
			return;
		}
		if (hasSurface) {
			startPreview();
		}
		requestFrame();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is detached before release. camera then goes null, so requestFrame and
			// startPreview do nothing until the next onResume.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending main-thread messages are dropped first so no result runs after destruction. The
		// quit message then goes to the decode thread, which is waited on for at most 500 ms.
		handler.removeCallbacksAndMessages(null);
		Message.obtain(decodeThread.getHandler(), R.id.ocr_quit).sendToTarget();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onDestroy();
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 请求下一帧预览画面 */
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Width and height travel in arg1 and arg2 and the bytes in obj; getHandler may block
		// until the decode thread has built its handler.
		decodeThread.getHandler().obtainMessage(R.id.ocr_decode, previewSize.width, previewSize.height, data)
				.sendToTarget();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/** 解码线程: 在自己的 Looper 上运行 OcrDecodeHandler */
	private final class DecodeThread extends Thread {

		/**
		 * getHandler waits on this latch, so callers get the handler only after run has built it,
		 * unless the wait is interrupted.
		 */
		private final CountDownLatch ready = new CountDownLatch(1);
		private Handler decodeHandler;

		@Override
		public void run() {
			Looper.prepare();
			decodeHandler = new OcrDecodeHandler(OcrCameraActivity.this, type);
			ready.countDown();
			Looper.loop();
		}

		Handler getHandler() {
			try {
				ready.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return decodeHandler;
		}
	}
}
