/*
 * Declares native face-detection calls backed by the library "zhdj_face_detect", which is loaded
 * once when the class initialises. The calls take a model path, raw image bytes with width, height
 * and channel count, or tuning values.
 */
package com.h3c.zhdj.app.face;

public class MTCNN {

    static {
        System.loadLibrary("zhdj_face_detect");
    }

    public native boolean FaceDetectionModelInit(String faceDetectionModelPath);

    public native boolean FaceDetectionModelUnInit();

    public native int[] FaceDetect(byte[] imageDate, int imageWidth, int imageHeight, int imageChannel);

    public native int[] MaxFaceDetect(byte[] imageDate, int imageWidth, int imageHeight, int imageChannel);

    public native boolean SetTimeCount(int timeCount);

    public native boolean SetThreadsNumber(int threadsNumber);

    public native boolean SetMinFaceSize(int minSize);
}
