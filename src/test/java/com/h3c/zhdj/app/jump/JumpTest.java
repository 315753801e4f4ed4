/*
 * Each test signs in user 1001 against a fresh Backend, stores a meeting provider with
 * RTModuleTest.provider, then calls Jump.jump with CommonWebview's class name and JSON params and
 * checks which screen ends on top. The backend is stopped after each test.
 */
package com.h3c.zhdj.app.jump;

import com.ainemo.sdk.otf.NemoCloud;
import com.h3c.zhdj.app.CallActivity;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.Participant;
import com.h3c.zhdj.app.meeting.ui.MeetingActivity;
import com.h3c.zhdj.app.webview.CommonWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.h3c.zhdj.app.player.RTModuleTest.provider;
import static org.junit.Assert.assertTrue;

/** Jump.jump from MainActivity through the bridge: the stored provider's meeting screen, else the named class. */
@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    /**
     * The jump target's class name; it opens only when the provider is neither agora nor xylink.
     */
    private static final String WEB = CommonWebview.class.getName();
    private Backend backend;
    private AppHost host;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
    }

    @Test
    public void withAgoraTheMeetingOpens() throws Exception {
        // Called before the Agora meeting opens, as MeetingTest.setUp also does.
        Participant.freshProcess();
        provider(backend, host, "agora");

        host.call("Jump", "jump", WEB, "{\"id\":\"3001\",\"compereId\":\"1001\",\"subject\":\"支部党员大会\"}");
        // Two waits of 500 ms pass before the meeting screen and its subject are checked, matching
        // MeetingTest.join.
        host.waitMs(500);
        host.waitMs(500);

        assertTrue(host.top() instanceof MeetingActivity);
        assertTrue(host.texts().contains("支部党员大会"));
    }

    @Test
    public void withXylinkTheCallOpens() throws Exception {
        provider(backend, host, "xylink");

        // The params are the xylink activity record taken whole from the backend data, so the call
        // screen can show that record's title.
        host.call("Jump", "jump", WEB, backend.data.getJSONObject("xylink").getJSONObject("activities")
                .getJSONObject("xy-live-1").toString());

        assertTrue(host.top() instanceof CallActivity);
        assertTrue(host.texts().contains("党课直播"));
        // Closes the call on the NemoCloud side by its number; settle then runs the pending work
        // that follows.
        NemoCloud.close("9200001");
        host.settle();
    }

    @Test
    public void withNeitherTheNamedClassOpens() throws Exception {
        provider(backend, host, "none");

        host.call("Jump", "jump", WEB, "{}");

        assertTrue(host.top() instanceof CommonWebview);
    }
}
