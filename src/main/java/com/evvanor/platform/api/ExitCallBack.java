package com.evvanor.platform.api;

/**
 * 退出界面回调
 */
public interface ExitCallBack {
    /**
     * 退出界面关闭
     * @param msg  按钮说明
     * @param code 0 退出游戏，2 继续游戏
     */
    public void onFinish(String msg, int code);
}
