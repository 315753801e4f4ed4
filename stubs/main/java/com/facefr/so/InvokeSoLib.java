/*
 * Stand-in for the native face library (a .so that cannot be had): a plain face locator that takes the
 * box around the frame's skin-coloured pixels as the face, when there are enough of them.
 */
package com.facefr.so;

import com.facefr.so.struct.OFRect;

public class InvokeSoLib {

    private static final InvokeSoLib INSTANCE = new InvokeSoLib();

    private boolean init;

    public static InvokeSoLib getInstance() {
        return INSTANCE;
    }

    public boolean IsInit() {
        return init;
    }

    public boolean Init() {
        init = true;
        return true;
    }

    /** Finds the face in an RGB frame (see ImageFrame): 0 and its box in rect, or -1 when there is none. */
    public int getFacePosSyc(byte[] data, int width, int height, OFRect rect) {
        int count = 0;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 3;
                int r = data[i] & 0xff, g = data[i + 1] & 0xff, b = data[i + 2] & 0xff;
                // A common RGB skin rule: warm, not grey, red above green above a floor.
                if (r > 95 && g > 40 && b > 20 && r - g > 15 && r > b
                        && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // A face is at least 1/200 of the frame and fills at least half of its box.
        if (count < width * height / 200 || count * 2 < (right - left + 1) * (bottom - top + 1)) {
            return -1;
        }
        rect.iLeft = left;
        rect.iTop = top;
        rect.iRight = right;
        rect.iBottom = bottom;
        return 0;
    }
}
