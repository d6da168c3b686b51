/*
 * Stand-in for the host aggregation framework (com.evvanor.common.*), not part of the SDK:
 * the example game, doing only what a host does with the channel plug-in.
 */
package com.evvanor.common.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.distribute.IActivityCycle;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.IPermission;
import com.evvanor.common.service.distribute.IPlatformCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game: inits the channel, logs in, and has one button per host call. Every
 * callback is printed and kept in EVENTS.
 */
public class ExampleGameActivity extends Activity {

    /** every callback the game received, in order */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private IChannel channel;

    private final QxSDK.QxSDKListener listener = new QxSDK.QxSDKListener() {
        @Override
        public void onInitSuccess() {
            event("onInitSuccess");
        }

        @Override
        public void onInitFailed(int code, String msg) {
            event("onInitFailed " + code + " " + msg);
        }

        @Override
        public void onLogout() {
            QxUser.getInstance().userId = null;
            event("onLogout");
        }

        @Override
        public void onExitSuccess() {
            event("onExitSuccess");
            finish();
        }
    };

    private final IPlatformCallback platformCallback = new IPlatformCallback() {
        @Override
        public void onLoginSuccess(String uid, String token, JSONObject data, Object extra1, Object extra2) {
            QxUser.getInstance().userId = uid;
            event("onLoginSuccess " + uid + " " + data);
        }

        @Override
        public void onLoginFail(int code) {
            event("onLoginFail " + code);
        }
    };

    private static void event(String text) {
        System.out.println("[ExampleGame] " + text);
        EVENTS.add(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = QxSDK.getInstance().getChannel();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.login(ExampleGameActivity.this);
            }
        });
        addButton(layout, "支付 6 元", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.pay(ExampleGameActivity.this, new QxOrder(600, "order" + System.currentTimeMillis(),
                        "60钻石", "1", "一区", "role1001"));
            }
        });
        addButton(layout, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.showExitView(ExampleGameActivity.this);
            }
        });
        addButton(layout, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel.logout(ExampleGameActivity.this);
            }
        });
        setContentView(layout);

        channel.init(this, new QxInitParams(), listener, platformCallback);
        channel.login(this);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((IActivityCycle) channel).onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((IActivityCycle) channel).onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((IActivityCycle) channel).onStop(this);
    }

    @Override
    protected void onDestroy() {
        ((IActivityCycle) channel).onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((IActivityCycle) channel).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((IPermission) channel).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
