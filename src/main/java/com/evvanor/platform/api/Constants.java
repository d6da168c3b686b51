/*
 * Holds the three base server addresses as mutable static fields. The static initializer fills
 * them with the live set, and setCurrentBasicGameCenterUrl can switch them to the sandbox set at
 * runtime. A non-empty system property overrides all three with one base, and this check runs on
 * every switch, so the override stays in force whichever environment is chosen.
 */
package com.evvanor.platform.api;

/**
 * 服务器地址。正式服与测试服由 setCurrentBasicGameCenterUrl 切换；
 * 系统属性 dalvotor.server.url（如 http://127.0.0.1:PORT）设置时，所有地址都换成它。
 */
public class Constants {
    /**
     * 替换服务器地址的系统属性
     */
    private static final String SERVER_URL_PROPERTY = "dalvotor.server.url";

    /**
     * 接口地址（ApiClient.getUrl 在其后拼 ?ct=...）
     */
    public static String BASIC_GAMECENTER_URL;
    /**
     * 支付地址（ApiClient.getSpChargeUrl）
     */
    public static String BASIC_CHARGE_URL;
    /**
     * 日志地址（ApiClient.getLogUrl）
     */
    public static String LOG_SEND_URL;

    static {
        setCurrentBasicGameCenterUrl(false);
    }

    /**
     * 选择正式服或测试服
     * @param debug true 为测试服
     */
    public static void setCurrentBasicGameCenterUrl(boolean debug) {
        String env = debug ? "sandbox" : "live";
        BASIC_GAMECENTER_URL = "http://sdk-api." + env + ".example/";
        BASIC_CHARGE_URL = "http://pay-api." + env + ".example/";
        LOG_SEND_URL = "http://log-api." + env + ".example/";

        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server != null && server.length() > 0) {
            // A trailing slash is added when missing, so relative paths such as age_warn.html join
            // onto the base correctly.
            String base = server.endsWith("/") ? server : server + "/";
            BASIC_GAMECENTER_URL = base;
            BASIC_CHARGE_URL = base;
            LOG_SEND_URL = base;
        }
    }

    /**
     * 适龄提示页面
     */
    public static String getSdkAgeWarnUrl() {
        // This is built from the current field on each call, so it follows later environment
        // switches.
        return BASIC_GAMECENTER_URL + "age_warn.html";
    }
}
