/*
 * Two string helpers: one keeps the characters at even indexes, the other returns the first regex
 * match or "".
 */
package com.evvanor.utils.verify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 取偶数位置 (0, 2, 4 ...) 上的字符
     */
    public static String getEvenStr(String text) {
        StringBuilder sb = new StringBuilder();
        // "abcde" gives "ace"; an empty string gives "".
        for (int i = 0; i < text.length(); i += 2) {
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 返回 text 中第一个匹配 regex 的部分, 没有匹配时返回 ""
     */
    public static String matchStr(String regex, String text) {
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException to the caller.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        // No match and a match of zero length both end as "".
        return "";
    }
}
