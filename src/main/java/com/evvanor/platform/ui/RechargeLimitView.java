/*
 * Lets the user view and set a recharge limit. The session's chargeLimit is shown at once.
 * GetChargeLimit then fetches the server value and stores it in both the session and
 * AccountActivity.user. SetChargeLimit submits the value typed in onClick, and on success updates
 * both copies, clears the input and pops the view when the hint closes. A limit of 0 or less is
 * displayed as no limit set.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.ui.ToastUtil;

import org.json.JSONObject;

/**
 * 设置充值限额view: 从服务器读取当前限额，提交新的限额
 */
public class RechargeLimitView extends BaseAccountView implements View.OnClickListener {
    private TextView currentView;
    private EditText etLimit;
    private Button commitView;
    private boolean isSending; // 是否正在提交限额
    /**
     * Limit parsed in onClick and read by SetChargeLimit. On success it becomes the stored limit.
     */
    private int count;

    public RechargeLimitView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_recharge_limit", "layout", getContext().getPackageName()), this);
        currentView = (TextView) findViewById(getResources().getIdentifier("dalvotor_recharge_limit_current", "id", getContext().getPackageName()));
        etLimit = (EditText) findViewById(getResources().getIdentifier("dalvotor_recharge_limit_input", "id", getContext().getPackageName()));
        commitView = (Button) findViewById(getResources().getIdentifier("dalvotor_recharge_limit_commit", "id", getContext().getPackageName()));
        commitView.setOnClickListener(this);

        // 先显示登录时得到的限额，服务器返回后再更新
        showLimit(DalvotorService.mSession.chargeLimit);
        // Runs without a progress dialog. Failures only toast and leave the session value on
        // screen.
        new GetChargeLimit().execute();
    }

    /**
     * 0 表示未设置限额
     */
    private void showLimit(int limit) {
        // Example: 500 shows 当前充值限额：500元, while 0 or a negative value shows 当前未设置充值限额.
        if (limit > 0) {
            currentView.setText("当前充值限额：" + limit + "元");
        } else {
            currentView.setText("当前未设置充值限额");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == commitView) {
            if (isSending) {
                return;
            }
            String limit = etLimit.getText().toString();
            if (TextUtils.isEmpty(limit)) {
                ToastUtil.getToastUtil().showToast("充值限额不能为空");
                return;
            }
            // 输入框只接受数字且最多9位，不会超出int
            count = Integer.parseInt(limit);
            // There is no range check here, so 0 is sent as typed and showLimit then displays it
            // as no limit.
            isSending = true;
            new SetChargeLimit().execute();
        }
    }

    /**
     * 获取当前充值限额
     */
    class GetChargeLimit extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The response must carry code 0 and charge_limit in its data object, otherwise only a
            // toast appears.
            return ApiClientAccount.getInstance(getContext()).getChargeLimit();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                ToastUtil.getToastUtil().showToast("获取充值限额失败");
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("code") != 0) {
                    ToastUtil.getToastUtil().showToast(json.getString("msg"));
                    return;
                }
                JSONObject jsonData = new JSONObject(ApiClientAccount.getInstance(getContext()).parseJsonData(result));
                int limit = jsonData.getInt("charge_limit");
                // The server value overwrites both the session copy and the account-center user
                // copy.
                DalvotorService.mSession.chargeLimit = limit;
                AccountActivity.user.setChargeLimit(limit);
                showLimit(limit);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getToastUtil().showToast("获取充值限额失败");
            }
        }
    }

    /**
     * 设置新的充值限额
     */
    class SetChargeLimit extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses BaseAccountView's loadDialog, which is dismissed first in onPostExecute.
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
        }

        @Override
        protected String doInBackground(Void... params) {
            return ApiClientAccount.getInstance(getContext()).chargeLimit(count);
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            // Cleared before parsing, so a failure allows resubmitting.
            isSending = false;

            hideSoftInput();

            if (result == null) {
                showRechargeLimitErr();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A non-zero code shows the server msg and then the generic error hint as well.
                if (json.getInt("code") != 0) {
                    ToastUtil.getToastUtil().showToast(json.getString("msg"));
                    showRechargeLimitErr();
                    return;
                }
                // 立即更新会话和账号中心用户的限额，充值检查会带上它
                DalvotorService.mSession.chargeLimit = count;
                AccountActivity.user.setChargeLimit(count);
                // Shows the submitted value without refetching it from the server.
                showLimit(count);
                // Input is cleared only on success, so after a failure the typed value stays for
                // editing.
                etLimit.setText("");
                showRechargeLimitOk(new HintDialogCallback() {
                    @Override
                    public void dismiss() {
                        if (accountActivity != null) {
                            accountActivity.popViewFromStack();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showRechargeLimitErr();
            }
        }
    }
}
