/*
 * Shows an account center as a panel whose content area holds one view at a time, taken from a
 * stack of views. Callers start it with the static helpers, which put page_index, open_view and
 * extend into the intent. onCreate reads these extras and sizes the panel. It then builds a User
 * from DalvotorService.mSession, finishing at once if there is no session, and starts a background
 * profile fetch. When the fetch completes it fills in the user fields and then calls openSubView
 * to jump to the requested sub-view. Back handling uses the stack in order: it pops views until
 * one is left, then the activity finishes.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.platform.entry.User;
import com.evvanor.platform.ui.BaseAccountView;
import com.evvanor.platform.ui.CustomerServiceView;
import com.evvanor.platform.ui.UserInfoUpdateView;
import com.evvanor.platform.ui.accountview.AccountPageView;
import com.evvanor.platform.ui.accountview.CustomerView;
import com.evvanor.platform.util.LogUtil;
import com.evvanor.utils.ui.ToastUtil;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {
	/**
	 * The top of this stack is the view attached to centerView; initViews pushes accountPageView
	 * first, so it sits at the bottom.
	 */
	private Stack<View> mViewStack = new Stack<View>();
	private View mCurrentView;
	private LinearLayout account_parent;
	private LinearLayout backView;
	private RelativeLayout centerView;
	/**
	 * Static so other classes can read the profile; rebuilt on each onCreate and completed later
	 * by getUserInfo.
	 */
	public static User user;
	private AccountPageView accountPageView;
	private CustomerView customerView;
	private UserInfoUpdateView userInfoUpdateView;
	private static AccountActivity mInstance;
	public getUserInfo getUserInfo;
	private String extend;
	public TextView accountTitle;
	public static List<BaseAccountView.OnRefreshView> onRefreshViews;
	/**
	 * Boxed so that null can mean "never set"; initLanscp then treats null as landscape.
	 */
	private static Boolean isLanscp;

	public static void startAccountActivity(Activity context, int page_index,
			Boolean islanscp) {
		// This path sets no "isLands" extra, so onCreate keeps this value.
		isLanscp = islanscp;
		// open_view 0 and a null extend add no extras, so the receiver sees its defaults.
		startAccountActivity(context, page_index, 0, null);
	}

	/**
	 * 打开账号中心
	 * 
	 * @param context
	 *            上下文
	 * @param page_index
	 *            打开指定页数编号
	 * @param open_view
	 *            要打开的View编号 0为默认，1实名制，2充值额度限制页
	 */
	public static void startAccountActivity(Activity context, int page_index,
			int open_view, String extend) {
		Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra("page_index", page_index);
		// Only non-zero ids are stored, so the receiver's default of 0 stands for no sub-view.
		if (open_view != 0) {
			intent.putExtra("open_view", open_view);
		}
		if (!TextUtils.isEmpty(extend)) {
			intent.putExtra("extend", extend);
		}
		// Request code 0; finishResult is what puts a "code" extra in the returned data.
		context.startActivityForResult(intent, 0);
	}

	public static void showAccountView(final Context activity, boolean isLands,
			int page_index, int open_view, String extend) {

		// Works from any Context: the application context starts the activity in a new task, so no
		// result reaches the caller, and the orientation travels as the isLands extra instead of
		// the static field.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(activity.getPackageName(),
				AccountActivity.class.getName()));
		intent.putExtra("isLands", isLands);
		intent.putExtra("page_index", page_index);
		if (open_view != 0) {
			intent.putExtra("open_view", open_view);
		}
		if (!TextUtils.isEmpty(extend)) {
			intent.putExtra("extend", extend);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);

	}

	public static AccountActivity getInstance() {
		return mInstance;
	}

	public static int screenHeight;
	public static int screenWidth;
	private WindowManager windowManager;
	RelativeLayout.LayoutParams layoutParams;
	private int openViewId;
	boolean isOpenSubView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		isOpenSubView = false;
		setContentView(getResources().getIdentifier("dalvotor_account", "layout",
				getPackageName()));

		initLanscp();
		// With no session there is no user to build, so the activity closes before any view is
		// created.
		if (DalvotorService.mSession == null) {
			finish();
			return;
		}
		user = new User();
		user.setUid(DalvotorService.mSession.sessionId);
		user.setName(DalvotorService.mSession.userName);
		user.setMobile(DalvotorService.mSession.mobile);
		user.setChargeLimit(DalvotorService.mSession.chargeLimit);
		user.setChargeLimitViewCfg(DalvotorService.mSession.chargeLimitViewCfg);
		user.setRealNameStatus(DalvotorService.mSession.realNameStatus);
		getUserInfo = new getUserInfo();
		getUserInfo.executeOnExecutor(Executors.newCachedThreadPool());
		findViews();
		// initViews puts accountPageView on the stack; changePage may push another view above it,
		// and page 3 pushes accountPageView a second time.
		initViews();
		changePage(getIntent().getIntExtra("page_index", 0));
	}

	private void initLanscp() {
		// An isLands extra wins when present; otherwise the earlier static value is kept, or true
		// when it was never set. For example, startAccountActivity(ctx, 3, false) adds no extra,
		// so false is kept.
		isLanscp = getIntent().getBooleanExtra("isLands", isLanscp == null || isLanscp);
		openViewId = getIntent().getIntExtra("open_view", 0);
		if (getIntent().hasExtra("extend")) {
			extend = getIntent().getStringExtra("extend");
		}

		winManager();
	}

	@SuppressWarnings("deprecation")
	private void winManager() {
		windowManager = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		account_parent = (LinearLayout) findViewById(getResources()
				.getIdentifier("dalvotor_account_parent_inner", "id",
						getPackageName()));
		// Page 4 gets a panel of 4/5 of the screen in each direction plus 5 dp of height, fully
		// opaque and with no centering rule; e.g. 1080x1920 px at 480 dpi gives 864 by 1551 px.
		if (getIntent().getIntExtra("page_index", 0) == 4) {
			layoutParams = new RelativeLayout.LayoutParams(screenWidth * 4 / 5,
					screenHeight * 4 / 5 + getPixelsFromDp(5));
			account_parent.setLayoutParams(layoutParams);
			account_parent.setAlpha(1);
		} else {
			// Other pages get a centered panel at 0.95 alpha: 500x300 dp in landscape, otherwise
			// 4/5 of the width by 300 dp.
			if (isLanscp) {
				layoutParams = new RelativeLayout.LayoutParams(getPixelsFromDp(500),
						getPixelsFromDp(300));
			} else {
				layoutParams = new RelativeLayout.LayoutParams(screenWidth * 4 / 5,
						getPixelsFromDp(300));
			}

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			account_parent.setLayoutParams(layoutParams);
			account_parent.setAlpha((float) 0.95);
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * 
	 * @param size
	 */
	private int getPixelsFromDp(int size) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Scales against 160 dpi with integer division, so fractions are dropped: 300 dp at 480
		// dpi is 900 px, and 5 dp at 240 dpi is 7 px, not 7.5.
		return (size * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
	}

	private void findViews() {
		centerView = (RelativeLayout) findViewById(getResources()
				.getIdentifier("dalvotor_center_view", "id", getPackageName()));
		backView = (LinearLayout) findViewById(getResources().getIdentifier(
				"dalvotor_backView", "id", getPackageName()));
		accountTitle = (TextView) findViewById(getResources().getIdentifier(
				"dalvotor_account_title", "id", getPackageName()));
		backView.setOnClickListener(this);
		if (getIntent().getIntExtra("page_index", 0) == 5) {
			accountTitle.setText("客服中心");
		}
	}

	private void initViews() {
		accountPageView = new AccountPageView(this, this);
		accountPageView.setActivity(this);
		mCurrentView = accountPageView;
		pushView2Stack(mCurrentView);
	}

	/**
	 * Creates the view once and reuses it after that; the caller still has to push it.
	 */
	private void initCustomerView() {
		if (customerView == null) {
			customerView = new CustomerView(this);
		}
		mCurrentView = customerView;
	}

	public void pushView2Stack(View newView) {
		// Only the new view is attached; earlier views stay on the stack but are detached from the
		// container.
		centerView.removeAllViews();
		if (mViewStack.size() > 0) {
			mViewStack.peek().clearFocus();
		}

		mViewStack.push(newView);
		mCurrentView = newView;
		centerView.addView(newView);
		newView.requestFocus();
	}

	public View popViewFromStack() {
		// With one view left there is nothing to return to, so the activity finishes and null is
		// returned.
		if (mViewStack.size() > 1) {
			try {
				// Lets the leaving view refresh before removal; any exception is printed so the
				// pop still goes ahead.
				if (mCurrentView instanceof BaseAccountView) {
					((BaseAccountView) mCurrentView).refreshView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mViewStack.pop().clearFocus();
			View newTop = mViewStack.peek();
			mCurrentView = newTop;

			centerView.removeAllViews();
			centerView.addView(newTop);
			newTop.requestFocus();

			// Returning to the profile-edit view or the main page resets the title and refreshes
			// that view.
			if (mCurrentView instanceof UserInfoUpdateView) {
				accountTitle.setText("个人资料");
				userInfoUpdateView = (UserInfoUpdateView) mCurrentView;
				userInfoUpdateView.RefreshView();
			}
			if (mCurrentView == accountPageView) {
				accountTitle.setText("个人中心");
				accountPageView.refreshView();
			}
			return newTop;
		} else {
			finish();
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		if (backView == v) {
			// The back button follows these steps in order. Page 4 closes at once. A web page
			// steps back through its own history. A directly opened sub-view closes the activity.
			// The main page uses the default back. Anything else pops a view. onBackPressed adds
			// more steps before its pop.
			if (getIntent().getIntExtra("page_index", 0) == 4) {
				super.onBackPressed();
				finish();
				return;
			}
			if (BaseAccountView.webViewPage != null
					&& mCurrentView == BaseAccountView.webViewPage
					&& AccountPageView.webViewPage.webView.canGoBack()) {
				AccountPageView.webViewPage.webView.goBack();
				return;
			}
			if (isOpenSubView) {
				if (openViewId != 1) {
					finish();
				} else {
					// For the real-name sub-view (id 1), a status of 1 returns a result with code
					// 0; any other status just finishes.
					if (user.getRealNameStatus() == 1) {
						finishResult(0);
					} else {
						finish();
					}
				}
				return;
			}

			if (mCurrentView == accountPageView) {
				super.onBackPressed();
				return;
			}
			popViewFromStack();
		}

	}

	/**
	 * Runs at most once per onCreate, because isOpenSubView stays true; an id other than 1 or 2
	 * only sets the flag.
	 */
	public void openSubView() {
		if (openViewId == 0) {
			return;
		}
		if (isOpenSubView) {
			return;
		}
		isOpenSubView = true;
		switch (openViewId) {
		case 1:
			if (accountPageView != null) {
				accountPageView.gotoRealNameView(extend);
			}
			break;
		case 2:
			if (accountPageView != null) {
				accountPageView.gotoRechargeLimitView();
			}
			break;
		}
	}

	public void gotoUpdatePWD() {
		if (accountPageView != null) {
			accountPageView.gotoUpdatePWD();
		}
	}

	/**
	 * The result code is always RESULT_CANCELED, so callers read the outcome from the "code"
	 * extra.
	 */
	public void finishResult(int result) {
		Intent data = new Intent();
		data.putExtra("code", result);
		setResult(RESULT_CANCELED, data);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getIntExtra("page_index", 0) == 4) {
			super.onBackPressed();
			finish();
			return;
		}
		if (BaseAccountView.webViewPage != null
				&& mCurrentView == BaseAccountView.webViewPage
				&& AccountPageView.webViewPage.webView.canGoBack()) {
			AccountPageView.webViewPage.webView.goBack();
			return;
		}
		if (isOpenSubView) {
			if (openViewId != 1) {
				finish();
			} else {
				if (user.getRealNameStatus() == 1) {
					finishResult(0);
				} else {
					finish();
				}
			}
			return;
		}

		if (mCurrentView == accountPageView) {
			super.onBackPressed();
			return;
		}

		// An open picker in the info-update view is closed first, and that uses up the back press.
		if (accountPageView.infoUpdateView != null && accountPageView.infoUpdateView.pvOptions != null && accountPageView.infoUpdateView.pvOptions.isShowing()) {
			accountPageView.infoUpdateView.pvOptions.dismiss();
			return;

		}
		if (accountPageView != null && accountPageView.isSubView) {
			accountPageView.isSubView = false;
		}
		// When the email view is showing, the profile is fetched again on the default executor,
		// and the new task replaces the reference that onDestroy cancels.
		if (accountPageView.accountCenterAdapter.isShowEmailView) {
			getUserInfo = new getUserInfo();
			getUserInfo.execute();
		}
		popViewFromStack();
	}

	/**
	 * Any other index pushes nothing, which leaves accountPageView from initViews on screen.
	 */
	private void changePage(int pageIndex) {
		switch (pageIndex) {
		case 3:
			pushView2Stack(accountPageView);
			LogUtil.setMenulog(this, 3);
			break;
		case 5:
			initCustomerView();
			pushView2Stack(customerView);
			break;
		case 4:
			accountTitle.setText("联系客服");
			pushView2Stack(new CustomerServiceView(this).getprogressWebView());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getUserInfo != null) {
			// A cancelled task does not run onPostExecute, so the view and user updates are
			// skipped after destroy.
			getUserInfo.cancel(true);
		}

	}

	// 获取用户信息包括邮箱信息
	class getUserInfo extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isCancelled()) {
				return;
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 检查中断状态
			if (isCancelled()) {
				return null;
			}

			// Runs off the main thread and returns raw JSON text, or null, which onPostExecute
			// reports with a failure toast.
			return ApiClientAccount.getInstance(AccountActivity.this)
					.userInfo();
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				return;
			}
			if (result == null) {
				ToastUtil.getToastUtil().showToast("获取用户信息失败");
			} else {
				try {
					JSONObject jobj = new JSONObject(result);
					// A non-zero code shows the server message and leaves the user fields
					// unchanged.
					if (jobj.getInt("code") != 0) {
						ToastUtil.getToastUtil().showToast(
								jobj.getString("msg"));
					} else {

						// 获取用户信息包括邮箱信息
						result = ApiClientAccount.getInstance(
								AccountActivity.this).parseJsonData(result);
						// The output of parseJsonData is parsed as a second object that holds the
						// profile fields; a missing key throws JSONException, which is printed and
						// leaves the later fields unset.
						JSONObject userInfo = new JSONObject(result);
						user.birthday = userInfo.getString("birthday");
						user.gender = userInfo.getString("sex");
						user.job = userInfo.getString("occupation");
						user.province = userInfo.getString("province");
						user.city = userInfo.getString("city");
						// 刷新邮箱界面
						user.setEmail(userInfo.getString("email"));
						// The email is also copied into the session, so it outlives this
						// activity's User.
						DalvotorService.mSession.email = userInfo.getString("email");
						if (accountPageView != null
								&& accountPageView.accountCenterAdapter.bindEmailView != null
								&& accountPageView.accountCenterAdapter.isShowEmailView) {
							accountPageView.accountCenterAdapter.bindEmailView
									.refreshView();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after any non-null reply, even after an error code or a parse failure, so a
				// requested sub-view opens only once the server has answered.
				openSubView();
			}

		}
	}

}
