/*
 * Shows the real-name verification screen. initView copies the session's loginRealNameCfg into
 * realNameState and uses it to decide what the cancel button does. addRealName checks name and ID
 * number, then sends them with realNameType and the session id. A wallow status of 2, or a
 * verified user under 18, triggers the cancel button's action. A verified user of 18 or over, or
 * one with no age, is reported as logged in, and any other result shows a failure toast with the
 * server's msg when there is one.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class RealNameView extends BaseStackView {

	private EditText realName;
	private EditText idNumber;
	private Button cancel;
	private View.OnClickListener listener;

	/**
	 * Public and never assigned in this class; it is sent as the first argument of addRealName, so
	 * it is 0 unless set from outside.
	 */
	public int realNameType;

	
	public RealNameView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_real_name_add");
		this.listener = listener;
		initView(context, listener);
	}

	/**
	 * 初始化控件
	 */
	private void initView(final Activity context, final View.OnClickListener listener) {

		realName = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_real_name_add_name"));
		idNumber = (EditText) contentView.findViewById(ResUtils
				.getResId(context, "id", "dalvotor_real_name_add_id_number"));
		Button commit = (Button) contentView.findViewById(ResUtils.getResId(context, "id",
				"dalvotor_real_name_add_commit"));
		cancel = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_real_name_add_cancel"));

		commit.setTag(21);
		commit.setOnClickListener(listener);
		
		// DalvotorService.mSession must be non-null when this view is built; it is read here without
		// the null check addRealName makes.
		int cfg = DalvotorService.mSession.loginRealNameCfg;
		realNameState = cfg;

		
		
		// With setting 2, cancel reports login success directly; with 0 or 1, it gets tag 26 and
		// the shared listener. Any other value leaves cancel without a listener from this code.
		if(cfg == 2){
			LoggerUtil.d("强制实名关闭-暂不实名前往游戏");
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyLoginSuccess(context, listener);
				}
			});
		}else if(cfg == 0 || cfg == 1){
			LoggerUtil.d("强制实名启用-暂不实名前往登录页面");
			
			cancel.setTag(26);
			cancel.setOnClickListener(listener);
		}
		
		

	}

	public int realNameState;

	public void addRealName(final Activity context) {
		
		// Without a session the method does nothing, and no message is shown.
		if(DalvotorService.mSession == null){
			return;
		}

		if (realNameAndIdNumberValidation(context, realName.getText().toString(), idNumber.getText().toString())) {
			final Dialog dialog = DialogHelper.showProgress(context, "实名验证中", false);
			ApiClient.getInstance(context).addRealName(realNameType,DalvotorService.mSession.sessionId ,
					realName.getText().toString(), idNumber.getText().toString(), new ApiCallBack() {
						@Override
						public void onFinish(String result) {
							try {
								LoggerUtil.d("real name result-----------------------------------");
								dialog.dismiss();
								result = decryptResponseResult(result);
								JSONObject jObject = new JSONObject(result);
								String status = jObject.optString("real_name_status");  //1验证通过
								String age = jObject.optString("age");
								LoggerUtil.d("real name status: "+status);
								LoggerUtil.d("real name age: "+age);
								
								//先检查wallow字段，状态为2时视为通过
								 if(jObject.has("wallow")){
									 String wallow = jObject.getString("wallow");
									 JSONObject wallowjobject = new JSONObject(wallow);
									 int wallowstatus = wallowjobject.optInt("status");
									 String msg = wallowjobject.optString("msg");
									 if(wallowstatus == 2){

										
										 ToastUtil.getToastUtil().showToast("实名验证成功");
										 ToastUtil.getToastUtil().showToast(msg);
										 
										
										 // Runs whatever action initView gave cancel, so the
										 // outcome depends on the real-name setting; the return
										 // skips the status check below.
										 cancel.performClick();
										return;
									 }
								 }
								 
								if ("1".equals(status)) {
									DalvotorService.mSession.realNameStatus = 1;
									ToastUtil.getToastUtil().showToast("实名验证成功");
									
									//补充age
									if(jObject.has("age")){
										// getInt also accepts a numeric string, so an age of "16"
										// becomes 16, which is under 18 and takes the cancel path.
										// A non-numeric age throws and falls through to the
										// failure toast after the success toast has shown.
										DalvotorService.mSession.age = jObject.getInt("age");
										//未成年
										if(DalvotorService.mSession.age < 18){
											LoggerUtil.d("real name age-未成年: "+DalvotorService.mSession.age);
											//模拟点击"暂不实名"
											cancel.performClick();
											return;
										}
									}
									notifyLoginSuccess(context, listener);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached when neither success path returned, including after a parse
							// error. At this point result holds the decrypted text if decryption
							// finished, and a missing msg leaves the toast as the bare failure
							// text.
							String msg = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								msg = ", " + jsonObject.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ToastUtil.getToastUtil().showToast("实名验证失败" + msg);
						}
					});
		}
	}
}
