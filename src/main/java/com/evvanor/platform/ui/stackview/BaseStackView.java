/*
 * Base for the login-flow screens: it inflates a layout by name into contentView, validates user
 * input, and turns server login or register replies into the next step. Each rejected input shows
 * a toast that names its reason. dealLoginOrRegisterResult checks the reply code, decrypts the
 * data payload and stores it through ApiClient, then routes to anti-addiction, real-name or
 * success handling. Screen changes are made by clicking a throwaway View whose tag the shared
 * listener receives. The static sign, timeout and waitTime fields are shared by every instance, so
 * the most recent code send and countdown win.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.LocalConfig;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.entry.LoginNotice;
import com.evvanor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.evvanor.platform.ui.dialog.TipsDialog;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.storage.SpUtils;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.ui.ToastUtil;
import com.evvanor.utils.verify.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个应用页面的抽象, 主要包含用户输入及其验证逻辑等公共方法
 */
public class BaseStackView {

    /**
     * Filled by dealSendCode from the decrypted send-code reply; being static, each new send
     * overwrites it for every view.
     */
    public static String sign;
    public static String timeout;
    public static String timeout2;
    /**
     * Seconds left on the verification-code countdown. It is static, so countdowns running at the
     * same time decrement the same counter.
     */
    private static int waitTime = 60;
    /**
     * 当前页面对应的视图对象.
     */
    public View contentView;

    /**
     * 一个应用页面的抽象, 主要包括用户校验，用户输入的验证等
     *
     * @param context 用于创建空视图的上下文
     */
    public BaseStackView(Context context) {
        contentView = new View(context);
    }

    /**
     * 一个应用页面的抽象, 主要包括用户校验，用户输入的验证等
     *
     * @param context    依赖的activity 实例
     * @param layoutName 依赖的布局文件名
     */
    public BaseStackView(Activity context, String layoutName) {
        initView(context, layoutName);
    }

    /**
     * 需要布局文件的，初始化UI
     */
    private void initView(Activity context, String layoutName) {
        // 没有布局名时创建一个空的contentView
        if (!TextUtils.isEmpty(layoutName)) {
            // The layout is looked up by name at runtime; a name that resolves to 0 makes inflate
            // throw a resource-not-found exception.
            contentView = LayoutInflater.from(context)
                    .inflate(context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()), null);
        } else {
            contentView = new View(context);
        }
    }

    /**
     * Returns true when the reply was accepted and a follow-up screen or the success flow was
     * started, false otherwise. A nonzero "code" shows the server's msg and returns before the
     * generic failure toast. An empty reply or a JSONException ends in toastFailedResult instead.
     */
    protected boolean dealLoginOrRegisterResult(int loginMode, Activity activity, String rlt,
                                                View.OnClickListener listener) {
        if (!TextUtils.isEmpty(rlt)) {
            try {
                JSONObject jResult = new JSONObject(rlt);
                if (jResult.optInt("code") != 0) {
                    ToastUtil.getToastUtil().showToast(jResult.optString("msg"));
                    return false;
                }
                // Anti-addiction is switched on before the payload is read, so it stays on unless
                // wallow_cfg status "0" turns it off below.
                AntiAddictionSystemManager.needSystem = true;
                rlt = decryptResponseResult(rlt);
                ApiClient.getInstance(activity).saveData(loginMode, rlt);
                // This is checked only after saveData, so a payload that leaves mSession null ends
                // as a failure with no toast at all.
                if (DalvotorService.mSession == null) {
                    return false;
                }
                JSONObject jd = new JSONObject(rlt);
                if (jd.has("from_id")) {
                    // A missing from_id or a value of 0 keeps the previous ApiClient.fromId; for
                    // example, 1234 is stored as "1234".
                    int from_id = jd.optInt("from_id", 0);
                    if (from_id != 0) {
                        ApiClient.fromId = from_id + "";
                    }
                }
                // Status "0" disables anti-addiction and continues, "2" shows the server msg and
                // fails, and "3" opens the tag-19 screen and returns true. Any other status falls
                // through to the mode checks, as does everything when
                // LocalConfig.igonreAntiAddictionLogin is set.
                if (jd.has("wallow_cfg") && !LocalConfig.igonreAntiAddictionLogin) {
                    // 防沉迷配置
                    JSONObject wallowCfg = jd.optJSONObject("wallow_cfg");
                    if (wallowCfg.optString("status").equals("0")) {
                        AntiAddictionSystemManager.needSystem = false;
                    } else if (wallowCfg.optString("status").equals("2")) {
                        ToastUtil.getToastUtil().showToast(wallowCfg.optString("msg"));
                        return false;
                    } else if (wallowCfg.optString("status").equals("3")) {
                        // 实名认证
                        dealRealName(1, activity, listener);
                        return true;
                    }
                }

                // Modes 0, 2 and 6 are the logins (account, phone, auto, per the toast texts), and
                // modes 1 and 3 are registrations. Modes 4 and 5 skip both branches and go
                // straight to the success toast.
                if (loginMode == 0 || loginMode == 2 || loginMode == 6) {
                    // 实名制判断
                    if (DalvotorService.mSession.loginRealNameCfg != 0) {
                        dealLoginRealName(activity, listener);
                        return true;
                    }
                } else if (loginMode == 1 || loginMode == 3) {
                    // During registration, a RegUiCfg of 2 takes priority over the session's
                    // loginRealNameCfg.
                    if (DalvotorService.initResult != null && DalvotorService.initResult.getRegUiCfg() == 2) {
                        // Increments a stored count under key "log2_8" each time registration
                        // opens the tag-19 screen; a missing key starts from whatever SpUtils
                        // returns.
                        SpUtils.setIntValue(activity, "log2_8", SpUtils.getIntValue(activity, "log2_8") + 1);
                        dealRealName(1, activity, listener);
                        return true;
                    } else if (DalvotorService.mSession.loginRealNameCfg != 0) {
                        dealLoginRealName(activity, listener);
                        return true;
                    }
                }
                // Toast success
                toastSuccessResult(loginMode, activity, listener);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Toast failed
        toastFailedResult(loginMode, activity, rlt);
        return false;
    }

    /**
     * Builds the failure toast, for example "网络异常, 自动登录失败" for an empty reply in mode 6, or the
     * mode text followed by ", " and the server msg when the reply parses. For an unknown mode
     * only the prefix and the hint remain.
     */
    private void toastFailedResult(int loginMode, Activity activity, String rlt) {
        StringBuilder stringBuilder = new StringBuilder();
        String hint = "";
            if (TextUtils.isEmpty(rlt)) {
                stringBuilder.append("网络异常, ");
            }
            try {
                JSONObject jd = new JSONObject(rlt);
                hint = ", " + jd.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        switch (loginMode) {
            case 0:
                stringBuilder.append("账号登录失败");
                break;
            case 1:
                stringBuilder.append("账号注册失败");
                break;
            case 2:
                stringBuilder.append("手机登录失败");
                break;
            case 3:
                stringBuilder.append("手机注册失败");
                break;
            case 4:
                stringBuilder.append("账户实名注册失败");
                break;
            case 5:
                stringBuilder.append("手机实名注册失败");
                break;
            case 6:
                stringBuilder.append("自动登录失败");
                break;
            default:
        }
        stringBuilder.append(hint);
        ToastUtil.getToastUtil().showToast(stringBuilder.toString());
    }

    /**
     * Shows the mode's success text and then hands over to notifyLoginSuccess; an unknown mode
     * shows an empty toast.
     */
    private void toastSuccessResult(int loginMode, Activity activity, View.OnClickListener listener) {
        String success = "";
        switch (loginMode) {
            case 0:
                success = "账号登录成功";
                break;
            case 1:
                success = "账号注册成功";
                break;
            case 2:
                success = "手机登录成功";
                break;
            case 3:
                success = "手机注册成功";
                break;
            case 4:
                success = "账户实名注册成功";
                break;
            case 5:
                success = "手机实名注册成功";
                break;
            case 6:
                success = "自动登录成功";
                break;
        }
        ToastUtil.getToastUtil().showToast(success);
        notifyLoginSuccess(activity, listener);
    }

    /**
     * 登录成功后的先关操作
     *
     * @param activity 依赖的activity 实例
     * @param listener 视图切换的监听器
     */
    public void notifyLoginSuccess(Activity activity, View.OnClickListener listener) {

        if (DalvotorService.mSession != null) {

            // 回调给CP
            JSONObject jloginResult = new JSONObject();
            try {
                jloginResult.put("ret", 0);
                jloginResult.put("msg", "登录成功");
                jloginResult.put("uid", DalvotorService.mSession.sessionId + "");
                jloginResult.put("time", DalvotorService.mSession.timestamp);
                jloginResult.put("sign", DalvotorService.mSession.sign);
                jloginResult.put("real_pi", DalvotorService.mSession.real_pi);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DalvotorService.loginCallBack.callback(jloginResult.toString());
            DalvotorService.isLogin = true;

        }

        // The age callback fires only when the session's realNameStatus is 1 and a commonCallBack
        // is registered.
        if (DalvotorService.mSession != null && DalvotorService.mSession.realNameStatus == 1
                && DalvotorService.commonCallBack != null) {
            DalvotorService.commonCallBack.realNameOnFinish(DalvotorService.mSession.age);
        }

        // With a login notice present, a tag-22 click goes to the listener and the activity stays
        // open; otherwise the activity finishes at once.
        if (DalvotorService.initResult != null && DalvotorService.initResult.getLoginNotice() != null) {
            // 公告
            dealLoginNotice(activity, listener);
        } else {
            activity.finish();
        }
    }

    private void dealLoginNotice(Activity activity, View.OnClickListener listener) {
        View noticeView = new View(activity);
        noticeView.setTag(22);
        noticeView.setOnClickListener(listener);
        noticeView.performClick();
    }

    public void showLoginNotice(final Activity activity) {
        if (DalvotorService.initResult != null && DalvotorService.initResult.getLoginNotice() != null) {
            final LoginNotice loginNotice = DalvotorService.initResult.getLoginNotice();
            // Both confirming and closing the dialog finish the activity, so the notice always
            // ends the login flow.
            TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoCancel(activity, loginNotice.getTitle(),
                    loginNotice.getContent(), "好的, 我知道了");
            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    activity.finish();
                }
            });
            tipsDialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {
                @Override
                public void onClose() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * The key is the MD5 of the "ts" field, concatenated with itself and passed through
     * StringUtils.getEvenStr; it is then used to decrypt field "d". Throws JSONException when
     * data, d or ts is missing.
     */
    public String decryptResponseResult(String responseJsonStr) throws JSONException {
        JSONObject jb = new JSONObject(responseJsonStr);
        JSONObject jdata = jb.getJSONObject("data");
        String encodeStr = jdata.getString("d");
        String timeStamp = jdata.getString("ts");
        String md5Str = EncoderUtil.encodeByMD5(timeStamp);
        md5Str += md5Str;
        md5Str = StringUtils.getEvenStr(md5Str);

        String rlt = EncryptionUtil.decrypt(encodeStr, md5Str);

        FLoggerUtil.d("decrypt result received");
        return rlt;
    }

    /**
     * Mode 0 applies the login rules for the username and any other mode the register rules.
     * Checks run in order and stop at the first failure, toasting its reason. The underscore test
     * comes after the emptiness test, so charAt(0) always has a character to read.
     */
    protected boolean userNameAndPasswordValidation(int mode, Activity atv, String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastUtil.getToastUtil().showToast("用户名密码不能为空");
            return false;
        }
        if ("_".equals(String.valueOf(userName.charAt(0)))) {
            ToastUtil.getToastUtil().showToast("用户名不能以_开头");
            return false;
        }
        // 登录
        if (mode == 0) {
            if (!Utils.usernameValidationForLogin(userName)) {
                ToastUtil.getToastUtil().showToast("用户名需为5-20位字母或数字或特殊字符#");
                return false;
            }
        } else { // 注册
            if (!Utils.usernameValidationForRegister(userName)) {
                ToastUtil.getToastUtil().showToast("用户名需为5-20位字母与数字组合");
                return false;
            }
        }
        if (!Utils.passwordValidation(password)) {
            ToastUtil.getToastUtil().showToast("登录密码需为6-20位字母或数字");
            return false;
        }
        return true;
    }

    protected boolean acceptAgreementValidation(Activity activity, CheckBox cbIsAccept) {
        if (!cbIsAccept.isChecked()) {
            ToastUtil.getToastUtil().showToast("请勾选<游戏网络服务协议><隐私政策>");
            return false;
        }
        return true;
    }

    protected boolean phoneValidation(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getToastUtil().showToast("手机号不能为空");
            return false;
        }
        if (!Utils.phoneValidation(phone)) {
            ToastUtil.getToastUtil().showToast("手机号格式错误");
            return false;
        }
        return true;
    }

    protected boolean phoneAndCodeValidation(Activity activity, String phone, String verifyCode) {

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getToastUtil().showToast("手机号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.getToastUtil().showToast("验证码不能为空");
            return false;
        }
        if (!Utils.phoneValidation(phone)) {
            ToastUtil.getToastUtil().showToast("手机号格式错误");
            return false;
        }

        return true;
    }

    protected boolean realNameAndIdNumberValidation(Activity activity, String realName, String idNumber) {

        if (TextUtils.isEmpty(realName)) {
            ToastUtil.getToastUtil().showToast("姓名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.getToastUtil().showToast("身份证号不能为空");
            return false;
        }
        if (!Utils.idNumberValidation(idNumber)) {
            ToastUtil.getToastUtil().showToast("身份证格式错误");
            return false;
        }

        return true;
    }

    /**
     * Greys out and disables the button, then ticks once a second through postDelayed. Starting
     * from 60, it shows "等待60s", then "等待59s" after one second, and so on. After 60 ticks,
     * waitTime returns to 60 and the text, colours and clickability are restored.
     */
    protected void setWaitTime(final TextView tv) {
        tv.setTextColor(Color.parseColor("#a9aba9"));
        tv.setBackgroundResource(
                ResUtils.getResId(tv.getContext(), "drawable", "dalvotor_gray_shape"));
        tv.setClickable(false);
        tv.setText("等待" + waitTime + "s");
        tv.postDelayed(new Runnable() {

            @Override
            public void run() {
                waitTime--;
                if (waitTime <= 0) {
                    // (clear status)
                    waitTime = 60;
                    tv.setText("获取验证码");
                    tv.setClickable(true);
                    tv.setTextColor(tv.getResources()
                            .getColorStateList(ResUtils.getResId(tv.getContext(), "drawable",
                                    "dalvotor_text_color_5_selector")));
                    tv.setBackgroundResource(ResUtils.getResId(tv.getContext(), "drawable", "dalvotor_org_gray_shape"));
                } else {
                    tv.setText("等待" + waitTime + "s");
                    tv.postDelayed(this, 1000);
                }
            }
        }, 1000);
        ToastUtil.getToastUtil().showToast("验证码发送成功, 请注意查收");

    }

    public void showLoginRealName(final Activity activity, final View.OnClickListener listener) {
        goLoginRealName(activity, listener);
    }

    /**
     * type 为 1 时使用标签 19, 否则使用标签 20
     */
    protected void dealRealName(int type, final Activity activity, View.OnClickListener listener) {
        View REALNAME;
        REALNAME = new View(activity);
        if (type == 1)
            REALNAME.setTag(19);
        else
            REALNAME.setTag(20);
        REALNAME.setOnClickListener(listener);
        REALNAME.performClick();
    }

    /**
     * Used when the session's loginRealNameCfg is nonzero; it sends tag 23, while dealRealName and
     * goLoginRealName send 19 or 20.
     */
    protected void dealLoginRealName(final Activity activity, View.OnClickListener listener) {
        View realName = new View(activity);
        realName.setTag(23);
        realName.setOnClickListener(listener);
        realName.performClick();
    }

    protected void goLoginRealName(final Activity activity, View.OnClickListener listener) {
        View REALNAME = new View(activity);
        REALNAME.setTag(19);
        REALNAME.setOnClickListener(listener);
        REALNAME.performClick();
    }


    /**
     * On success, stores code_sign and timeout in the statics and starts the countdown on getCode.
     * On a JSONException it shows "网络异常, 短信发送失败" for an empty reply, or "发送验证码失败" plus the server
     * msg otherwise.
     */
    public void dealSendCode(final Activity activity, String rlt, TextView getCode) {
        try {
            rlt = decryptResponseResult(rlt);
            JSONObject jSign = new JSONObject(rlt);

            sign = jSign.getString("code_sign");
            timeout = jSign.optString("timeout");
            timeout2 = jSign.optString("timeout");
            FLoggerUtil.d("本次短信验证时间Out为：" + timeout);
            setWaitTime(getCode);
        } catch (JSONException e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            String hint = "";
            try {
                JSONObject jd = new JSONObject(rlt);
                hint = ", " + jd.getString("msg");
            } catch (JSONException err) {
                err.printStackTrace();
            }
            if (TextUtils.isEmpty(rlt)) {
                sb.append("网络异常, ").append("短信发送失败");
            } else {
                sb.append("发送验证码失败").append(hint);
            }

            ToastUtil.getToastUtil().showToast(sb.toString());
        }

    }

}
