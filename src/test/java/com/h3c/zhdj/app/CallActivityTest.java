/*
 * Robolectric tests that open CallActivity from activity records in a started Backend. They act
 * through AppHost (taps, view lookups, permission answers, toasts) and move other users in and out
 * of meeting 9100001 with NemoCloud calls. Each step that changes state is followed by
 * host.settle() before anything is asserted. The checks read the screen, the NemoCloud roster, the
 * main looper or the backend record.
 */
package com.h3c.zhdj.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ainemo.sdk.otf.NemoCloud;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.utils.GlobalData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private Backend backend;
    private AppHost host;

    /**
     * Each test gets a new backend signed in as 1001 and a new host.
     */
    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        host = AppHost.start();
    }

    @After
    public void stop() throws Exception {
        // Meetings 9100001 and 9200001 are closed in NemoCloud before the host settles and the
        // backend stops, so one test's participants do not carry into the next.
        NemoCloud.close("9100001");
        NemoCloud.close("9200001");
        host.settle();
        backend.stop();
    }

    /** Opens the call as Jump / RTModule.RNOpenOnline do, with the activity's JSON as "params". */
    private JSONObject call(String activityId) throws Exception {
        // Returns the record object from backend.data itself, which
        // theHostPausesTheLiveOnTheBackend reads again after its taps to see liveStatus change.
        JSONObject activity = backend.data.getJSONObject("xylink").getJSONObject("activities").getJSONObject(activityId);
        Intent intent = new Intent(host.top(), CallActivity.class);
        // The whole record goes in as a JSON string under "params", the only extra the call screen
        // gets here.
        intent.putExtra("params", activity.toString());
        host.top().startActivity(intent);
        host.settle();
        return activity;
    }

    @Test
    public void deniedPermissionsAreToldToTheUser() throws Exception {
        call("xy-meeting-1");

        host.answerPermissions(false);
        assertEquals(host.top().getString(R.string.call_permission_denied), host.toast());
    }

    @Test
    public void aSecondParticipantAppearsInTheRoster() throws Exception {
        call("xy-meeting-1");
        // After the roster opens, rows 0 and 1 must show the two names in this order.
        NemoCloud.join("9100001", "1002", "李四");
        host.settle();

        host.tap("control_btn");
        assertEquals("张三", ((TextView) host.find("person_name", 0)).getText().toString());
        assertEquals("李四", ((TextView) host.find("person_name", 1)).getText().toString());
    }

    @Test
    public void theHostMutesAParticipantAndTheRosterShowsIt() throws Exception {
        call("xy-meeting-1");
        NemoCloud.join("9100001", "1002", "李四");
        host.settle();
        host.tap("control_btn");

        // Muting row 1 must change only that row's icon and must set audio mute on the matching
        // entry in the SDK roster.
        host.tap("mute_person", 1);

        assertEquals(R.mipmap.icon_mute, shadowOf(((ImageView) host.find("mute_person", 1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_unmute, shadowOf(((ImageView) host.find("mute_person", 0)).getDrawable()).getCreatedFromResId());
        assertTrue(NemoCloud.roster("9100001").get(1).isAudioMute());
    }

    @Test
    public void aRowThatShowedTheCreatorLosesTheRoleWhenAnotherTakesIt() throws Exception {
        // Signed in as 1002 here, so 1001 is another participant. The call_host label shown for
        // 1001 must be gone once 1001 leaves and 1003 joins.
        backend.signIn(host.top(), "1002");
        call("xy-meeting-1");
        host.tap("control_btn");
        NemoCloud.join("9100001", "1001", "张三");
        host.settle();
        assertTrue(host.texts().contains(host.top().getString(R.string.call_host)));

        NemoCloud.leave("9100001", "1001");
        NemoCloud.join("9100001", "1003", "王五");
        host.settle();
        assertFalse(host.texts().contains(host.top().getString(R.string.call_host)));
    }

    @Test
    public void hangingUpFinishesTheScreen() throws Exception {
        call("xy-meeting-1");

        host.tap("drop_call");

        assertTrue(host.top() instanceof MainActivity);
        assertTrue(NemoCloud.roster("9100001").isEmpty());
        // Duration.ZERO means no task is left scheduled on the main looper after hanging up.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutParamsTheLoginDialsNothing() throws Exception {
        // With no global param and no intent extra, the screen starts while a recording exception
        // handler stands in for the default one. The old handler comes back in finally, and the
        // screen must stay open with nothing recorded.
        GlobalData.getInstance().setParam(null);
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            host.top().startActivity(new Intent(host.top(), CallActivity.class));
            host.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
        assertTrue(host.top() instanceof CallActivity);
    }

    @Test
    public void theHostPausesTheLiveOnTheBackend() throws Exception {
        JSONObject live = call("xy-live-1");
        // The first tap on toggle_live_btn must leave the record LIVE; the second must leave it
        // PAUSED with the start_live text showing.
        host.tap("toggle_live_btn");
        assertEquals("LIVE", live.getString("liveStatus"));

        host.tap("toggle_live_btn");

        assertEquals("PAUSED", live.getString("liveStatus"));
        assertTrue(host.texts().contains(host.top().getString(R.string.start_live)));
    }
}
