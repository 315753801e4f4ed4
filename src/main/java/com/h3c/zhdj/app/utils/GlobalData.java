/*
 * Keeps one process-wide instance, created eagerly when the class loads, through which screens
 * share the current roster and activity parameters; each value stays until replaced, and null can
 * be stored.
 */
package com.h3c.zhdj.app.utils;

import com.ainemo.sdk.otf.Roster;
import com.h3c.zhdj.app.bean.ActivityParam;

public class GlobalData {

    private static final GlobalData ourInstance = new GlobalData();

    private Roster roster;

    private ActivityParam param;

    public static GlobalData getInstance() {
        return ourInstance;
    }

    private GlobalData() {
    }

    public Roster getRoster() {
        return roster;
    }

    public void setRoster(Roster roster) {
        this.roster = roster;
    }

    public ActivityParam getParam() {
        return param;
    }

    public void setParam(ActivityParam param) {
        this.param = param;
    }

}
