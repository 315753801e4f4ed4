/*
 * Stand-in for the face library's region check: where an ID card's portrait must lie in a frame of this
 * size, the right half of the card window that OcrCameraMaskView shows (turned into the camera's
 * landscape frame: 19%-81% of its width, 16%-84% of its height).
 */
package com.facefr.region;

public class FaceRegion {

    private final int width;
    private final int height;

    public FaceRegion(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return width / 2;
    }

    public int getTop() {
        return (int) (height * 0.16f);
    }

    public int getRight() {
        return (int) (width * 0.81f);
    }

    public int getBottom() {
        return (int) (height * 0.84f);
    }
}
