/*
 * Tests the dial-in screen, DialingActivity, with member 1001 signed in and a Participant client
 * already joined to channel 4001 as host 1002. The host drives the screen with ChannelMessageUtils
 * messages. Assertions read which layouts exist through host.ids, the member map through
 * reflection, and the messages the host client received. Setup opens the screen with the activity
 * detail as its "params" extra, then settles and waits 500 ms twice.
 */
package com.h3c.zhdj.app.meeting;

import android.content.Intent;

import com.h3c.zhdj.app.backend.Backend;
import com.h3c.zhdj.app.console.AppHost;
import com.h3c.zhdj.app.console.Participant;
import com.h3c.zhdj.app.meeting.model.VideoInfo;
import com.h3c.zhdj.app.meeting.ui.DialingActivity;
import com.h3c.zhdj.app.utils.ChannelMessageUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import io.agora.rtc.RtcEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dial-in meeting as RTModule.RNOpenCallMeeting starts it: member 1001 dials in, 1002 hosts. */
@RunWith(RobolectricTestRunner.class)
public class DialingTest {

    private Backend backend;
    private Participant compere;
    private AppHost host;

    @Before
    public void dialIn() throws Exception {
        Participant.freshProcess();
        backend = Backend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "1001");
        // The host's client joins before the screen opens, so the member finds the host already
        // there.
        compere = new Participant("4001", 1002, false);
        compere.join();
        host = AppHost.start();
        String params = "{\"activityDetail\":{\"id\":\"4001\",\"meetingNumber\":\"880001\",\"password\":\"123456\","
                + "\"subject\":\"党建工作视频会\",\"createdBy\":\"1002\"}}";
        host.top().startActivity(new Intent(host.top(), DialingActivity.class).putExtra("params", params));
        host.settle();
        host.waitMs(500);
        host.waitMs(500);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void aMemberDialsInAndSeesTheHost() {
        // With the host present and 1001 not the host, neither the waiting-host cover nor the host
        // controls appear.
        assertFalse(host.ids().contains("waiting_host_layout"));
        assertFalse(host.ids().contains("control_btn_container"));
    }

    @Test
    public void theHostPausingItsVideoCoversTheMainViewAfterTheMainImageComesBackToIt() {
        // The first round makes the host's video the main image and pauses it. The second round
        // restarts the video, cancels the main image with 1001 as target, and pauses again. Both
        // rounds must end with the cover shown.
        compere.send(ChannelMessageUtils.setMainImageMsg(1002, 1002));
        compere.send(ChannelMessageUtils.videoPauseMsg(1002, 1002));
        host.settle();
        assertTrue(host.ids().contains("waiting_host_layout"));

        compere.send(ChannelMessageUtils.startVideoMsg(1002, 1002));
        compere.send(ChannelMessageUtils.cancelMainImageMsg(1002, 1001));
        compere.send(ChannelMessageUtils.videoPauseMsg(1002, 1002));
        host.settle();
        assertTrue(host.ids().contains("waiting_host_layout"));
    }

    @Test
    public void theHostPassesTheWordAfterASpeakerWasSentBackToTheAudience() {
        for (int uid = 1003; uid <= 1006; uid++) {
            // Four more users join channel 4001 so the host has speakers to pass the word to.
            RtcEngine.userJoined("4001", uid);
        }
        compere.send(ChannelMessageUtils.passRaiseHandMsg(1002, 1003));
        compere.send(ChannelMessageUtils.passRaiseHandMsg(1002, 1004));
        // 1003 is sent back to the audience between the passes. 1006, passed afterwards, must
        // still reach level type 2.
        compere.send(ChannelMessageUtils.changeToAudienceMsg(1002, 1003));
        compere.send(ChannelMessageUtils.passRaiseHandMsg(1002, 1005));
        compere.send(ChannelMessageUtils.passRaiseHandMsg(1002, 1006));
        host.settle();

        // mVideoInfoList maps each uid to its VideoInfo.
        Map<Integer, VideoInfo> members = ReflectionHelpers.getField(host.top(), "mVideoInfoList");
        assertEquals(2, members.get(1006).getLevelType());
    }

    @Test
    public void theControlPasswordMakesTheMemberHostAndAWrongOneIsRefused() throws Exception {
        compere.send(ChannelMessageUtils.postUserNameMsg(1002, 1002, "李四"));
        // The host's name is sent first, and 2100 ms pass before the control-password dialog is
        // used.
        host.waitMs(2100);

        host.tap("change_host_layout");
        // A wrong password gives the error toast and leaves the controls hidden.
        host.type("input", "000000");
        host.tap("confirm");
        assertEquals("主持密码错误", host.toast());
        assertFalse(host.ids().contains("control_btn_container"));

        host.tap("change_host_layout");
        host.type("input", "654321");
        host.tap("confirm");
        // The right password sends SWSignal_ChangeHost to 1001, shows the controls and keeps the
        // host's name on screen.
        JSONObject told = new JSONObject(compere.received.get(compere.received.size() - 1));
        assertEquals("SWSignal_ChangeHost", told.getString("type"));
        assertEquals(1001, told.getInt("toUid"));
        assertTrue(host.ids().contains("control_btn_container"));
        assertTrue(host.texts().contains("李四"));
    }
}
