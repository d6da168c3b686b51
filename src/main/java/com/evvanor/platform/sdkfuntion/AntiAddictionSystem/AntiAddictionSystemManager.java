/*
 * Tracks play time for anti-addiction reporting. A lazily created singleton measures elapsed real
 * time in whole seconds between open and close. Upload sends the unreported total to the server
 * with the session id and age. Calls go open, then upload any number of times, then close. Upload
 * flushes the time counted so far even while the timer runs, and close folds the last stretch into
 * playSeconds for the next upload. Nothing is timed unless needSystem was set to true before open.
 */
package com.evvanor.platform.sdkfuntion.AntiAddictionSystem;

import android.content.Context;
import android.os.SystemClock;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.entry.Session;
import com.evvanor.utils.futils.LoggerUtil;

/**
 * 防沉迷: 打开后累计游戏时长, 上报时把累计的秒数连同用户 uid、年龄发给服务器
 */
public class AntiAddictionSystemManager {

    /**
     * 是否需要防沉迷, 登录成功时设置 (wallow_cfg.status 为 0 时不需要)
     */
    public static boolean needSystem = false;

    private static AntiAddictionSystemManager manager;
    private Context mContext;
    private boolean isOpen = false;
    private long lastTime; // 上次累计的时间点
    private int playSeconds = 0; // 尚未上报的游戏时长(秒)

    private AntiAddictionSystemManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static AntiAddictionSystemManager getInstance(Context context) {
        if (manager == null) {
            manager = new AntiAddictionSystemManager(context);
        }
        return manager;
    }

    /**
     * 开始计时
     */
    public void openAntiAddictionSystem() {
        // A second open keeps the first start point. When needSystem is false the call does
        // nothing.
        if (!needSystem || isOpen) {
            return;
        }
        isOpen = true;
        lastTime = SystemClock.elapsedRealtime();
        LoggerUtil.d("防沉迷计时开始");
    }

    /**
     * 把上次累计以来的时长加到 playSeconds
     */
    private void countTime() {
        long now = SystemClock.elapsedRealtime();
        // Example: lastTime 10000 ms and now 12750 ms give 2 seconds, so lastTime moves to 12000
        // and the remaining 750 ms are counted next time.
        int seconds = (int) ((now - lastTime) / 1000);
        playSeconds += seconds;
        // 不足一秒的部分留到下次
        lastTime += seconds * 1000L;
    }

    /**
     * 上报累计的游戏时长
     */
    public void uploadAntiAddictionTime() {
        if (isOpen) {
            countTime();
        }
        if (playSeconds <= 0) {
            return;
        }
        // The session is read at upload time and dereferenced without a check, so it must exist
        // whenever there is time to report.
        Session session = DalvotorService.mSession;
        LoggerUtil.d("防沉迷上报时长: " + playSeconds + "s");
        ApiClient.getInstance(mContext).sendAntiAddictionTime(playSeconds,
                String.valueOf(session.sessionId), String.valueOf(session.age), new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        LoggerUtil.d("防沉迷上报结果: " + result);
                    }
                });
        // Cleared without waiting for the result passed to onFinish, so these seconds are never
        // sent again.
        playSeconds = 0;
    }

    /**
     * 停止计时
     */
    public void closeAntiAddictionSystem() {
        if (!isOpen) {
            return;
        }
        // The final stretch is counted before isOpen is cleared, so an upload after close sends it
        // without adding more time.
        countTime();
        isOpen = false;
        LoggerUtil.d("防沉迷计时停止");
    }
}
