/*
 * Runs the SDK's login, registration, password-reset and real-name screens inside one FrameLayout,
 * swapping one stack view in at a time. onCreate builds the container, and initLoginView then
 * picks the first screen from the "type" extra, the shared isChangeUser flag and whether a saved
 * session was loaded. Clicks from the child views reach onClick with an Integer tag matching an
 * OPERATE_ constant. Jump codes create or reuse a cached view and pass it to replaceView, while
 * action codes forward to a method on that view. Real-name results come back through
 * onActivityResult, which shows the empty view with either a success notice or a new prompt.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvanor.platform.api.Constants;
import com.evvanor.platform.sdkfuntion.pastelogin.PasteLoginApi;
import com.evvanor.platform.ui.dialog.BaseHintDialog;
import com.evvanor.platform.ui.dialog.TipsDialog;
import com.evvanor.platform.ui.stackview.AccountLoginView;
import com.evvanor.platform.ui.stackview.AccountRealNameRegisterView;
import com.evvanor.platform.ui.stackview.AccountRegisterView;
import com.evvanor.platform.ui.stackview.AutoLoginView;
import com.evvanor.platform.ui.stackview.BaseStackView;
import com.evvanor.platform.ui.stackview.PasswordForgetUpdateView;
import com.evvanor.platform.ui.stackview.PhoneLoginView;
import com.evvanor.platform.ui.stackview.PhoneRealNameRegisterView;
import com.evvanor.platform.ui.stackview.PhoneRegisterView;
import com.evvanor.platform.ui.stackview.RealNameView;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.expand.CopyUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.SpUtils;
import com.evvanor.utils.ui.DimensionUtil;
import com.evvanor.utils.ui.FindResHelper;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.ui.ToastUtil;
import com.evvanor.utils.verify.StringUtils;

/**
 * Sdk登录注册页面
 **/

public class LoginActivity extends Activity implements View.OnClickListener {


    /**
     * The one container that is handed to setContentView. replaceView clears it before adding, so
     * it holds a single child at a time.
     */
    private FrameLayout containerView;
    /**
     * These are the Integer tags that onClick switches on. They must stay distinct compile-time
     * constants, because each one is used as a case label.
     */
    public static final int OPERATE_SWITCH_ACCOUNT = 1;
    public static final int OPERATE_JUMP_PHONE_LOGIN = 2;
    public static final int OPERATE_SELECT_ACCOUNT = 3;
    public static final int OPERATE_JUMP_FORGET_PASSWORD = 4;
    public static final int OPERATE_ACCOUNT_LOGIN = 5;
    public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;
    public static final int OPERATE_HELP = 7;
    public static final int OPERATE_JUMP_PHONE_REGISTER = 8;
    public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;
    public static final int OPERATE_ACCOUNT_REGISTER = 10;
    public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;
    public static final int OPERATE_GET_CODE = 12;
    public static final int OPERATE_PHONE_LOGIN = 13;
    public static final int OPERATE_PHONE_REGISTER = 14;
    public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;
    public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;
    public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;
    public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;
    public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;
    public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;
    public static final int OPERATE_REAL_NAME_ADD = 21;
    public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;
    public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;
    public static final int OPERATE_SHOW_LOGIN_WX = 24;
    public static final int OPERATE_FORGET_PASSWORD_UPDATE = 25;
    public static final int OPERATE_JUMP_ACCOUNT_RELOGIN = 26;
    public static final int OPERATE_DECLARE_REGISTER_SECRET = 91;
    public static final int OPERATE_DECLARE_SECRET_DIALOG = 92;

    /**
     * This is the view most recently passed to replaceView. onResume and onBackPressed compare it
     * by identity with the cached view fields.
     */
    private BaseStackView currentView;

    /**
     * The cached screens are created on first use and then reused, so a screen's inputs survive
     * switching away and back. accountLoginView is the exception: initLoginView and
     * OPERATE_JUMP_ACCOUNT_RELOGIN replace it with a new instance, which gives a fresh form.
     */
    private PhoneLoginView phoneLoginView;
    private AccountLoginView accountLoginView;
    private AccountRegisterView accountRegisteView;
    private PhoneRegisterView phoneRegisteView;
    private AutoLoginView autoLoginView;
    private PasswordForgetUpdateView passwordForgetUpdateView;
    private RealNameView realNameView;
    private AccountRealNameRegisterView accountRealNameRegisteView;
    private PhoneRealNameRegisterView phoneRealNameRegisterView;
    /**
     * A plain BaseStackView used as the host for the login notice, the real-name prompt and the
     * post-verification result. It is created lazily wherever it is first needed.
     */
    private BaseStackView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container must exist before initLoginView runs, because replaceView adds the first
        // screen into it.
        containerView = new FrameLayout(this);

        initLoginView();
    }


    /*
     *
     * 初始化登录页面登录显示
     */
    private void initLoginView() {

        // A missing "type" extra reads as 0. Any value other than 1 is handled like 0 by the
        // branches below.
        int type = this.getIntent().getIntExtra("type", 0);
        // The first pass sets the shared flag, and any later pass with the flag already set is
        // forced into switch-account mode. Example: first launch with a saved session and type 0
        // shows auto-login. The next launch finds the flag true, sets type to 1 and shows a fresh
        // account login.
        if (SdkCenterManger.getInstance().isChangeUser) {
            type = 1;
        } else {
            SdkCenterManger.getInstance().isChangeUser = true;
        }
        // The saved user must be loaded before mSession is tested below, since the first two
        // branches depend on it.
        DalvotorService.autoLoadUser(this);
        // A saved session with no forced switch shows the auto-login view, reusing an existing
        // instance if there is one.
        if (DalvotorService.mSession != null && type != 1) {
            LoggerUtil.d("自动登录");
            if (autoLoginView == null) {
                autoLoginView = new AutoLoginView(this, this);
            }
            replaceView(autoLoginView);
        } else if (DalvotorService.mSession == null && type != 1) {
            LoggerUtil.d("登录");
            DalvotorService.isLogin = false;
            accountLoginView = new AccountLoginView(this, this);
            replaceView(accountLoginView);
        }
        // This branch is mutually exclusive with the two above, since both of those require type
        // != 1. Switch-account mode therefore always shows a fresh account login, even when a
        // session exists.
        if (type == 1) {
            LoggerUtil.d("切换账号登录");
            accountLoginView = new AccountLoginView(this, this);
            replaceView(accountLoginView);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paste offer is made only when the account login form is current at resume time. The
        // check runs 2 seconds later, and only isFinishing is tested again before it proceeds.
        if (accountLoginView != null && accountLoginView == currentView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // PasteLoginApi supplies any login data found in copied content.
                        // TextUtils.isEmpty treats both null and "" as nothing to offer, so no
                        // dialog appears in those cases.
                        final String loginData = PasteLoginApi.getInstance(LoginActivity.this)
                                .getCopyData(LoginActivity.this);
                        if (!TextUtils.isEmpty(loginData)) {
                            DialogHelper
                                    .showTipsOnlyNoClose(
                                            LoginActivity.this, "云帆温馨提示",
                                            "检测到帐号口令，是否粘贴", "确定", "取消")
                                    .setOnConfirmListener(new TipsDialog.TipsActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Only confirming fills the form. Cancelling leaves
                                            // the form untouched because no cancel listener is set
                                            // here.
                                            accountLoginView.pasteLoginDataInView(loginData);
                                        }
                                    });
                        }
                    }
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is neither stored nor acted on, so getIntent still returns the launching
        // intent and the current screen stays as it is.
        super.onNewIntent(intent);
    }

    /**
     * 用新的view替换旧的view
     */
    private void replaceView(BaseStackView stackView) {

        // The old child must be removed first. Otherwise a cached view's contentView would still
        // have a parent when it is added again, and addView would throw IllegalStateException.
        containerView.removeAllViews();
        containerView.addView(stackView.contentView);
        setContentView(containerView);
        containerView.requestFocus();
        currentView = stackView;
        // The auto-login, real-name and empty views get a transparent container background.
        // Nothing in this class sets another color later, so the container stays transparent after
        // one of them has been shown.
        if (stackView == autoLoginView || stackView == realNameView
                || stackView == emptyView) {
            containerView.setBackgroundColor(Color.parseColor("#00000000"));
        }

    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        // The tag must be a non-null Integer. A tag of another type throws ClassCastException, and
        // a null tag throws NullPointerException when it is unboxed for the switch.
        Integer tag = (Integer) v.getTag();
        // This holds the intent for the web-page cases. It stays null for the cases that only swap
        // or forward.
        Intent intent = null;
        switch (tag) {
            case OPERATE_SWITCH_ACCOUNT:// 转换账号
                // Action cases like this one do nothing when the target view was never created, so
                // a click cannot reach a screen that has not been shown.
                if (autoLoginView != null) {
                    autoLoginView.switchAccount(this);
                }
                break;

            case OPERATE_JUMP_PHONE_LOGIN:// 进入手机号登录页面
                // recordLog bumps a per-screen usage counter before the swap. The counter numbers
                // are shared: 1 is account login, 2 is account and account real-name register, 3
                // is phone login, 4 is phone and phone real-name register, 5 is forgot password, 6
                // is help, and 7 is the agreement page.
                recordLog(this, 3);
                if (phoneLoginView == null) {
                    phoneLoginView = new PhoneLoginView(this, this);
                }
                replaceView(phoneLoginView);
                break;

            case OPERATE_SELECT_ACCOUNT:// 选择帐号
                if (accountLoginView != null) {
                    accountLoginView.selectAccount(this);
                }
                break;

            case OPERATE_JUMP_ACCOUNT_LOGIN:// 进入帐号登录页面
                recordLog(this, 1);
                if (accountLoginView == null) {
                    accountLoginView = new AccountLoginView(this, this);
                }
                replaceView(accountLoginView);
                break;

            case OPERATE_JUMP_FORGET_PASSWORD:// 忘记密码
                recordLog(this, 5);
                if (passwordForgetUpdateView == null) {
                    passwordForgetUpdateView = new PasswordForgetUpdateView(this, this);
                }
                replaceView(passwordForgetUpdateView);
                break;

            case OPERATE_ACCOUNT_LOGIN:// 帐号登录
                if (accountLoginView != null) {
                    accountLoginView.accountLogin(this);
                }
                break;

            case OPERATE_JUMP_ACCOUNT_REGISTER:// 进入帐号注册页面
                recordLog(this, 2);
                if (accountRegisteView == null) {
                    accountRegisteView = new AccountRegisterView(this, this);
                }
                replaceView(accountRegisteView);
                break;

            case OPERATE_PHONE_REGISTER:// 手机号注册
                if (phoneRegisteView != null) {
                    phoneRegisteView.phoneRegister(this);
                }
                break;
            case OPERATE_ACCOUNT_REGISTER:// 帐号注册
                if (accountRegisteView != null) {
                    accountRegisteView.accountRegister(this);
                }

                break;
            case OPERATE_PHONE_LOGIN:// 手机号登录
                if (phoneLoginView != null) {
                    phoneLoginView.phoneLogin(this);
                }
                break;

            case OPERATE_JUMP_PHONE_REGISTER:// 跳到手机号注册页
                recordLog(this, 4);
                if (phoneRegisteView == null) {
                    phoneRegisteView = new PhoneRegisterView(this, this);
                }
                replaceView(phoneRegisteView);
                break;
            case OPERATE_GET_CODE:// 获取验证码
                // Four screens share the OPERATE_GET_CODE tag, so the view id, resolved from its
                // resource name at runtime, picks which screen starts its code wait. An id that
                // matches none of the four is ignored.
                int resId = v.getId();
                if (resId == ResUtils.getResId(this, "id", "dalvotor_login_phone_get_code")) {
                    phoneLoginView.waitCode(this);

                } else if (resId == ResUtils.getResId(this, "id",
                        "dalvotor_register_phone_get_code")) {
                    phoneRegisteView.waitCode(this);
                } else if (resId == ResUtils.getResId(this, "id",
                        "dalvotor_register_real_name_phone_get_code")) {
                    phoneRealNameRegisterView.waitCode(this);
                } else if (resId == ResUtils.getResId(this, "id",
                        "dalvotor_password_forget_get_code")) {
                    passwordForgetUpdateView.waitCode(this);
                }

                break;
            case OPERATE_DECLARE_REGISTER_AGREEMENT:// 用户服务协议
                recordLog(this, 7);
                intent = new Intent(this, WebviewPageActivity.class);
                try {
                    // A non-empty qxyx_agreement_url resource string takes precedence over the
                    // agreement URL from initResult. If the resource lookup throws, the catch
                    // falls back to the initResult URL.
                    intent.putExtra(
                            "webview_url",
                            TextUtils.isEmpty(FindResHelper
                                    .RStringStr("qxyx_agreement_url")) ? DalvotorService.initResult
                                    .getAgreementUrl() : FindResHelper
                                    .RStringStr("qxyx_agreement_url"));
                } catch (Exception e) {
                    intent.putExtra("webview_url", DalvotorService.initResult
                            .getAgreementUrl());
                }
                // Every web page opened from this switch passes flag 1 to WebviewPageActivity.
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER:// 帐号快速游戏
                recordLog(this, 2);
                if (accountRealNameRegisteView == null) {
                    accountRealNameRegisteView = new AccountRealNameRegisterView(this, this);
                }
                replaceView(accountRealNameRegisteView);
                break;
            case OPERATE_JUMP_PHONE_REAL_NAME_REGISTER:// 手机号快速游戏
                recordLog(this, 4);
                if (phoneRealNameRegisterView == null) {
                    phoneRealNameRegisterView = new PhoneRealNameRegisterView(this, this);
                }
                replaceView(phoneRealNameRegisterView);
                break;
            case OPERATE_ACCOUNT_REAL_NAME_REGISTER:// 帐号快速游戏
                if (accountRealNameRegisteView != null) {
                    accountRealNameRegisteView.realNameRegister(this);
                }
                break;
            case OPERATE_PHONE_REAL_NAME_REGISTER:// 手机号快速游戏
                if (phoneRealNameRegisterView != null) {
                    phoneRealNameRegisterView.realNameRegister(this);
                }
                break;
            case OPERATE_DECLARE_REGISTER_SECRET:// 隐私政策

                intent = new Intent(this, WebviewPageActivity.class);
                try {
                    // This follows the same override order as the agreement page: a non-empty
                    // qxyx_secret_url resource first, then the secret URL from initResult, which
                    // is also used if the lookup throws.
                    intent.putExtra(
                            "webview_url",
                            TextUtils.isEmpty(FindResHelper
                                    .RStringStr("qxyx_secret_url")) ? DalvotorService.initResult
                                    .getSecretUrl() : FindResHelper
                                    .RStringStr("qxyx_secret_url"));
                } catch (Exception e) {
                    intent.putExtra("webview_url", DalvotorService.initResult
                            .getSecretUrl());
                }
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case OPERATE_DECLARE_SECRET_DIALOG:// 年龄提示页面

                intent = new Intent(this, WebviewPageActivity.class);
                // The age warning page has no resource override and always uses the URL from
                // Constants.
                intent.putExtra("webview_url", Constants.getSdkAgeWarnUrl());
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case OPERATE_JUMP_REAL_NAME_ADD_LOGIN:// 登陆页面实名
                // This code hands off to AccountActivity with fixed arguments instead of swapping
                // a view inside this activity.
                AccountActivity.startAccountActivity(this, 3, 1, "2");
                break;
            case OPERATE_JUMP_REAL_NAME_ADD_REGISTER:// 注册页面实名
                if (realNameView == null) {
                    realNameView = new RealNameView(this, this);
                }
                // realNameType is set on every jump, not only on creation, because the cached view
                // may still hold a value from an earlier use.
                realNameView.realNameType = 1;
                replaceView(realNameView);
                break;
            case OPERATE_REAL_NAME_ADD:// 实名认证
                if (realNameView != null) {
                    realNameView.addRealName(this);
                }
                break;
            case OPERATE_FORGET_PASSWORD_UPDATE:
                if (passwordForgetUpdateView != null) {
                    passwordForgetUpdateView.updatePwd(this);
                }
                break;
            case OPERATE_JUMP_ACCOUNT_RELOGIN:
                // Unlike OPERATE_JUMP_ACCOUNT_LOGIN, this case always builds a new form,
                // discarding any typed input and any earlier pasted data.
                accountLoginView = new AccountLoginView(this, this);
                replaceView(accountLoginView);
                break;
            case OPERATE_HELP:
                recordLog(this, 6);
                // A help value starting with "http" opens as a web page. Any other value is
                // treated as text and shown in a dialog 280dp wide with a copy button.
                if (DalvotorService.initResult.getHelpUrl().startsWith("http")
                        || DalvotorService.initResult.getHelpUrl()
                        .startsWith("https")) {
                    intent = new Intent(this, WebviewPageActivity.class);
                    intent.putExtra("webview_url", DalvotorService.initResult
                            .getHelpUrl());
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    final BaseHintDialog helpDialog = new BaseHintDialog(this);
                    helpDialog.setDialog(
                            new LinearLayout.LayoutParams(DimensionUtil
                                    .dip2px(this, 280), LinearLayout.LayoutParams.MATCH_PARENT),
                            "帮助",
                            DalvotorService.initResult.getHelpUrl(),
                            "一键复制",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The text to copy is extracted from the help text with
                                    // StringUtils.matchStr and the ".*?qq：" pattern. The copied
                                    // text, the toast and the dismissal all happen in one click.
                                    String copyText = StringUtils
                                            .matchStr(
                                                    ".*?qq：",
                                                    DalvotorService.initResult
                                                            .getHelpUrl());
                                    CopyUtil.copy(
                                            getApplicationContext(), copyText);
                                    ToastUtil.getToastUtil().showToast("已复制到粘贴板");
                                    helpDialog.dismiss();
                                }
                            });
                    helpDialog.show();
                    // Setting this after show lets a tap outside the dialog close it without
                    // copying anything.
                    helpDialog
                            .setCanceledOnTouchOutside(true);
                }
                break;
            case OPERATE_SHOW_LOGIN_NOTICE:
                // The empty view is made current, with a transparent container, before the notice
                // is drawn on it.
                if (emptyView == null) {
                    emptyView = new BaseStackView(this);
                }
                replaceView(emptyView);
                emptyView.showLoginNotice(this);
                break;
            case OPERATE_SHOW_LOGIN_REAL_NAME:
                // This uses the same ordering as the notice case: swap first, then ask the empty
                // view to show the real-name prompt.
                if (emptyView == null) {
                    emptyView = new BaseStackView(this);
                }
                replaceView(emptyView);
                emptyView.showLoginRealName(this, this);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success means request code 0 with non-null data, and resultCode is not checked. Any
        // other combination takes the failure path and shows the real-name prompt again.
        if (requestCode == 0 && data != null) {
            LoggerUtil.d("实名验证成功");
            if (emptyView == null) {
                emptyView = new BaseStackView(this);
            }
            replaceView(emptyView);
            // On success the empty view, not the current form, reports the completed login, so the
            // form underneath is replaced first.
            emptyView.notifyLoginSuccess(this, this);
        } else {
            LoggerUtil.d("实名验证失败");
            if (emptyView == null) {
                emptyView = new BaseStackView(this);
            }
            replaceView(emptyView);
            emptyView.showLoginRealName(this, this);
        }
    }

    private void recordLog(Context context, int num) {
        // The key is "log2_" plus the counter number. The pre-increment makes the stored value one
        // more than the value read; for example, a stored 4 becomes 5 under "log2_3".
        int log2Val = SpUtils.getIntValue(context, "log2_" + num);
        SpUtils.setIntValue(context, "log2_" + num, ++log2Val);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Because super is never called, back never closes this activity. It only cancels the
        // auto-login task while the auto-login view is current and does nothing on the other
        // screens.
        if (currentView != null) {
            if (autoLoginView != null && currentView == autoLoginView) {
                autoLoginView.cancelTask();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results are passed straight to the superclass and not acted on here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
