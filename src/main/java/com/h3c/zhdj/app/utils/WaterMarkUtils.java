/*
 * Draws a tiled, rotated text watermark in two ways: as the background of a full-size overlay view
 * added on top of an activity's content, or burned into a mutable copy of a bitmap that is then
 * saved. Both paths use the private WaterMarkDrawable, and for the logged-in user both use the
 * text userText builds from stored values. The overlay is found through the fixed id
 * R.id.water_mark, which is how replacing and removing it work.
 */
package com.h3c.zhdj.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.h3c.zhdj.app.R;

/**
 * 水印：在界面上覆盖一层斜排的用户名和身份后四位，或给图片加上同样的水印。
 * RTModule calls these on its own thread, so views are only touched on the UI thread.
 */
public class WaterMarkUtils {

    /**
     * 添加水印背景，文字为登录用户的用户名和身份后四位
     */
    public static void addWaterMarkTextBg(Activity activity) {
        addWaterMarkTextBg(activity, userText(activity));
    }

    /**
     * 在界面最上层添加水印背景；已有的水印被替换
     */
    public static void addWaterMarkTextBg(final Activity activity, final String text) {
        // All view work happens on the UI thread, and the removal and the addition run in one
        // task, so two overlays never exist at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                View old = content.findViewById(R.id.water_mark);
                if (old != null) {
                    content.removeView(old);
                }
                View mark = new View(activity);
                mark.setId(R.id.water_mark);
                mark.setBackground(new WaterMarkDrawable(activity, text));
                // Added last under android.R.id.content with MATCH_PARENT, so it covers the whole
                // content area and draws over the earlier children.
                content.addView(mark, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * 移除水印背景
     */
    public static void removeWaterMarkTextBg(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = activity.findViewById(android.R.id.content);
                // A missing overlay is not an error, so removing twice does nothing the second
                // time.
                View mark = content.findViewById(R.id.water_mark);
                if (mark != null) {
                    content.removeView(mark);
                }
            }
        });
    }

    /**
     * 给图片加上登录用户的水印，保存为新图片，返回其路径
     */
    public static String getWaterMarkBitmapPath(Activity activity, Bitmap source) {
        // Drawing needs a mutable bitmap, so the source is copied as ARGB_8888 and the source
        // itself stays unmarked.
        Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
        Drawable mark = new WaterMarkDrawable(activity, userText(activity));
        // Setting the bounds to the bitmap size makes the tiling cover the whole image.
        mark.setBounds(0, 0, marked.getWidth(), marked.getHeight());
        mark.draw(new Canvas(marked));
        // The millisecond timestamp gives each call its own file name, unless two calls land in
        // the same millisecond.
        return CommonUtils.savePicture(marked, "watermark_" + System.currentTimeMillis());
    }

    /** 用户名加四个空格加身份后四位（身份不足四位时为空），与会议界面的水印相同 */
    private static String userText(Activity activity) {
        String userName = (String) SharedPrefUtils.getParam(activity, "userName", "");
        String identity = SharedUtil.getInstance().getUserIdentity();
        String suffix = "";
        // Example: identity "12345678" gives suffix "5678", while a three-character identity gives
        // "". With userName also defaulting to "", the text can be just four spaces.
        if (!TextUtils.isEmpty(identity) && identity.length() >= 4) {
            suffix = identity.substring(identity.length() - 4);
        }
        return userName + "    " + suffix;
    }

    /** 以 -30° 斜排、平铺整个区域的半透明文字 */
    private static class WaterMarkDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WaterMarkDrawable(Activity activity, String text) {
            this.text = text;
            paint.setColor(activity.getResources().getColor(R.color.water_mark_text));
            paint.setTextSize(activity.getResources().getDimension(R.dimen.water_mark_text_size));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            // The horizontal step is the larger of the text width and the text size, plus a gap of
            // three text sizes; e.g. size 20 and width 100 give 100+60=160.
            float step = Math.max(paint.measureText(text), paint.getTextSize()) + paint.getTextSize() * 3;
            // The loops cover a square whose side is the diagonal, centred on the area, so the
            // tiles still reach every corner after the -30 degree turn.
            int diagonal = (int) Math.sqrt(width * width + height * height);
            canvas.save();
            // Translating to bounds.left/top makes the centre used by rotate and the loops
            // relative to the bounds, whatever their offset.
            canvas.translate(bounds.left, bounds.top);
            canvas.rotate(-30, width / 2f, height / 2f);
            // Rows are five text sizes apart. Example: a 300x400 area gives diagonal 500, so with
            // size 20 y runs -50, 50, 150, 250, 350, and x starts at -100 in steps of 160, giving
            // four texts per row.
            for (float y = height / 2f - diagonal / 2f; y < height / 2f + diagonal / 2f; y += paint.getTextSize() * 5) {
                for (float x = width / 2f - diagonal / 2f; x < width / 2f + diagonal / 2f; x += step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            // Restore undoes the translate and rotate, so later drawing on the same canvas is not
            // tilted.
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the text pixels are drawn and everything between them stays
            // uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
