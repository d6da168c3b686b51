/*
 * Shows an agreement dialog built entirely in code and records the user's answer. The agree button
 * first stores the consent flag through ClientInfo, then broadcasts an action made of a fixed
 * prefix plus the package name, then closes the page. The refuse button only closes it. Consent is
 * written before the broadcast, so a receiver in the same process can already read it through
 * ClientInfo.isAgreeSecret.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanor.platform.entry.ClientInfo;
import com.evvanor.utils.ui.DimensionUtil;

/**
 * 用户协议与隐私政策页面
 * <br/>
 * 同意: 记住同意状态, 发送广播 "secretAgreeCallBack"+包名 (SdkApiImpl.secretAgree 等待此广播), 关闭页面;
 * 不同意: 直接关闭页面
 */
public class SecretActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android throws if a window feature is requested after content is set, so this must come
        // before initView, which calls setContentView at its end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setGravity(Gravity.CENTER);
        // The root background is black with alpha 0x99 of 0xFF (about 60%), giving a
        // semi-transparent frame around the white card.
        rootLayout.setBackgroundColor(Color.parseColor("#99000000"));

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        // 16dp is converted to pixels once and reused for the card's inner padding, the text
        // margins and, halved, the gap between the buttons.
        int padding = DimensionUtil.dip2px(this, 16);
        contentLayout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText("用户协议与隐私政策");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        contentLayout.addView(titleView);

        TextView contentView = new TextView(this);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(Color.parseColor("#666666"));
        contentView.setText("欢迎使用本游戏服务。请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意上述协议的全部内容。");
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, padding, 0, padding);
        contentLayout.addView(contentView, contentParams);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView refuseButton = new TextView(this);
        refuseButton.setText("不同意");
        refuseButton.setGravity(Gravity.CENTER);
        refuseButton.setTextColor(Color.parseColor("#666666"));
        refuseButton.setBackgroundColor(Color.parseColor("#e0e0e0"));
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不同意: 不记录, 不发广播
                finish();
            }
        });

        TextView agreeButton = new TextView(this);
        agreeButton.setText("同意");
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setBackgroundColor(Color.parseColor("#ff8a00"));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });

        int buttonHeight = DimensionUtil.dip2px(this, 40);
        // Both buttons have width 0 and weight 1, so they split the row equally. Each gets
        // padding/2 of margin on its inner side; at 3x density padding is 48px, so each side gets
        // 24px and the gap is 48px.
        LinearLayout.LayoutParams refuseParams = new LinearLayout.LayoutParams(0, buttonHeight, 1);
        refuseParams.setMargins(0, 0, padding / 2, 0);
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(0, buttonHeight, 1);
        agreeParams.setMargins(padding / 2, 0, 0, 0);
        buttonLayout.addView(refuseButton, refuseParams);
        buttonLayout.addView(agreeButton, agreeParams);
        contentLayout.addView(buttonLayout);

        // The card is 300dp wide and wraps its height; the root's CENTER gravity places it in the
        // middle.
        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(
                DimensionUtil.dip2px(this, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);
    }

    private void agree() {
        // Consent is saved before the broadcast and before finish, so it is recorded even when no
        // receiver is listening.
        ClientInfo.setAgreeSecret(this, true);
        // Because the package name is appended, each app that embeds this code uses its own
        // action, and a receiver must register the same concatenation.
        Intent intent = new Intent("secretAgreeCallBack" + getPackageName());
        // 接收者未导出, 只发给本应用
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
