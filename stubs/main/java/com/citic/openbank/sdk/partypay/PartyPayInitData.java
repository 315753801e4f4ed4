/*
 * Stand-in for the CITIC open-bank party-pay SDK (billing; the SDK is not served): called members only.
 */
package com.citic.openbank.sdk.partypay;

import java.io.InputStream;

/** The party-fee order that the app hands to the SDK: merchant, merchant key and password, payer. */
public class PartyPayInitData {

    private static PartyPayInitData INSTANCE = new PartyPayInitData();

    private String appId;
    private InputStream privateKey;
    private InputStream privatePwd;
    private String merCode;
    private String merName;
    private String busiType;
    private PartyPayUser partyPayUser;

    public static PartyPayInitData getInstance() {
        return INSTANCE;
    }

    /** Makes data the order that PartyPayInitActivity pays. */
    public void setINSTANCE(PartyPayInitData data) {
        INSTANCE = data;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setBAOS_PRIVATE_KEY(InputStream key) {
        privateKey = key;
    }

    public InputStream getBAOS_PRIVATE_KEY() {
        return privateKey;
    }

    public void setBAOS_PRIVATE_PWD(InputStream pwd) {
        privatePwd = pwd;
    }

    public InputStream getBAOS_PRIVATE_PWD() {
        return privatePwd;
    }

    public void setOPENMERCODE(String merCode) {
        this.merCode = merCode;
    }

    public String getOPENMERCODE() {
        return merCode;
    }

    public void setOPENMERNAME(String merName) {
        this.merName = merName;
    }

    public String getOPENMERNAME() {
        return merName;
    }

    public void setOPENBUSITYPE(String busiType) {
        this.busiType = busiType;
    }

    public String getOPENBUSITYPE() {
        return busiType;
    }

    public void setPartyPayUser(PartyPayUser partyPayUser) {
        this.partyPayUser = partyPayUser;
    }

    public PartyPayUser getPartyPayUser() {
        return partyPayUser;
    }

    /** The payer: system, certificate id, channel, fee type, number of payments, tips flag. */
    public static class PartyPayUser {

        private String addTips;
        private String chl;
        private String paynum;
        private String sysCode;
        private String cerId;
        private String dfType;

        public void setADDTIPS(String addTips) {
            this.addTips = addTips;
        }

        public String getADDTIPS() {
            return addTips;
        }

        public void setChl(String chl) {
            this.chl = chl;
        }

        public String getChl() {
            return chl;
        }

        public void setPaynum(String paynum) {
            this.paynum = paynum;
        }

        public String getPaynum() {
            return paynum;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }

        public String getSysCode() {
            return sysCode;
        }

        public void setCerId(String cerId) {
            this.cerId = cerId;
        }

        public String getCerId() {
            return cerId;
        }

        public void setDfType(String dfType) {
            this.dfType = dfType;
        }

        public String getDfType() {
            return dfType;
        }
    }
}
