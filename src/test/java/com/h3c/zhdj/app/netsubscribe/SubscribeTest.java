/*
 * Checks that MeetingSubscribe requests reach a local Backend through HttpMethods and come back
 * through OnSuccessAndFaultSub to a listener. Before each test a Backend is started, user 1001
 * signs in, and HttpMethods is pointed at that backend's URL, in that order. The Answer listener
 * stores whichever callback ran, and its await method pumps Robolectric's main looper until one
 * has. The tests cover a success carrying the stored token, a server refusal and an expired token,
 * and a base URL changed after the API object already exists.
 */
package com.h3c.zhdj.app.netsubscribe;

import android.app.Application;
import android.os.Looper;

import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.netutils.HttpMethods;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultListener;
import com.h3c.zhdj.app.netutils.OnSuccessAndFaultSub;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    /** Records the one answer of a request. */
    private static class Answer implements OnSuccessAndFaultListener<Map> {
        Map data;
        String fault;
        boolean answered;
        boolean onMainThread;

        @Override
        public void onSuccess(Map result) {
            data = result;
            answer();
        }

        @Override
        public void onFault(String e) {
            fault = e;
            answer();
        }

        private void answer() {
            answered = true;
            // The thread is read inside the callback, so the test sees where the result was
            // actually delivered.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Runs up to 500 rounds of idling the main looper and then sleeping 10 ms, so at least 5 s
         * in all. The idling is needed because callbacks posted to the main looper only run when
         * the shadow looper is idled. The assertion fails with "no answer" if no callback arrives
         * in time.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && !answered; i++) {
                shadowMainLooper().idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", answered);
            return this;
        }
    }

    @Before
    public void signIn() throws Exception {
        backend = Backend.start();
        backend.signIn(app, "1001");
        // The init comes after the backend has started, so the base URL uses this run's backend
        // address.
        HttpMethods.getInstance().init(app, backend.url() + "/");
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    @Test
    public void successDeliversDataOnTheMainThreadWithTheToken() throws Exception {
        Answer answer = new Answer();
        MeetingSubscribe.getVideoService(new OnSuccessAndFaultSub<>(answer));

        answer.await();
        assertEquals("agora", answer.data.get("provider"));
        assertTrue(answer.onMainThread);
        // The first recorded request must carry the token saved at sign-in in its Authorization
        // header.
        assertEquals("token-1001", backend.requests.get(0).getHeader("Authorization"));
    }

    @Test
    public void refusedAndUnauthorisedRequestsReachOnFault() throws Exception {
        // Without the app id in the seeded video settings, the server refuses getAppID. The fault
        // must be exactly the server's message, and no data may be set.
        backend.data.getJSONObject("video").remove("agoraAppId");
        Answer refused = new Answer();
        MeetingSubscribe.getAppID(new OnSuccessAndFaultSub<>(refused));
        assertEquals("声网未配置", refused.await().fault);
        assertNull(refused.data);

        // Overwriting the stored token makes the next request unauthorised. Only the presence of
        // some fault message is checked.
        SharedPrefUtils.setParam(app, "token", "expired");
        Answer unauthorised = new Answer();
        MeetingSubscribe.getVideoService(new OnSuccessAndFaultSub<>(unauthorised));
        assertNotNull(unauthorised.await().fault);
        assertNull(unauthorised.data);
    }

    @Test
    public void aSubscribeClassLoadedBeforeInitReachesTheLatestBaseUrl() throws Exception {
        // The unreachable first URL, port 1 on the local host, makes MeetingSubscribe build
        // meetingHttpApi. The later request can only succeed if the second init is honoured.
        HttpMethods.getInstance().init(app, "http://127.0.0.1:1/");
        assertNotNull(MeetingSubscribe.meetingHttpApi);
        HttpMethods.getInstance().init(app, backend.url() + "/");

        Answer answer = new Answer();
        MeetingSubscribe.getVideoService(new OnSuccessAndFaultSub<>(answer));

        assertEquals("agora", answer.await().data.get("provider"));
    }
}
