/*
 * Masks an email for display by keeping the first character of the name and everything from the
 * '@' on.
 */
package com.evvanor.utils.verify;

/**
 * 邮箱工具类
 */
public class VerifyEmailUtil {

    /**
     * 显示用的邮箱: 用户名只保留首字符, 其余换成 "***", 域名不变, 如 abc@b.com -> a***@b.com
     */
    public static String getDisplayEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }
}
