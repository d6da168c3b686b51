/*
 * Callback fired once an animation or display has finished showing.
 */
package com.evvanor.platform.api;

public interface AnimationCallBack
{
    /**
     * 顯示完成
     */
    public void onFinish();
}
