/*
 * Tests pay and pay check against a StubServer, through the SDK as the example game calls it. Pay
 * opens DalvotorH5PActivity, whose WebView is given an encrypted newPay URL. The test decrypts
 * that URL with the same key derivation the SDK uses, then fetches the page over HTTP itself,
 * since the shadowed WebView only records what it was asked to load. It calls the page's
 * JavaScript bridge on a separate thread to raise the QR dialog. URL routing is tested by calling
 * the WebViewClient directly, and pay check collects the callback's answers in a thread-safe list
 * polled by `awaitAnswers`.
 */
package com.evvanor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvanor.common.QxSDK;
import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.platform.DalvotorH5PActivity;
import com.evvanor.platform.ui.dialog.QrcodeDialog;
import com.evvanor.stubs.server.Request;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.verify.StringUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pay (pay page, QR dialog, wallet schemes) and pay check, through ChannelApi as the game calls it. */
@RunWith(SdkTestRunner.class)
public class PayTest {

    /**
     * The Referer the pay page sends with every URL it loads itself.
     */
    private static final String REFERER = "http://pay.paycenter.example";
    private StubServer server;

    @Before
    public void start() throws Exception {
        Flow.resetSdk();
        server = StubServer.startForSdk();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void payOpensTheOrderPageWhoseQrcodePayShowsTheDialog() throws Exception {
        ExampleGameActivity game = Flow.loginAccount(server, "player04", "secret04");
        String uid = String.valueOf(server.account("player04").uid);
        Flow.click(game, "支付 6 元");
        // Pay from the game starts the pay page as the next activity.
        DalvotorH5PActivity pay = Flow.next(DalvotorH5PActivity.class);

        // the page loads the newPay URL, with the pay centre's Referer
        WebView web = webView(pay);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(REFERER, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        Uri uri = Uri.parse(url);
        assertTrue(url, url.startsWith(server.baseUrl()));
        assertEquals("wap", uri.getQueryParameter("ct"));
        assertEquals("newPay", uri.getQueryParameter("ac"));
        String ts = uri.getQueryParameter("ts");
        // Key is built the same way as RulesTest.key: the even-indexed characters of MD5(ts)
        // written twice, i.e. 32 characters.
        String md5 = EncoderUtil.encodeByMD5(ts);
        JSONObject order = new JSONObject(EncryptionUtil.decrypt(uri.getQueryParameter("p"),
                StringUtils.getEvenStr(md5 + md5)));
        assertEquals(uid, order.getString("uid"));
        // Fee 600 matches the page's amount 6.00, so fee is in hundredths.
        assertEquals(600, order.getInt("fee"));
        assertEquals("60钻石", order.getString("product_name"));
        assertEquals("1", order.getString("server_id"));
        assertEquals("role1001", order.getString("role_id"));
        assertTrue(order.getString("callback_info").startsWith("order"));
        assertEquals("http://pay-api.live.example/?ct=notify&channel=sample", order.getString("notify_url"));
        // Sign is MD5 over uid, server id "1", server name, role id, callback_info, notify_url and
        // ts, joined with no separator.
        assertEquals(EncoderUtil.encodeByMD5(uid + "1一区role1001" + order.getString("callback_info")
                + order.getString("notify_url") + ts), order.getString("sign"));

        // what the WebView would get: the server's order page, whose button hands an order to qrcodePay
        String html = fetch(url);
        // The fetched HTML is what the WebView would have been given.
        assertTrue(html, html.contains("<span id=\"amount\">6.00</span>") && html.contains("60钻石"));
        // The regex takes the `orders` object from a single line; the greedy match runs to the
        // last "});" on that line.
        Matcher matcher = Pattern.compile("var orders = (\\{.*\\});").matcher(html);
        assertTrue(html, matcher.find() && html.contains("window.dalvotorWapPay.qrcodePay("));
        JSONObject wxpay = new JSONObject(matcher.group(1)).getJSONObject("wxpay");

        DalvotorH5PActivity.DalvotorJS bridge =
                (DalvotorH5PActivity.DalvotorJS) shadowOf(web).getJavascriptInterface("dalvotorWapPay");
        // the page calls the bridge on its script thread
        Thread script = new Thread(() -> bridge.qrcodePay(wxpay.toString()));
        script.start();
        script.join();
        Flow.idle();
        QrcodeDialog dialog = (QrcodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("支付金额：6元", text(dialog.findViewById(id(pay, "dalvotor_qrcode_amount"))));
        assertEquals("支付方式：wxpay", text(dialog.findViewById(id(pay, "dalvotor_qrcode_type"))));
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(id(pay, "dalvotor_qrcode_image")))
                .getDrawable()).getBitmap();
        // The QR bitmap must decode back to the order's code_url.
        assertEquals(wxpay.getString("code_url"), decodeQr(qr));

        // closing the dialog closes the pay page
        assertFalse(pay.isFinishing());
        // Closing the dialog also finishes the pay page.
        dialog.findViewById(id(pay, "dalvotor_qrcode_close")).performClick();
        Flow.idle();
        assertFalse(dialog.isShowing());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payPageSendsWalletSchemesToTheWalletAndLoadsOtherUrls() {
        // wallet schemes: an ACTION_VIEW intent, and the page closes
        for (String url : new String[]{"weixin://wap/pay?prepayid=wx01&sign=ab",
                "alipays://platformapi/startapp?saId=10000007",
                "https://render.wallet.example/p/platformapi/startapp?appId=20000067"}) {
            // A fresh page for each URL, since every wallet URL finishes the page.
            DalvotorH5PActivity pay = openPayPage();
            // True means the client handled the URL itself, here by starting an ACTION_VIEW intent
            // with that URL.
            assertTrue(url, client(pay).shouldOverrideUrlLoading(webView(pay), url));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(url, Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
            assertTrue(url, pay.isFinishing());
        }

        // any other URL: the wallet SDK stand-in takes it not over (it never reports a payment), so the page
        // loads it itself with the Referer and stays open
        DalvotorH5PActivity pay = openPayPage();
        String bank = server.pageUrl("bank");
        // The page also returns true for other URLs, but loads them itself with the Referer and
        // starts nothing.
        assertTrue(client(pay).shouldOverrideUrlLoading(webView(pay), bank));
        assertEquals(bank, shadowOf(webView(pay)).getLastLoadedUrl());
        assertEquals(REFERER, shadowOf(webView(pay)).getLastAdditionalHttpHeaders().get("Referer"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // the pay centre's return pages close it
        for (String back : new String[]{"http://pay.paycenter2.example/%E8%8B%B1%E9%9B%84%E8%AE%AD%E7%BB%83%E5%B8%88",
                "http://pay.paycenter.example/%E8%8B%B1%E9%9B%84%E8%AE%AD%E7%BB%83%E5%B8%88?order=SO1"}) {
            pay = openPayPage();
            // Return pages are loaded, then the page finishes.
            assertTrue(client(pay).shouldOverrideUrlLoading(webView(pay), back));
            assertEquals(back, shadowOf(webView(pay)).getLastLoadedUrl());
            assertTrue(back, pay.isFinishing());
        }
    }

    @Test
    public void payCheckHandsTheServersAnswerToTheCallback() throws Exception {
        // The server limit is 10, so the 6 order passes and the 12 order is refused.
        server.chargeLimit = 10;
        ExampleGameActivity game = Flow.loginAccount(server, "player05", "secret05");
        IChannel channel = QxSDK.getInstance().getChannel();
        final List<Object> answers = new CopyOnWriteArrayList<Object>();
        Callback1<Object> callback = new Callback1<Object>() {
            @Override
            public void onCallBack(Object answer) {
                answers.add(answer);
            }
        };

        channel.payCheck(game, new QxOrder(600, "order1", "60钻石", "1", "一区", "role1001"), callback);
        awaitAnswers(answers, 1);
        Request request = server.lastRequest("user", "charge_check");
        assertEquals(String.valueOf(server.account("player05").uid), request.param("user_id"));
        // 600 hundredths are sent as charge money "6".
        assertEquals("6", request.param("charge_money"));
        // The limit goes in the query under the name "amount_limt", as the server expects it.
        assertEquals("10", request.query.get("amount_limt"));
        JSONObject pass = new JSONObject((String) answers.get(0));
        assertEquals(1, pass.getInt("status"));
        assertEquals(6, pass.getInt("charge_money"));

        // over the account's limit: the refusal reaches the game as well
        channel.payCheck(game, new QxOrder(1200, "order2", "120钻石", "1", "一区", "role1001"), callback);
        awaitAnswers(answers, 2);
        JSONObject refused = new JSONObject((String) answers.get(1));
        assertEquals(0, refused.getInt("status"));
        assertEquals("超出充值限额", refused.getString("msg"));
    }

    /** The pay page built with the intent SdkApiImpl.showChargeView builds. */
    private DalvotorH5PActivity openPayPage() {
        // "Lanscape" is the extra key as it stands.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalvotorH5PActivity.class)
                .putExtra("url", server.baseUrl() + "/?ct=wap&ac=newPay").putExtra("Lanscape", false)
                .putExtra("amount", "6");
        return Robolectric.buildActivity(DalvotorH5PActivity.class, intent).setup().get();
    }

    private static WebViewClient client(DalvotorH5PActivity pay) {
        return shadowOf(webView(pay)).getWebViewClient();
    }

    private static WebView webView(Activity activity) {
        // A cast of null gives null when the tree holds no WebView.
        return (WebView) find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, in child order; the first WebView found is returned.
     */
    private static View find(View view) {
        if (view instanceof WebView) {
            return view;
        }
        // The loop condition also checks for a ViewGroup, so a leaf that is not a WebView returns
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int id(Activity activity, String name) {
        return ResUtils.getResId(activity, "id", name);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Answers arrive on the callback's thread, so the list is polled until it holds `count`
     * entries.
     */
    private static void awaitAnswers(final List<Object> answers, final int count) {
        Flow.until("pay check answer " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() >= count;
            }
        });
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Reads ARGB pixels row by row, with stride w, which is the layout RGBLuminanceSource
        // takes.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // `decode` throws when no QR code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // `read` returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Bytes are decoded only after all are read, so a UTF-8 character split across two buffers
        // still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
