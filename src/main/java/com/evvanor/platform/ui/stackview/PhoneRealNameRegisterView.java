/*
 * Shows a phone registration screen that also collects a real name and an ID number. waitCode
 * checks the phone number, asks for a code of type 2 and passes the reply to dealSendCode.
 * realNameRegister runs three checks in order: phone and code, then name and ID number, then the
 * agreement box. It sends the registration only when all three pass and hands the reply to
 * dealLoginOrRegisterResult as type 5. All clicks go to the shared listener and are told apart by
 * integer tags.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.ui.ResUtils;

/**
 * 手机号注册（带实名）页面
 */
public class PhoneRealNameRegisterView extends BaseStackView {

	private EditText phoneNumber;
	private EditText code;
	private TextView getCode;
	private EditText realName;
	private EditText idNumber;
	private CheckBox acceptAgreement;
	private View.OnClickListener listener;

	public PhoneRealNameRegisterView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_register_real_name_phone");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 */
	private void initView(Activity context, View.OnClickListener listener) {

		phoneNumber = (EditText) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_phone_number"));
		code = (EditText) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_phone_code"));
		realName = (EditText) contentView
				.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name"));
		idNumber = (EditText) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_id_number"));
		acceptAgreement = (CheckBox) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_acceptAgreement"));
		// The login link uses the same id in both orientations. It is looked up as a TextView in
		// portrait and as a Button in landscape, and in either case gets tag 2 and the listener.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			TextView toPhoneLogin = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
					"dalvotor_register_real_name_phone_login"));
			toPhoneLogin.setTag(2);
			toPhoneLogin.setOnClickListener(listener);
		} else {
			Button toPhoneLogin = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
					"dalvotor_register_real_name_phone_login"));
			toPhoneLogin.setTag(2);
			toPhoneLogin.setOnClickListener(listener);
		}
		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_help"));
		TextView regAgreement = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_agreement"));
		getCode = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_phone_get_code"));
		Button register = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_real_name_phone_register"));

		// 7 is help, 9 agreement, 12 get code and 18 register; this screen has no separate
		// privacy-policy tag, unlike the plain phone register screen.
		help.setTag(7);
		help.setOnClickListener(listener);
		regAgreement.setTag(9);
		regAgreement.setOnClickListener(listener);
		getCode.setTag(12);
		getCode.setOnClickListener(listener);
		register.setTag(18);
		register.setOnClickListener(listener);
	}

	/**
	 * 实名注册
	 */
	public void realNameRegister(final Activity context) {

		if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			if (realNameAndIdNumberValidation(context, realName.getText().toString(), idNumber.getText()
					.toString())) {
				if (acceptAgreementValidation(context, acceptAgreement)) {
					final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
					// Arguments go phone, code, sign, timeout, then name and ID number, and must
					// stay in the order of registerRealName's parameters.
					ApiClient.getInstance(context).registerRealName(phoneNumber.getText().toString(),
							code.getText().toString(), sign, timeout, realName.getText().toString(),
							idNumber.getText().toString(), new ApiCallBack() {
								@Override
								public void onFinish(String result) {
									dialog.dismiss();
									// Type 5 sets real-name registration apart from plain phone
									// registration, which passes 3.
									dealLoginOrRegisterResult(5, context, result,
											listener);
								}
							});
				}
			}
		}
	}

	/**
	 * 等待验证码
	 */
	public void waitCode(final Activity context) {

		if (phoneValidation(context, phoneNumber.getText().toString())) {
			final Dialog dialog = DialogHelper.showProgress(context, "", false);
			// Uses the same code type 2 as the plain phone register screen.
			ApiClient.getInstance(context).sendCode(2, phoneNumber.getText().toString(), new ApiCallBack() {
				@Override
				public void onFinish(String result) {
					dialog.dismiss();
					// 验证码处理
					dealSendCode(context, result, getCode);
				}
			});
		}
	}
}
