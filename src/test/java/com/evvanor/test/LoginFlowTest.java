/*
 * Login-screen tests that start the example game, wait for the SDK to open LoginActivity, then
 * fill and tap its views by resource name, while a StubServer answers every request and records it
 * for later checks. Before each test the SDK statics are cleared and a new server starts; after it
 * the server stops. Server fields set before openLogin choose which branch the screens take.
 * Success is judged from the game's event log: a test waits until onLoginSuccess appears, or
 * checks that it has not. Waits go through Flow.until, so a step that never happens fails the test
 * after 15 s.
 */
package com.evvanor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.LoginActivity;
import com.evvanor.platform.WebviewPageActivity;
import com.evvanor.platform.entry.InitResult;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.stubs.server.Account;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.storage.SpUtils;
import com.evvanor.utils.ui.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * More login screens: phone real-name register, forgot password, real name after login, the
 * help/agreement/privacy/age pages, the login notice and paste login; and the branches of
 * BaseStackView.dealLoginOrRegisterResult and RealNameView.addRealName. LoginActivity is reached through the
 * example game (ChannelApi.init + login).
 */
@RunWith(SdkTestRunner.class)
public class LoginFlowTest {

    /**
     * An 18-character ID whose middle eight digits, 19900101, are a yyyyMMdd birth date, making
     * the holder an adult.
     */
    private static final String ADULT_ID = "110101199001011234";
    /**
     * Built like ADULT_ID (6 + 8 + 4 characters) but with a birth date exactly 12 years before
     * today, so the holder is a minor whatever day the test runs.
     */
    private static final String MINOR_ID = "110101"
            + LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE) + "1230";

    /**
     * The server answering the SDK in this test; tests change its fields before opening the login
     * screen.
     */
    private StubServer server;
    /**
     * The example game set by openLogin; a test that clicks the game's own login button needs it.
     */
    private ExampleGameActivity game;
    /**
     * The login screen under test; the helpers look up views in it, so a test that reaches a new
     * LoginActivity must reassign it.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // SDK statics are cleared before anything else starts, as resetSdk requires.
        Flow.resetSdk();
        server = StubServer.startForSdk();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so each test's server is stopped before the next one
        // starts.
        server.stop();
    }

    // ---- phone real-name register ----

    @Test
    public void phoneRealNameRegisterLogsIn() {
        // reg_ui_cfg 1 leads the phone register button to the real-name register form filled in
        // below.
        server.regUiCfg = 1;
        openLogin();
        tap("dalvotor_login_account_phone_login");
        tap("dalvotor_login_phone_phone_register");
        type("dalvotor_register_real_name_phone_number", "13900000017");
        // The code is known only after the SMS request has gone through, so it is read from the
        // server once the button shows the countdown.
        type("dalvotor_register_real_name_phone_code", sendCode("dalvotor_register_real_name_phone_get_code",
                "13900000017"));
        type("dalvotor_register_real_name", "张三");
        type("dalvotor_register_real_name_id_number", ADULT_ID);
        ((CheckBox) view("dalvotor_register_acceptAgreement")).setChecked(true);
        tap("dalvotor_register_real_name_phone_register");

        // The new phone account must have the ID number and a real-name status of 1 on the server.
        awaitLoggedIn();
        assertEquals("手机实名注册成功", ShadowToast.getTextOfLatestToast());
        Account account = server.account("13900000017");
        assertEquals(1, account.realNameStatus);
        assertEquals(ADULT_ID, account.idNumber);
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordLogsInWithTheNewPassword() {
        // The phone number is put on the account so the reset by phone finds player18.
        server.addAccount("player18", "oldpass1").phone = "13900000018";
        openLogin();
        tap("dalvotor_login_account_forget_password");
        type("dalvotor_login_phone_number", "13900000018");
        type("dalvotor_login_phone_code", sendCode("dalvotor_password_forget_get_code", "13900000018"));
        type("dalvotor_et_newpwd", "newpass18");
        tap("dalvotor_password_update_pwd");

        awaitLoggedIn();
        assertEquals("newpass18", server.account("player18").password);
        // The login after the reset must send the new password, not just have it stored on the
        // server.
        assertEquals("newpass18", server.lastRequest("user", "login").params.optString("password"));
        assertEquals("账号登录成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- real name after login and RealNameView.addRealName ----

    @Test
    public void realNameAfterLoginCompletesTheLogin() {
        // wallowStatus 3 on the account makes the login ask for a real name before the game gets
        // onLoginSuccess.
        server.addAccount("player19", "pass1919").wallowStatus = "3";
        openLogin();
        logIn("player19", "pass1919");
        awaitRealNameView();
        assertFalse(loggedIn());

        submitRealName(ADULT_ID);
        awaitLoggedIn();
        assertEquals(1, server.account("player19").realNameStatus);
        assertEquals(1, server.lastRequest("user", "real_name").params.optInt("pos"));
    }

    /** The splash's init answers after the auto login: the real name still goes with the logged-in uid. */
    @Test
    public void realNameAfterAutoLoginKeepsTheSessionWhenTheSplashInitAnswers() throws Exception {
        // Needed here because the auto-login path sends HttpClient requests, which send nothing
        // without a network type name.
        Flow.deviceNetwork();
        server.loginRealNameCfg = 1;
        Account account = server.addAccount("returner7", "pw777777");
        // A saved user makes the login screen log in by itself instead of waiting for the form.
        UserFileUtil.getInstance(RuntimeEnvironment.getApplication())
                .saveUser(new UserInfo("returner7", "pw777777"), RuntimeEnvironment.getApplication());
        openLogin();
        // the auto login and the real-name page, with the looper's clock held before the splash's 2000 ms
        long end = System.currentTimeMillis() + 15000;
        // Flow.idle never moves the looper's clock, so the splash's delayed init cannot fire in
        // this loop; the loop ends at the real-name page or after 15 s without failing.
        while (!findById("dalvotor_real_name_add_commit") && System.currentTimeMillis() < end) {
            Flow.idle();
            Thread.sleep(20);
        }
        // So far only one init request has reached the server.
        assertEquals("the splash's init answered first", 1, server.requests("init", null).size());

        // The current result is kept by reference, so the wait below can tell when the splash's
        // init has replaced it.
        InitResult loginInit = DalvotorService.initResult;
        // Moving the clock 2000 ms fires the splash's delayed init.
        Flow.idleFor(2000);
        Flow.until("the splash's init answered", () -> DalvotorService.initResult != loginInit);
        submitRealName(ADULT_ID);
        awaitLoggedIn();
        // The real-name request must still carry the uid of the auto-logged-in account after
        // initResult was replaced.
        assertEquals(account.uid, server.lastRequest("user", "real_name").params.optInt("user_id"));
    }

    @Test
    public void realNameAnsweredWithoutAnAgeCompletesTheLogin() {
        // The server answers the real-name request without an age field.
        server.realNameAge = false;
        server.addAccount("player21", "pass2121").wallowStatus = "3";
        openLogin();
        logIn("player21", "pass2121");
        awaitRealNameView();
        submitRealName(ADULT_ID);
        awaitLoggedIn();
    }

    @Test
    public void realNameSkipEntersTheGameWhenTheServerAllowsIt() {
        // loginRealNameCfg 2 on this account lets the cancel button skip the real-name page.
        server.addAccount("player20", "pass2020").loginRealNameCfg = 2;
        openLogin();
        logIn("player20", "pass2020");
        awaitRealNameView();
        tap("dalvotor_real_name_add_cancel");
        awaitLoggedIn();
        // Skipping leaves the account without a real name on the server.
        assertEquals(0, server.account("player20").realNameStatus);
    }

    /** login_real_name_cfg 1: a minor (with or without the server's wallow 2) goes back to login, an adult plays. */
    @Test
    public void realNameMinorTakesTheCancelRouteAdultLogsIn() {
        // loginRealNameCfg 1 on the server applies to every account, so both minors and the
        // register below reach the real-name page.
        server.loginRealNameCfg = 1;
        server.addAccount("minor01", "pass0101");
        server.addAccount("minor02", "pass0202");
        openLogin();

        logIn("minor01", "pass0101");
        awaitRealNameView();
        submitRealName(MINOR_ID);
        // The minor is sent back to the account login page, while the server still records the
        // real name.
        awaitAccountLogin();
        assertEquals(1, server.account("minor01").realNameStatus);

        // From here the server answers minors with wallow status 2 and this message, which the SDK
        // shows as a toast.
        server.minorWallowStatus = 2;
        server.minorWallowMsg = "未成年人仅可在规定时段游戏";
        logIn("minor02", "pass0202");
        awaitRealNameView();
        submitRealName(MINOR_ID);
        awaitAccountLogin();
        assertEquals("未成年人仅可在规定时段游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());

        // account register (mode 1), reg_ui_cfg 0: asked by login_real_name_cfg
        tap("dalvotor_login_account_fast_register");
        ((CheckBox) view("dalvotor_register_acceptAgreement")).setChecked(true);
        // The register needs the agreement ticked first.
        tap("dalvotor_register_account_register");
        awaitRealNameView();
        submitRealName(ADULT_ID);
        awaitLoggedIn();
    }

    // ---- BaseStackView.dealLoginOrRegisterResult ----

    /** reg_ui_cfg 2 asks a new account (mode 1) for the real name, a login (mode 0) goes by login_real_name_cfg. */
    @Test
    public void regUiCfg2AsksForRealNameOnRegisterOnly() {
        server.regUiCfg = 2;
        server.addAccount("player22", "pass2222");
        openLogin();
        tap("dalvotor_login_account_fast_register");
        ((CheckBox) view("dalvotor_register_acceptAgreement")).setChecked(true);
        tap("dalvotor_register_account_register");
        awaitRealNameView();
        // The SDK stores 1 under log2_8 when a register leads to the real-name page.
        assertEquals(1, SpUtils.getIntValue(login, "log2_8"));

        // Cancelling returns to account login without a login; the later plain login is not asked
        // for a real name.
        tap("dalvotor_real_name_add_cancel");
        awaitAccountLogin();
        logIn("player22", "pass2222");
        awaitLoggedIn();
        assertEquals("账号登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginResultBranches() {
        server.addAccount("player23", "pass2323");
        Account blocked = server.addAccount("player24", "pass2424");
        blocked.wallowStatus = "2";
        blocked.wallowMsg = "当前时段不可登录";
        server.addAccount("player25", "pass2525").wallowStatus = "1";
        openLogin();

        // The blocked login shows the server's message and keeps the login screen open, so the
        // same screen is used for the next login.
        logIn("player24", "pass2424");
        awaitToast("当前时段不可登录");
        assertFalse(loggedIn());
        assertFalse(login.isFinishing());

        logIn("player23", "pass2323");
        awaitLoggedIn();
        // A login with no wallow status leaves the anti-addiction system off.
        assertFalse(AntiAddictionSystemManager.needSystem);

        // the game logs in again: wallow_cfg status 1 keeps the anti-addiction system on
        ExampleGameActivity.EVENTS.clear();
        // The events were cleared first, so awaitLoggedIn waits for this second login instead of
        // seeing the first; the game's button starts a new LoginActivity, which replaces login.
        Flow.click(game, "登录");
        login = Flow.awaitNext(LoginActivity.class);
        logIn("player25", "pass2525");
        awaitLoggedIn();
        assertTrue(AntiAddictionSystemManager.needSystem);
    }

    // ---- help, agreement, privacy and age-warning pages ----

    @Test
    public void linksOpenTheirPages() {
        openLogin();
        tap("dalvotor_login_account_help");
        // Each openedUrl call consumes one started intent, so every tap is checked against the
        // page it opened.
        assertEquals(server.pageUrl("help"), openedUrl());
        tap("dalvotor_login_account_age_warn");
        // The age-warning page is built from the server's base URL, not from a page URL the server
        // sends.
        assertEquals(server.baseUrl() + "/age_warn.html", openedUrl());
        // The agreement and privacy links are on the register page, so it is opened first.
        tap("dalvotor_login_account_fast_register");
        tap("dalvotor_register_account_agreement");
        assertEquals(server.pageUrl("agreement"), openedUrl());
        tap("dalvotor_register_account_secret");
        assertEquals(server.pageUrl("secret"), openedUrl());
    }

    @Test
    public void helpTextOpensTheCopyDialog() {
        // A help value that is plain text instead of a URL makes the help tap show a dialog.
        server.helpUrl = "客服qq：12345";
        openLogin();
        tap("dalvotor_login_account_help");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(Flow.findOrNull(dialog.getWindow().getDecorView(), "客服qq：12345"));
        Flow.clickInDialog("一键复制");

        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        // The copied text is the help text without its trailing digits.
        assertEquals("客服qq：", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    // ---- login notice ----

    @Test
    public void loginNoticeShowsAfterLoginAndClosingFinishes() {
        server.setLoginNotice("维护公告", "今晚 2 点停服维护");
        server.addAccount("player21", "pass2121");
        openLogin();
        logIn("player21", "pass2121");
        awaitLoggedIn();

        // After login the notice is the newest dialog, and the login screen stays open until it is
        // closed.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNotNull(Flow.findOrNull(notice.getWindow().getDecorView(), "今晚 2 点停服维护"));
        assertFalse(login.isFinishing());
        notice.findViewById(ResUtils.getResId(login, "id", "dalvotor_tips_close")).performClick();
        // Closing the notice finishes the login screen.
        assertTrue(login.isFinishing());
    }

    // ---- paste login ----

    /** A token copied before the game starts is read on the game's resume and logs in by itself. */
    @Test
    public void pasteTokenLogsInByItself() {
        server.addAccount("player26", "pass2626");
        copy(token("{\"account\":\"player26\",\"password\":\"pass2626\"}"));
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().visible().get();
        Flow.until("login screen started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Moves the looper clock 1000 ms while the game is resumed, before the login screen is
        // created.
        Flow.idleFor(1000);
        login = Flow.next(LoginActivity.class);
        awaitLoggedIn();
        // The login used the account decoded from the token.
        assertEquals("player26", server.lastRequest("user", "login").params.optString("account"));
    }

    /** A token copied while the login screen shows is offered 2 s after resume; confirming fills the form. */
    @Test
    public void pasteTokenFillsTheFormOnConfirm() {
        openLogin();
        // The clip is copied 1000 ms after resume and the dialog is clicked at 2000 ms, so the
        // clip is read when the 2 s are up, not at resume.
        Flow.idleFor(1000);
        copy(token("{\"account\":\"player27\",\"password\":\"pass2727\"}"));
        Flow.idleFor(1000);
        Flow.clickInDialog("确定");
        assertEquals("player27", text("dalvotor_login_account_username"));
        assertEquals("pass2727", text("dalvotor_login_account_password"));
        // Confirming only fills the form; no login is sent.
        assertFalse(loggedIn());
    }

    /** A login screen closed within the 2 s leaves the copied token to the next one. */
    @Test
    public void pasteTokenWaitsForTheNextLoginScreenWhenOneClosesEarly() {
        openLogin();
        Flow.idleFor(1000);
        copy(token("{\"account\":\"player28\",\"password\":\"pass2828\"}"));
        // The first screen closes at 1000 ms, before its 2 s are up.
        login.finish();
        Flow.idleFor(1000);
        // A new login screen is created directly, not through the game; after its own 2000 ms it
        // offers the token.
        login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        Flow.idleFor(2000);
        Flow.clickInDialog("确定");
        assertEquals("player28", text("dalvotor_login_account_username"));
    }

    // ---- helpers ----

    private void openLogin() {
        // The game's setup runs the SDK init and login, which start LoginActivity from background
        // work.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().visible().get();
        login = Flow.awaitNext(LoginActivity.class);
    }

    private View view(String id) {
        // Ids are looked up by resource name, so an id missing from the layout fails here with its
        // name rather than as a null pointer later.
        View view = login.findViewById(ResUtils.getResId(login, "id", id));
        assertNotNull("no view " + id, view);
        return view;
    }

    private String text(String id) {
        // Casts to EditText, so it serves only input fields.
        return ((EditText) view(id)).getText().toString();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void tap(String id) {
        // Idling after the click runs whatever the click posted to the main thread before the next
        // step.
        view(id).performClick();
        Flow.idle();
    }

    private void logIn(String name, String password) {
        type("dalvotor_login_account_username", name);
        type("dalvotor_login_account_password", password);
        tap("dalvotor_login_account_login");
    }

    /** Taps the code button and returns the code the SMS stand-in sent once the countdown runs. */
    private String sendCode(final String buttonId, String phone) {
        tap(buttonId);
        // The button shows this 60 s label only after the code request succeeded and the countdown
        // began; resetSdk sets waitTime to 60, so the label is the same in every test.
        Flow.until("code sent", () -> "等待60s".equals(((android.widget.TextView) view(buttonId)).getText().toString()));
        // The server keeps the last code it sent for each phone number.
        return server.lastCode(phone);
    }

    private void submitRealName(String idNumber) {
        // The name is fixed; only the ID number decides adult or minor.
        type("dalvotor_real_name_add_name", "李四");
        type("dalvotor_real_name_add_id_number", idNumber);
        tap("dalvotor_real_name_add_commit");
    }

    private void awaitRealNameView() {
        Flow.until("real-name page", () -> findById("dalvotor_real_name_add_commit"));
    }

    private void awaitAccountLogin() {
        Flow.until("account login page", () -> findById("dalvotor_login_account_login"));
    }

    private boolean findById(String id) {
        View view = login.findViewById(ResUtils.getResId(login, "id", id));
        // A view that exists but is hidden, such as one on a page not in front, counts as absent.
        return view != null && view.isShown();
    }

    private void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not count
        // once another has shown.
        Flow.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean loggedIn() {
        // Loops over a copied array, so events added by another thread during the loop do not
        // disturb it; the prefix match also accepts onLoginSuccess followed by details.
        for (String event : ExampleGameActivity.EVENTS.toArray(new String[0])) {
            if (event.startsWith("onLoginSuccess")) {
                return true;
            }
        }
        return false;
    }

    private void awaitLoggedIn() {
        Flow.until("onLoginSuccess", LoginFlowTest::loggedIn);
    }

    /** The webview_url of the WebviewPageActivity the screen started. */
    private String openedUrl() {
        // Consumes the next started intent and checks that it opened the web page activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(WebviewPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("webview_url");
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static void copy(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("token", text));
    }

    /** A paste-login link as PasteLoginApi decodes it: each char + the key char before it, Latin-1, URL-safe Base64. */
    private static String token(String json) {
        // key has 15 characters, so json index i is paired with key index (i + 14) % 15: i = 0
        // takes index 14, the last char, and i = 1 takes index 0.
        String key = "PASTE_LOGIN_KEY";
        byte[] bytes = new byte[json.length()];
        for (int i = 0; i < json.length(); i++) {
            // The byte cast keeps only the low 8 bits of the two chars' sum.
            bytes[i] = (byte) (json.charAt(i) + key.charAt((i + key.length() - 1) % key.length()));
        }
        // URL-safe Base64 without padding keeps the token usable as the tokenid query value; the
        // text before the link is copied along with it.
        return "复制口令 https://pastelogin.example/login?tokenid="
                + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
