/*
 * Builds the account-and-password login screen and runs login either from the typed fields or from
 * account data found on the clipboard. The constructor asks PasteLoginApi for that data first. If
 * some is found, it hides contentView and logs in at once through pasteLogin, and wires the
 * widgets with initView only if that login fails. Otherwise initView runs straight away. initView
 * gives each clickable widget an integer tag and hands it to the shared listener, which tells the
 * clicks apart by tag. A dropdown popup lists saved users and fills both fields when one is
 * picked. The widget fields stay null until initView has run.
 */
package com.evvanor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotor.sdk.R;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.adapter.SelectItemAdapter;
import com.evvanor.platform.api.ApiCallBack;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.sdkfuntion.pastelogin.PasteLoginApi;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.utils.expand.AllCapTransformationMethod;
import com.evvanor.utils.ui.ResUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginView extends BaseStackView{
	private View.OnClickListener listener;
	private EditText userName;
	private EditText password;
	private RelativeLayout userNameLayout;
	private PopupWindow selectPopupWindow;
	private ImageView pullImage;
	private HideReturnsTransformationMethod method_show;
	private ImageView isShowpwdImage;
	/**
	 * False means the password is masked; changePwdImage flips this flag and the eye icon
	 * together.
	 */
	private boolean isPwdShown = false;
	private ImageButton imagePrivacy;
	
	private ImageView ivWxLogin;
	/**
	 * Clipboard account JSON read once at construction; when it is empty the normal form is built
	 * instead.
	 */
	private String pasteData;

	public AccountLoginView(Activity context, View.OnClickListener listener) {
		super(context, "dalvotor_login_account");
		this.listener = listener;
		// 获取剪切板粘贴板数据
		pasteData = PasteLoginApi.getInstance(context).getAccountPwd(context);
		// TextUtils.isEmpty treats both null and "" as no data, so either case goes straight to
		// initView.
		if(!TextUtils.isEmpty(pasteData)) {
			// Hidden while the clipboard login is pending; pasteLogin makes it visible again only
			// if that login fails.
			contentView.setVisibility(View.GONE);
			pasteLogin(context, pasteData);
			
		} else {
			initView(context, listener);
		}
	}

	private void initView(Activity context, View.OnClickListener listener) {
		userName = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_username"));
		userName.setTransformationMethod(new AllCapTransformationMethod()); // 英文自动大写
		password = (EditText) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_password"));
		userNameLayout = (RelativeLayout) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_username_layout"));

		// 已有会话时填入账号密码
		if(DalvotorService.mSession != null) { 
			userName.setText(DalvotorService.mSession.userName);
			password.setText(DalvotorService.mSession.password);
		}
		TextView trigger_phone = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_phone_login"));
		TextView forget = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_forget_password"));
		Button login = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_login"));
		Button register = (Button) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_fast_register"));
		TextView help = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_help"));
		pullImage = (ImageView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_select"));
		//密码框中是否显示图标
		isShowpwdImage = (ImageView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_isshow_pwd"));

		// tag 为点击类型，由 listener 区分处理
		trigger_phone.setTag(2);
		trigger_phone.setOnClickListener(listener);

		forget.setTag(4);
		forget.setOnClickListener(listener);

		login.setTag(5);
		login.setOnClickListener(listener);

		//快速注册
		if (DalvotorService.initResult != null && DalvotorService.initResult.getRegUiCfg() == 1) {
			// When getRegUiCfg() is 1 the register button reports tag 15, otherwise tag 6, which
			// includes the case where initResult is still null.
			register.setTag(15);
        } else {
        	register.setTag(6);
        }
		register.setOnClickListener(listener);

		help.setTag(7);
		help.setOnClickListener(listener);

		// 年龄提示页面
		TextView ageWarn = (TextView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_account_age_warn"));
		ageWarn.setTag(92);
		ageWarn.setOnClickListener(listener);

		// The arrow only reports tag 3 here; showing or hiding the popup and swapping the arrow
		// icon are done in selectAccount.
		pullImage.setTag(3);
		pullImage.setOnClickListener(listener);

		//显示密码
		isShowpwdImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePwdImage();
			}
		});
		// Runs last because the popup callbacks use userName, password and pullImage, which are
		// all assigned by this point.
		initPopuWindow(context);
	}

	private void initPopuWindow(final Activity context) {
		// The saved-user list is read once, when the popup is built; the popup shows this
		// snapshot, and click positions index into this same list.
		final ArrayList<UserInfo> users = UserFileUtil.getInstance(context).getUsers();
		View contentView = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "layout", "dalvotor_login_select"), null);
		ListView listView = (ListView) contentView.findViewById(ResUtils.getResId(context, "id", "dalvotor_login_select_list_view"));
		SelectItemAdapter adapter = new SelectItemAdapter(context, users, new SelectItemAdapter.OnDeleteCurrentAccountListener() {
			@Override
			public void onClick(String userName) {
				// Compares the stored text, not the upper-cased display, so the fields are cleared
				// only when the deleted name matches the typed text exactly.
				if(AccountLoginView.this.userName.getText().toString().equals(userName)) { // 删除当前选中账号，清掉输入框
					AccountLoginView.this.userName.setText("");
					AccountLoginView.this.password.setText("");
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into users, the same list object that
				// was given to the adapter.
				UserInfo selectUser = users.get(position);
				String user = selectUser.getUserName();
				String pwd = selectUser.getUserPassword();
				userName.setText(user);
				password.setText(pwd);

				selectPopupWindow.dismiss();
			}
		});
		// The true argument makes the popup focusable, so it takes input focus while it is shown.
		selectPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(ResUtils.getResId(context, "drawable", "dalvotor_login_select_bg")));
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the arrow however the popup closes, including after an item click and
				// through selectAccount.
				pullImage.setImageResource(ResUtils.getResId(context, "drawable", "dalvotor_login_register_arrow_down"));
			}
		});
	}


	public void selectAccount(Context context) {
		// Null until initView has run, so during a pending clipboard login this call does nothing.
		if (selectPopupWindow != null) {
			if (selectPopupWindow.isShowing()) {
				pullImage.setImageResource(ResUtils.getResId(context, "drawable", "dalvotor_login_register_arrow_down"));
				selectPopupWindow.dismiss();
			} else {
				pullImage.setImageResource(ResUtils.getResId(context, "drawable", "dalvotor_login_register_arrow_up"));
				selectPopupWindow.showAsDropDown(userNameLayout);
			}
		}
	}

	public void accountLogin(final Activity context) {
		// Mode 0 is passed to both validation and result handling; if validation fails, no request
		// is sent.
		if(userNameAndPasswordValidation(0,context, userName.getText().toString(), password.getText().toString())) {
			// 开始登陆
			final Dialog dialog = DialogHelper.showProgress(context, "账号登录中", false);
			ApiClient.getInstance(context).login(userName.getText().toString(), password.getText().toString(), new ApiCallBack() {
				@Override
				public void onFinish(String result) {
					dialog.dismiss();
					dealLoginOrRegisterResult(0, context, result, listener);
				}
			});
		}
	}

	// 账号登录
	public void pasteLogin(final Activity activity, String pasteData) {
		try {
			// Expects an object with account and password keys. optString returns "" for a missing
			// key, so a partial object still attempts a login. Text that is not JSON is only
			// printed, leaving contentView hidden and initView not called.
			JSONObject object = new JSONObject(pasteData);
			String account = object.optString("account");
			String password = object.optString("password");
			final Dialog dialog = DialogHelper.showProgress(activity, "账号登录中", false);
			// 有账号，进行登录
			ApiClient.getInstance(activity).login(account, password, new ApiCallBack() {
				@Override
				public void onFinish(String result) {
					dialog.dismiss();
					// 登录失败后，显示界面
					if(!dealLoginOrRegisterResult(0, activity, result, listener)) {
						contentView.setVisibility(View.VISIBLE);
						initView(activity, listener);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 登录界面中，填入粘贴的账号信息
	public void pasteLoginDataInView(String pasteData) {
		// 界面未显示时，什么都不做
		if(contentView.getVisibility() != View.VISIBLE) {
			return;
		}
		try {
			JSONObject object = new JSONObject(pasteData);
			String account = object.optString("account");
			String password = object.optString("password");
			// A missing key becomes "", so it clears the matching field.
			userName.setText(account);
			this.password.setText(password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void changePwdImage() {
		password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Ends masked with the hide icon if the password was shown, or as plain text with the show
		// icon if it was masked.
		if(isPwdShown){
			isShowpwdImage.setImageResource(R.drawable.dalvotor_login_account_hide_pwd);
			isPwdShown = false;
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			isShowpwdImage.setImageResource(R.drawable.dalvotor_login_account_show_pwd);
			isPwdShown = true;
			method_show= HideReturnsTransformationMethod.getInstance();
			password.setTransformationMethod(method_show);
		}
		// Moves the cursor to the end after the transformation change, using the trimmed length.
		// For example, "ab " gives 2, so the cursor lands after "ab". Blank text is skipped.
		if(!password.getText().toString().trim().equals("")){
			password.setSelection(password.getText().toString().trim().length());
		}
	}

}
