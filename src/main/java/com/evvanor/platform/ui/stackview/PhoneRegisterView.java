/*
 * Shows the plain phone registration screen. waitCode checks the phone number, asks for a code of
 * type 2 and passes the reply to dealSendCode with the get-code view. phoneRegister checks phone
 * and code, then the agreement box, and registers with phone, code and the inherited sign and
 * timeout. It passes the reply to dealLoginOrRegisterResult as type 3. Every clickable view shares
 * the one listener and is identified by its integer tag.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.ui.ResUtils;

/**
 * 手机号注册页面
 */
public class PhoneRegisterView extends BaseStackView {

	private EditText phoneNumber;
	private EditText code;
	private TextView getCode;
	/**
	 * Checked through the inherited acceptAgreementValidation, which this class does not override.
	 */
	private CheckBox acceptAgreement;
	private View.OnClickListener listener;

	public PhoneRegisterView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_register_phone");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 */
	private void initView(Activity context, View.OnClickListener listener) {

		phoneNumber = (EditText) contentView.findViewById(ResUtils
				.getResId(context, "id", "dalvotor_register_phone_number"));
		code = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_phone_code"));
		acceptAgreement = (CheckBox) contentView.findViewById(ResUtils
				.getResId(context, "id", "dalvotor_register_acceptAgreement"));

		TextView toPhoneLogin = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_phone_login"));
		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_phone_help"));
		TextView reg_agreement = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_phone_agreement"));
		TextView reg_secret = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_phone_secret"));
		getCode = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_phone_get_code"));
		Button register = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_phone_register"));

		// 2 tags the phone-login link, 7 help, 9 agreement, 91 privacy policy, 12 get code and 14
		// register.
		toPhoneLogin.setTag(2);
		toPhoneLogin.setOnClickListener(listener);
		help.setTag(7);
		help.setOnClickListener(listener);
		reg_agreement.setTag(9);
		reg_agreement.setOnClickListener(listener);
		reg_secret.setTag(91);
		reg_secret.setOnClickListener(listener);
		getCode.setTag(12);
		getCode.setOnClickListener(listener);
		register.setTag(14);
		register.setOnClickListener(listener);
	}

	/**
	 * 等待验证码
	 */
	public void waitCode(final Activity context) {

		if (phoneValidation(context, phoneNumber.getText().toString())) {
			final Dialog dialog = DialogHelper.showProgress(context, "", false);
			ApiClient.getInstance(context).sendCode(2, phoneNumber.getText()
					.toString(), new ApiCallBack() {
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
	 * 手机注册
	 */
	public void phoneRegister(final Activity context) {

		if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText()
				.toString())) {
			// Reached only when phone and code are valid; if the agreement check fails, no request
			// is sent.
			if (acceptAgreementValidation(context, acceptAgreement)) {
				final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
				// Only timeout is passed on; timeout2 appears in this log alone.
				FLoggerUtil.d("timeout:" + timeout + " timeout_new:" + timeout2);
				ApiClient.getInstance(context).register(phoneNumber.getText()
						.toString(), code.getText().toString(), sign, timeout, new ApiCallBack() {
							@Override
							public void onFinish(String result) {
								dialog.dismiss();
								dealLoginOrRegisterResult(3, context, result, listener);
							}
						});
			}
		}
	}

}
