/*
 * Robolectric tests that start the app through AppHost and call native modules by name with
 * host.call: one hides the splash, one asks for a permission. Each test checks the top activity
 * before and after the call.
 */
package com.h3c.zhdj.app;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.h3c.zhdj.app.console.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Keeps only the fullscreen bit of the window flags, so the result is FLAG_FULLSCREEN or 0
     * whatever other flags are set.
     */
    private static int fullScreen(Activity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Test
    public void splashHideLeavesFullScreenAndHidesTheSplash() {
        AppHost host = AppHost.start();
        Activity main = host.top();
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_screen).getVisibility());
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen(main));

        // After this call the splash must be GONE and the fullscreen bit must be cleared.
        host.call("Splash", "hide");

        assertEquals(View.GONE, main.findViewById(R.id.first_screen).getVisibility());
        assertEquals(0, fullScreen(main));
    }

    @Test
    public void checkPermissionRequestsThePermissionWithItsCode() {
        AppHost host = AppHost.start();

        // The request code 100 must come back unchanged on the shadow's last permission request.
        host.call("PermissionModule", "checkPermission", Manifest.permission.CAMERA, 100);

        ShadowActivity.PermissionsRequest request = shadowOf(host.top()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }
}
