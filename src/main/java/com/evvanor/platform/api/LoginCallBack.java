package com.evvanor.platform.api;

/**
 * 登录结果回调
 */
public interface LoginCallBack {
    /**
     * 登录完成
     * @param result 登录结果 JSON（ret、msg、uid、time、sign、real_pi）
     */
    public void callback(String result);
}
