package com.h3c.zhdj.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RTModule.RNAddWaterMark / RNRemoveWaterMark / RNgetWaterMarkBitmap, called on the bridge's thread as RTModule does. */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkUtilsTest {

    private static void onBridge(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call, "mqt_native_modules");
        thread.start();
        thread.join();
    }

    @Test
    public void watermarkOfTheStoredUserIsAddedOverTheScreenAndRemoved() throws Exception {
        Backend backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        SharedUtil.getInstance().setUserIdentity("ABCDEFGH");
        AppHost host = AppHost.start();
        final Activity main = host.top();

        onBridge(() -> WaterMarkUtils.addWaterMarkTextBg(main));
        host.settle();
        assertEquals("water_mark", host.ids().get(host.ids().size() - 1));
        View mark = host.find("water_mark", 0);
        Bitmap shot = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        mark.draw(canvas);
        assertEquals("张三    EFGH", shadowOf(canvas).getDrawnTextEvent(0).text);

        onBridge(() -> WaterMarkUtils.removeWaterMarkTextBg(main));
        host.settle();
        assertFalse(host.ids().contains("water_mark"));
    }

    @Test
    public void bitmapPathHoldsACopyOfThePicture() throws Exception {
        AppHost host = AppHost.start();
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        final String[] path = new String[1];

        onBridge(() -> path[0] = WaterMarkUtils.getWaterMarkBitmapPath(host.top(), source));

        assertTrue(path[0].endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path[0]);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }
}
