/*
 * Shows the user agreement through the shared SDK when created, then starts the game activity
 * whose class name comes from the manifest meta-data and closes itself. It can also lay a black
 * full-screen overlay with a centered "health_splash" drawable over an activity, remove it after
 * two seconds and then call the caller back. Its two fields hold that overlay and the window
 * manager it was added to, so removal can find them later.
 */
package com.evvanor.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvanor.common.QxSDK;
import com.evvanor.utils.callback.Callback1;

public class SplashActivity extends Activity {
    /**
     * Built lazily on first use and reused by later calls; stays null until showHealthySplash
     * runs.
     */
    RelativeLayout splashView;
    /**
     * Captured when the overlay is added, so the removal step removes it from the same window
     * manager.
     */
    WindowManager windowManager;


    /**
     * 生命周期：activity被启动时调用
     *
     * @param savedInstanceState 保存实例
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game is only launched from inside the agreement callback, so nothing proceeds until
        // the user has answered it.
        QxSDK.getInstance().userAgreement(this, new Callback1() {
            @Override
            public void onCallBack(Object result) {
                // The callback may arrive off the main thread, so starting the next activity and
                // finishing are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goGameActivity();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 显示健康闪屏，两秒后移除并回调
     *
     * @param activity 活动
     * @param onSplashEnd 启动页结束时
     */
    public void showHealthySplash(final Activity activity, final Callback1 onSplashEnd) {

        // The handler runs on the main looper, so the runOnUiThread call inside executes at once
        // and the overlay is gone before onSplashEnd fires.
        final Handler handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards the case where the overlay was never added.
                        if (splashView == null || windowManager == null) {
                            return;
                        }
                        splashView.setVisibility(View.GONE);
                        splashView.removeAllViews();
                        try {
                            // Failures from removeView are swallowed so the end callback below
                            // still runs.
                            windowManager.removeView(splashView);
                        } catch (Exception e) {
                        }
                    }
                });
                onSplashEnd.onCallBack(null);
            }
        };

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call while the overlay exists adds nothing new but still schedules its
                // own delayed end message, so onSplashEnd fires once per call.
                if (splashView == null) {
                    splashView = new RelativeLayout(activity);
                    splashView.setBackgroundColor(Color.BLACK);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    splashView.setLayoutParams(param);

                    //显示的图标
                    ImageView logoView = new ImageView(activity);
                    // The drawable is looked up by name at runtime; if no resource matches,
                    // getIdentifier returns 0.
                    int logoId = activity.getResources().getIdentifier("health_splash", "drawable", activity.getPackageName());
                    logoView.setBackgroundResource(logoId);
                    RelativeLayout.LayoutParams logoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    logoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    splashView.addView(logoView, logoParam);


                    WindowManager.LayoutParams windowParam = new WindowManager.LayoutParams();
                    // Not focusable, so key input still reaches the activity beneath the overlay.
                    windowParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowParam.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    windowParam.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowParam.height = WindowManager.LayoutParams.MATCH_PARENT;
                    windowParam.x = 0;
                    windowParam.y = 0;
                    windowParam.gravity = Gravity.LEFT | Gravity.TOP;
                    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(splashView, windowParam);

                }
                //显示两秒钟
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        });
    }

    /**
     * 进入游戏界面
     */
    public void goGameActivity() {
        try {
            // The class name comes from getMainActivityName; a lookup failure ends in the catch
            // below, and the splash stays open.
            Class gameActivityClass = Class.forName(getMainActivityName(this));
            startActivity(new Intent(SplashActivity.this, gameActivityClass));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到 MainActivity 名称
     *
     * @return 主活动名称
     */
    public String getMainActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the "QX_MAIN" meta-data string from the application's manifest entry.
            return applicationInfo.metaData.getString("QX_MAIN");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
