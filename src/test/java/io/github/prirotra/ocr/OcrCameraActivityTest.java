package io.github.prirotra.ocr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;

import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.Cards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.github.prirotra.iddetect.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OcrCameraActivityTest {

    /** Opens the OCR screen as IDCardRecogniseActivity does: from the screen on top, request code 1001. */
    private static Activity open(AppHost host, IDCardEnum side) {
        OcrCameraActivity.open(host.top(), side, 1001);
        host.settle();
        return host.top();
    }

    /** Shows the pictures to the camera in turn for over a second. */
    private static void show(AppHost host, Bitmap... pictures) {
        long start = System.currentTimeMillis();
        for (int i = 0; i < 4 || System.currentTimeMillis() - start < 1500; i++) {
            host.cameraFrame(pictures[i % pictures.length]);
        }
    }

    /** Holds the picture before the camera until the screen closes with a result. */
    private static void hold(AppHost host, Activity ocr, Bitmap picture) {
        for (int i = 0; i < 20 && !ocr.isFinishing(); i++) {
            host.cameraFrame(picture);
        }
        assertTrue(ocr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
    }

    @Test
    public void theBackNeedsAuthorityAndPeriod() {
        AppHost host = AppHost.start();
        Activity ocr = open(host, IDCardEnum.NationalEmblem);

        show(host, Cards.back("北京市公安局东城分局", ""), Cards.back("", "2015.03.07-2035.03.07"));
        assertFalse(ocr.isFinishing());

        hold(host, ocr, Cards.back("北京市公安局东城分局", "2015.03.07-2035.03.07"));
    }

    @Test
    public void aBackFrameThatDoesNotDecodeAsksForTheNext() {
        OcrCameraActivity ocr = Robolectric.buildActivity(OcrCameraActivity.class).create().get();
        OcrDecodeHandler handler = new OcrDecodeHandler(ocr, IDCardEnum.NationalEmblem.getValue());

        handler.handleMessage(Message.obtain(handler, R.id.ocr_decode, 640, 480, new byte[0]));

        assertTrue(ocr.getHandler().hasMessages(R.id.ocr_face_decode_failed));
    }

    @Test
    public void aStreakOfQualifiedFramesEndsAfterOneSecond() {
        OcrCameraActivity ocr = Robolectric.buildActivity(OcrCameraActivity.class).create().get();
        OcrDecodeHandler handler = new OcrDecodeHandler(ocr, IDCardEnum.FaceEmblem.getValue());
        IdentityInfo info = new IdentityInfo();
        assertFalse(handler.handleResult(0, true, info));
        assertFalse(handler.handleResult(0, true, info));
        handler.firstMatchTime -= 1000;
        // A frame without a face leaves the streak going; a qualified one a second on ends it.
        assertFalse(handler.handleResult(-1, false, info));
        assertTrue(handler.handleResult(0, true, info));

        handler = new OcrDecodeHandler(ocr, IDCardEnum.FaceEmblem.getValue());
        assertFalse(handler.handleResult(0, true, info));
        handler.firstMatchTime -= 1000;
        // A card read that does not qualify breaks the streak: the next qualified frame starts anew.
        assertFalse(handler.handleResult(0, false, info));
        assertFalse(handler.handleResult(0, true, info));
    }
}
