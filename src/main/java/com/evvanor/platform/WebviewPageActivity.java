/*
 * Hosts a full-screen web page below an orange title bar whose only control is a back button.
 * onCreate builds the layout first, because that step creates webViewPage, and only then reads the
 * webview_url extra and loads it. The title-bar button and the system back key both go through
 * goBack. goBack steps back through the page history before it closes the activity.
 */
package com.evvanor.platform;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanor.platform.ui.WebViewPage;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.ui.DimensionUtil;

/**
 * 内部网页页面 (协议、隐私政策、帮助、公告等), 打开 extra "webview_url"
 */
public class WebviewPageActivity extends Activity {

    private WebViewPage webViewPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initView must run first: webViewPage stays null until initView assigns it.
        initView();
        // A missing extra gives null, which is logged and passed to loadUrl as is.
        String url = getIntent().getStringExtra("webview_url");
        FLoggerUtil.d("webview page url: " + url);
        webViewPage.loadUrl(url);
    }

    private void initView() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        // 标题栏: 返回
        RelativeLayout titleLayout = new RelativeLayout(this);
        titleLayout.setBackgroundColor(Color.parseColor("#ff8a00"));
        int padding = DimensionUtil.dip2px(this, 10);

        TextView backView = new TextView(this);
        backView.setText("返回");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backView.setTextColor(Color.WHITE);
        backView.setGravity(Gravity.CENTER);
        backView.setPadding(padding, 0, padding, 0);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayout.addView(backView, backParams);

        // The title bar spans the full width at a fixed 44dp height.
        rootLayout.addView(titleLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(this, 44)));

        webViewPage = new WebViewPage(this);
        webViewPage.setActivity(this);
        // 页面内的链接在本页打开, 返回时可按历史后退
        webViewPage.webView.setWebViewClient(new WebViewClient());
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // A height of 0 with weight 1 lets the page take all the vertical space left under the
        // 44dp title bar.
        pageParams.weight = 1;
        rootLayout.addView(webViewPage, pageParams);

        setContentView(rootLayout);
    }

    /**
     * 网页有历史时先后退, 否则关闭页面
     */
    private void goBack() {
        // After the user follows two links inside the page, the first two back presses return
        // through those pages, and the third closes the activity.
        if (webViewPage.webView.canGoBack()) {
            webViewPage.webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // This replaces the default behaviour of finishing at once, so the back key also walks the
        // page history first.
        goBack();
    }
}
