/*
 * Holds the name and two icon addresses of one menu entry. The values are read with optString, so
 * absent keys become empty strings. InitResult calls the package-private constructor once for each
 * float_menus element.
 */
package com.evvanor.platform.entry;

import org.json.JSONObject;

/**
 * 悬浮球菜单项, 来自初始化数据的 float_menus
 */
public class FloatMenu {

    private String name;
    private String icon;  // 默认图标地址
    private String icon2; // 点击图标地址

    FloatMenu(JSONObject object) {
        name = object.optString("name");
        icon = object.optString("icon");
        icon2 = object.optString("icon2");
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon2() {
        return icon2;
    }
}
