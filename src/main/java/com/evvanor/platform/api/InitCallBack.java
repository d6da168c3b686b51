package com.evvanor.platform.api;

/**
 * 初始化结果回调
 */
public interface InitCallBack {
    /**
     * 初始化完成
     * @param code 0 成功，其它为失败
     * @param msg  结果说明
     */
    public void callback(int code, String msg);
}
