/*
 * Callback that receives a request's result string when it completes.
 */
package com.evvanor.platform.api;

public interface ApiCallBack
{
	/**
	 * 完成回调
	 * @param result
	 */
	public void onFinish(String result);
}
