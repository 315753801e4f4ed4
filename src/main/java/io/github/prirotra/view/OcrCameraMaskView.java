/*
 * Paints a translucent mask over the view and erases a rounded scan frame from it with a dashed
 * border. It then draws a tip label on a coloured tab, rotated 90 degrees about the view centre.
 * The setters update both the stored value and its paint, then invalidate so the next onDraw uses
 * them.
 */
package io.github.prirotra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class OcrCameraMaskView extends View {

	/**
	 * ARGB hex strings, with alpha first.
	 */
	private int maskColor = Color.parseColor("#99222222");// 幕布颜色
	private int textBackColor = Color.parseColor("#B3D61400");// 提示文字背景颜色
	private int textColor = Color.WHITE;// 提示文字颜色
	private int borderColor = Color.parseColor("#FFE14943");// 边框框颜色
	/**
	 * Used directly as pixels, unlike textSize, which init converts from dp.
	 */
	private int cornerRadius = 26;//cornerRadius 矩形的圆角的x和y轴大小
	private int borderWidth = 2;
	private int textSize = 17;
	/**
	 * When empty, only the tab background is drawn.
	 */
	private String tipText = "";// 提示文字

	private Paint clearPaint;
	private Paint borderPaint;
	private Paint textBackPaint;
	private Paint textPaint;
	private RectF frameRect;
	private Path roundRectPath;
	private @SuppressWarnings("unused")
	Path tempPath;

	/**
	 * dp 转 px
	 */
	private int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 17 dp at density 3 gives 51.5,
		// which becomes 51.
		return (int) (dp * scale + 0.5f);
	}

	private void drawTipText(int width, int height, Canvas canvas) {
		// Integer division runs before the conversion to float, so an odd width of 1081 gives 540.
		float centerX = width / 2;
		float centerY = height / 2;

		// No save or restore follows, so the rotation stays in place for whatever is drawn later;
		// onDraw calls this last.
		canvas.rotate(90, centerX, centerY);
		
		// Example at 1080×1920 with centre (540, 960): h is 326.4 and the tab spans x 213.6 to
		// 866.4 and y 484.8 to 592.8 in rotated coordinates.
		float h = (float) (height * 0.17);
		float cardTop = centerY - (float) (0.44 * width);
		float cardBottom = centerY - (float) (width * 0.34);
		frameRect.set(centerX - h, cardTop, centerX + h, cardBottom);
		roundRectPath.reset();
		// Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the two top
		// corners are rounded.
		roundRectPath.addRoundRect(frameRect, new float[] { cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 },
				Path.Direction.CCW);

		canvas.drawPath(roundRectPath, textBackPaint);

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float top = fontMetrics.top;
		float bottom = fontMetrics.bottom;
		// Subtracting the midpoint of the font's top and bottom from the centre puts the text
		// vertically centred in the tab.
		int baseline = (int) (frameRect.centerY() - top / 2 - bottom / 2);
		canvas.drawText(tipText, frameRect.centerX(), baseline, textPaint);
	}

	private void drawMask(int width, int height, Canvas canvas) {
		// Frame spans 16% to 84% of the width and 19% to 81% of the height.
		frameRect.set(width * 0.16f, height * 0.19f, width * 0.84f,
				height * 0.81f);
		// The CLEAR paint erases the mask colour drawn just before inside the frame; the border
		// then goes on top.
		canvas.drawRoundRect(frameRect, cornerRadius,
				cornerRadius, clearPaint);
		canvas.drawRoundRect(frameRect, cornerRadius,
				cornerRadius, borderPaint);
	}

	public OcrCameraMaskView(Context context) {
		super(context);
		init();
	}

	public OcrCameraMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OcrCameraMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		// Converted once here, and every constructor calls init; setTextSize later takes its value
		// as pixels.
		textSize = dpToPx(getContext(), textSize);
		roundRectPath = new Path();
		tempPath = new Path();
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// 绘制边框
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		// Dashes of 10 px on and 10 px off.
		borderPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

		// 绘制提示文字
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		textBackPaint = new Paint();
		textBackPaint.setAntiAlias(true);
		textBackPaint.setColor(textBackColor);
		textBackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		frameRect = new RectF();
	}

	public int getTextBackColor() {
		return textBackColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public String getTipText() {
		return tipText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// 绘制幕布
		canvas.drawColor(maskColor);

		// 绘制扫描框
		drawMask(width, height, canvas);
		// 绘制操作提示的文字
		drawTipText(width, height, canvas);
	}

	/**
	 * @param borderColor
	 *            the borderColor to set
	 */
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		// invalidate schedules onDraw so the new colour appears.
		invalidate();
	}

	/**
	 * @param textBackColor
	 *            the textBackColor to set
	 */
	public void setTextBackColor(int textBackColor) {
		this.textBackColor = textBackColor;
		textBackPaint.setColor(textBackColor);
		invalidate();
	}

	/**
	 * @param textSize
	 *            the textSize to set
	 */
	public void setTextSize(int textSize) {
		// Stored as given in pixels, with no dp conversion.
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		invalidate();
	}

	/**
	 * @param tipText
	 *            the tipText to set
	 */
	public void setTipText(String tipText) {
		this.tipText = tipText;
		invalidate();
	}

}
