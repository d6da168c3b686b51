/*
 * Backs the account center's list of rows and turns each row tap into a sub-page. getView draws
 * each row from a map of label to drawable name, then attaches an ItemClick that carries the row's
 * position. ItemClick switches on that position, sets the activity's title and pushes a view onto
 * AccountActivity's view stack. Position 7 instead opens a web page and reports an advert event.
 * Sub-page views are kept in fields and built on first use, so a later tap shows the same
 * instance; the password page is the exception and is rebuilt on every tap.
 */
package com.evvanor.platform.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.service.advert.impl.AdvertStatusEnum;
import com.evvanor.platform.service.advert.impl.QXAdvertApi;
import com.evvanor.platform.ui.BindEmailView;
import com.evvanor.platform.ui.BindPhoneView;
import com.evvanor.platform.ui.GameCenterView;
import com.evvanor.platform.ui.LoginDeviceView;
import com.evvanor.platform.ui.PasswordAmendView;
import com.evvanor.platform.ui.RealNameView;
import com.evvanor.platform.ui.RechargeLimitView;
import com.evvanor.platform.ui.accountview.CustomerView;
import com.evvanor.platform.ui.accountview.GameListView;

import java.util.List;
import java.util.Map;

/**
 * @desc 账号中心
 */
public class AccountCenterAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	/**
	 * Each map gives a row's label as key and a drawable resource name as value. List order fixes
	 * what a row does, because clicks are dispatched by index 0 to 7.
	 */
	List<Map<String, String>> data;
	private AccountActivity mAccountActivity;
	private CustomerView customerView;
	private LoginDeviceView deviceView;//登录设备
	private BindPhoneView bindPhoneView;//绑定手机
	public BindEmailView bindEmailView;//绑定邮箱
	private RealNameView realNameView;//实名认证
	private PasswordAmendView passwordView;//密码修改
	private GameCenterView gameCenterView;//游戏中心
	private GameListView gameListView;
	public RechargeLimitView rechargeLimitView;//设置每月充值额度

	/**
	 * mAccountActivity must be non-null, because every click handler sets its accountTitle and
	 * calls its pushView2Stack.
	 */
	public AccountCenterAdapter(Context mContext, List<Map<String, String>> data, AccountActivity mAccountActivity) {
		this.mContext = mContext;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.mAccountActivity = mAccountActivity;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		Map<String, String> itemMap = data.get(position);
		if (convertView == null) {
			item = new Item();
			// Layout and view ids are looked up by name at runtime, so these resource names must
			// exist in the host app's package.
			convertView = layoutInflater
					.inflate(mContext.getResources().getIdentifier("dalvotor_account_page_item", "layout", mContext.getPackageName()),
							null);
			item.itemNameView = (TextView) convertView.findViewById(mContext.getResources()
					.getIdentifier("dalvotor_tv_item_name", "id", mContext.getPackageName()));
			item.iconView = (ImageView) convertView.findViewById(mContext.getResources()
					.getIdentifier("dalvotor_icon", "id", mContext.getPackageName()));

			item.itemParent = (LinearLayout) convertView.findViewById(mContext.getResources()
					.getIdentifier("dalvotor_item_parent", "id", mContext.getPackageName()));
			// The holder is stored in the tag so a recycled row can skip the findViewById lookups.
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// Each entry overwrites the label and icon, so a row shows the last entry its map yields.
		for (Map.Entry<String, String> entry : itemMap.entrySet()) {
			item.itemNameView.setText(entry.getKey());
			item.iconView.setImageResource(mContext.getResources()
					.getIdentifier(entry.getValue(), "drawable", mContext.getPackageName()));
			// Rows 1 and 2 replace the map's label with bind or unbind wording, depending on the
			// user's data. For example, an empty mobile on the current user gives the bind-phone
			// text.
			if (position == 1) {
				if (TextUtils.isEmpty(AccountActivity.user.getMobile())) {
					item.itemNameView.setText("绑定手机");
				} else {
					item.itemNameView.setText("解绑手机");
				}
			}
			if (position == 2) {
				if (TextUtils.isEmpty(AccountActivity.user.getEmail())) {
					item.itemNameView.setText("绑定邮箱");
				} else {
					item.itemNameView.setText("解绑邮箱");
				}
			}
			// A fresh ItemClick is attached on every bind, so a recycled row acts for its new
			// position. The text, icon and container all respond, so a tap on any part of the row
			// works.
			item.itemNameView.setOnClickListener(new ItemClick(position));
			item.iconView.setOnClickListener(new ItemClick(position));
			item.itemParent.setOnClickListener(new ItemClick(position));
		}
		return convertView;
	}

	class ItemClick implements View.OnClickListener {

		int position;

		public ItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			switch (position) {
			case 0:
				mAccountActivity.accountTitle.setText("修改密码");
				mAccountActivity.pushView2Stack(initPasswordCheckPhoneView());
				break;
			case 1:
				gotoBindPhone();
				break;
			case 2:
				gotoBindEmail();
				break;
			case 3:
				mAccountActivity.accountTitle.setText("实名认证");
				mAccountActivity.pushView2Stack(initRealNameView(null));
				break;
			case 4:
				mAccountActivity.accountTitle.setText("登录设备");
				mAccountActivity.pushView2Stack(initLoginDeviceView());
				break;
			case 5:
				mAccountActivity.accountTitle.setText("客服中心");
				mAccountActivity.pushView2Stack(initCustomerView());
				break;
			case 6:
				// 游戏列表
				mAccountActivity.accountTitle.setText("游戏列表");
				mAccountActivity.pushView2Stack(initGameListView());
				break;
			case 7:
				mAccountActivity.accountTitle.setText("游戏中心");
				// No view is pushed here; the title still changes while the page opens outside
				// this activity.
				initGameCenterView();
				QXAdvertApi.getInstance().reportAdvertEvent(mContext, AdvertStatusEnum.ON_GAMECENTER_ONCLICK);
				break;
			}
		}
	}

	/**
	 * The title depends on AccountActivity.user's email, matching the label that getView gives row
	 * 2.
	 */
	private void gotoBindEmail() {
		if (TextUtils.isEmpty(AccountActivity.user.getEmail())) {
			mAccountActivity.accountTitle.setText("绑定邮箱");
		} else {
			mAccountActivity.accountTitle.setText("解绑邮箱");
		}
		mAccountActivity.pushView2Stack(initBindEmailView());
	}

	/**
	 * The title is chosen from the session's mobile, not from AccountActivity.user as getView does
	 * for the row label.
	 */
	private void gotoBindPhone() {
		if (TextUtils.isEmpty(DalvotorService.mSession.mobile)) {
			mAccountActivity.accountTitle.setText("绑定手机");
		} else {
			mAccountActivity.accountTitle.setText("解绑手机");
		}
		mAccountActivity.pushView2Stack(initBindPhoneView());
	}

	/**
	 * Set to true only when the email view is first built; nothing here resets it.
	 */
	public boolean isShowEmailView = false;

	/**
	 * 实名认证视图
	 */
	private View initRealNameView(String extend) {
		// extend is used only when the view is first built. Later calls return the cached view
		// and ignore it.
		if(realNameView == null){
			realNameView = new RealNameView(mContext, mAccountActivity, extend);
		}
		return realNameView;
	}

	/**
	 * 登录设备
	 */
	private View initLoginDeviceView() {
		if (deviceView == null) {
			deviceView = new LoginDeviceView(mContext);
		}
		return deviceView;
	}

	/**
	 * 客服中心
	 */
	private View initCustomerView() {
		if (customerView == null) {
			customerView = new CustomerView(mContext);
		}
		return customerView;
	}

	/**
	 * 游戏列表
	 */
	private View initGameListView() {
		if (gameListView == null) {
			gameListView = new GameListView(mContext);
		}
		return gameListView;
	}

	/**
	 * 游戏中心
	 */
	private void initGameCenterView() {
		// A fixed address is opened through ACTION_VIEW, so whichever installed app resolves the
		// URI displays it.
		Uri uri = Uri.parse("http://game.portal.example/#/game");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	private View initPasswordCheckPhoneView() {
			// The field is reassigned on every call, so each tap starts from a new
			// PasswordAmendView with no earlier state.
			return passwordView = new PasswordAmendView(mContext, mAccountActivity);
	}

	/**
	 * 绑定手机
	 */
	private View initBindPhoneView() {
		if (bindPhoneView == null) {
			bindPhoneView = new BindPhoneView(mContext, mAccountActivity);
		}
		// The status is refreshed on every visit, whether the view is new or cached, so it
		// reflects the current binding.
		bindPhoneView.refreshBindStatus();
		return bindPhoneView;
	}

	/**
	 * 绑定邮箱
	 */
	private View initBindEmailView() {
		if (bindEmailView == null) {
			bindEmailView = new BindEmailView(mContext, mAccountActivity);
			isShowEmailView = true;
		}
		return bindEmailView;
	}

	/**
	 * Row holder for the three child views that getView binds.
	 */
	class Item {
		TextView itemNameView;
		ImageView iconView;
		LinearLayout itemParent;

	}
}
