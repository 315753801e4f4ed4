/*
 * Stand-in for the xylink video-call SDK (not served; its engine cannot run here): the participants
 * of the call, as a roster change reports them.
 */
package com.ainemo.sdk.otf;

import java.util.List;

public class RosterWrapper {

    private final List<Roster> rosters;

    RosterWrapper(List<Roster> rosters) {
        this.rosters = rosters;
    }
}
