/*
 * Stand-in for the xylink cloud behind the video-call SDK (not served): the meetings by number, with
 * their participants in the order they joined, held in this process. NemoSDK puts this device's account
 * into a meeting and hears of every change; the backend replacement (roster, host controls) and the
 * console's other participants act on it directly.
 */
package com.ainemo.sdk.otf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NemoCloud {

    private static final Map<String, List<Roster>> meetings = new HashMap<>();
    private static final Map<String, Integer> accounts = new HashMap<>();

    /** The cloud id of an external account, given on its first login or join. */
    static synchronized int account(String externalUserId) {
        Integer id = accounts.get(externalUserId);
        if (id == null) {
            id = 100001 + accounts.size();
            accounts.put(externalUserId, id);
        }
        return id;
    }

    /** The account joins the meeting under this name (again, if it was in it). */
    public static void join(String number, String externalUserId, String name) {
        synchronized (NemoCloud.class) {
            remove(number, externalUserId);
            Roster roster = new Roster();
            roster.setParticipantId(account(externalUserId));
            roster.setExternalUserId(externalUserId);
            roster.setDeviceName(name);
            meeting(number).add(roster);
        }
        NemoSDK.getInstance().meetingChanged(number);
    }

    public static void leave(String number, String externalUserId) {
        synchronized (NemoCloud.class) {
            remove(number, externalUserId);
        }
        NemoSDK.getInstance().meetingChanged(number);
    }

    /** The meeting's participants now, in the order they joined. */
    public static synchronized List<Roster> roster(String number) {
        return new ArrayList<>(meeting(number));
    }

    /**
     * The participant's microphone is muted or unmuted, by itself or by the meeting's host; false when
     * it is not in the meeting.
     */
    public static boolean setAudioMute(String number, int participantId, boolean mute, boolean byHost) {
        synchronized (NemoCloud.class) {
            Roster roster = find(number, participantId);
            if (roster == null) {
                return false;
            }
            roster.setAudioMute(mute);
        }
        if (byHost) {
            NemoSDK.getInstance().hostMuted(number, participantId, mute);
        }
        NemoSDK.getInstance().meetingChanged(number);
        return true;
    }

    /** The host puts the participant out of the meeting; false when it is not in it. */
    public static boolean kick(String number, int participantId) {
        synchronized (NemoCloud.class) {
            Roster roster = find(number, participantId);
            if (roster == null) {
                return false;
            }
            meeting(number).remove(roster);
        }
        NemoSDK.getInstance().meetingChanged(number);
        return true;
    }

    /** The host ends the meeting: everybody is out. */
    public static void close(String number) {
        synchronized (NemoCloud.class) {
            meetings.remove(number);
        }
        NemoSDK.getInstance().meetingChanged(number);
    }

    private static List<Roster> meeting(String number) {
        List<Roster> meeting = meetings.get(number);
        if (meeting == null) {
            meeting = new ArrayList<>();
            meetings.put(number, meeting);
        }
        return meeting;
    }

    private static Roster find(String number, int participantId) {
        for (Roster roster : meeting(number)) {
            if (roster.getParticipantId() == participantId) {
                return roster;
            }
        }
        return null;
    }

    private static void remove(String number, String externalUserId) {
        for (Iterator<Roster> it = meeting(number).iterator(); it.hasNext(); ) {
            if (it.next().getExternalUserId().equals(externalUserId)) {
                it.remove();
            }
        }
    }
}
