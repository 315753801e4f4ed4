/*
 * Round-trips the meeting's channel signals: a ChannelMessageUtils builder writes each message and
 * msgToH3cMessage or msgToMeetingInfoList parses it back. The first test checks that kick, mic,
 * raise-hand and end-meeting signals keep their type, sender and recipient uids and value. In that
 * encoding, mute carries value 1 and open carries 0, and end-meeting carries recipient 0. Text
 * that is not JSON parses to a message with a null type instead of throwing. The second test
 * checks that a roster sent to uid 1002 leaves that uid out. It also checks that each remaining
 * member keeps its main-video, raise-hand, mic, level and join-order state, with names filled in
 * from the member map.
 */
package com.h3c.zhdj.app.utils;

import com.h3c.zhdj.app.meeting.model.H3cMessage;
import com.h3c.zhdj.app.meeting.model.Member;
import com.h3c.zhdj.app.meeting.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The channel signals the meeting's jobs rest on, as one client writes them and another reads them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMessageUtilsTest {

    @Test
    public void signalsCarryTheirTypeAndUids() {
        H3cMessage kick = ChannelMessageUtils.msgToH3cMessage(ChannelMessageUtils.kickOutMsg(1001, 1002, "3001"));
        assertEquals("SWSignal_KickOut", kick.getType());
        assertEquals(1001, kick.getFromUid());
        assertEquals(1002, kick.getToUid());

        assertEquals(1, ChannelMessageUtils.msgToH3cMessage(ChannelMessageUtils.muteMicMsg(1001, 1002)).getValue());
        assertEquals(0, ChannelMessageUtils.msgToH3cMessage(ChannelMessageUtils.openMicMsg(1001, 1002)).getValue());
        assertEquals("SWSignal_Handle_HandUp_Pass",
                ChannelMessageUtils.msgToH3cMessage(ChannelMessageUtils.passRaiseHandMsg(1001, 1002)).getType());

        H3cMessage end = ChannelMessageUtils.msgToH3cMessage(ChannelMessageUtils.endMeetingMsg());
        assertEquals("SWSignal_EndMeeting", end.getType());
        assertEquals(0, end.getToUid());

        // Malformed input still yields a message object, so callers must check its type for null
        // rather than catch an exception.
        assertNull(ChannelMessageUtils.msgToH3cMessage("not json").getType());
    }

    @Test
    public void theRosterLeavesOutItsRecipientAndKeepsEachMembersState() {
        HashMap<Integer, VideoInfo> sessions = new HashMap<>();
        sessions.put(1001, info(1001, "张三", true, false));
        sessions.put(1002, info(1002, "李四", false, true));
        // This session has no name of its own; its name must come from the member map entry for
        // 1003.
        VideoInfo unnamed = info(1003, null, false, false);
        unnamed.setLevelType(2);
        unnamed.setJoinOrder(1);
        sessions.put(1003, unnamed);
        Map<Integer, Member> members = new HashMap<>();
        Member wang = new Member();
        wang.setName("王五");
        members.put(1003, wang);

        HashMap<Integer, VideoInfo> roster = ChannelMessageUtils.msgToMeetingInfoList(
                ChannelMessageUtils.sendMeetingInfoMsg(1001, 1002, sessions, members));

        // Three sessions go in, and the recipient 1002 is dropped, leaving 1001 and 1003.
        assertEquals(2, roster.size());
        assertFalse(roster.containsKey(1002));
        assertTrue(roster.get(1001).isMainVideo());
        assertFalse(roster.get(1001).isRaiseHand());
        assertEquals("张三", roster.get(1001).getUserName());
        // The session for 1003 had a null name, so "王五" proves the member map fills in names
        // missing from the sessions.
        assertEquals("王五", roster.get(1003).getUserName());
        assertEquals(2, roster.get(1003).getLevelType());
        assertEquals(1, roster.get(1003).getJoinOrder());
        // The helper set micMuted to true for this non-main session, and the round trip must keep
        // it.
        assertTrue(roster.get(1003).isMicMuted());
    }

    /**
     * The mic state follows the main flag: the main-video member is unmuted and every other member
     * is muted, so each test row holds a known mic value.
     */
    private static VideoInfo info(int uid, String name, boolean main, boolean hand) {
        VideoInfo info = new VideoInfo();
        info.setUid(uid);
        info.setUserName(name);
        info.setMainVideo(main);
        info.setRaiseHand(hand);
        info.setMicMuted(!main);
        return info;
    }
}
