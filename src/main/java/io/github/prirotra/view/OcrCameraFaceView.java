/*
 * Draws a face-outline drawable, sized as a fixed fraction of the view width, rotated 90 degrees
 * and centred at 72% of the width and 76% of the height.
 */
package io.github.prirotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.github.prirotra.iddetect.R;

public class OcrCameraFaceView extends View {

	private Paint paint;
	/**
	 * Decoded from resources on the first draw, then kept for later draws.
	 */
	private Bitmap faceBitmap;

	public OcrCameraFaceView(Context context) {
		super(context);
		init();
	}

	public OcrCameraFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OcrCameraFaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void drawFaceFrame(int width, int height, Canvas canvas) {
		try {
			if (faceBitmap == null) {
				faceBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.renxiangfanweixiankuang);
			}

			// 按视图宽度的比例计算人脸框尺寸
			double faceWidthRatio = 0.37466666666666665;
			double ratio = 1.01067615658363;

			// Example: width 1080 gives 404 and then 408 (1.0107 × 404); the scaled bitmap is made
			// 408 wide and 404 tall, and the rotation swaps these on screen.
			int screenFaceWidth = (int) (faceWidthRatio * width);
			int screenFaceHeight = (int) (ratio * screenFaceWidth);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(faceBitmap, screenFaceHeight,
					screenFaceWidth, true);

			Matrix matrix = new Matrix();
			int x = scaledBitmap.getWidth() / 2;
			int y = scaledBitmap.getHeight() / 2;
			// Moves the bitmap centre to the origin so the rotation happens about it, then moves
			// that centre to the target point.
			matrix.postTranslate(-x, -y);
			matrix.postRotate(90);
			matrix.postTranslate(width * 0.72f - x, height * 0.76f - y);
			canvas.drawBitmap(scaledBitmap, matrix, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		drawFaceFrame(width, height, canvas);
	}
}
