/*
 * Sends named test events to an optional autotest component found by reflection, and silently
 * skips them when that class is absent.
 */
package com.evvanor.platform.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evvanor.utils.futils.LoggerUtil;

import java.lang.reflect.Method;

public class AutoTestImpl {

    /**
     * Set through setActivity before events are sent; until then null is passed as the Context.
     */
    private static Activity mActivity;
    
    public static void setActivity(Activity ac){
        mActivity = ac;
    }
    
    public static void AutoTestEvent(String event){
        LoggerUtil.d("AutoTestEvent："+event);
        try {
            //反射调用autotest的接口，找不到类时忽略
            Class<?> cls = Class.forName("com.evvanor.autotest.present.AutoTestCenter");
            Method mCall =  cls.getMethod("autoTestSendMsg", Context.class,String.class);
            mCall.invoke(null, mActivity,event);
        } catch (Exception e) {
            Log.d("dalvotor","dont neet autotest");
        }
    }
}
