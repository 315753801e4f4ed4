/*
 * Reads eight payment parameters from the launching intent and packs them, with a key stream and a
 * password stream read from the app's assets, into the SDK's shared PartyPayInitData instance. It
 * then opens the SDK's PartyPayInitActivity and closes itself, so this screen only relays setup
 * data into the payment flow.
 */
package com.h3c.zhdj.app.pay;

import android.content.Intent;
import android.os.Bundle;

import com.citic.openbank.base.BaseActivity;
import com.citic.openbank.sdk.SDKConfig;
import com.citic.openbank.sdk.partypay.PartyPayInitActivity;
import com.citic.openbank.sdk.partypay.PartyPayInitData;
import com.h3c.zhdj.app.R;

import java.io.InputStream;

public class ZxPayActivity extends BaseActivity {

    /**
     * Each of these fields starts as "", but getStringExtra returns null for a missing extra, so
     * after onCreate any of them can be null.
     */
    private String appId = "";
    private String sysCode = "";
    private String merCode = "";
    private String merName = "";
    private String cerId = "";
    private String busiType = "";
    private String chl = "";
    private String dfType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate and before setContentView, so the layout is
        // inflated with the SDK's base theme.
        setTheme(R.style.citic_base_AppTheme);
        setContentView(R.layout.activity_pay);
        Intent intent = getIntent();
        if(intent != null){
            appId = intent.getStringExtra("appId");
            sysCode = intent.getStringExtra("sysCode");
            merCode = intent.getStringExtra("merCode");
            merName = intent.getStringExtra("merName");
            cerId = intent.getStringExtra("cerId");
            busiType = intent.getStringExtra("busiType");
            chl = intent.getStringExtra("chl");
            dfType = intent.getStringExtra("dfType");
        }
        // This runs even when there is no intent; the fields then keep "" and the SDK screen is
        // still launched.
        initDft();
    }

    private void initDft() {
        SDKConfig.getInstance().setSdkType(0);
        PartyPayInitData dftinit = new PartyPayInitData();
        dftinit.setAppId(appId);

        // 商户私钥及其密码，从 assets 目录读取
        InputStream bAOS_key = this.getClass().getClassLoader().getResourceAsStream("assets/PTNRjzy.key");
        InputStream bAOS_pwd = this.getClass().getClassLoader().getResourceAsStream("assets/PTNRjzy.pwd");
        dftinit.setBAOS_PRIVATE_KEY(bAOS_key);
        dftinit.setBAOS_PRIVATE_PWD(bAOS_pwd);

        PartyPayInitData.PartyPayUser partyPayUser = new PartyPayInitData.PartyPayUser();
        partyPayUser.setADDTIPS("1");
        partyPayUser.setChl(chl);
        partyPayUser.setPaynum("0");
        partyPayUser.setSysCode(sysCode);

        dftinit.setOPENMERCODE(merCode);
        dftinit.setOPENMERNAME(merName);
        dftinit.setOPENBUSITYPE(busiType);
        dftinit.setPartyPayUser(partyPayUser);
        partyPayUser.setCerId(cerId);
        partyPayUser.setDfType(dfType);
        // The init data reaches the SDK screen through this singleton, not through intent extras,
        // so it must be stored before startActivity below.
        PartyPayInitData.getInstance().setINSTANCE(dftinit);
        startActivity(new Intent(mActivity, PartyPayInitActivity.class));
        // Finishing removes this relay from the back stack, so leaving the SDK screen does not
        // come back to the empty pay layout.
        finish();
    }



}
