/*
 * Contract for receiving advert events: an implementation gets a context and an AdvertStatusEnum
 * value describing what happened.
 */
package com.evvanor.platform.service.advert;

import android.content.Context;

import com.evvanor.platform.service.advert.impl.AdvertStatusEnum;

/**
 * 广告事件观察者接口
 */
public interface AdvertSdkObserver {
     void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum);
}
