/*
 * Tests ID-card recognition. RTModule.RNOpenIDCard opens an OCR camera screen, and a card front
 * seen for at least a second sends NativeEvent_IDCardScanEnd with the card number and returns to
 * the main activity. A second test recreates the recognition screen to check that a dialog shown
 * before the recreate does not come back.
 */
package com.h3c.zhdj.app.id;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.Cards;
import com.h3c.zhdj.app.utils.CommonFragmentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.github.prirotra.ocr.OcrCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDCardTest {

    @Test
    public void aFrontHeldForOverASecondSendsItsNumberAndClosesBothScreens() {
        AppHost host = AppHost.start();
        Activity main = host.top();
        Bitmap blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Two rounds with different numbers check that a scan still works after the first one has
        // closed its screens, and that each round adds exactly one event.
        for (String number : new String[]{"110101199003071234", "440305198801012345"}) {
            host.call("RTModule", "RNOpenIDCard");
            assertTrue(host.top() instanceof OcrCameraActivity);
            // White frames hold no card and must leave the OCR screen open.
            host.cameraFrame(blank);
            host.cameraFrame(blank);
            assertTrue(host.top() instanceof OcrCameraActivity);

            long start = System.currentTimeMillis();
            // Feeds up to 20 front frames and stops as soon as main is on top again. The elapsed
            // wall time must be at least 1000 ms.
            for (int i = 0; i < 20 && host.top() != main; i++) {
                host.cameraFrame(Cards.front(number));
            }
            assertSame(main, host.top());
            assertTrue(System.currentTimeMillis() - start >= 1000);
            assertEquals("NativeEvent_IDCardScanEnd {\"identity\":\"" + number + "\"}",
                    host.events.get(host.events.size() - 1));
        }
        assertEquals(2, host.events.size());
    }

    @Test
    public void aDialogShownWhenTheScreenIsRecreatedClosesItself() {
        ActivityController<IDCardRecogniseActivity> screen = Robolectric.buildActivity(IDCardRecogniseActivity.class).setup();
        new CommonFragmentDialog(R.layout.config_fragment_dialog_layout).show(screen.get().getSupportFragmentManager(), "idcard");
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating restores the activity's fragments from saved state, yet the dialog tagged
        // "idcard" must be absent afterwards.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("idcard"));
    }
}
