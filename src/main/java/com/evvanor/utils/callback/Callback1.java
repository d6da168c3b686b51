/*
 * Callback with a single method that receives one value of type T.
 */
package com.evvanor.utils.callback;

/**
 * 单参数回调
 */
public interface Callback1<T> {

    void onCallBack(T t);
}
