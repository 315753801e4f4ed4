/*
 * Tests the face-sign screen opened through RTModule.RNOpenFaceSignVC. Frames are fed to the front
 * camera, and a match with a Backend user appends that uuid to the activity's signed list and
 * sends a refresh event. The signed helper reads that list straight from backend.data. The answer
 * helper waits until the screen's toast stops being the comparing text. The tests depend on set
 * waits: 500 ms before the first frame, 400 ms for recognition, and 1000 + 500 ms between
 * captures.
 */
package com.h3c.zhdj.app.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.h3c.zhdj.app.MainActivity;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FaceSignTest {

    /**
     * Joins the uuids of face.activities.<activity>.signed in order, separated by spaces, so "1001
     * 1002" means 1001 signed first; an empty list gives "".
     */
    private static String signed(Backend backend, String activity) throws Exception {
        JSONArray signed = backend.data.getJSONObject("face").getJSONObject("activities")
                .getJSONObject(activity).getJSONArray("signed");
        StringBuilder uuids = new StringBuilder();
        for (int i = 0; i < signed.length(); i++) {
            uuids.append(signed.getJSONObject(i).getString("uuid")).append(' ');
        }
        return uuids.toString().trim();
    }

    /**
     * Waits out the recognition delay and then, with the clock standing, the screen's answer (a toast in
     * place of "comparing": the first request of a run may take a while).
     */
    private static String answer(AppHost host, String comparing) {
        host.waitMs(400);
        // Runs at most 50 settle rounds while the toast still equals the comparing text. If the
        // toast never changes, that text is returned and the caller's assertion fails on it.
        for (int i = 0; i < 50 && comparing.equals(host.toast()); i++) {
            host.settle();
        }
        return host.toast();
    }

    @Test
    public void signsOneUserOrEveryoneInTurnAndRefusesAStranger() throws Exception {
        Backend backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        AppHost host = AppHost.start();

        host.call("RTModule", "RNOpenFaceSignVC", "{\"data\":{\"id\":\"302\"}}");
        String comparing = host.top().getString(R.string.comparing);
        View icon = host.top().findViewById(R.id.face_icon);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // ShadowCamera records the last opened camera id, which lets the test check that the
        // screen chose the front-facing camera.
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, info.facing);
        host.waitMs(500);
        Bitmap blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.LTGRAY);
        host.cameraFrame(blank);
        // The plain grey frame holds no face, so the face icon stays invisible; the stranger's
        // face frame turns it visible.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        host.cameraFrame(Faces.of("stranger"));
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Once a face is captured, the next frame must throw IllegalStateException, which shows
        // the camera was released. The refusal toast is checked inside the catch.
        try {
            host.cameraFrame(blank);
            fail("the camera stays open after a capture");
        } catch (IllegalStateException released) {
            assertEquals("未识别到该人员", answer(host, comparing));
        }
        host.waitMs(1000 + 500);
        host.cameraFrame(Faces.of("1001"));
        assertEquals(host.top().getString(R.string.sign_success), answer(host, comparing));
        assertEquals("1001", signed(backend, "302"));
        // Only the successful sign adds an event; the stranger's refusal adds none.
        assertEquals("[NativeEvent_FaceSignRefresh {}]", host.events.toString());
        assertTrue(host.top() instanceof MainActivity);

        // With signType "all" the screen stays on top after a success and shows the next-person
        // message, so two users sign in turn on one screen.
        host.call("RTModule", "RNOpenFaceSignVC", "{\"data\":{\"id\":\"301\",\"signType\":\"all\"}}");
        FaceSignExtrActivity screen = (FaceSignExtrActivity) host.top();
        host.waitMs(500);
        host.cameraFrame(Faces.of("1001"));
        assertEquals(screen.getString(R.string.sign_success_and_next), answer(host, comparing));
        host.waitMs(1000 + 500);
        host.cameraFrame(Faces.of("1002"));
        answer(host, comparing);
        assertEquals("1001 1002", signed(backend, "301"));
        // Three events in all: one from the first run and one for each user signed in the "all"
        // run.
        assertEquals(3, host.events.size());
        assertSame(screen, host.top());
    }

    @Test
    public void leavingBeforeTheComparisonSignsNobody() throws Exception {
        Backend backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        AppHost host = AppHost.start();

        host.call("RTModule", "RNOpenFaceSignVC", "{\"data\":{\"id\":\"302\"}}");
        host.waitMs(500);
        host.cameraFrame(Faces.of("1001"));
        // Going back right after the capture, before the 400 ms recognition delay, must cancel the
        // comparison. Nothing is signed and no event is sent, even after the full delay has
        // passed.
        host.back();
        host.waitMs(400 + 1000 + 500);

        assertEquals("", signed(backend, "302"));
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void withoutAUsableCameraOnlyTheHintShows() {
        AppHost host = AppHost.start();
        // With the camera info cleared there is no camera to open. MainActivity stays on top and
        // only the permission hint toast shows.
        ShadowCamera.clearCameraInfo();

        host.call("RTModule", "RNOpenFaceSignVC", "{\"data\":{\"id\":\"302\"}}");

        assertTrue(host.top() instanceof MainActivity);
        assertEquals(host.top().getString(R.string.please_to_setting_open_camera_permission), host.toast());
    }
}
