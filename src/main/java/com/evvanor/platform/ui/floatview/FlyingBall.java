/*
 * Keeps one shared floating "account" button, attached to the current activity's decor view, that
 * opens the account center when tapped. init records the orientation flag that is passed to the
 * account screen. displayFull attaches the button, or re-attaches it, and shows it. disappear and
 * onStop only hide it, while destroy detaches it and drops the view so no activity stays
 * referenced. A new view is built whenever the activity changes, because a view belongs to the
 * context that created it.
 */
package com.evvanor.platform.ui.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.utils.ui.DimensionUtil;
import com.evvanor.utils.ui.ResUtils;

/**
 * 悬浮球: 登录后显示在游戏界面之上 (加在游戏 activity 的 DecorView 上), 点击打开账号中心
 */
public class FlyingBall {

    private static FlyingBall flyingBall;
    private TextView ballView;
    private boolean isLands = false;

    private FlyingBall() {
    }

    public static FlyingBall getInstance() {
        if (flyingBall == null) {
            flyingBall = new FlyingBall();
        }
        return flyingBall;
    }

    public void init(Activity activity, boolean isLands) {
        this.isLands = isLands;
    }

    /**
     * 显示悬浮球; 换了 activity 时移到新的 activity 上
     */
    public void displayFull(Activity activity) {
        // The view is rebuilt when none exists or when it was created with another activity; the
        // old view is detached from its parent first.
        if (ballView == null || ballView.getContext() != activity) {
            removeBall();
            ballView = createBall(activity);
            int size = DimensionUtil.dip2px(activity, 48);
            // Frame layout params with gravity place the 48 dp square at the left edge, centred
            // vertically.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(ballView, params);
        }
        ballView.setVisibility(View.VISIBLE);
        // bringToFront keeps the ball above views added to the decor view after it.
        ballView.bringToFront();
    }

    private TextView createBall(Activity activity) {
        TextView ball = new TextView(activity);
        ball.setText("账号");
        ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        ball.setBackgroundResource(ResUtils.getResId(activity, "drawable", "dalvotor_float_ball"));
        // isLands is read at click time, so a later init call changes the orientation that is
        // used.
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开账号中心的个人中心页
                AccountActivity.showAccountView(v.getContext(), isLands, 3, 0, null);
            }
        });
        return ball;
    }

    /**
     * 隐藏悬浮球
     */
    public void disappear() {
        if (ballView != null) {
            // GONE keeps the view attached, so displayFull on the same activity only makes it
            // visible again.
            ballView.setVisibility(View.GONE);
        }
    }

    public void onStop() {
        disappear();
    }

    /**
     * 移除悬浮球, 释放对 activity 的引用
     */
    public void destroy() {
        removeBall();
        // Dropping the reference makes the next displayFull build a fresh view.
        ballView = null;
    }

    private void removeBall() {
        // Does nothing when the ball was never created or is already detached.
        if (ballView != null && ballView.getParent() != null) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
    }
}
