/*
 * Holds one party organization that content can be shared to, as a name and id pair plus a
 * selection flag that only changes through setSelected.
 */
package com.h3c.zhdj.app.learning.experience.bean;

/**
 * 可分享到的党组织
 */
public class Organization {
    private String orgName;
    private String orgId;
    /**
     * Defaults to false, so a newly built organization starts unselected.
     */
    private boolean selected;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
