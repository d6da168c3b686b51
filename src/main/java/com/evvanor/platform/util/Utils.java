/*
 * Static helpers: app and package information through PackageManager, checking whether an optional
 * class is present, button drawables with normal and pressed states, random credentials, and input
 * checks against fixed regular expressions. Each validator returns false for null and otherwise
 * requires the whole string to match its pattern.
 */
package com.evvanor.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.evvanor.utils.ManifestUtil;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 通用工具: 应用信息、输入校验、随机账号等
 */
public class Utils {

    // 登录用户名: 5-20位字母或数字或特殊字符#
    private static final Pattern LOGIN_NAME = Pattern.compile("^[A-Za-z0-9#]{5,20}$");
    // 注册用户名: 5-20位字母与数字组合
    private static final Pattern REGISTER_NAME = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{5,20}$");
    // 密码: 6-20位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    // 手机号: 11位数字
    private static final Pattern PHONE = Pattern.compile("^[0-9]{11}$");
    // 身份证号: 18位(末位可为X) 或 15位数字
    private static final Pattern ID_NUMBER = Pattern.compile("^([0-9]{17}[0-9Xx]|[0-9]{15})$");
    /**
     * Email: a local part of letters, digits and ._%+-, then @, then dot-separated labels ending
     * in a part of at least two letters, so a host with no dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    /**
     * One shared Random instance serves every call.
     */
    private static final Random RANDOM = new Random();

    /**
     * 读取 application 的 meta-data, 数字等非字符串值转为字符串
     *
     * @return 没有该项时返回空串
     */
    public static String getMetaData(Context context, String key) {
        return ManifestUtil.getMetaMsg(context, key);
    }

    /**
     * 游戏名称 (应用名)
     */
    public static String getGameName(Context context) {
        PackageManager pm = context.getPackageManager();
        // The label is a CharSequence; String.valueOf turns it into a plain String.
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * 游戏版本 (versionName)
     */
    public static String getGameVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the lookup of this app's own package fails, giving an empty string
        // instead of null.
        return "";
    }

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags of 0 are enough, because only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 指定包名应用的版本
     *
     * @return [0] versionName, [1] versionCode; 未安装时返回 null
     */
    public static String[] getNameCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is an int field, converted to text so both values fit in one String
            // array.
            return new String[]{info.versionName, String.valueOf(info.versionCode)};
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 是否广告包: 包内带有宿主框架的广告模块时, 不读取剪贴板登录
     */
    public static boolean isAdvertPackage(Context context) {
        try {
            // Looking the class up by name needs no compile-time dependency; whether it exists
            // alone decides the result.
            Class.forName("com.evvanor.common.service.advert.AdvertOrderApi");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 普通/按下两种状态的图片
     */
    public static Drawable getStateListDrawable(Context context, Bitmap normal, Bitmap pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: StateListDrawable uses the first state set that matches, and the empty
        // set matches everything, so the pressed entry must come first.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(context.getResources(), pressed));
        drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), normal));
        return drawable;
    }

    /**
     * 随机账号或密码: 8位大写字母与数字, 以字母开头、数字结尾
     */
    public static String getRandomUserNameOrPassword() {
        // Gives 36 possible characters for each of the six middle positions.
        String chars = LETTERS + DIGITS;
        StringBuilder sb = new StringBuilder();
        // Result shape: a letter, six characters from A-Z0-9, then a digit, e.g. KA7Z2M49; with 8
        // characters including a letter and a digit, it always passes passwordValidation and
        // usernameValidationForRegister.
        sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        for (int i = 0; i < 6; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        sb.append(DIGITS.charAt(RANDOM.nextInt(DIGITS.length())));
        return sb.toString();
    }

    public static boolean usernameValidationForLogin(String userName) {
        // The null check comes first because matcher does not accept null; matches() tests the
        // whole string.
        return userName != null && LOGIN_NAME.matcher(userName).matches();
    }

    public static boolean usernameValidationForRegister(String userName) {
        // The lookaheads require at least one letter and one digit, so abc12 passes and abcde
        // fails; unlike the login pattern, # is not allowed.
        return userName != null && REGISTER_NAME.matcher(userName).matches();
    }

    public static boolean passwordValidation(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean phoneValidation(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean idNumberValidation(String idNumber) {
        // Accepts 17 digits followed by a digit, X or x, or exactly 15 digits; only the format is
        // checked.
        return idNumber != null && ID_NUMBER.matcher(idNumber).matches();
    }

    public static boolean emailValidation(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
