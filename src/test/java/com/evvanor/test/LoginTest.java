/*
 * Drives the example game's login, register and phone screens end to end under Robolectric against
 * a StubServer that each test starts itself. Each test opens the game, whose start-up inits the
 * SDK and opens a LoginActivity. It then fills and clicks views found by resource name and waits
 * on toasts, server requests and the game's event log. The view helpers all read the `login`
 * field, so it must be reassigned each time a new login page opens. `loggedIn` is the shared check
 * that a login finished: the page closes, the game gets onLoginSuccess with a sign the test
 * recomputes, and UserFileUtil holds the account.
 */
package com.evvanor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.platform.LoginActivity;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.stubs.server.Account;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.ui.ResUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The login call and the login screens as the example game opens them (ChannelApi.init + login in its onCreate),
 * against the server stand-in.
 */
@RunWith(SdkTestRunner.class)
public class LoginTest {

    /**
     * Used both as the phone bound to an account and as a registration number; `server.lastCode`
     * is keyed by it.
     */
    private static final String PHONE = "13800138000";

    private StubServer server;
    private ExampleGameActivity game;
    /**
     * The activity every view helper searches. After any step that opens a new login page it must
     * be replaced from `Flow.awaitNext`, or lookups run against the old, finishing page.
     */
    private LoginActivity login;
    /**
     * Resource lookups for views that are not in the login activity (popup rows, dialogs) and
     * UserFileUtil calls go through the application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The SDK and device network are set up before the server starts, so every test begins
        // from the same state.
        Flow.resetSdk();
        Flow.deviceNetwork();
        server = StubServer.startForSdk();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    /** A run of the example game: it inits and logs in, which opens the login page. */
    private LoginActivity openGame() {
        // `setup()` drives create, start and resume, and `visible()` attaches the window. The
        // game's onCreate inits and logs in, so the next activity started is the login page; the
        // result is also kept in `login`.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().visible().get();
        return login = Flow.awaitNext(LoginActivity.class);
    }

    private View view(String id) {
        // Ids are resolved by name at run time; an unknown name resolves to 0 (RulesTest checks
        // this).
        return login.findViewById(ResUtils.getResId(login, "id", id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(String id) {
        view(id).performClick();
        // Lets the work the click posted run before the caller checks toasts, views or requests.
        Flow.idle();
    }

    /**
     * The phone-login page uses the same checkbox id. Without the tick both pages answer with the
     * agreement toast.
     */
    private void agree() {
        ((CheckBox) view("dalvotor_register_acceptAgreement")).setChecked(true);
    }

    private static void toast(final String text) {
        // Only the newest toast is compared, so a sequence of checks needs each expected toast to
        // be the latest one when its wait runs.
        Flow.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String event(String prefix) {
        String found = null;
        // The loop walks a snapshot array of EVENTS, and each match overwrites `found`, so the
        // last matching event wins. For example, two success events for uids 1 and 2 give the one
        // for 2. The result is null when nothing matches.
        for (String e : ExampleGameActivity.EVENTS.toArray(new String[0])) {
            found = e.startsWith(prefix) ? e : found;
        }
        return found;
    }

    /**
     * The login page closes and the game got onLoginSuccess for the server's account with this name, with the
     * server's sign over uid and time; the account is saved on the device. Returns the data the game got.
     */
    private JSONObject loggedIn(final String name) throws Exception {
        Flow.until("login page closed", () -> login.isFinishing());
        Account account = server.account(name);
        String event = event("onLoginSuccess ");
        assertNotNull(ExampleGameActivity.EVENTS.toString(), event);
        // The event is expected as "onLoginSuccess <uid> {json}", so the JSON is cut from the
        // first brace.
        assertTrue(event, event.startsWith("onLoginSuccess " + account.uid + " {"));
        JSONObject data = new JSONObject(event.substring(event.indexOf('{')));
        assertEquals("" + account.uid, data.getString("uid"));
        // Sign is MD5 over uid, then the event's time string, then StubServer.SIGN_KEY, joined
        // with no separator. For uid 1001 and time 1700000000, the hash input is "10011700000000"
        // followed by the key.
        assertEquals(EncoderUtil.encodeByMD5(account.uid + data.getString("time") + StubServer.SIGN_KEY),
                data.getString("sign"));
        // The save is polled rather than asserted at once, so a save that lands after the success
        // event still passes.
        Flow.until("account saved", () -> {
            UserInfo saved = UserFileUtil.getUserInfo(app);
            return saved != null && account.name.equals(saved.getUserName());
        });
        return data;
    }

    private void accountLogin(String name, String password) {
        type("dalvotor_login_account_username", name);
        type("dalvotor_login_account_password", password);
        // No wait beyond the idle in `click`; callers wait with `loggedIn` or `toast`.
        click("dalvotor_login_account_login");
    }

    private String rowName(View row) {
        // Rows come from the popup's adapter, not from the login activity's tree, so the id is
        // resolved through `app`.
        return ((TextView) row.findViewById(ResUtils.getResId(app, "id", "dalvotor_login_select_account_username")))
                .getText().toString();
    }

    private File[] dcimPictures() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creating DCIM first makes `listFiles` return an empty array rather than null when
        // nothing was saved.
        dcim.mkdirs();
        return dcim.listFiles((dir, name) -> name.endsWith(".png"));
    }

    /** Login before init finished retries init behind a progress dialog, then account login works. */
    @Test
    public void gameLoginRetriesInitThenReportsTheServersSign() throws Exception {
        server.addAccount("player01", "secret01");
        openGame();
        Dialog progress = null;
        // Scans every dialog shown so far for the one whose message view holds the init text;
        // dialogs without that view are skipped by the null check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(ResUtils.getResId(app, "id", "dalvotor_loading_message"));
            progress = message != null && "正在初始化...".equals(message.getText().toString()) ? d : progress;
        }
        assertNotNull("init progress dialog", progress);
        // The progress dialog was shown while init was retried and is gone once init finished.
        assertFalse(progress.isShowing());
        assertFalse(server.requests("init", null).isEmpty());
        assertTrue(view("dalvotor_login_account_username").isShown());

        accountLogin("player01", "secret01");
        loggedIn("player01");
        toast("账号登录成功");
        // Account login sends mode "0"; phone login sends "1" (see phoneLoginWithSmsCode).
        assertEquals("0", server.lastRequest("user", "login").params.optString("mode"));
    }

    /** A second login page in the same run without a saved account (the game recreated) is account login. */
    @Test
    public void loginPageAgainWithoutSavedAccountIsAccountLogin() {
        ActivityController<ExampleGameActivity> controller =
                Robolectric.buildActivity(ExampleGameActivity.class).setup().visible();
        Flow.awaitNext(LoginActivity.class);
        // `recreate()` destroys and rebuilds the game, and its onCreate starts login again. No
        // login succeeded before, so nothing is saved and the new page opens on the account form.
        controller.recreate();
        login = Flow.awaitNext(LoginActivity.class);
        assertTrue(view("dalvotor_login_account_username").isShown());
    }

    /** Saved accounts drop down newest first, one is deleted after the confirm dialog; the eye. */
    @Test
    public void accountLoginListsSavedAccountsAndTogglesPassword() throws Exception {
        server.addAccount("player01", "secret01");
        server.addAccount("player02", "secret02");
        openGame();
        accountLogin("player01", "secret01");
        loggedIn("player01");
        // A finished login saves the account, so the next login page is prefilled with it.
        Flow.click(game, "登录");
        login = Flow.awaitNext(LoginActivity.class);
        assertEquals("player01", text("dalvotor_login_account_username"));
        accountLogin("player02", "secret02");
        loggedIn("player02");
        Flow.click(game, "登录");
        login = Flow.awaitNext(LoginActivity.class);

        // Opens the saved-account drop-down as a PopupWindow, read back from the application
        // shadow.
        click("dalvotor_login_account_select");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(ResUtils.getResId(app, "id", "dalvotor_login_select_list_view"));
        assertEquals(2, list.getAdapter().getCount());
        View row0 = list.getAdapter().getView(0, null, list);
        // The newest saved account is listed first and carries a suffix marker on its row.
        assertEquals("player02 (最近登录)", rowName(row0));
        assertEquals("player01", rowName(list.getAdapter().getView(1, null, list)));

        View clear = row0.findViewById(ResUtils.getResId(app, "id", "dalvotor_login_select_account_clear"));
        clear.performClick();
        // Cancelling the confirm dialog deletes nothing; the count stays at 2.
        Flow.clickInDialog("取消");
        assertEquals(2, list.getAdapter().getCount());
        clear.performClick();
        Flow.clickInDialog("确定");
        assertEquals(1, list.getAdapter().getCount());
        // The form showed the newest account, which was just deleted, so its name field is
        // emptied.
        assertEquals("", text("dalvotor_login_account_username"));
        // The deletion also reaches the stored account list, not only the adapter.
        assertEquals(1, UserFileUtil.getInstance(app).getUsers().size());
        assertEquals("player01", UserFileUtil.getInstance(app).getUsers().get(0).getUserName());

        // After the deletion, row 0 is player01. Picking it closes the popup and fills both the
        // name and the saved password.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Flow.idle();
        assertFalse(popup.isShowing());
        assertEquals("player01", text("dalvotor_login_account_username"));
        assertEquals("secret01", text("dalvotor_login_account_password"));

        EditText password = (EditText) view("dalvotor_login_account_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on the eye switches between masked and plain text.
        click("dalvotor_login_account_isshow_pwd");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click("dalvotor_login_account_isshow_pwd");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Account login and the register/phone pages: each malformed input gets the code's toast and sends nothing. */
    @Test
    public void malformedInputGivesTheToasts() {
        server.addAccount("player01", "secret01");
        openGame();
        // Each row holds a name, a password and the expected toast, and the rows run in order.
        // "pl" fails the 5-20 length rule and "12" fails the 6-20 one. Only the last row is well
        // formed, so only it reaches the server, which gives the single login request counted
        // below.
        String[][] logins = {
                {"", "", "用户名密码不能为空"},
                {"_player", "secret01", "用户名不能以_开头"},
                {"pl", "secret01", "用户名需为5-20位字母或数字或特殊字符#"},
                {"player01", "12", "登录密码需为6-20位字母或数字"},
                {"player01", "wrong999", "密码错误"},
        };
        for (String[] attempt : logins) {
            accountLogin(attempt[0], attempt[1]);
            toast(attempt[2]);
        }
        assertEquals(1, server.requests("user", "login").size());

        Flow.click(login, "快速注册");
        // "abcdefg" has no digit, which fails the register rule; "abc1234" passes, so the next
        // check reached is the agreement box.
        type("dalvotor_register_account_username", "abcdefg");
        click("dalvotor_register_account_register");
        toast("用户名需为5-20位字母与数字组合");
        type("dalvotor_register_account_username", "abc1234");
        click("dalvotor_register_account_register");
        toast("请勾选<游戏网络服务协议><隐私政策>");

        Flow.click(login, "返回登录");
        Flow.click(login, "手机号登录");
        click("dalvotor_login_phone_get_code");
        toast("手机号不能为空");
        // Seven digits fail the 11-digit phone rule.
        type("dalvotor_login_phone_number", "1380013");
        click("dalvotor_login_phone_get_code");
        toast("手机号格式错误");
        click("dalvotor_login_phone_game_login");
        toast("验证码不能为空");
        // None of the rejected inputs on these pages produced a register or code request.
        assertTrue(server.requests("user", "register").isEmpty());
        assertTrue(server.requests("send_code", null).isEmpty());
    }

    /** The saved account logs in by itself in the next run; in the run after, "切换账号" stops it. */
    @Test
    public void savedAccountLogsInByItselfUntilSwitched() throws Exception {
        server.addAccount("player01", "secret01");
        Account other = server.addAccount("player02", "secret02");
        openGame();
        accountLogin("player01", "secret01");
        loggedIn("player01");

        // Between runs the SDK is reset, but the saved account stays on the device, so the next
        // run logs in automatically.
        Flow.resetSdk();
        openGame();
        assertEquals("player01", text("dalvotor_login_auto_username"));
        loggedIn("player01");
        toast("自动登录成功");

        Flow.resetSdk();
        openGame();
        // The third run shows the auto-login page again; switching stops it and opens the account
        // form, prefilled with the saved name.
        Flow.click(login, "切换账号");
        assertEquals("player01", text("dalvotor_login_account_username"));
        accountLogin("player02", "secret02");
        loggedIn("player02");
        // Splitting on the marker gives one more part than there are matches, so the count is 1.
        // The auto login of the third run never reported success, and the only success is
        // player02's.
        assertEquals(1, ExampleGameActivity.EVENTS.toString().split("onLoginSuccess ").length - 1);
        assertTrue(event("onLoginSuccess ").startsWith("onLoginSuccess " + other.uid));
    }

    /** Phone login: code to the bound phone, 60 s countdown, code + phone log in. */
    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        server.addAccount("player01", "secret01").phone = PHONE;
        openGame();
        Flow.click(login, "手机号登录");
        type("dalvotor_login_phone_number", PHONE);
        click("dalvotor_login_phone_get_code");
        final TextView getCode = (TextView) view("dalvotor_login_phone_get_code");
        // Waits for the label to change, since it changes only after the code request is answered.
        Flow.until("countdown", () -> getCode.getText().toString().startsWith("等待"));
        assertEquals("等待60s", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        toast("验证码发送成功, 请注意查收");
        // The clock moves 1 s, so 60 becomes 59. After 59 s more, 60 s have passed in all, and the
        // label and clickability return.
        Flow.idleFor(1000);
        assertEquals("等待59s", getCode.getText().toString());
        Flow.idleFor(59000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code the server last generated for the number is typed back.
        type("dalvotor_login_phone_code", server.lastCode(PHONE));
        click("dalvotor_login_phone_game_login");
        // The agreement box is checked at login, not when the code is requested.
        toast("请勾选<游戏网络服务协议><隐私政策>");
        agree();
        click("dalvotor_login_phone_game_login");
        loggedIn("player01");
        toast("手机登录成功");
        assertEquals("1", server.lastRequest("user", "login").params.optString("mode"));
    }

    /** Account register: random name and password, agreement box, register logs in; the screenshot goes to DCIM. */
    @Test
    public void accountRegisterLogsInAndSavesScreenshot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openGame();
        Flow.click(login, "快速注册");
        String name = text("dalvotor_register_account_username");
        String password = text("dalvotor_register_account_password");
        // Generated values are 8 characters: an uppercase letter, six uppercase letters or digits,
        // then a digit.
        assertTrue(name, name.matches("[A-Z][A-Z0-9]{6}[0-9]"));
        assertTrue(password, password.matches("[A-Z][A-Z0-9]{6}[0-9]"));
        agree();
        click("dalvotor_register_account_register");
        loggedIn(name);
        // The server stored exactly the password the form showed.
        assertEquals(password, server.account(name).password);
        toast("您的帐号密码已经成功截图保存到您的手机相册");
        // Exactly one non-empty PNG was written to DCIM.
        File[] pictures = dcimPictures();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    /** Account register, other branches: no password when the server does not say so; no storage permission. */
    @Test
    public void accountRegisterWithoutAutoPasswordOrStorage() throws Exception {
        // With the auto-password setting 0, the form leaves the password empty and the user types
        // one.
        server.regAutoPasswdCfg = 0;
        // Without storage permission no screenshot is written; the toast says so.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openGame();
        Flow.click(login, "快速注册");
        assertEquals("", text("dalvotor_register_account_password"));
        type("dalvotor_register_account_password", "pass1234");
        agree();
        click("dalvotor_register_account_register");
        loggedIn(text("dalvotor_register_account_username"));
        toast("因储存权限缺失，无法为您保存密码截图，请尽快绑定手机并且修改密码");
        assertEquals(0, dcimPictures().length);
    }

    /** A screenshot that cannot be written (DCIM is a file here) is not reported as saved. */
    @Test
    public void accountRegisterSaysWhenTheScreenshotIsNotSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The parent is created, and any DCIM directory (if empty) is removed, so `createNewFile`
        // can put a plain file in its place. The assertion makes sure the file really was created.
        dcim.getParentFile().mkdirs();
        dcim.delete();
        assertTrue(dcim.createNewFile());
        openGame();
        Flow.click(login, "快速注册");
        agree();
        click("dalvotor_register_account_register");
        loggedIn(text("dalvotor_register_account_username"));
        toast("截图保存失败，无法为您保存密码截图，请尽快绑定手机并且修改密码");
    }

    /** Phone register with the SMS code logs in with a new account on that phone. */
    @Test
    public void phoneRegisterWithSmsCode() throws Exception {
        openGame();
        Flow.click(login, "手机号登录");
        Flow.click(login, "手机号注册");
        type("dalvotor_register_phone_number", PHONE);
        click("dalvotor_register_phone_get_code");
        // The code must exist on the server and the countdown must have started before the code is
        // typed.
        Flow.until("code sent", () -> server.lastCode(PHONE) != null && text("dalvotor_register_phone_get_code").startsWith("等待"));
        type("dalvotor_register_phone_code", server.lastCode(PHONE));
        agree();
        click("dalvotor_register_phone_register");
        // A phone-registered account is named by its phone number.
        loggedIn(PHONE);
        toast("手机注册成功");
        assertEquals(PHONE, server.account(PHONE).phone);
    }

    /** reg_ui_cfg 1 routes "快速注册" to the real-name register; the ID is checked, then logged in. */
    @Test
    public void quickRegisterWithRealName() throws Exception {
        // Register UI setting 1 switches quick register to the real-name form.
        server.regUiCfg = 1;
        openGame();
        Flow.click(login, "快速注册");
        String name = text("dalvotor_register_real_account_name_username");
        agree();
        click("dalvotor_register_real_name_account_register");
        toast("姓名不能为空");
        type("dalvotor_register_real_name", "张三");
        // A 10-digit ID fails the format check; the 18-digit one below passes.
        type("dalvotor_register_real_name_id_number", "1101011990");
        click("dalvotor_register_real_name_account_register");
        toast("身份证格式错误");
        type("dalvotor_register_real_name_id_number", "110101199003070015");
        click("dalvotor_register_real_name_account_register");
        JSONObject data = loggedIn(name);
        assertEquals(1, server.account(name).realNameStatus);
        // The login data carries the MD5 of the ID number as real_pi.
        assertEquals(EncoderUtil.encodeByMD5("110101199003070015"), data.getString("real_pi"));
    }
}
