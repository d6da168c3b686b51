/*
 * Holds the startup notice read from the init_notice object. Every value is kept as a string, and
 * absent keys become empty strings through optString.
 */
package com.evvanor.platform.entry;

import org.json.JSONObject;

/**
 * 初始化公告, 来自初始化数据的 init_notice
 */
public class InitNotice {

    private String title;
    private String content;
    private String image;     // 竖屏图片
    private String landImage; // 横屏图片
    private String url;       // 跳转链接
    /**
     * url_type is stored as text, so it is compared as the string "1", not as a number.
     */
    private String urlType;   // "1" 外部浏览器打开, 其它内部页面打开

    InitNotice(JSONObject object) {
        title = object.optString("title");
        content = object.optString("content");
        image = object.optString("image");
        landImage = object.optString("land_image");
        url = object.optString("url");
        urlType = object.optString("url_type");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLandImage() {
        return landImage;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }
}
