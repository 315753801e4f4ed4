/*
 * Test-scope host: Android's image decoder, as Robolectric's legacy bitmap factory plays it, with
 * inSampleSize applied as the device applies it (rounded down to a power of two, the whole picture
 * scaled down), where Robolectric's would keep only the picture's top-left part.
 */
package com.h3c.zhdj.app.console;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

@Implements(BitmapFactory.class)
public class HostBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        int sample = opts == null ? 1 : Integer.highestOneBit(Math.max(1, opts.inSampleSize));
        if (sample == 1 || opts.inJustDecodeBounds) {
            return ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        }
        opts.inSampleSize = 1;
        Bitmap full = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        opts.inSampleSize = sample;
        if (full == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(full, full.getWidth() / sample, full.getHeight() / sample, true);
        opts.outWidth = scaled.getWidth();
        opts.outHeight = scaled.getHeight();
        return scaled;
    }
}
