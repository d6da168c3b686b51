package com.evvanor.platform.api;

/**
 * 通用回调接口
 * 
 */
public interface CommonDalvotorCallBack {
	/**
	 * 实名制回调
	 * @param code
	 */
	public void realNameOnFinish(int code);

}
