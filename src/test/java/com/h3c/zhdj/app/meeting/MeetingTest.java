/*
 * Tests the Agora meeting screen, MeetingActivity, for meeting 3001 whose compere is 1001. join
 * signs a user in and opens the screen. member adds a Participant client as 1002 on channel 3001.
 * last reads the newest message that client received. Host actions are checked by the signal type
 * and uid the member receives, and lock settings by the backend record and a reopen.
 */
package com.h3c.zhdj.app.meeting;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.Participant;
import com.h3c.zhdj.app.meeting.ui.MeetingActivity;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Agora meeting as Jump starts it, the host (1001) or member (1002) against another participant's client. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /**
     * compereId 1001 makes user 1001 the host; signing in as 1002 joins as a member.
     */
    private static final String PARAMS = "{\"id\":\"3001\",\"compereId\":\"1001\",\"subject\":\"支部党员大会\"}";

    private Backend backend;

    @Before
    public void setUp() {
        Participant.freshProcess();
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Signs the user in and opens the meeting as Jump.jump does for the agora provider. */
    private AppHost join(String userId) throws Exception {
        backend.signIn(RuntimeEnvironment.getApplication(), userId);
        AppHost host = AppHost.start();
        // Opens the screen from the current top activity with the params extra, then settles and
        // waits 500 ms twice.
        host.top().startActivity(new Intent(host.top(), MeetingActivity.class).putExtra("params", PARAMS));
        host.settle();
        host.waitMs(500);
        host.waitMs(500);
        return host;
    }

    /**
     * The member client joins channel 3001 as 1002; settle lets the screen process the join before
     * the test goes on.
     */
    private Participant member(AppHost host) {
        Participant member = new Participant("3001", 1002, false);
        member.join();
        host.settle();
        return member;
    }

    private static JSONObject last(Participant participant) throws Exception {
        // Reads the newest message received; throws if the participant has received none.
        return new JSONObject(participant.received.get(participant.received.size() - 1));
    }

    @Test
    public void theHostSeesTheParticipantThatJoins() throws Exception {
        AppHost host = join("1001");
        assertTrue(host.texts().contains("支部党员大会"));

        member(host);
        // The list behind control_btn_container shows the joined member by name.
        host.tap("control_btn_container");

        assertTrue(host.texts().contains("李四"));
    }

    @Test
    public void muteAllReachesTheOtherMember() throws Exception {
        AppHost host = join("1001");
        Participant member = member(host);

        host.tap("control_btn_container");
        host.tap("mute_all_layout");
        host.tap("confirm");

        // Confirming mute all sends SWSignal_Mic_MuteAll from 1001 to the member.
        assertEquals("SWSignal_Mic_MuteAll", last(member).getString("type"));
        assertEquals(1001, last(member).getInt("fromUid"));
    }

    @Test
    public void lockAndForbidHandsComeBackOnTheNextJoin() throws Exception {
        AppHost host = join("1001");
        host.tap("control_btn_container");
        // Lock and forbid-hands each sit behind a confirm dialog, and both are stored as "1" on
        // the backend's meeting record.
        host.tap("meeting_locked_layout");
        host.tap("confirm");
        host.tap("close_meeting_list");
        host.waitMs(400);
        host.tap("main_image_layout");
        host.waitMs(100);
        host.tap("raise_hands_view");
        host.tap("forbid_hand_layout");
        host.tap("confirm");
        JSONObject meeting = backend.data.getJSONObject("meeting").getJSONArray("meetings").getJSONObject(0);
        assertEquals("1", meeting.getString("lock"));
        assertEquals("1", meeting.getString("nohandup"));
        // Waits 3000 ms before leaving, as the reopen test below also does.
        host.waitMs(3000);
        host.back();
        assertFalse(host.top() instanceof MeetingActivity);

        host.top().startActivity(new Intent(host.top(), MeetingActivity.class).putExtra("params", PARAMS));
        host.settle();
        host.waitMs(500);
        Activity again = host.top();
        // Reopening as host reads both settings back from the backend, so the buttons now offer
        // the opposite actions.
        assertEquals("取消锁定", ((TextView) again.findViewById(R.id.meeting_lock_tv)).getText().toString());
        assertEquals("允许举手", ((TextView) again.findViewById(R.id.stop_raise_hand_tv)).getText().toString());

        // Opening the locked meeting as 1002 is refused with a toast, and the host's screen stays
        // on top.
        backend.signIn(RuntimeEnvironment.getApplication(), "1002");
        host.top().startActivity(new Intent(host.top(), MeetingActivity.class).putExtra("params", PARAMS));
        host.settle();
        host.waitMs(500);
        assertEquals("会议已锁定，无法进入", host.toast());
        assertSame(again, host.top());
    }

    @Test
    public void aMeetingReopenedWhileTheServerListsNoMembersOrCommitteeStaysOpen() throws Exception {
        AppHost host = join("1001");
        host.waitMs(3000);
        host.back();
        // the server answers both lists with no data: these routes go first, as the first match wins
        backend.route("GET", "api/amActivity/agora/members/{activityId}", call -> null);
        backend.route("GET", "api/amActivity/agora/interaction/{activityId}", call -> null);
        // Each move takes the last route and inserts it at index 0. With [..., A, B], the first
        // move gives [B, ..., A] and the second gives [A, B, ...], so both empty routes come
        // before the defaults.
        List<Object> routes = ReflectionHelpers.getField(backend, "routes");
        routes.add(0, routes.remove(routes.size() - 1));
        routes.add(0, routes.remove(routes.size() - 1));

        host.top().startActivity(new Intent(host.top(), MeetingActivity.class).putExtra("params", PARAMS));
        host.settle();
        host.waitMs(500);
        // A member joining after the empty lists must not close the screen.
        member(host);
        assertTrue(host.top() instanceof MeetingActivity);
        assertTrue(host.texts().contains("支部党员大会"));
    }

    @Test
    public void theHostMakesTheMemberWhoRaisedAHandTemporarySpeaker() throws Exception {
        AppHost host = join("1001");
        Participant member = member(host);

        member.send(ChannelMessageUtils.raiseHandMsg(1002));
        host.settle();
        // The member's raised hand shows as a count of 1, and the raise-hand list shows the
        // member's name.
        assertEquals("1", ((TextView) host.find("hang_up_num", 0)).getText().toString());
        host.tap("raise_hands_view");
        assertTrue(host.texts().contains("李四"));
        host.tap("list_raise_hand");

        // Passing sends SWSignal_Handle_HandUp_Pass to 1002. After the list closes and 400 ms
        // pass, the member is in the video list.
        assertEquals("SWSignal_Handle_HandUp_Pass", last(member).getString("type"));
        assertEquals(1002, last(member).getInt("toUid"));
        host.tap("close_raise_hand");
        host.waitMs(400);
        assertTrue(host.ids().contains("recycler_video_list"));
        assertTrue(host.texts().contains("李四"));
    }

    @Test
    public void kickTakesTheMemberOut() throws Exception {
        AppHost host = join("1001");
        Participant member = member(host);

        host.tap("control_btn_container");
        // Row 1 of "more" opens the member's menu. Its leave-meeting item, behind a confirm, sends
        // SWSignal_KickOut and removes the member from the list.
        host.tap("more", 1);
        host.tap("popup_go_out_meeting");
        host.tap("confirm");

        assertEquals("SWSignal_KickOut", last(member).getString("type"));
        assertEquals(1002, last(member).getInt("toUid"));
        assertFalse(host.texts().contains("李四"));
    }

    @Test
    public void endMeetingEndsItForTheOthers() throws Exception {
        // Here the Participant client is the host (1001) and the app joins as 1002; the end
        // message closes the screen with a toast.
        Participant compere = new Participant("3001", 1001, false);
        compere.join();
        AppHost host = join("1002");
        assertTrue(host.top() instanceof MeetingActivity);

        compere.send(ChannelMessageUtils.endMeetingMsg());
        host.settle();

        assertFalse(host.top() instanceof MeetingActivity);
        assertEquals("主持人已结束会议", host.toast());
    }
}
