/*
 * Base for account-center screens built on a RelativeLayout. It holds the AccountActivity, builds
 * a shared static WebViewPage for web content, and keeps a list of refresh listeners on
 * AccountActivity so that any view can ask all of them to redraw. Every result-dialog helper
 * funnels into one of two showDialog overloads, each of which creates a new BaseHintDialog and
 * stores it in baseHintDialog. Single-button dialogs dismiss themselves and then run an optional
 * HintDialogCallback, while two-button dialogs hand the clicks to the caller's listeners.
 */
package com.evvanor.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.ui.dialog.BaseHintDialog;
import com.evvanor.utils.futils.LoggerUtil;

import java.util.ArrayList;

public abstract class BaseAccountView extends RelativeLayout {

    /**
     * Only the one-argument constructor sets this from AccountActivity.getInstance(); views built
     * through the other constructors get it only through setActivity.
     */
    AccountActivity accountActivity;
    /**
     * Static, so each initWebView call replaces the page shared by every account view.
     */
    public static WebViewPage webViewPage;

    BaseHintDialog baseHintDialog;
    Dialog loadDialog;

    public BaseAccountView(Context context) {
        super(context);
        init();
    }

    private void init() {
        accountActivity = AccountActivity.getInstance();
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View initWebView(String url, Activity activity) {
        return initWebView(url, activity, null);
    }

    /**
     * Creates a new WebViewPage for the activity, attaches an optional title view and starts
     * loading the url. The page is returned for the caller to add to its layout.
     */
    public View initWebView(String url, Activity activity, TextView titleTextView) {
        webViewPage = new WebViewPage(activity);
        webViewPage.setActivity(activity);
        if (titleTextView != null) {
            webViewPage.setTitleTextView(titleTextView);
        }
        webViewPage.loadUrl(url);
        return webViewPage;
    }

    public void setActivity(AccountActivity activity) {
        accountActivity = activity;
    }

    /**
     * Calls every registered listener in insertion order, including any this view registered
     * itself.
     */
    public void refreshView() {
        if (AccountActivity.onRefreshViews != null && AccountActivity.onRefreshViews.size() > 0) {
            for (OnRefreshView onRefreshView : AccountActivity.onRefreshViews) {
                onRefreshView.onRefreshView();
            }
        }
    }

    /**
     * The list is static on AccountActivity and created lazily, and nothing here removes entries,
     * so a listener added twice is called twice.
     */
    protected void setOnRefreshView(OnRefreshView onRefreshView) {
        if (AccountActivity.onRefreshViews == null) {
            AccountActivity.onRefreshViews = new ArrayList<>();
        }
        AccountActivity.onRefreshViews.add(onRefreshView);
        LoggerUtil.d("onRefreshView.tostring  " + onRefreshView.toString());
    }

    public interface OnRefreshView {
        void onRefreshView();
    }

    /** 隐藏软键盘 (提交请求返回后) */
    protected void hideSoftInput() {
        // Any exception is caught and printed, so a failure to hide the keyboard never reaches the
        // caller.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button warning shown before unbinding a phone. The username is quoted in the message,
     * the left button continues unbinding and the right one resets the password. The dialog is
     * returned so the caller's listeners can dismiss it.
     */
    public BaseHintDialog showUnBindPhoneHint(String username, View.OnClickListener leftClick, View.OnClickListener rightClick) {
        return showDialog("账号安全提示", "请谨记账号\""+username+"\"的登录密码\n解绑手机后若密码丢失,无法找回", "继续解绑", "重置密码", leftClick, rightClick);
    }

    public void showUnBindPhoneOk(HintDialogCallback call) {
        showDialog("解绑成功", "解绑手机成功", "回到个人中心", call);
    }

    public void showBindPhoneOk(HintDialogCallback call) {
        showDialog("绑定成功", "绑定手机成功", "回到个人中心", call);
    }

    /**
     * Error dialogs pass a null callback, so their button only closes the dialog.
     */
    public void showUnBindPhoneErr() {
        showDialog("解绑失败", "解绑手机失败，请再试一试", "再试一次", null);
    }

    public void showBindPhoneErr() {
        showDialog("绑定失败", "绑定手机失败，请再试一试", "再试一次", null);
    }

    public void showUpdatePwdOk(HintDialogCallback call) {
        showDialog("修改密码成功", "修改密码成功", "回到个人中心", call);
    }

    public void showUpdatePwdErr(String message) {
        showDialog("修改密码失败", message, "再试一次", null);
    }

    public void showUpdatePwdErr() {
        showDialog("修改密码失败", "修改密码失败，请再试一试", "再试一次", null);
    }

    public void showRechargeLimitOk(HintDialogCallback call) {
        showDialog("设置成功", "设置充值限额成功", "回到个人中心", call);
    }

    public void showRechargeLimitErr() {
        showDialog("设置失败", "设置充值限额失败，请再试一试", "再试一次", null);
    }

    public void showRealNameErr() {
        showDialog("认证失败", "实名认证信息失败，请再试一试", "再试一次", null);
    }

    public void showSaveUserinfoOk(HintDialogCallback call) {
        showDialog("保存成功", "保存信息成功", "回到个人中心", call);
    }

    public void showSaveUserinfoErr() {
        showDialog("保存失败", "保存信息失败，请再试一试", "再试一次", null);
    }

    public void showEmailDialogOk() {
        showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", null);
    }
    public void showBindEmailDialogOk(HintDialogCallback call) {
        showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", call);
    }
    public void showUnbindEmailDialogOk(HintDialogCallback call) {
        showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", call);
    }

    public void showPasswordLengthShort() {
        showDialog("密码长度不符合要求", "您设置的新密码长度不符合要求\n请重新填写", "再试一次", null);
    }

    public void showPasswordErr() {
        showDialog("当前密码填写错误", "您当前填写的密码有误，请确认后重新填写", "再试一次", null);
    }

    /**
     * Builds a one-button dialog. A click first dismisses the dialog held in baseHintDialog and
     * then runs call, if one was given.
     */
    public void showDialog(String title, String content, String action, final HintDialogCallback call) {
        baseHintDialog = new BaseHintDialog(getContext());
        baseHintDialog.setTitle(title);
        baseHintDialog.setContent(content);
        baseHintDialog.setAction(action);
        baseHintDialog.setActionClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseHintDialog.dismiss();
                if (call != null) {
                    call.dismiss();
                }
            }
        });
        baseHintDialog.show();
    }

    /**
     * Builds a two-button dialog with the bottom action row shown. The listeners are passed
     * straight through, so closing the dialog is up to them.
     */
    public BaseHintDialog showDialog(String title, String content, String actionLeft, String actionRight, View.OnClickListener
            leftClick, View.OnClickListener rightClick) {
        baseHintDialog = new BaseHintDialog(getContext());
        baseHintDialog.setTitle(title);
        baseHintDialog.setContent(content);
        baseHintDialog.setAction(actionLeft, actionRight);
        baseHintDialog.showBottomAction();
        baseHintDialog.setBottomActionClick(leftClick, rightClick);
        baseHintDialog.show();
        return baseHintDialog;
    }

    /**
     * Run after a one-button dialog has been dismissed by its action button.
     */
    public interface HintDialogCallback {
        void dismiss();
    }
}
