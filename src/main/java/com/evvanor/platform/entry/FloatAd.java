/*
 * Wraps one field read from a JSON object; a missing menu_ad_image_url gives an empty string.
 */
package com.evvanor.platform.entry;

import org.json.JSONObject;

/**
 * 悬浮球广告, 来自初始化数据的 float_ad
 */
public class FloatAd {

    private String menuAdImageUrl;

    FloatAd(JSONObject object) {
        menuAdImageUrl = object.optString("menu_ad_image_url");
    }

    public String getMenuAdImageUrl() {
        return menuAdImageUrl;
    }
}
