/*
 * Shows the phone-number login screen. initView connects each clickable view to the shared
 * listener with an integer tag, and the register link's visibility and tag depend on
 * DalvotorService.initResult. waitCode checks the phone number, asks for a code of type 1 and
 * passes the reply to dealSendCode. phoneLogin checks phone and code, then the agreement box, and
 * only then logs in with phone, code and the inherited sign and timeout. It passes the reply to
 * dealLoginOrRegisterResult as type 2.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.ui.ToastUtil;

/**
 * 手机号登录页面
 */
public class PhoneLoginView extends BaseStackView {

	private EditText phoneNumber;
	private EditText code;
	private TextView getCode;
	private CheckBox acceptAgreement;
	private View.OnClickListener listener;

	public PhoneLoginView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_login_phone");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 */
	private void initView(Context context, View.OnClickListener listener) {

		phoneNumber = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_number"));
		code = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_code"));
		acceptAgreement = (CheckBox) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_acceptAgreement"));

		TextView toPhoneRegister = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_login_phone_phone_register"));
		// The link is shown only when init data exists and its phone-login setting is 1; otherwise
		// it keeps the visibility the layout gives it.
		if(DalvotorService.initResult != null && DalvotorService.initResult.getPhoneLoginCfg() == 1){
			toPhoneRegister.setVisibility(View.VISIBLE);
		}
		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_help"));

		getCode = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_phone_get_code"));

		Button loginByGame = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_login_phone_game_login"));// 游戏账号登录按钮
		Button loginByAccount = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_login_phone_account_login")); // 账号密码登录
		TextView registerAgreement = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_account_agreement"));// 游戏协议
		TextView registerSecret = (TextView) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_register_account_secret"));// 隐私政策
		// When init data has a registration UI setting of 1 the link gets tag 16; otherwise it
		// gets 8, which includes the case of missing init data. The listener therefore receives a
		// different tag for the same link depending on config.
		if(DalvotorService.initResult != null && DalvotorService.initResult.getRegUiCfg() == 1){
			toPhoneRegister.setTag(16);
		}else{
			toPhoneRegister.setTag(8);
		}
		toPhoneRegister.setOnClickListener(listener);
		help.setTag(7);
		help.setOnClickListener(listener);
		getCode.setTag(12);
		getCode.setOnClickListener(listener);
		// 13 and 11 tag the game-account and account-password buttons, 9 and 91 the agreement and
		// privacy texts, and 12 get code.
		loginByGame.setTag(13);
		loginByGame.setOnClickListener(listener);
		loginByAccount.setTag(11);
		loginByAccount.setOnClickListener(listener);
		registerAgreement.setTag(9);
		registerAgreement.setOnClickListener(listener);
		registerSecret.setTag(91);
		registerSecret.setOnClickListener(listener);
	}

	/**
	 * 等待验证码
	 */
	public void waitCode(final Activity context) {

		if (phoneValidation(context, phoneNumber.getText().toString())) {
			final Dialog dialog = DialogHelper.showProgress(context, "", false);
			// Type 1 is the login code request; the register screens use 2 and the password reset
			// uses 7.
			ApiClient.getInstance(context).sendCode(1, phoneNumber.getText().toString(), new ApiCallBack() {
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
	 * 游戏同意协议校验
	 */
	@Override
	protected boolean acceptAgreementValidation(Activity context, CheckBox acceptAgreement) {

		// If the box is unchecked, shows a prompt that names both the service agreement and the
		// privacy policy, and returns false to stop the action.
		if (!acceptAgreement.isChecked()) {
			ToastUtil.getToastUtil().showToast("请勾选<游戏网络服务协议><隐私政策>");
			return false;
		}
		return true;
	}

	/**
	 * 手机登录
	 */
	public void phoneLogin(final Activity context) {

		if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
			// The agreement is checked only once phone and code have passed, so a failed phone or
			// code check never shows the agreement prompt.
			if (acceptAgreementValidation(context, acceptAgreement)) {
				final Dialog dialog = DialogHelper.showProgress(context, "账号登录中", false);
				FLoggerUtil.d("timeout:" + timeout + " timeout_new:" + timeout2);
				// The verification code goes in the second argument, the slot where the reset
				// screen's login passes a password.
				ApiClient.getInstance(context).login(phoneNumber.getText().toString(), code.getText().toString(), sign,
						timeout, new ApiCallBack() {
							@Override
							public void onFinish(String result) {
								dialog.dismiss();
								dealLoginOrRegisterResult(2, context, result, listener);
							}
						});
			}
		}
	}
}
