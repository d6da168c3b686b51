/*
 * Shows a payment web page in a WebView under a titled panel and routes every navigation the page
 * makes. onCreate reads the "Lanscape", "amount" and "url" extras and builds the layout through
 * initView. It then installs a WebViewClient: shouldOverrideUrlLoading hands app-scheme links to
 * other activities, passes other URLs to the PayTask interceptor or reloads them with a Referer
 * header, and finishes on known return URLs. The page can also call the inner bridge class, whose
 * qrcodePay shows a dialog that closes the activity when dismissed. The static result fields are
 * written by the payment callback and cleared on return URLs and in onDestroy.
 */
package com.evvanor.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.evvanor.platform.ui.MyWebView;
import com.evvanor.platform.ui.dialog.QrcodeDialog;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.ui.ToastUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面，使用网页操作支付
 */
public class DalvotorH5PActivity extends Activity {
    private String TAG = "dalvotor_common";
    /**
     * Set at the start of onCreate, before initView, which builds its title and back views from
     * it; the inner classes also use it to post work to the UI thread.
     */
    private Activity activity;
    private MyWebView webview;
    private Dialog dialog;
    private LinearLayout rootLayout;
    String url;
    /**
     * Static, so the last recorded result code outlives this instance; it is written only by the
     * PayTask callback and reset to empty on the two return URLs and in onDestroy.
     */
    static String resule_code = "";
    static String resutl_url = "";
    /**
     * Must be read from the intent before initView runs, since the panel sizes depend on it.
     */
    private Boolean isLanscape = false;
    /**
     * Passed unchanged to the QR-code dialog opened from qrcodePay.
     */
    private String amount;
    /**
     * Reused for every load; the same Referer entry is put before each loadUrl, so the map only
     * ever holds that one header.
     */
    Map<String,String> wxExtraHeaders = new HashMap<>();

    ImageView button_close;

    /**
     * Builds a title row and the WebView, stacked vertically in the centre of the screen, and
     * sizes both from the display's pixel metrics and the orientation flag.
     */
    private void initView() {
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;

        TextView textView = new TextView(activity);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0,getPixelsFromDp(5),0,0);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(titleParams);
        textView.setText("支付中心");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);


        ImageView imageView = new ImageView(activity);
        int backWidth  = getPixelsFromDp(25);
        int backHeight = getPixelsFromDp(25);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(backWidth,backHeight);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.setMargins(getPixelsFromDp(5),0,0,0);
        imageView.setLayoutParams(backParams);
        Bitmap backIcon = BitmapFactory.decodeResource(getResources(), ResUtils.getResId(this, "drawable", "dalvotor_back_black"));
        imageView.setImageBitmap(backIcon);

        // The back icon closes the activity without reporting any result to the caller.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.addView(textView);
        relativeLayout.addView(imageView);

        LinearLayout webviewbgLayout = new LinearLayout(this);
        webviewbgLayout.setGravity(Gravity.CENTER);
        webview = new MyWebView(this);
        webview.setBackgroundColor(Color.TRANSPARENT);

        webview.setBackground(getResources().getDrawable(getResources().getIdentifier("dalvotor_pay_border", "drawable", getPackageName())));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams webviewParam;
        RelativeLayout.LayoutParams bgLayoutParam;
        RelativeLayout.LayoutParams lineParam;
        int tempDP = 10;
        // Landscape: the panel is three fifths of the width less 120 dp, and half the height less
        // 10 dp; at 1920x1080 and 320 dpi that is 1152 - 240 = 912 px wide and 540 - 20 = 520 px
        // high.
        if (isLanscape) {
            int tempWidth = displayWidth*3/5;
          int paramWidth = tempWidth - getPixelsFromDp(tempDP*2*6);
            int displayH = displayHeight *5/10 - getPixelsFromDp(tempDP);
            webviewParam = new LinearLayout.LayoutParams(paramWidth, displayH);
            bgLayoutParam = new RelativeLayout.LayoutParams(tempWidth - getPixelsFromDp(tempDP*2*6),getPixelsFromDp(40));// 标题view
            lineParam = new RelativeLayout.LayoutParams(tempWidth - getPixelsFromDp(tempDP*2*6),getPixelsFromDp(1));
        } else {
            // Portrait: four fifths of the width plus 5 dp, and two fifths of the height plus 5
            // dp; at 1080x1920 and 320 dpi that is 864 + 10 = 874 px by 768 + 10 = 778 px.
            int tempWidth = displayWidth*4/5;
            int paramWidth = tempWidth + getPixelsFromDp(5);
            int displayH = displayHeight *2/5 + getPixelsFromDp(5);
            webviewParam = new LinearLayout.LayoutParams(paramWidth, displayH);
            bgLayoutParam = new RelativeLayout.LayoutParams(tempWidth + getPixelsFromDp(5) ,getPixelsFromDp(40));// 标题view
            lineParam = new RelativeLayout.LayoutParams(tempWidth + getPixelsFromDp(5) ,getPixelsFromDp(1));
        }

            webviewbgLayout.setLayoutParams(webviewParam);
        rootLayout.setGravity(Gravity.CENTER);

        relativeLayout.setBackground(getResources().getDrawable(getResources().getIdentifier("dalvotor_pay_title_border", "drawable", getPackageName())));
        webviewbgLayout.setBackground(getResources().getDrawable(getResources().getIdentifier("dalvotor_pay_border", "drawable", getPackageName())));
        // The title row gets the same width as the WebView, so their edges line up.
        relativeLayout.setLayoutParams(bgLayoutParam);
        rootLayout.addView(relativeLayout);
        rootLayout.addView(webview,webviewParam);


        // setContentView happens here, so onCreate must call requestWindowFeature before calling
        // initView.
        setContentView(rootLayout);
    }

    /**
     * Converts dp to pixels with integer arithmetic, size * densityDpi / 160, which truncates any
     * fraction: 25 dp at 240 dpi gives 6000 / 160 = 37, not 37.5.
     */
    private int getPixelsFromDp(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which initView calls; requesting a window feature after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getActionBar() != null){
            getActionBar().hide();
        }

        activity = this;

        isLanscape = getIntent().getBooleanExtra("Lanscape", false);
        amount = getIntent().getStringExtra("amount");
        initView();
        url = getIntent().getStringExtra("url");


        // On an empty url, the finish posted below runs at once because onCreate is already on the
        // UI thread. onCreate does not return here, though, so the rest of the setup still runs
        // before the activity closes.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "跳转url为空", Toast.LENGTH_SHORT).show();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.clearCache(true);
                    finish();
                }
            });
        }

        FLoggerUtil.d("onCreate url:" + url);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LoggerUtil.d("开始加载");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                FLoggerUtil.d("gowansdk web 准备加载:" + url);
                // URLs with this fixed scheme prefix are handed through ACTION_VIEW to whatever
                // activity handles them, and this activity then closes.
                if (url.startsWith("we" + "ixi" + "n:/" + "/w" + "a" + "p/" + "p" + "ay?")) {
                    // 微信支付链接，交给微信客户端处理
                    try {
                        LoggerUtil.d(TAG,"准备调起微信..");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.clearCache(true);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        // When no activity can handle the intent, the activity just closes without
                        // a toast; any other failure shows a toast first.
                        if (e.getMessage().contains("No Activity found")) {
                            finish();
                            return true;
                        }
                        ToastUtil.getToastUtil().showToast("支付异常");
                        finish();
                        LoggerUtil.d(TAG,e.toString());
                    }
                    return true;
                }

                // After a successful launch, control falls through to the return-URL checks below,
                // which do not match these scheme URLs.
                if (parseScheme(url)) {
                    LoggerUtil.d(TAG,"准备调起支付宝..");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.clearCache(true);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        if (e.getMessage().contains("No Activity found")) {
                            ToastUtil.getToastUtil().showToast("支付宝未安装或者版本太低.");
                            finish();
                            return true;
                        }
                        LoggerUtil.d(TAG,e.toString());
                        ToastUtil.getToastUtil().showToast("支付异常");
                        finish();

                        return true;
                    }

                } else {
                    //如果走支付宝H5直接回调
                    if (!new PayTask(DalvotorH5PActivity.this).payInterceptorWithUrl(url, true,new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // Called by the PayTask SDK when an intercepted payment ends. The
                            // result code is stored in the static field, and the activity closes
                            // when the code is either of the two values checked below or the
                            // return URL contains "wap_return". Each finish is posted to the UI
                            // thread and checks webview, because onDestroy may already have set it
                            // to null.
                            String returnUrl  = result.getReturnUrl();
                            LoggerUtil.d("getReturnUrl:" + returnUrl  + " resultCode:" + result.getResultCode() );
                            resule_code = result.getResultCode();
                            if (result.getResultCode().equals("6001")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (webview!=null) {
                                            webview.clearCache(true);
                                        }
                                        finish();
                                    }
                                });
                            }

                            if (result.getResultCode().equals("9000")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (webview!=null) {
                                            webview.clearCache(true);
                                        }
                                        finish();
                                    }
                                });
                            }
                            if (returnUrl.contains("wap_return")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (webview!=null) {
                                            webview.clearCache(true);
                                        }
                                        finish();
                                    }
                                });
                            }
                        }
                    })) {

                        // Reached only when payInterceptorWithUrl returns false, meaning the SDK
                        // did not take this URL; the page is then loaded here with the Referer
                        // header.
                        wxExtraHeaders.put("Referer","http://pay.paycenter.example");
                        view.loadUrl(url,wxExtraHeaders);

                    }
                }
                // One return URL is matched exactly and the other as a substring; either match
                // clears both static result fields before closing, so a later reader sees no
                // result.
                if (url.equals("http://pay.paycenter2.example/%E8%8B%B1%E9%9B%84%E8%AE%AD%E7%BB%83%E5%B8%88") ) {
                    resule_code = "";
                    resutl_url = "";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.clearCache(true);
                            finish();
                        }
                    });
                }

                if (url.contains("http://pay.paycenter.example/%E8%8B%B1%E9%9B%84%E8%AE%AD%E7%BB%83%E5%B8%88")) {
                    resule_code = "";
                    resutl_url = "";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.clearCache(true);
                            finish();
                        }
                    });
                }

                return true;
            }
        });

        // Only logs alerts; the default handling still decides how each alert is shown.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LoggerUtil.d("setWebChromeClient");
                return super.onJsAlert(view, url, message, result);
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setAppCacheEnabled(true);// 启用h5应用程序缓存功能
        webSettings.setDatabaseEnabled(true); // 启用web内容数据库存储api
        webSettings.setJavaScriptEnabled(true); // 启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);// 设置加载进来的页面自适应手机屏幕
        webSettings.setDomStorageEnabled(true);   // 打开本地缓存提供JS调用,至关重要，否则window.open是显示不出来的
        // Pages are always fetched from the network rather than the HTTP cache, even though app
        // cache and database storage are enabled above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放
        webSettings.setSupportZoom(true); // 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true); //设置可以访问文件

        // 实现网页支付回调
        DalvotorJS dalvotorJS = new DalvotorJS(this);
        // Exposed to page scripts as the global object dalvotorWapPay; only the bridge methods
        // marked @JavascriptInterface can be called from the page.
        webview.addJavascriptInterface(dalvotorJS, "dalvotorWapPay");
        wxExtraHeaders.put("Referer","http://pay.paycenter.example");
        // The first load carries the same Referer header as the later reloads made in
        // shouldOverrideUrlLoading.
        webview.loadUrl(url, wxExtraHeaders);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static fields here means the recorded result does not survive the activity.
        super.onDestroy();
        resutl_url = "";
        resule_code  = "";
        // After destroy, the field is set to null so that the payment callback's null checks skip
        // clearCache; any exception from destroy is ignored.
        if (webview != null) {
            // 释放Web占用的资源
            webview.removeAllViews();
            try {
                webview.destroy();
            } catch (Throwable ex) {
            }
            webview = null;
        }
    }

    /**
     * 判断是否是支付宝跳转
     * @param url
     * @return
     */
    public boolean parseScheme(String url) {
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            return true;
        } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && (url.contains("platformapi") && url.contains("startapp"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Go to the Alipay app
     *
     * @param url
     */
    private void startAlipayActivity(String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注入网页供js调用的接口
     */
    public class DalvotorJS {
        /**
         * Kept for the reflective queryOrder call in getSDKOrderInfo.
         */
        private Activity mContext;

        public DalvotorJS(Activity context) {
            mContext = context;
        }
        /**
         * js调用原生方法，需注入 @JavascriptInterface
         */
        @JavascriptInterface
        public void nativeMethod(String methodId, final String methodData) {
            // Only method id "1" has any effect, and that effect is a log line; any other id is
            // ignored.
            if ("1".equals(methodId)) {
                LoggerUtil.d("nativeMethodData: " + methodData);
            }
        }
        //给js调用的方法
        @JavascriptInterface
        public int hasAliPaySdk() {
            // Returns the constant 1 on every call, without checking what is installed.
            FLoggerUtil.d("hasAliPaySdk");
            return 1;
        }

        //给js调用的方法
        @JavascriptInterface
        public void getSDKOrderInfo(String orderId) {
            try {
                // 利用反射，从广告平台订单管理查询
                Class<?> c = Class.forName("com.evvanor.common.service.advert.AdvertOrderApi");
                Method m = c.getDeclaredMethod("queryOrder", Context.class);
                m.invoke(null, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //给js调用的方法
        @JavascriptInterface
        public void qrcodePay(String payInfo) {
            // Malformed JSON leaves payObj null, and the method returns without showing anything;
            // missing keys become empty strings through optString.
            JSONObject payObj = null;
            try {
                payObj = new JSONObject(payInfo);
            }catch (JSONException e){
                e.printStackTrace();
            }

            if (payObj == null) {
                return;
            }
                final String codeUrl = payObj.optString("code_url");
                final String payType = payObj.optString("type");
            // 桥接方法在 JS 线程上调用, 对话框须在 UI 线程创建
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                QrcodeDialog qrcodeDialog = new QrcodeDialog(activity,codeUrl,payType, amount);
                // The dialog cannot be cancelled by the back key or by outside touches, so it
                // closes only through its own controls; its dismissal then clears the cache and
                // finishes this activity.
                qrcodeDialog.setCancelable(false);
                qrcodeDialog.setCanceledOnTouchOutside(false);
                qrcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webview.clearCache(true);
                                finish();
                            }
                        });
                    }
            });
             qrcodeDialog.show();
                }
            });
        }

    }
}
