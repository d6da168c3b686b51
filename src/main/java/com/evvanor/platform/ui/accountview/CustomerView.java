/*
 * Shows the customer service web page inside the account center. It builds a CustomerServiceView
 * only to take its web view, then adds that view filling this one.
 */
package com.evvanor.platform.ui.accountview;

import android.content.Context;

import com.evvanor.platform.ui.BaseAccountView;
import com.evvanor.platform.ui.CustomerServiceView;

/**
 * 客服中心: 账号中心里显示客服网页
 */
public class CustomerView extends BaseAccountView {

    public CustomerView(Context context) {
        super(context);
        // context must be an Activity, because CustomerServiceView casts it.
        addView(new CustomerServiceView(context).getprogressWebView(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
