/*
 * Test-scope helper: camera pictures (640x480, as the host camera's preview) of an ID card held in the
 * OCR screen's card window. Each side carries its fields in a QR code, which the iddetect stand-in
 * reads (a JSON object: name, sex, ethnicity, birth, address, cardNo on the front; authority, period
 * on the back); the front shows a portrait with a skin-coloured face for the face-locator stand-in.
 */
package com.h3c.zhdj.app.console;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

public final class Cards {

    private static final int W = 640;
    private static final int H = 480;

    /** The front of the card with this 18-digit number (birth date taken from it). */
    public static Bitmap front(String cardNo) {
        try {
            int[] px = card(new JSONObject().put("name", "张三").put("sex", "男").put("ethnicity", "汉")
                    .put("birth", cardNo.substring(6, 14)).put("address", "北京市东城区景山前街4号")
                    .put("cardNo", cardNo).toString(), 150);
            fill(px, 400, 125, 495, 300, 0xffbfd8f0, false);
            fill(px, 415, 160, 480, 245, 0xffe0ac8a, true);
            return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The back of a card; an empty authority or period is left off. */
    public static Bitmap back(String authority, String period) {
        try {
            int[] px = card(new JSONObject().put("authority", authority).put("period", period).toString(), 300);
            fill(px, 150, 110, 230, 190, 0xffd03030, true);
            return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a picture as a PNG file (for the console's frame verb). */
    public static void write(Bitmap picture, String path) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A grey scene with a light card in the window and a QR code of the text at x on it. */
    private static int[] card(String text, int x) throws Exception {
        int[] px = new int[W * H];
        fill(px, 0, 0, W, H, 0xff505050, false);
        fill(px, 128, 86, 512, 394, 0xfff2eee0, false);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        int module = 200 / qr.getWidth();
        int y = 240 - qr.getHeight() * module / 2;
        for (int i = 0; i < qr.getWidth(); i++) {
            for (int j = 0; j < qr.getHeight(); j++) {
                int c = qr.get(i, j) ? 0xff000000 : 0xffffffff;
                fill(px, x + i * module, y + j * module, x + (i + 1) * module, y + (j + 1) * module, c, false);
            }
        }
        return px;
    }

    /** Fills the rectangle, or the ellipse inside it, with a colour. */
    private static void fill(int[] px, int left, int top, int right, int bottom, int color, boolean oval) {
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f, rx = (right - left) / 2f, ry = (bottom - top) / 2f;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float dx = (x + 0.5f - cx) / rx, dy = (y + 0.5f - cy) / ry;
                if (!oval || dx * dx + dy * dy <= 1) {
                    px[y * W + x] = color;
                }
            }
        }
    }
}
