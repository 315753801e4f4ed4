/*
 * Stand-in for the CITIC open-bank party-pay SDK (billing; the SDK is not served): shows the order it was
 * given and always answers unpaid (no payment is made; without the merchant key files it says so).
 */
package com.citic.openbank.sdk.partypay;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citic.openbank.base.BaseActivity;

/** The SDK's pay screen: the order of PartyPayInitData.getInstance() and the answer, unpaid. */
public class PartyPayInitActivity extends BaseActivity {

    /** The answer that this stand-in always gives. */
    public static final String UNPAID = "未支付";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PartyPayInitData order = PartyPayInitData.getInstance();
        PartyPayInitData.PartyPayUser user = order.getPartyPayUser();
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        add(screen, "商户：" + order.getOPENMERNAME() + "（" + order.getOPENMERCODE() + "）");
        add(screen, "应用：" + order.getAppId() + "  业务类型：" + order.getOPENBUSITYPE());
        if (user != null) {
            add(screen, "系统：" + user.getSysCode() + "  证件：" + user.getCerId());
            add(screen, "渠道：" + user.getChl() + "  党费类型：" + user.getDfType() + "  笔数：" + user.getPaynum());
        }
        if (order.getBAOS_PRIVATE_KEY() == null || order.getBAOS_PRIVATE_PWD() == null) {
            add(screen, "商户密钥缺失");
        }
        add(screen, "支付结果：" + UNPAID);
        setContentView(screen);
    }

    private void add(LinearLayout screen, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setPadding(24, 12, 24, 12);
        screen.addView(line);
    }
}
