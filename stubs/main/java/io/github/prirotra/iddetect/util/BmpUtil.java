/*
 * Stand-in for the iddetect OCR engine's bitmap helpers: scaling a camera frame down, and clipping the
 * card window that OcrCameraMaskView shows out of the camera's landscape frame.
 */
package io.github.prirotra.iddetect.util;

import android.graphics.Bitmap;

public class BmpUtil {

    /** The bitmap with its longer side at most maxSize; recycles the original when it was scaled and recycle is set. */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int maxSize, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (recycle) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The card window of the frame: the mask's window (16%-84% of the portrait screen's width, 19%-81% of
     * its height) turned into the camera's landscape frame.
     */
    public static Bitmap clipOcrBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = (int) (w * 0.19f);
        int top = (int) (h * 0.16f);
        return Bitmap.createBitmap(bitmap, left, top, (int) (w * 0.81f) - left, (int) (h * 0.84f) - top);
    }
}
