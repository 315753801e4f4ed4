/*
 * Stand-in (test scope, a Robolectric shadow listed in robolectric.properties) for MTCNN's native
 * library zhdj_face_detect, which cannot be had: there is no library and no model. It finds a face
 * as the largest skin-toned blob of face size and shape with dark features (eyes, mouth) inside it,
 * and answers in the library's form: {count, left, top, right, bottom, five landmark x, five y}.
 */
package com.h3c.zhdj.app.face;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MTCNN.class)
public class ShadowMTCNN {

    /** The frame is looked at on a grid of about this many columns. */
    private static final int GRID = 80;

    private boolean loaded;
    private int minFaceSize = 40;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean FaceDetectionModelInit(String faceDetectionModelPath) {
        loaded = true;
        return true;
    }

    @Implementation
    protected boolean FaceDetectionModelUnInit() {
        loaded = false;
        return true;
    }

    @Implementation
    protected boolean SetMinFaceSize(int minSize) {
        minFaceSize = minSize;
        return true;
    }

    @Implementation
    protected int[] MaxFaceDetect(byte[] imageDate, int imageWidth, int imageHeight, int imageChannel) {
        if (!loaded) {
            return new int[]{0};
        }
        int step = Math.max(1, imageWidth / GRID);
        int gw = imageWidth / step;
        int gh = imageHeight / step;
        boolean[] skin = new boolean[gw * gh];
        boolean[] dark = new boolean[gw * gh];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                int p = ((y * step) * imageWidth + x * step) * imageChannel;
                int r = imageDate[p] & 0xff;
                int g = imageDate[p + 1] & 0xff;
                int b = imageDate[p + 2] & 0xff;
                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                skin[y * gw + x] = r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
                dark[y * gw + x] = (r * 299 + g * 587 + b * 114) / 1000 < 90;
            }
        }
        // The largest 4-connected skin blob and its bounding box, in grid cells.
        int[] label = new int[gw * gh];
        int[] stack = new int[gw * gh];
        int best = 0;
        int[] box = null;
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || label[start] != 0) {
                continue;
            }
            int count = 0;
            int top = 0;
            int[] b = {gw, gh, -1, -1};
            stack[top++] = start;
            label[start] = start + 1;
            while (top > 0) {
                int c = stack[--top];
                int cx = c % gw;
                int cy = c / gw;
                count++;
                b[0] = Math.min(b[0], cx);
                b[1] = Math.min(b[1], cy);
                b[2] = Math.max(b[2], cx);
                b[3] = Math.max(b[3], cy);
                int[] next = {cx > 0 ? c - 1 : -1, cx < gw - 1 ? c + 1 : -1, cy > 0 ? c - gw : -1, cy < gh - 1 ? c + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && label[n] == 0) {
                        label[n] = start + 1;
                        stack[top++] = n;
                    }
                }
            }
            if (count > best) {
                best = count;
                box = b;
            }
        }
        if (box == null) {
            return new int[]{0};
        }
        int w = box[2] - box[0] + 1;
        int h = box[3] - box[1] + 1;
        int features = 0;
        for (int y = box[1]; y <= box[3]; y++) {
            for (int x = box[0]; x <= box[2]; x++) {
                if (dark[y * gw + x]) {
                    features++;
                }
            }
        }
        // Face sized, upright oval, mostly skin, with dark features inside.
        if (Math.min(w, h) * step < minFaceSize || h < w * 0.8 || h > w * 2.2 || best < w * h / 2 || features < 2) {
            return new int[]{0};
        }
        int left = box[0] * step;
        int top = box[1] * step;
        int right = (box[2] + 1) * step;
        int bottom = (box[3] + 1) * step;
        int fw = right - left;
        int fh = bottom - top;
        return new int[]{1, left, top, right, bottom,
                left + fw * 3 / 10, left + fw * 7 / 10, left + fw / 2, left + fw * 7 / 20, left + fw * 13 / 20,
                top + fh * 2 / 5, top + fh * 2 / 5, top + fh * 3 / 5, top + fh * 4 / 5, top + fh * 4 / 5};
    }
}
