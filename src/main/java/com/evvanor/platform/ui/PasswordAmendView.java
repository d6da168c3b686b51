/*
 * Changes the account password in one of two modes. Mode 0 checks the current password locally
 * against the session. Mode 1 sends an SMS code to the bound phone and keeps the returned
 * code_sign and timeout for the submit. onClick validates the input and starts the SendCode or
 * UpdatePassword AsyncTask, and isSendCode and isSending stop either one from running twice at
 * once. After a successful change the session password is replaced and synced through
 * ApiClientAccount, and the view is popped from the AccountActivity stack when the hint is
 * dismissed.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.ui.ToastUtil;

import org.json.JSONObject;

/**
 * 修改密码view
 * 模式0: 当前密码 + 新密码; 模式1 (已绑定手机时可切换): 手机验证码 + 新密码
 */
public class PasswordAmendView extends BaseAccountView implements View.OnClickListener {
    private TextView hintView;
    private EditText etOldPwd;
    private LinearLayout codeLayout;
    private EditText etCode;
    private Button btnGetCode;
    private EditText etNewPwd;
    private TextView switchView;
    private Button commitView;

    private int mode = 0; // 更新模式: 0 旧密码更新模式, 1 验证码更新模式
    /**
     * These values are captured in onClick and read by UpdatePassword on its worker thread.
     * oldPassword and code keep whatever an earlier attempt in the other mode left in them.
     */
    private String oldPassword;
    private String newPassword;
    private String code;
    private String codeSign; // 发送验证码返回的签名与超时时间，提交时原样带回
    private String timeout;
    private boolean isSending; // 是否正在提交修改密码
    private boolean isSendCode; // 验证码是否在发送或倒计时中
    /**
     * Seconds left on the countdown. SendCode sets it to 60 and the handler lowers it once a
     * second.
     */
    private int codeCount;

    // 验证码倒计时，每秒一次
    private Handler handler = new Handler() {
        // Example: codeCount 60 shows 60秒 and schedules the next message, so the labels run from
        // 60 down to 1. The following tick shows 重新获取 and frees the button about 60 s after the
        // code was sent.
        public void handleMessage(Message msg) {
            if (codeCount > 0) {
                btnGetCode.setText(codeCount + "秒");
                codeCount--;
                sendEmptyMessageDelayed(1, 1000);
            } else {
                btnGetCode.setText("重新获取");
                isSendCode = false;
            }
        }
    };

    /**
     * Built without an AccountActivity, the success callback has nothing to pop.
     */
    public PasswordAmendView(Context context) {
        super(context);
        init(context);
    }

    public PasswordAmendView(Context context, AccountActivity mAccountActivity) {
        super(context);
        accountActivity = mAccountActivity;
        init(context);
    }

    private void init(Context context) {
        // Layout and view ids are looked up by name at run time, so these names must exist in the
        // host package's resources.
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_password_amend", "layout", getContext().getPackageName()), this);
        hintView = (TextView) findViewById(getResources().getIdentifier("dalvotor_password_amend_hint", "id", getContext().getPackageName()));
        etOldPwd = (EditText) findViewById(getResources().getIdentifier("dalvotor_password_amend_old", "id", getContext().getPackageName()));
        codeLayout = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_password_amend_code_layout", "id", getContext().getPackageName()));
        etCode = (EditText) findViewById(getResources().getIdentifier("dalvotor_password_amend_code", "id", getContext().getPackageName()));
        btnGetCode = (Button) findViewById(getResources().getIdentifier("dalvotor_password_amend_get_code", "id", getContext().getPackageName()));
        etNewPwd = (EditText) findViewById(getResources().getIdentifier("dalvotor_password_amend_new", "id", getContext().getPackageName()));
        switchView = (TextView) findViewById(getResources().getIdentifier("dalvotor_password_amend_switch", "id", getContext().getPackageName()));
        commitView = (Button) findViewById(getResources().getIdentifier("dalvotor_password_amend_commit", "id", getContext().getPackageName()));

        btnGetCode.setOnClickListener(this);
        switchView.setOnClickListener(this);
        commitView.setOnClickListener(this);

        // 只有绑定了手机的账号才能用验证码修改
        if (!TextUtils.isEmpty(AccountActivity.user.getMobile())) {
            switchView.setVisibility(View.VISIBLE);
        }
        // Draws the initial mode-0 layout. The switch link is made visible only above, when the
        // user has a mobile.
        refreshMode();
    }

    /**
     * 按当前模式显示旧密码输入框或验证码输入框
     */
    private void refreshMode() {
        if (mode == 0) {
            hintView.setText("账号：" + AccountActivity.user.getName() + "\n请输入当前密码和新密码");
            etOldPwd.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            switchView.setText("忘记当前密码？使用手机验证码修改");
        } else {
            hintView.setText("验证码将发送到已绑定的手机：" + AccountActivity.user.getMobile());
            etOldPwd.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            switchView.setText("使用当前密码修改");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == switchView) {
            // Toggles between 0 and 1. Typed text and any fetched codeSign are kept across
            // switches.
            mode = mode == 0 ? 1 : 0;
            refreshMode();
        } else if (v == btnGetCode) {
            // Blocks repeat taps while a request or countdown is active. The flag is cleared by
            // the handler at the end of the countdown, or by SendCode on failure.
            if (isSendCode) {
                return;
            }
            isSendCode = true;
            new SendCode().execute(AccountActivity.user.getMobile());
        } else if (v == commitView) {
            if (isSending) {
                return;
            }
            // Read in both modes, but its length check runs only after the mode-specific checks
            // pass.
            newPassword = etNewPwd.getText().toString();
            if (mode == 0) {
                oldPassword = etOldPwd.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.getToastUtil().showToast("当前密码不能为空");
                    return;
                }
                // 会话里保存着当前登录密码，先在本地核对
                if (!TextUtils.isEmpty(DalvotorService.mSession.password)
                        && !oldPassword.equals(DalvotorService.mSession.password)) {
                    // Reached only when the session password is non-empty and differs from the
                    // input. An empty session password skips this check and leaves it to the
                    // server.
                    showPasswordErr();
                    return;
                }
            } else {
                code = etCode.getText().toString();
                // codeSign is set only by a successful SendCode, so a code typed before requesting
                // one is refused.
                if (TextUtils.isEmpty(codeSign)) {
                    ToastUtil.getToastUtil().showToast("请先获取验证码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.getToastUtil().showToast("验证码不能为空");
                    return;
                }
            }
            // The bounds are inclusive: 5 or 21 characters fail, and 6 to 20 pass.
            if (newPassword.length() < 6 || newPassword.length() > 20) {
                showPasswordLengthShort();
                return;
            }
            // Set before execute so that a second tap while the task runs is ignored.
            // onPostExecute clears it.
            isSending = true;
            new UpdatePassword().execute();
        }
    }

    /**
     * 发送修改密码验证码到已绑定的手机
     */
    class SendCode extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loadDialog is a BaseAccountView field, and the progress dialog stored here is the
            // one dismissed in onPostExecute.
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
        }

        @Override
        protected String doInBackground(String... params) {
            // 7: 修改密码验证码 (与找回密码相同)
            return ApiClientAccount.getInstance(getContext()).sendCode(params[0], 7);
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            // A null result means no response. isSendCode is reset on every failure path so the
            // button can be tapped again.
            if (result == null) {
                ToastUtil.getToastUtil().showToast("网络异常, 短信发送失败");
                isSendCode = false;
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A non-zero code shows the server's msg. If code is missing, getInt throws and
                // control lands in the catch.
                if (json.getInt("code") != 0) {
                    ToastUtil.getToastUtil().showToast(json.getString("msg"));
                    isSendCode = false;
                    return;
                }
                // The string from parseJsonData must parse as an object holding code_sign and
                // timeout, otherwise the catch reports failure.
                JSONObject jsonData = new JSONObject(ApiClientAccount.getInstance(getContext()).parseJsonData(result));
                codeSign = jsonData.getString("code_sign");
                timeout = jsonData.getString("timeout");
                // Starts the countdown. isSendCode stays true until the countdown reaches 0.
                codeCount = 60;
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getToastUtil().showToast("发送验证码失败");
                isSendCode = false;
            }
        }
    }

    /**
     * 提交修改密码
     */
    class UpdatePassword extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // All six values are passed in both modes, whatever the mode. The fields were set in
            // onClick on the UI thread before execute.
            return ApiClientAccount.getInstance(getContext()).updatePassword(mode, newPassword, oldPassword, code, codeSign, timeout);
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            // Cleared before the result is examined, so any outcome allows another submit.
            isSending = false;

            hideSoftInput();

            if (result == null) {
                showUpdatePwdErr();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("code") != 0) {
                    showUpdatePwdErr(json.getString("msg"));
                } else {
                    // 立即更新会话中的密码，并写回本地保存的账号，自动登录使用新密码
                    DalvotorService.mSession.password = newPassword;
                    ApiClientAccount.getInstance(getContext()).syncSession(DalvotorService.mSession);
                    showUpdatePwdOk(new HintDialogCallback() {
                        @Override
                        public void dismiss() {
                            // Pops back only when the view was built with an AccountActivity.
                            // Otherwise dismissing just closes the hint.
                            if (accountActivity != null) {
                                accountActivity.popViewFromStack();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                showUpdatePwdErr();
            }
        }
    }
}
