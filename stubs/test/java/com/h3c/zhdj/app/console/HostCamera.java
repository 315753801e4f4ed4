/*
 * Test-scope host: the device's camera, as Robolectric's camera shadow plays it, remembering the camera
 * that the app opened so that the host can hand it preview frames.
 */
package com.h3c.zhdj.app.console;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    static Camera opened;

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }
}
