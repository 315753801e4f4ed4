/*
 * Test-scope helper: face pictures drawn in code, one per id (a seed user's id, or any other word for a
 * stranger), the same picture for the same id on every run. The backend replacement enrols the seed
 * users' pictures; tests and the console (verb "faces DIR") hand them to the camera. The shapes are
 * filled pixel by pixel, since Robolectric's canvas does not draw.
 */
package com.h3c.zhdj.app.face;

import android.graphics.Bitmap;

import java.util.Random;

public class Faces {

    private static final int W = 640;
    private static final int H = 480;
    private static final int[] WALLS = {0xFFB0BEC5, 0xFF90A4AE, 0xFFCFD8DC, 0xFF78909C, 0xFFE0E0E0};
    private static final int[] HAIR = {0xFF212121, 0xFF3E2723, 0xFF5D4037, 0xFF424242};
    private static final int[] SKIN = {0xFFE0AC8A, 0xFFD99A74, 0xFFF1C27D, 0xFFC68642};
    private static final int[] CLOTHES = {0xFF1A237E, 0xFF263238, 0xFF4A148C, 0xFF004D40, 0xFF3E2723};

    /** A 640 x 480 picture of this person's face in front of a wall. */
    public static Bitmap of(String id) {
        Random random = new Random(id.hashCode());
        int[] pixels = new int[W * H];
        java.util.Arrays.fill(pixels, WALLS[random.nextInt(WALLS.length)]);
        float x = 200 + random.nextInt(240);
        float y = 210 + random.nextInt(40);
        float w = 70 + random.nextInt(30);
        float h = w * (1.2f + random.nextFloat() * 0.25f);
        oval(pixels, x - w * 2.4f, y + h * 0.85f, x + w * 2.4f, y + h * 3.5f, CLOTHES[random.nextInt(CLOTHES.length)]);
        oval(pixels, x - w * 1.15f, y - h * 1.2f, x + w * 1.15f, y + h * (0.1f + random.nextFloat() * 0.8f), HAIR[random.nextInt(HAIR.length)]);
        oval(pixels, x - w, y - h, x + w, y + h, SKIN[random.nextInt(SKIN.length)]);
        float eye = w * (0.12f + random.nextFloat() * 0.06f);
        float eyeY = y - h * (0.1f + random.nextFloat() * 0.15f);
        oval(pixels, x - w * 0.5f - eye, eyeY - eye * 0.7f, x - w * 0.5f + eye, eyeY + eye * 0.7f, 0xFF1B1B1B);
        oval(pixels, x + w * 0.5f - eye, eyeY - eye * 0.7f, x + w * 0.5f + eye, eyeY + eye * 0.7f, 0xFF1B1B1B);
        float mouth = w * (0.25f + random.nextFloat() * 0.2f);
        oval(pixels, x - mouth, y + h * 0.42f, x + mouth, y + h * 0.58f, 0xFF7B1F1F);
        return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
    }

    private static void oval(int[] pixels, float left, float top, float right, float bottom, int color) {
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float rx = (right - left) / 2;
        float ry = (bottom - top) / 2;
        for (int y = Math.max(0, (int) top); y < Math.min(H, (int) bottom + 1); y++) {
            for (int x = Math.max(0, (int) left); x < Math.min(W, (int) right + 1); x++) {
                float dx = (x - cx) / rx;
                float dy = (y - cy) / ry;
                if (dx * dx + dy * dy <= 1) {
                    pixels[y * W + x] = color;
                }
            }
        }
    }
}
