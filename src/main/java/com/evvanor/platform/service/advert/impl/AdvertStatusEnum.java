/*
 * Advert event kinds passed to AdvertSdkObserver; the only value is a game-center click.
 */
package com.evvanor.platform.service.advert.impl;

/**
 * 广告状态
 */

public enum AdvertStatusEnum {
    ON_GAMECENTER_ONCLICK   //官方游戏中心点击
}
