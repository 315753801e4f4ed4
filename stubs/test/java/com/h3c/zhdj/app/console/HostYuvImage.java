/*
 * Test-scope host: the device's JPEG encoder for camera frames (YuvImage.compressToJpeg is native and
 * left unimplemented by Robolectric). NV21, as the camera delivers its preview frames.
 */
package com.h3c.zhdj.app.console;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Reads the frame as NV21 with row stride equal to width, ignoring the format and strides Android
 * honours, and skipping its rect and quality checks.
 */
@Implements(YuvImage.class)
public class HostYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int w = real.getWidth();
        int chroma = w * real.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int uv = chroma + (y / 2) * w + (x & ~1);
                float c = 1.164f * ((yuv[y * w + x] & 0xff) - 16);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000
                        | clamp(c + 1.596f * v) << 16 | clamp(c - 0.813f * v - 0.391f * u) << 8 | clamp(c + 2.018f * u);
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
