/*
 * Collects device details for the platform, such as screen size, model, carrier name and the wlan0
 * MAC, and stores the notice on/off state. Identifiers that would need extra permissions or vendor
 * libraries are returned as empty strings directly. getDisplay is built on getHeigthAndWeigth, and
 * both notice methods share one int key in SpUtils.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evvanor.utils.storage.SpUtils;

import java.net.NetworkInterface;

/**
 * 手机信息; 需要额外权限才能读取的信息返回 ""
 */
public class PhoneInfoManager {

    /** 公告提示开关, 存 1 表示关闭, 默认 (0) 为打开 */
    private static final String KEY_NOTICE_OFF = "notice_off";

    /**
     * IMEI 需要 READ_PHONE_STATE 权限, 本 SDK 不申请, 返回 ""
     */
    public static String getImeiFitstCode(Context context) {
        return "";
    }

    /**
     * OAID 需要厂商的移动安全联盟 SDK, 本 SDK 未接入, 返回 ""
     */
    public static String getOaidCode(Context context) {
        return "";
    }

    /**
     * wlan0 网卡的 MAC 地址, 系统不提供时返回 ""
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Each byte is masked with 0xff before formatting, so negative bytes print as two hex
            // digits, e.g. (byte) 0xA1 gives a1; the bytes are joined with colons.
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an exception from the interface lookup, gives an empty string.
            return "";
        }
    }

    /**
     * 屏幕分辨率 "宽*高"
     */
    public static String getDisplay(Context context) {
        int[] wh = getHeigthAndWeigth(context);
        // Width comes first, e.g. "1080*2340".
        return wh[0] + "*" + wh[1];
    }

    /**
     * 屏幕尺寸 {宽, 高} (像素)
     */
    public static int[] getHeigthAndWeigth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics from the default display may leave out system bars, so the height can be smaller
        // than the physical screen.
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 手机型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * 运营商名称
     */
    public static String getOper(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the operator name of the current network, which can be empty when there is no
        // SIM or no network.
        return tm.getNetworkOperatorName();
    }

    /**
     * 位置需要定位权限, 本 SDK 不申请, 返回 ""
     */
    public static String getLocation(Context context) {
        return "";
    }

    public static boolean getNoticeState(Context context) {
        // Only a stored 0, or the unset default, counts as open; any other stored value counts as
        // closed.
        return SpUtils.getIntValue(context, KEY_NOTICE_OFF) == 0;
    }

    public static void setNoticeState(Context context, boolean open) {
        SpUtils.setIntValue(context, KEY_NOTICE_OFF, open ? 0 : 1);
    }
}
