/*
 * Renders a string as a black-and-white QR code bitmap. ZXing's QRCodeWriter builds a BitMatrix at
 * the requested size, and each matrix cell becomes one pixel. An encoding failure is logged and
 * gives a null result.
 */
package com.h3c.zhdj.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class ZxingUtils {

    /**
     * content 的二维码图片，width x height（内容放不下时更大），失败时为 null
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of one module replaces ZXing's wider default quiet zone, which leaves more
            // of the bitmap for the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The index is row-major and matches the stride w given to setPixels: in a
                    // 100-wide matrix, x=3, y=2 lands at index 203.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
