/*
 * Stand-in for the face library's frame holder: a bitmap's pixels as the face locator takes them
 * (3 bytes a pixel, red, green, blue, row by row).
 */
package com.face.frame.image.util;

import android.graphics.Bitmap;

public class ImageFrame {

    private byte[] data;
    private int width;
    private int height;

    public void setBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        data = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            data[i * 3] = (byte) (pixels[i] >> 16);
            data[i * 3 + 1] = (byte) (pixels[i] >> 8);
            data[i * 3 + 2] = (byte) pixels[i];
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
