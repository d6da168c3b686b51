package com.evvanor.platform.api;

public interface ApiExposeCallBack
{
	/**
	 * 完成回调
	 * @param result
	 */
	public void onFinish(String result);
}
