package com.h3c.zhdj.app.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.console.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FaceMtcnnTest {

    /** FaceSignExtrActivity's layout with FaceMtcnn added as that screen adds it. */
    public static class Screen extends AppCompatActivity implements FaceMtcnn.ScreenshotBitmapListener {
        final List<Bitmap> screenshots = new ArrayList<>();
        FaceMtcnn face;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.face_sign_extr_layout);
            face = new FaceMtcnn();
            getSupportFragmentManager().beginTransaction().add(R.id.face_content, face).commitAllowingStateLoss();
            face.startDetecting();
            face.setScreenshotBitmapListener(this);
        }

        @Override
        public void onScreenshotBitmap(Bitmap bitmap) {
            screenshots.add(bitmap);
        }
    }

    @Test
    public void handsAScreenshotOfAFrameWithAFaceAndNoneOfABlankFrame() {
        AppHost host = AppHost.start();
        host.top().startActivity(new Intent(host.top(), Screen.class));
        host.settle();
        Screen screen = (Screen) host.top();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, info.facing);

        Bitmap blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.LTGRAY);
        host.cameraFrame(blank);
        assertTrue(screen.screenshots.isEmpty());

        Bitmap face = Faces.of("1001");
        host.cameraFrame(face);
        host.cameraFrame(face);
        assertEquals(1, screen.screenshots.size());
        Bitmap shot = screen.screenshots.get(0);
        for (int[] at : new int[][]{{5, 5}, {408, 252}}) {
            int expected = face.getPixel(at[0], at[1]);
            int actual = shot.getPixel(at[0], at[1]);
            assertEquals(Color.red(expected), Color.red(actual), 8);
            assertEquals(Color.green(expected), Color.green(actual), 8);
            assertEquals(Color.blue(expected), Color.blue(actual), 8);
        }

        // shutdown releases the camera, so that the screen's next capture can open it
        screen.face.shutdown();
        try {
            host.cameraFrame(face);
            fail("camera still open");
        } catch (IllegalStateException released) {
            assertEquals(1, screen.screenshots.size());
        }
    }
}
