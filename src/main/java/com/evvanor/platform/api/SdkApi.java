package com.evvanor.platform.api;

import android.app.Activity;
import android.content.Context;

import com.evvanor.platform.entry.GowaninitInfo;
import com.evvanor.platform.entry.PayInfo;

/**
 * SDK 对外接口，由 SdkApiImpl 实现
 */
public interface SdkApi {
    /**
     * 初始化
     */
    public void init(Activity activity, GowaninitInfo info, InitCallBack initCallBack);

    /**
     * 显示登录界面
     */
    public void showloginView(Activity activity, LoginCallBack loginCallBack);

    /**
     * 重新登录
     */
    public void showReLogionView(Activity activity, LoginCallBack reLoginCallBack);

    /**
     * 显示支付界面
     */
    public void showChargeView(Activity activity, PayInfo info);

    /**
     * 释放资源
     */
    public void DoRelease(Context context);

    /**
     * 调试开关
     */
    public void setDebuggable(boolean isdebuggable);

    /**
     * 控制悬浮球与防沉迷
     */
    public void controlFlowView(Activity activity, boolean isShow);

    /**
     * 权限申请结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 创建悬浮窗
     */
    public void createFloatView(int[] location);
}
