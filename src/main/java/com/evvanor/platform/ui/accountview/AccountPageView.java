/*
 * Builds the account centre page: it inflates its layout by resource name and shows the signed-in
 * user's account name and ID from the static AccountActivity.user. It also fills a grid with one
 * entry per menu item. Menu labels and icon resource names come from initItemsData as two arrays
 * matched by index, and then become single-entry maps handed to AccountCenterAdapter. Sub-screens
 * (profile, password, real-name, recharge limit) are created on first use, cached in fields and
 * pushed onto the activity's view stack. The activity used for navigation is stored only by
 * setActivity, so it must be called before any click or goto method runs.
 */
package com.evvanor.platform.ui.accountview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.adapter.AccountCenterAdapter;
import com.evvanor.platform.api.fromid.ReadFromIdApi;
import com.evvanor.platform.entry.User;
import com.evvanor.platform.ui.BaseAccountView;
import com.evvanor.platform.ui.PasswordAmendView;
import com.evvanor.platform.ui.RealNameView;
import com.evvanor.platform.ui.RechargeLimitView;
import com.evvanor.platform.ui.UserInfoUpdateView;
import com.evvanor.utils.RefInvoke;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountPageView extends BaseAccountView implements View.OnClickListener {

	private String[] itemNames = null;
	private String[] itemIcons = null;
	public boolean isSubView = false;
	private Map<Integer, TextView> mapItemName = null;

	public AccountCenterAdapter accountCenterAdapter;

	/**
	 * Backs the grid: each element is a one-entry map from an item label to its icon resource
	 * name, in menu order.
	 */
	private List<Map<String, String>> adapterList = new ArrayList<Map<String, String>>();

	private TextView userInfoUpdateView;   // 这个按钮是查看和更新个人资料

	public UserInfoUpdateView infoUpdateView;
	private PasswordAmendView passwordView;
	private RealNameView realNameView;
	public RechargeLimitView rechargeLimitView;
	/**
	 * Assigned only in setActivity; the activity passed to the constructors goes to the adapter
	 * instead.
	 */
	private AccountActivity accountActivity;

	public AccountPageView(Context context, AttributeSet attrs, int defStyle, AccountActivity activity) {
		super(context, attrs, defStyle);

		init(context, activity);

	}

	public AccountPageView(Context context, AttributeSet attrs, AccountActivity activity) {
		super(context, attrs);

		init(context, activity);
	}

	public AccountPageView(Context context, AccountActivity activity) {
		super(context);
		init(context, activity);

	}

	private void init(final Context context, AccountActivity activity) {
		// 获得item的话先初始化布局文件
		LayoutInflater inflater = LayoutInflater.from(context);
		// Layout and ids are looked up by name at runtime in the host package, so they must exist
		// under these names there; passing this as root attaches the inflated layout to this view.
		inflater.inflate(getResources().getIdentifier("dalvotor_account_page", "layout", context.getPackageName()), this);

		// 基础控件的赋值，用户账号信息
		userInfoUpdateView = (TextView) findViewById(getResources().getIdentifier("dalvotor_user_info_update", "id", context.getPackageName()));

		TextView accountText = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_account", "id", context.getPackageName()));
		TextView idText = (TextView) findViewById(getResources().getIdentifier("dalvotor_tv_id", "id", context.getPackageName()));
		ImageView catImage=(ImageView)findViewById(getResources().getIdentifier("dalvotor_cat", "id", context.getPackageName()));
		GridView gridView = (GridView) findViewById(getResources().getIdentifier("dalvotor_item_layout", "id", context.getPackageName()));

        // 长按显示融合包id、固定包id和utma
        catImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String utmaText = "utma："+ DeviceUtils.getUtma(context);
                Object realFromId = RefInvoke.invokeStaticMethod("com.evvanor.platform.api.fromid.ReadFromIdApi","getRealFromId",Context.class,context);
                String configFromId = ReadFromIdApi.getConfigFromId(context);
                ToastUtil.getToastUtil().showToast("当前账号绑定的动态融合包id为：" + realFromId +" 固定包id："+configFromId+" "+utmaText );

                // Returning false reports the long press as not consumed.
                return false;
            }
        });


		userInfoUpdateView.setOnClickListener(this);
		// The static user is read with no null check here, so a signed-in user must exist before
		// this view is built.
		accountText.setText("账号:" + AccountActivity.user.getName()); // 账号
		idText.setText("ID:" + AccountActivity.user.getUid());        // id号

		// 第一次加载，初始化数据
		initItemsData();

		// Each pass adds one map, for example i = 0 gives {修改密码 -> dalvotor_icon_updatepwd}. The
		// adapter is rebuilt and set on every pass, so after the last pass the grid shows all
		// rows.
		for (int i = 0; i < itemNames.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(itemNames[i], itemIcons[i]);
			adapterList.add(map);
			accountCenterAdapter = new AccountCenterAdapter(context, adapterList, activity);
			gridView.setAdapter(accountCenterAdapter);
		}
	}


	@Override
	public void refreshView() {
		// Only re-renders the existing adapter over adapterList; initItemsData is not run again
		// here.
		accountCenterAdapter.notifyDataSetChanged();
	}

	private void initItemsData() {
		User user = AccountActivity.user;
		//用户登录后才显示这些item
		if (user != null) {
			// Labels and icons are paired by index, so both arrays must keep the same length and
			// order.
			itemNames = new String[]{"修改密码", "绑定手机", "绑定邮箱", "实名认证", "登录设备", "客服中心", "更多游戏", "游戏中心"};
			itemIcons = new String[]{"dalvotor_icon_updatepwd", "dalvotor_icon_bind_phone", "dalvotor_icon_bind_email",
					"dalvotor_icon_real_name", "dalvotor_icon_myphone", "dalvotor_icon_service", "dalvotor_more_game", "dalvotor_game_center"};

		} else {
			// 未登录用户不显示条目
			itemNames = new String[]{};
		}

		// 已绑定邮箱时，将“绑定邮箱”改为“解绑邮箱”
		if (!TextUtils.isEmpty(user.getEmail())) {
			// With an email set, index 2 becomes 解绑邮箱 while its icon stays
			// dalvotor_icon_bind_email.
			for (int i = 0; i < itemNames.length; i++) {
				if (itemNames[i].equals("绑定邮箱")) {
					itemNames[i] = "解绑邮箱";
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// userInfoUpdateView is the only view this class registers with this listener.
		if (v == userInfoUpdateView) {
			accountActivity.accountTitle.setText("个人资料");
			accountActivity.pushView2Stack(initUserInfoUpdateView());
		}
	}

	// 个人资料更新界面
	private View initUserInfoUpdateView() {
		// Created once and cached; RefreshView runs on every open, whether the view is new or
		// reused.
		if (infoUpdateView == null) {
			infoUpdateView = new UserInfoUpdateView(getContext(), accountActivity);
		}
		infoUpdateView.RefreshView();
		return infoUpdateView;
	}

	private View initPasswordCheckPhoneView() {
		if (passwordView == null) {
			passwordView = new PasswordAmendView(getContext());
		}
		return passwordView;
	}

	/**
	 * extend reaches the constructor only on first creation; later calls return the cached view
	 * and ignore a different extend.
	 */
	private View initRealNameView(String extend) {
		if (realNameView == null) {
			realNameView = new RealNameView(getContext(), accountActivity, extend);
		}
		return realNameView;
	}

	private View initRechargeLimitView() {
		if (rechargeLimitView == null) {
			rechargeLimitView = new RechargeLimitView(getContext());
		}
		return rechargeLimitView;
	}

	public void gotoRealNameView(String extend) {
		accountActivity.pushView2Stack(initRealNameView(extend));
	}

	public void gotoRechargeLimitView() { // 充值提示框界面跳转
		// Any non-zero value pushes the cached view.
		if(AccountActivity.user.getChargeLimitViewCfg() != 0)	//0 不显示
			accountActivity.pushView2Stack(initRechargeLimitView());
	}

	public void gotoUpdatePWD() {
		accountActivity.pushView2Stack(initPasswordCheckPhoneView());
	}

	@Override
	public void setActivity(AccountActivity activity) {
		accountActivity = activity;
	}
}
