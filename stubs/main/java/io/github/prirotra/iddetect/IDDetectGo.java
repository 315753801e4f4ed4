/*
 * Stand-in for the iddetect OCR engine (outside code that cannot be had): instead of reading the printed
 * text of an ID card, it reads the QR code printed on the card picture, whose text is a JSON object
 * with the card's fields (see model.IDCard). No QR code, or no JSON in it, is no card (null).
 */
package io.github.prirotra.iddetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

import io.github.prirotra.iddetect.model.IDCard;

public class IDDetectGo {

    private static final IDDetectGo INSTANCE = new IDDetectGo();

    public static IDDetectGo getInstance() {
        return INSTANCE;
    }

    /** Reads the card in a JPEG picture, or returns null when there is none. */
    public IDCard detect(Context context, byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
            return new IDCard(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }
}
