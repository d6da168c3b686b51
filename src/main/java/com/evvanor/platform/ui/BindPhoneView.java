/*
 * Binds or unbinds the account's mobile number in two steps: first an SMS code is requested, then
 * the number and code are submitted. refreshBindStatus reads the shared AccountActivity.user and
 * shows either the bind page or the unbind page, which use different get-code buttons. sendSMS
 * runs on a plain thread, stores the code signature and timeout from the reply, and drives a
 * 60-second countdown on the button through handler messages. The BindPhone task later sends those
 * stored values with the entered code, then updates the session and user copies of the number.
 * isSendCode blocks new code requests while a request or countdown is running, and
 * isRefreshBindView lets a finished bind stop that countdown early.
 */
package com.evvanor.platform.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.platform.ui.dialog.BaseHintDialog;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码view
 */
public class BindPhoneView extends BaseAccountView implements
View.OnClickListener {
	private Button bindView;
	private Button btnGetCode;
	private Button btnGetCodeUnbind;
	private EditText etPhoneNumber;
	private EditText etCode;
	private TextView hintView;
	private boolean isBindPhone; // 是否为绑定手机操作
	private boolean isRefreshBindView; // 是否刷新绑定状态
	private String codeSign;
	private String timeout;

	private boolean isSendBindPhoneing; // 当前是否正在进行绑定手机操作
	private boolean isSendCode;// 手机短信是否正在发送

	String phoneNumber;
	String code;

	// 获取验证码并计时
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message codes: 1 and 3 are countdown ticks for the bind and unbind buttons, where
			// obj is the seconds left and -1 means finished. 2 carries toast text, and 4 resets
			// the button chosen by obj, 1 for bind and any other value for unbind.
			if (msg.what == 1 || msg.what == 3) {
				int mobileCount = (Integer) msg.obj;
				if (mobileCount == -1) {
					if (msg.what == 1) {
						btnGetCode.setText("重新获取");
					} else {// 解绑发送
						btnGetCodeUnbind.setText("重新获取");
					}
				} else {
					if (msg.what == 1) {
						btnGetCode.setText(mobileCount + "秒");
					} else {// 解绑发送
						btnGetCodeUnbind.setText(mobileCount + "秒");
					}
				}
			} else if (msg.what == 2) {
				ToastUtil.getToastUtil().showToast((String) msg.obj);
			} else if (msg.what == 4) {
				int type = (Integer) msg.obj;
				if (type == 1) {
					btnGetCode.setText("获取验证码");
				} else {
					btnGetCodeUnbind.setText("获取验证码");
				}
			}
		};
	};

	BaseHintDialog hintDialog;
	Dialog loadDialog;
	private AccountActivity accountActivity;

	int color = 0;

	public BindPhoneView(Context context, AccountActivity mAccountActivity) {
		super(context);
		accountActivity = mAccountActivity;
		init(context);
	}

	public BindPhoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BindPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(getContext())
		.inflate(
				getResources().getIdentifier("dalvotor_bound_phone",
						"layout", getContext().getPackageName()),
						this);
		bindView = (Button) findViewById(getResources().getIdentifier(
				"dalvotor_btn_bind", "id", getContext().getPackageName()));
		btnGetCode = (Button) findViewById(getResources().getIdentifier(
				"dalvotor_get_code", "id", getContext().getPackageName()));
		btnGetCodeUnbind = (Button) findViewById(getResources()
				.getIdentifier("dalvotor_get_code_unbind", "id",
						getContext().getPackageName()));
		etPhoneNumber = (EditText) findViewById(getResources().getIdentifier(
				"dalvotor_phone_number", "id", getContext().getPackageName()));
		etCode = (EditText) findViewById(getResources().getIdentifier(
				"dalvotor_et_code", "id", getContext().getPackageName()));
		hintView = (TextView) findViewById(getResources().getIdentifier(
				"dalvotor_hint", "id", getContext().getPackageName()));
		bindView.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnGetCodeUnbind.setOnClickListener(this);

		refreshBindStatus(); // 初始化绑定界面
	}

	/**
	 * 刷新绑定状态
	 */
	public void refreshBindStatus() {

		if (AccountActivity.user != null) {
			if (TextUtils.isEmpty(AccountActivity.user.getMobile())) {
				refreshBindView(true);
			} else {
				refreshBindView(false);
			}
		} else {
			//未获取到用户信息时按未绑定手机处理
			refreshBindView(true);
		}
	}

	/**
	 * 刷新绑定状态
	 * 
	 * @param isBind
	 */
	private void refreshBindView(boolean isBind) {
		if (isBind) {
			initBindView();
		} else {
			initUnBindView();
		}
	}

	/**
	 * 初始化绑定页面
	 */
	private void initBindView() {
		isSendCode = false;
		isBindPhone = true;// 是否为绑定手机操作

		hintView.setText("绑定手机可提升账户安全等级\n请输入提示进行验证绑定");
		bindView.setText("绑定手机");
		if (accountActivity != null)
			accountActivity.setTitle("绑定手机");

		etCode.setText("");
		etPhoneNumber.setText("");
		etPhoneNumber.setEnabled(true);
		btnGetCode.setText("获取验证码");

		btnGetCode.setVisibility(View.VISIBLE);
		btnGetCodeUnbind.setVisibility(View.GONE);
	}

	/**
	 * 初始化解绑页面
	 */
	private void initUnBindView() {
		isSendCode = false;// 短信是否在发送状态
		LoggerUtil.d("初始化解绑视图");
		isBindPhone = false;// 是否为绑定手机操作

		hintView.setText("您的账号已绑定手机\n解除绑定会降低账户的安全等级");
		bindView.setText("解除绑定");
		if (accountActivity != null)
			accountActivity.setTitle("解绑手机");

		etCode.setText("");
		// Runs only after refreshBindStatus has found a non-null user with a non-empty mobile, so
		// user is set here.
		etPhoneNumber.setText(AccountActivity.user.getMobile());
		etPhoneNumber.setEnabled(false);
		btnGetCodeUnbind.setText("获取验证码");

		btnGetCode.setVisibility(View.GONE);
		btnGetCodeUnbind.setVisibility(View.VISIBLE);
	}

	public void onClick(View view) {
		if (view == bindView) {
			// 绑定或者解除绑定操作
			phoneNumber = etPhoneNumber.getText().toString();
			// The same checks run for bind and unbind. On the unbind page the number field is
			// disabled and holds the stored mobile.
			code = etCode.getText().toString();
			if (phoneNumber.isEmpty()) {
				ToastUtil.getToastUtil().showToast("手机号码不能为空");
				return;
			}
			if (!checkPhoneNumber(phoneNumber)) {
				ToastUtil.getToastUtil().showToast("手机号码不正确");
				return;
			}

			if (TextUtils.isEmpty(code)) {
				ToastUtil.getToastUtil().showToast("验证码不能为空");
				return;
			}
			// This flag is set here, and BindPhone.onPostExecute clears it only when a reply
			// arrived.
			isSendBindPhoneing = true;

			if (isBindPhone) {
				// 绑定操作
				new BindPhone().execute(1);
			} else {
				new BindPhone().execute(2);
			}

		} else if (view == btnGetCode) {
			sendBindPhone(1);
		} else if (view == btnGetCodeUnbind) {
			// 发送短信
			sendBindPhone(2);
		}

	}

	/**
	 * 发送验证码到手机，1发送验证码去绑定手机，2解除手机绑定
	 */
	private void sendBindPhone(final int flag) {
		LoggerUtil.d("点击发送验证码 " + flag);
		// Set by sendSMS and cleared only when its thread finishes, so clicks during a request or
		// countdown do nothing.
		if (isSendCode) { // 是否在发送状态
			return;
		}
		final String phoneNumber = etPhoneNumber.getText().toString();
		if (!checkPhoneNumber(phoneNumber)) {
			ToastUtil.getToastUtil().showToast("手机号码不正确");
			return;
		}
		// 如果解绑，不直接发送验证码到手机，再次提示用户将要解除绑定。
		if (flag == 2) {
			// 弹出一个提示框
			hintDialog = showUnBindPhoneHint(AccountActivity.user.getName(),
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Confirming closes the hint and only then sends the unbind code.
							hintDialog.dismiss();
							sendSMS(flag, phoneNumber);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The other button leaves this view and opens the password update
							// screen instead of sending a code.
							hintDialog.dismiss();
							if (accountActivity != null) {
								accountActivity.popViewFromStack();
								accountActivity.gotoUpdatePWD();
							}
						}
					});
		} else {
			sendSMS(flag, phoneNumber);
		}

	}

	/**
	 * 发送手机短信，1发送验证码去绑定手机，2解除手机绑定
	 */
	private void sendSMS(final int flag, final String phoneNumber) {
		// Set before the thread starts, so a second click cannot start a second request.
		isSendCode = true;
		loadDialog = DialogHelper.showProgress(getContext(), "", false);
		loadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 发送绑定手机短信
				int smsType = 0;
				// Flag 1 sends SMS type 3 (bind) and any other flag sends type 4 (unbind), as
				// sendCode expects.
				if (flag == 1) {
					smsType = 3;
				} else {
					smsType = 4; // 发送解绑短信
				}

				String jsonStr = ApiClientAccount.getInstance(getContext())
						.sendCode(phoneNumber, smsType);
				try {
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
					if (jsonStr == null) { // 请求失败
						handler.obtainMessage(2, "网络异常, 短信发送失败").sendToTarget();
						return;
					}
					JSONObject json = new JSONObject(jsonStr);
					int code = json.getInt("code");
					if (code == 0) {
						// 获取的验证码发送状态
						jsonStr = ApiClientAccount.getInstance(getContext())
								.parseJsonData(jsonStr);

						// 解析验证码签名与超时时间
						JSONObject jsonData = new JSONObject(jsonStr);
						// Stored in fields for BindPhone, so a bind or unbind needs a successful
						// code request first; before one, both are still null when passed.
						codeSign = jsonData.getString("code_sign");
						timeout = jsonData.getString("timeout");

						// Counts i from 60 down to 1, sending one tick and sleeping one second
						// each time. The button therefore shows 60秒 through 1秒, then the -1
						// message switches it to 重新获取 about a minute later.
						int mobileCount = 60;
						for (int i = mobileCount; i > 0; i--) {
							// Checked before each tick: after a successful bind or unbind, the
							// countdown sends code 4 to reset its button, clears the flag and
							// stops. The finally block below still runs.
							if (isRefreshBindView) {
								// 刷新绑定界面
								Message message = new Message();
								message.what = 4;
								message.obj = flag;
								handler.sendMessage(message);
								isRefreshBindView = false;
								return;
							}
							Message message = new Message();
							if (flag == 1) {
								message.what = 1;
							} else { // 解绑手机
								message.what = 3;
							}
							message.obj = i;
							handler.sendMessage(message);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Message message = new Message();
						if (flag == 1) {
							message.what = 1;
						} else { // 解绑手机
							message.what = 3;
						}
						message.obj = -1;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 2;
						message.obj = json.getString("msg");
						handler.sendMessage(message);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally { // 验证码状态结束
					// Runs on every exit from the try, including early returns and JSON errors, so
					// the get-code buttons become usable again.
					isSendCode = false;
				}
			}
		}).start();
	}

	/**
	 * 判断手机号码是否符合格式
	 */
	private boolean checkPhoneNumber(String number) {
		// An empty number fails here before Utils.phoneValidation is consulted.
		if (TextUtils.isEmpty(number)) {
			return false;
		} else if (!Utils.phoneValidation(number)) {
			return false;
		}
		return true;
	}

	/**
	 * 绑定手机 解绑手机
	 */
	class BindPhone extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = DialogHelper.showProgress(getContext(), "", false);
			loadDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			int flag = params[0];
			// Flag 1 binds and 2 unbinds, both with the entered number and code plus the stored
			// codeSign and timeout. Any other flag returns null.
			if (flag == 1)
				return ApiClientAccount.getInstance(getContext()).bindPhone(
						phoneNumber, code, codeSign, timeout);
			else if (flag == 2)
				return ApiClientAccount.getInstance(getContext())
						.unbindPhone(phoneNumber, code, codeSign, timeout);
			else
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadDialog != null)
				loadDialog.dismiss();

			try {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard is wrapped in a try so that a failure cannot stop the result
				// handling below.
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With no reply, the error dialog is chosen by which page was showing when the task
			// finished.
			if (result == null) {
				if (isBindPhone) {
					showBindPhoneErr();
				} else {

					showUnBindPhoneErr();
				}

			} else {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code != 0) {
						// 绑定失败 解绑失败
						ToastUtil.getToastUtil().showToast(
								json.getString("msg"));
					} else {
						// 绑定或解绑成功
						if (isBindPhone) {
							//立即更新已经获得的session中的 手机号码
							if (DalvotorService.mSession != null)
								DalvotorService.mSession.mobile = phoneNumber;

							// Both the session and the user copy are updated at once so that other
							// views see the new number without reloading.
							if (AccountActivity.user != null)
								AccountActivity.user.setMobile(phoneNumber); //立即更新获得的用户信息

							showBindPhoneOk(new HintDialogCallback() {

								@Override
								public void dismiss() {
									if (accountActivity != null) {
										accountActivity.popViewFromStack();
									}
								}
							});
						} else {
							//立即更新已经获得的session中的 手机号码
							DalvotorService.mSession.mobile = "";  //手机号码置空

							AccountActivity.user.setMobile("");  //立即更新获得的用户信息

							showUnBindPhoneOk(new HintDialogCallback() {
								@Override
								public void dismiss() {
									if (accountActivity != null) {
										accountActivity.popViewFromStack();
									}
								}
							});
						}
						// Stops any running countdown on its next tick, then redraws the opposite
						// page. For example, after a bind isBindPhone is true, so
						// refreshBindView(false) shows the unbind page.
						isRefreshBindView = true;
						refreshBindView(!isBindPhone);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks code or msg, is only logged, so no
					// message reaches the user.
					e.printStackTrace();
				}

				isSendBindPhoneing = false; // 绑定完毕
			}
		}
	}
}
