/*
 * Account-center real-name page. It shows the session's real-name status and, when the user is not
 * verified, takes a name and ID number, checks them locally and submits them through
 * ApiClientAccount with request point 2. On success the session and AccountActivity.user are
 * marked verified and age is copied if present. The status is then redrawn, and an activity opened
 * with open_view 1 finishes with result 0. isSending blocks a second submit while the RealName
 * task runs.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.os.AsyncTask;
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
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.ui.ToastUtil;

import org.json.JSONObject;

/**
 * 账号中心实名认证view (登录流程中的实名页面是 stackview.RealNameView)
 * 显示会话中的实名状态，未实名时提交姓名和身份证号
 */
public class RealNameView extends BaseAccountView implements View.OnClickListener {
    private TextView statusView;
    private TextView hintView;
    private LinearLayout formView;
    private EditText etRealName;
    private EditText etIdNumber;
    private Button commitView;
    private boolean isSending; // 是否正在提交实名
    /**
     * Trimmed inputs captured in onClick and read by the background task.
     */
    String realName;
    String idNumber;

    /**
     * @param extend 打开账号中心时带入的附加说明，非空时显示在提示处
     */
    public RealNameView(Context context, AccountActivity mAccountActivity, String extend) {
        super(context);
        accountActivity = mAccountActivity;
        // A null or empty extend leaves the layout's own hint text.
        init(context, extend);
    }

    private void init(Context context, String extend) {
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_realname_page", "layout", getContext().getPackageName()), this);
        statusView = (TextView) findViewById(getResources().getIdentifier("dalvotor_realname_page_status", "id", getContext().getPackageName()));
        hintView = (TextView) findViewById(getResources().getIdentifier("dalvotor_realname_page_hint", "id", getContext().getPackageName()));
        formView = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_realname_page_form", "id", getContext().getPackageName()));
        etRealName = (EditText) findViewById(getResources().getIdentifier("dalvotor_realname_page_name", "id", getContext().getPackageName()));
        etIdNumber = (EditText) findViewById(getResources().getIdentifier("dalvotor_realname_page_id_number", "id", getContext().getPackageName()));
        commitView = (Button) findViewById(getResources().getIdentifier("dalvotor_realname_page_commit", "id", getContext().getPackageName()));
        commitView.setOnClickListener(this);

        if (!TextUtils.isEmpty(extend)) {
            hintView.setText(extend);
        }
        refreshStatus();
    }

    /**
     * 按会话中的实名状态显示: 已实名时隐藏填写表单
     */
    private void refreshStatus() {
        // Only 1 counts as verified, and any other value shows the form. mSession is read without
        // a check, so a session must exist when this view opens.
        if (DalvotorService.mSession.realNameStatus == 1) {
            statusView.setText("实名状态：已实名");
            formView.setVisibility(View.GONE);
        } else {
            statusView.setText("实名状态：未实名");
            formView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == commitView) {
            if (isSending) {
                return;
            }
            // Input is trimmed, so input of only spaces counts as empty.
            realName = etRealName.getText().toString().trim();
            idNumber = etIdNumber.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                ToastUtil.getToastUtil().showToast("姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(idNumber)) {
                ToastUtil.getToastUtil().showToast("身份证号不能为空");
                return;
            }
            // The format is checked by Utils.idNumberValidation, and input that fails never
            // reaches the server.
            if (!Utils.idNumberValidation(idNumber)) {
                ToastUtil.getToastUtil().showToast("身份证格式错误");
                return;
            }
            // Set before execute and cleared in onPostExecute before the result is parsed.
            isSending = true;
            new RealName().execute();
        }
    }

    /**
     * 提交实名认证
     */
    class RealName extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = DialogHelper.showProgress(getContext(), "实名验证中", false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // 请求点 2: 账号中心 (登录流程的实名为 1)
            return ApiClientAccount.getInstance(getContext()).realName(realName, idNumber, 2);
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            isSending = false;

            hideSoftInput();

            // A null result means no response. Every failure below reuses showRealNameErr, except
            // a server msg, which is toasted instead.
            if (result == null) {
                showRealNameErr();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // On a non-zero code the server's msg is toasted and the status stays unchanged.
                if (json.getInt("code") != 0) {
                    ToastUtil.getToastUtil().showToast(json.getString("msg"));
                    return;
                }
                JSONObject jsonData = new JSONObject(ApiClientAccount.getInstance(getContext()).parseJsonData(result));
                // Success needs real_name_status "1" in the data object. optString gives an empty
                // string when the key is absent, so a missing field counts as failure.
                if (!"1".equals(jsonData.optString("real_name_status"))) {
                    showRealNameErr();
                    return;
                }
                // 立即更新会话和账号中心用户的实名状态
                DalvotorService.mSession.realNameStatus = 1;
                // age is optional, and without it the session keeps its previous age.
                if (jsonData.has("age")) {
                    DalvotorService.mSession.age = jsonData.getInt("age");
                }
                AccountActivity.user.setRealNameStatus(1);
                ToastUtil.getToastUtil().showToast("实名验证成功");
                // Redrawing with status 1 hides the form.
                refreshStatus();

                // 由 open_view 1 直接打开实名页时，认证完成即把结果交回调用方
                if (accountActivity != null && accountActivity.getIntent().getIntExtra("open_view", 0) == 1) {
                    // Entry points other than open_view 1 leave the account center open on this
                    // page.
                    accountActivity.finishResult(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showRealNameErr();
            }
        }
    }
}
