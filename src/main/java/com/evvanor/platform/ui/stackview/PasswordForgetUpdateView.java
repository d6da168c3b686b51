/*
 * Shows the forgot-password screen and runs a two-step reset. waitCode checks the phone number,
 * asks for a code of type 7 and passes the reply to dealSendCode along with the get-code view.
 * updatePwd checks phone and code, then sends the reset with the inherited sign and timeout
 * values. If the response code is zero, it decrypts the reply, takes the password it contains and
 * logs in with it. The login reply then goes to dealLoginOrRegisterResult as type 0, and each
 * request's callback dismisses its own progress dialog first.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码更新密码页面
 */
public class PasswordForgetUpdateView extends BaseStackView {

	private EditText phoneNumber;
	private EditText code;
	private EditText etNewPwd;
	private TextView getCode;
	private View.OnClickListener listener;

	public PasswordForgetUpdateView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_password_forget");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 */
	private void initView(Context context, View.OnClickListener listener) {

		phoneNumber = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_number"));
		code = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_code"));
		//新密码
		etNewPwd = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_et_newpwd"));

		TextView toPhoneLogin = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_login_phone_phone_register"));
		toPhoneLogin.setVisibility(View.VISIBLE);
		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_help"));

		getCode = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_password_forget_get_code"));

		Button updatePassword = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_password_update_pwd"));

		// All four clickable views share one listener, so these integer tags are what tell their
		// clicks apart: 11 for the phone-login link, 7 help, 12 get code and 25 update password.
		toPhoneLogin.setTag(11);
		toPhoneLogin.setOnClickListener(listener);
		help.setTag(7);
		help.setOnClickListener(listener);
		getCode.setTag(12);
		getCode.setOnClickListener(listener);
		updatePassword.setTag(25);
		updatePassword.setOnClickListener(listener);
	}

	/**
	 * 等待验证码
	 */
	public void waitCode(final Activity context) {

		if (phoneValidation(context, phoneNumber.getText().toString())) {
			final Dialog dialog = DialogHelper.showProgress(context, "", false);
			// Code type 7 marks this as a reset code; the login screen requests type 1 and both
			// register screens request type 2.
			ApiClient.getInstance(context).sendCode(7, phoneNumber.getText().toString(), new ApiCallBack() {
				@Override
				public void onFinish(String result) {
					dialog.dismiss();
					// 验证码处理
					dealSendCode(context, result, getCode);
				}
			});
		}
	}

	/**
	 * 更新密码和登录
	 */
	public void updatePwd(final Activity context) {

		if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			final Dialog dialog = DialogHelper.showProgress(context, "更改密码中", false);
			// Only timeout is sent with the request; timeout2 appears in this log line alone.
			FLoggerUtil.d("timeout:" + timeout + " timeout_new:" + timeout2);
			ApiClient.getInstance(context).forgetPasswordUpdate(
					phoneNumber.getText().toString(), etNewPwd.getText().toString(), code.getText().toString(), sign,
					timeout, new ApiCallBack() {
						@Override
						public void onFinish(String result) {
							dialog.dismiss();
							// An empty reply ends the flow silently, with the dialog already
							// dismissed and no toast shown.
							if (!TextUtils.isEmpty(result)) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									// This local code hides the EditText field of the same name,
									// so inside this block code is the server's status number.
									int code = jsonObject.optInt("code");
									String msg = jsonObject.optString("msg");
									if (code != 0) {
										ToastUtil.getToastUtil().showToast(msg);
									} else {
										// Only the success body is decrypted; code and msg above
										// are read from the raw reply.
										String resultString = decryptResponseResult(result);
										JSONObject jsonObjectData = new JSONObject(resultString);
										String password = jsonObjectData.optString("password");
										
										// This new dialog hides the reset dialog, which is already
										// dismissed, so the login callback below dismisses only
										// this one.
										final Dialog dialog = DialogHelper.showProgress(context, "登录中", false);
										// Logs in with the phone number and the password the
										// server returned, not with the verification code.
										ApiClient.getInstance(context).login(phoneNumber.getText().toString(),
												password , new ApiCallBack() {
											@Override
											public void onFinish(String result) {
												dialog.dismiss();
												dealLoginOrRegisterResult(0, context, result,
														listener);
											}
										});
									}
								} catch (JSONException e) {
									// A malformed reply is only printed, and the user sees no
									// message.
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
}
