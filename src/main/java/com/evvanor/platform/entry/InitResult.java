/*
 * Turns the raw init response into one object of configuration values. parseJson checks the outer
 * code first; for any non-zero code it returns at once, with only code and message set and every
 * other field null or 0. When the code is 0, it derives a key from data.ts, decrypts data.d and
 * reads flags, notices, menus, the ad and three page addresses from the decrypted JSON. Any
 * exception, from bad JSON to a failed decryption, makes it return null rather than a partial
 * result.
 */
package com.evvanor.platform.entry;

import android.text.TextUtils;

import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.verify.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化接口的返回结果
 */
public class InitResult {

    private int code;
    private String message;

    private int phoneLoginCfg;   // 1 显示手机注册
    private int regAutoPwdCfg;   // 1 注册时自动填写随机密码
    private int regUiCfg;        // 1 实名注册界面, 2 注册后强制实名
    private InitNotice initNotice;
    private LoginNotice loginNotice;
    private List<FloatMenu> floatMenus;
    private FloatAd floatAd;
    private String helpUrl;
    private String agreementUrl;
    private String secretUrl;

    /**
     * 解析初始化接口的原始响应: {"code":0,"msg":"","data":{"d":"...","ts":"..."}},
     * code 为 0 时用 data.ts 生成的密钥解密 data.d 并读取配置.
     *
     * @param raw 原始响应
     * @return 空串或无法解析时返回 null
     */
    public static InitResult parseJson(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(raw);
            InitResult result = new InitResult();
            // getInt throws when code is missing or not numeric, so such a response yields null
            // rather than a failure result.
            result.code = root.getInt("code");
            result.message = root.optString("msg");
            if (result.code != 0) {
                return result;
            }

            // data, ts and d are read with getters that throw, unlike the optional fields below,
            // so if any of them is missing the whole parse returns null.
            JSONObject data = root.getJSONObject("data");
            String ts = data.getString("ts");
            String md5 = EncoderUtil.encodeByMD5(ts);
            // The key is the MD5 text of ts written twice and passed through
            // StringUtils.getEvenStr, so decryption depends on the same ts that arrived alongside
            // d.
            String key = StringUtils.getEvenStr(md5 + md5);
            JSONObject payload = new JSONObject(EncryptionUtil.decrypt(data.getString("d"), key));

            // Missing flags read as 0, which matches none of the values listed on the fields.
            result.phoneLoginCfg = payload.optInt("phone_login_cfg");
            result.regAutoPwdCfg = payload.optInt("reg_auto_passwd_cfg");
            result.regUiCfg = payload.optInt("reg_ui_cfg");

            // Optional sections are created only when present, so their getters return null when
            // the server omits them. An empty float_menus array gives an empty list rather than
            // null.
            JSONObject object = payload.optJSONObject("init_notice");
            if (object != null) {
                result.initNotice = new InitNotice(object);
            }
            object = payload.optJSONObject("login_notice");
            if (object != null) {
                result.loginNotice = new LoginNotice(object);
            }
            JSONArray menus = payload.optJSONArray("float_menus");
            if (menus != null) {
                result.floatMenus = new ArrayList<FloatMenu>();
                for (int i = 0; i < menus.length(); i++) {
                    // getJSONObject throws if an element is not an object, and that discards the
                    // entire result.
                    result.floatMenus.add(new FloatMenu(menus.getJSONObject(i)));
                }
            }
            object = payload.optJSONObject("float_ad");
            if (object != null) {
                result.floatAd = new FloatAd(object);
            }

            result.helpUrl = payload.optString("help_url");
            result.agreementUrl = payload.optString("agreement_url");
            result.secretUrl = payload.optString("secret_url");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public InitNotice getInitNotice() {
        return initNotice;
    }

    public LoginNotice getLoginNotice() {
        return loginNotice;
    }

    public List<FloatMenu> getFloatMenus() {
        return floatMenus;
    }

    public FloatAd getFloatAd() {
        return floatAd;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getSecretUrl() {
        return secretUrl;
    }
}
