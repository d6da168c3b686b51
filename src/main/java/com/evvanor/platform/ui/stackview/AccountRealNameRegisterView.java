/*
 * Shows the real-name registration form and submits it. initView pre-fills a random user name. It
 * fills a random password only when getRegAutoPwdCfg() is 1, then tags the clickable widgets for
 * the shared listener. realNameRegister runs three validations in order. Only if all of them pass
 * does it send the user name, password, real name and ID number through ApiClient, then hand the
 * raw response to the base handler with mode 4.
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

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.expand.AllCapTransformationMethod;
import com.evvanor.utils.ui.ResUtils;

public class AccountRealNameRegisterView extends BaseStackView{
	private EditText userName;
	private EditText password;
	private EditText realName;
	private EditText idNumber;
	private CheckBox acceptAgreement;
	/**
	 * Used both to wire the clicks and, later, in the registration callback for result handling.
	 */
	private View.OnClickListener listener;

    public AccountRealNameRegisterView(Activity context, View.OnClickListener listener) {
        super(context, "dalvotor_register_real_name_account");
        this.listener = listener;
        initView(context, listener);
    }

	private void initView(Activity context, View.OnClickListener listener) {
		userName = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_account_name_username"));
		userName.setTransformationMethod(new AllCapTransformationMethod()); // 英文自动大写
		password = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_account_password"));
		realName = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name"));
		idNumber = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_id_number"));
		acceptAgreement = (CheckBox) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_acceptAgreement"));

		// The password below comes from a separate call, so it does not reuse this user name
		// value.
		String randomStr = Utils.getRandomUserNameOrPassword();
		userName.setText(randomStr);

		// If initResult is null or the flag is not 1, the password stays empty for the user to
		// fill in.
		if(DalvotorService.initResult != null && DalvotorService.initResult.getRegAutoPwdCfg() == 1) {
			randomStr = Utils.getRandomUserNameOrPassword();
			password.setText(randomStr);
		}

		// 手机注册入口，根据初始化接口回来的配置，是否展示
		if (DalvotorService.initResult != null && DalvotorService.initResult.getPhoneLoginCfg() == 1) {
			// 竖屏为文字，横屏为按钮
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
				// The same id is cast to TextView in portrait and to Button in landscape. Button
				// extends TextView, so both branches only set visibility, tag 16 and the listener.
				TextView trigger_register = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_account_phone_register"));
				trigger_register.setVisibility(View.VISIBLE);
				trigger_register.setTag(16);
				trigger_register.setOnClickListener(listener);
			} else { // 横屏
				Button trigger_register = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_account_phone_register"));
				trigger_register.setVisibility(View.VISIBLE);
				trigger_register.setTag(16);
				trigger_register.setOnClickListener(listener);
			}
		}

		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_help"));
		TextView RealAgreement = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_agreement"));

		Button register = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_account_register"));
		Button login = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_register_real_name_account_login"));

		// tag 为点击类型，由 listener 区分处理
		help.setTag(7);
		help.setOnClickListener(listener);

		RealAgreement.setTag(9);
		RealAgreement.setOnClickListener(listener);

		// Tag 17 is this form's submit action, while tag 11 below is the same tag the plain
		// registration form gives its login button.
		register.setTag(17);
		register.setOnClickListener(listener);

		login.setTag(11);
		login.setOnClickListener(listener);
	}

	public void realNameRegister(final Activity context) {
		// The checks short-circuit from left to right: user name and password with mode 4, then
		// real name and ID number, then the agreement box. Once one check fails, the later ones
		// are skipped and nothing is sent.
		if(userNameAndPasswordValidation(4,context, userName.getText().toString(),
				password.getText().toString()) && realNameAndIdNumberValidation(context,realName.getText().toString(), idNumber.getText().toString())
				&& acceptAgreementValidation(context, acceptAgreement)) {
			// The dialog is closed in onFinish before the response goes to the base handler with
			// mode 4, the same mode used for validation.
			final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
			ApiClient.getInstance(context).registerRealName(userName.getText().toString(), password.getText().toString(),
					realName.getText().toString(), idNumber.getText().toString(), new ApiCallBack() {
						@Override
						public void onFinish(String result) {
							dialog.dismiss();
							dealLoginOrRegisterResult(4, context, result, listener);
						}
					});
		}
	}
}
