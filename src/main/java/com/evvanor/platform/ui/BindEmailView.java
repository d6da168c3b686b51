/*
 * Shows either a bind or an unbind screen for the account email, depending on whether the shared
 * AccountActivity.user has an email, and sends the matching request when the button is pressed.
 * init inflates the layout and calls refreshView, which picks initBindView or initUnBindView.
 * Those set isBindEmail, which onClick reads to choose the request. The BindEmail task runs the
 * request with the email field of this view and reports the server's JSON reply by toast or
 * dialog. isBindEmailSending ignores repeat clicks from the click until the reply arrives.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.Utils;
import com.evvanor.utils.ui.ToastUtil;
import com.evvanor.utils.verify.VerifyEmailUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailView extends BaseAccountView implements View.OnClickListener {
	private Button bindView;
	private TextView hintView;

	private EditText etEmail;
	private int flag = 0;  //flag==1表示绑定操作，flag==2表示解绑操作
	private String email; //邮箱号（需要绑定或解绑的邮箱）
	private boolean isBindEmail;  //true代表已绑定邮箱，点击执行解绑操作
	boolean isBindEmailSending;  //当前是否正在进行绑定邮箱操作
	AccountActivity mAccountActivity;




	public BindEmailView(Context context, AccountActivity mAccountActivity) {
		super(context);
		this.mAccountActivity = mAccountActivity;
		init(context);
	}

	public BindEmailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BindEmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}




	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		// The layout and view ids are looked up by name at runtime, so these names must match
		// resources packaged with the app; getIdentifier returns 0 for a name it cannot find.
		LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_bound_mail", "layout", getContext().getPackageName()), this);

		bindView = (Button) findViewById(getResources().getIdentifier("dalvotor_btn_bind_email", "id", getContext().getPackageName()));
		hintView = (TextView) findViewById(getResources().getIdentifier("dalvotor_hint", "id", getContext().getPackageName()));
		etEmail = (EditText) findViewById(getResources().getIdentifier("dalvotor_et_email", "id", getContext().getPackageName()));

		bindView.setOnClickListener(this);

		refreshView();  //初始化绑定界面
	}


	/**
	 * 刷新界面
	 */
	@Override
	public void refreshView(){
		//获取用户信息
		if (AccountActivity.user != null){
			//用户邮箱信息判断
			if (TextUtils.isEmpty(AccountActivity.user.getEmail())){
				//用户未绑定邮箱
				refreshBindView(true);
			}else{
				//用户已绑定邮箱
				refreshBindView(false);
			}
		}else{
			//未获取到用户信息时按未绑定邮箱处理
			refreshBindView(true);
		}

	}


	/**
	 * 刷新绑定视图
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
	 * 初始化绑定页面   (未绑定邮箱的时候，使用此页面)
	 */
	private void initBindView() {
		isBindEmail = false;  //未绑定邮箱，点击执行绑定操作
		isBindEmailSending = false;  //重置为没有进行绑定邮箱操作

		hintView.setText("绑定邮箱可提升账号安全等级\n请输入提示进行验证绑定");
		etEmail.setText("");
		etEmail.setEnabled(true);
		bindView.setText("绑定邮箱");
	}



	/**
	 * 初始化解绑页面 （绑定邮箱状态下页面）
	 */
	private void initUnBindView(){
		isBindEmail = true;   //已绑定邮箱，点击执行解绑操作
		isBindEmailSending = false;  //重置为没有进行绑定邮箱操作

		hintView.setText("您的账号已绑定邮箱\n解除绑定会降低账户的安全等级");
		// Shows the display form from VerifyEmailUtil, while the real address stays in
		// AccountActivity.user for onClick to read. This runs only after refreshView has found a
		// non-null user with a non-empty email.
		etEmail.setText(""+VerifyEmailUtil.getDisplayEmail(AccountActivity.user.getEmail()));
		etEmail.setEnabled(false);
		bindView.setText("解除绑定");
	}




	/**
	 * 按钮点击事件
	 * @param view
	 */
	@Override
	public void onClick(View view){

		if(view == bindView){
			//绑定邮箱或者解除绑定操作
			//防重点击
			if (isBindEmailSending) return;

			// Set before validation so a second click is ignored. Each early return below clears
			// it again, and otherwise BindEmail.onPostExecute clears it.
			isBindEmailSending = true;

			if (isBindEmail) {
				//解除邮箱绑定操作
				email = AccountActivity.user.getEmail();  //从用户信息中获取邮箱号（不能直接取EditText控件值，因为这时邮箱号已经经过了*处理）
				flag = 2;

				new BindEmail().execute(flag);
			}else{
				email = etEmail.getText().toString();

				if(email.isEmpty()){
					ToastUtil.getToastUtil().showToast("邮箱不能为空");
					isBindEmailSending = false;
					return;
				}else if(!Utils.emailValidation(email)){
					ToastUtil.getToastUtil().showToast("邮箱格式不正确");
					isBindEmailSending = false;
					return;
				}

                flag = 1;

				new BindEmail().execute(flag);
			}
		}
	}



	/**
	 * 绑定邮箱或者解除邮箱绑定
	 */
	class BindEmail extends AsyncTask<Integer,Void,String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadDialog = DialogHelper.showProgress(getContext(), "", false);
			loadDialog.show();
		}

		@Override
		protected String doInBackground(Integer... integers) {
			// Flag 1 calls bindMail with the email field of the view and 2 calls unbindMail with
			// no arguments. Any other value returns null, which onPostExecute reports as an error.
			int flag = integers[0];

			if (flag == 1)
				return ApiClientAccount.getInstance(getContext()).bindMail(email);
			else if(flag == 2)
				return ApiClientAccount.getInstance(getContext()).unbindMail();

			else
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			isBindEmailSending = false;  //重置为没有在发送绑定邮箱操作

			if (loadDialog != null) {
				loadDialog.dismiss();
			}


			// A null result comes from the client or from an unknown flag, and both get the same
			// error toast.
			if (result == null) {
				ToastUtil.getToastUtil().showToast("绑定出错");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code != 0) {
						//操作失败
						String msg = json.getString("msg");
						ToastUtil.getToastUtil().showToast(msg);
					} else {
						//操作成功
						String msg = json.getString("msg");

						// On success an empty msg opens the success dialog and any other msg is
						// shown as a toast. In both cases the soft keyboard is hidden afterwards.
						if (msg.equals("")){
							showBindEmailDialogOk(null);
						}else{
							ToastUtil.getToastUtil().showToast(json.getString("msg"));
						}

						InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindowToken(), 0);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks code or msg, ends here with only a stack
					// trace, so no message is shown. The sending flag was already cleared above.
					e.printStackTrace();
				}
			}
		}
	}
}
