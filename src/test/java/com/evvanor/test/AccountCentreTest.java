/*
 * Robolectric tests that walk a logged-in player through each page of AccountActivity against a
 * StubServer started before every test and stopped after it. A test logs in, opens the centre by
 * page and open_view through the open helper, drives views found by resource name and then checks
 * both what the screen shows and which requests and account fields the server recorded. Server
 * calls run on background threads, so waits go through Flow.until rather than single checks. The
 * view helpers look up ids on whichever centre is current, so centre must be set by open or
 * Flow.awaitNext before they are used.
 */
package com.evvanor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvanor.common.QxSDK;
import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.common.service.distribute.IActivityCycle;
import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.LoginActivity;
import com.evvanor.platform.api.fromid.ReadFromIdApi;
import com.evvanor.platform.service.advert.impl.QXAdvertApi;
import com.evvanor.platform.ui.BaseAccountView;
import com.evvanor.platform.ui.BindPhoneView;
import com.evvanor.platform.ui.accountview.CustomerView;
import com.evvanor.stubs.server.Account;
import com.evvanor.stubs.server.Request;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.device.PhoneInfoManager;
import com.evvanor.utils.ui.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.function.Consumer;

/**
 * The account centre: a logged-in player opens AccountActivity from the float ball or as the SDK
 * opens it (showAccountView with page 3/4/5 and open_view 1/2) and uses each page against the server stand-in.
 */
@RunWith(SdkTestRunner.class)
public class AccountCentreTest {
    private static final String NAME = "player01";
    private static final String PASSWORD = "secret01";
    private static final String PHONE = "13800138000";

    /**
     * A new server per test, so accounts, codes and recorded requests never leak from one test
     * into the next.
     */
    private StubServer server;
    private ExampleGameActivity game;
    /**
     * Replaced each time a new AccountActivity opens; view, text and type always act on the latest
     * one.
     */
    private AccountActivity centre;

    @Before
    public void start() throws Exception {
        // Runs before every test, in this order, so each starts from a reset SDK with device
        // network set and then its own server.
        Flow.resetSdk();
        Flow.deviceNetwork();
        server = StubServer.startForSdk();
    }

    @After
    public void stop() {
        // @After runs even when a test fails, so a server is never left answering the next test.
        server.stop();
    }

    // ---- account page ----

    @Test
    public void floatBallOpensAccountPageWithNameIdItemsAndIdsOnLongPress() {
        game = Flow.loginAccount(server, NAME, PASSWORD);
        ((IActivityCycle) QxSDK.getInstance().getChannel()).onResume(game);
        // The channel has been resumed with the game activity by hand just above, and the 账号 entry
        // is then clicked in the game's own views.
        Flow.click(game, "账号");
        centre = Flow.awaitNext(AccountActivity.class);
        View root = centre.getWindow().getDecorView();
        assertEquals("个人中心", title());
        Flow.find(root, "账号:" + NAME);
        Flow.find(root, "ID:" + server.account(NAME).uid);
        for (String item : new String[]{"修改密码", "绑定手机", "绑定邮箱", "实名认证", "登录设备", "客服中心", "更多游戏", "游戏中心"}) {
            Flow.find(root, item);
        }
        // The long press raises a toast naming both from ids and the utma; contains is used, so
        // other text may surround them.
        view("dalvotor_cat").performLongClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("动态融合包id为：" + ReadFromIdApi.getRealFromId(centre) + " 固定包id：" + ReadFromIdApi.getConfigFromId(centre)));
        assertTrue(toast, toast.contains("utma：" + DeviceUtils.getUtma(centre)));
    }

    /** The three-argument start with false (a portrait game) sizes the centre for portrait. */
    @Test
    public void portraitStartGivesThePortraitSize() {
        login();
        AccountActivity.startAccountActivity(game, 3, false);
        centre = Flow.awaitNext(AccountActivity.class);
        // Portrait width is four fifths of screenWidth in integer maths, so 1080 gives 864.
        assertEquals(AccountActivity.screenWidth * 4 / 5, view("dalvotor_account_parent_inner").getLayoutParams().width);
    }

    // ---- change password ----

    @Test
    public void changePasswordWithCurrentPassword() {
        login();
        // Page 3 with open_view 0 lands on the account page, the base that every item click in
        // these tests starts from.
        open(3, 0);
        Flow.click(centre, "修改密码");
        assertEquals("修改密码", title());
        type("dalvotor_password_amend_old", PASSWORD);
        type("dalvotor_password_amend_new", "newpass99");
        view("dalvotor_password_amend_commit").performClick();
        awaitDialog("修改密码成功");
        Request request = server.lastRequest("user", "password");
        // mode 0 marks the change by current password, as mode 1 marks the change by SMS code in
        // the next test.
        assertEquals("0", request.param("mode"));
        assertEquals(PASSWORD, request.param("old_password"));
        // The server's copy of the account carries the new password, proving the request was
        // applied, not only sent.
        assertEquals("newpass99", server.account(NAME).password);
    }

    @Test
    public void changePasswordWithSmsCodeToBoundPhone() {
        // The lambda binds a phone to the account before login, so the page offers the SMS route.
        login(a -> a.phone = PHONE);
        open(3, 0);
        Flow.click(centre, "修改密码");
        Flow.click(centre, "忘记当前密码？使用手机验证码修改");
        view("dalvotor_password_amend_get_code").performClick();
        // Waits for both the server to have issued a code and the button to count down in 秒, so
        // the code typed next exists.
        Flow.until("code sent", () -> server.lastCode(PHONE) != null
                && text("dalvotor_password_amend_get_code").endsWith("秒"));
        type("dalvotor_password_amend_code", server.lastCode(PHONE));
        type("dalvotor_password_amend_new", "bysms123");
        view("dalvotor_password_amend_commit").performClick();
        awaitDialog("修改密码成功");
        assertEquals("1", server.lastRequest("user", "password").param("mode"));
        assertEquals("bysms123", server.account(NAME).password);
    }

    @Test
    public void wrongCurrentOrShortNewPasswordShowsItsDialogAndSendsNothing() {
        login();
        open(3, 0);
        Flow.click(centre, "修改密码");
        type("dalvotor_password_amend_old", "notmine1");
        type("dalvotor_password_amend_new", "newpass99");
        view("dalvotor_password_amend_commit").performClick();
        awaitDialog("当前密码填写错误");
        type("dalvotor_password_amend_old", PASSWORD);
        type("dalvotor_password_amend_new", "abc");
        view("dalvotor_password_amend_commit").performClick();
        awaitDialog("密码长度不符合要求");
        // Neither error reached the server: both dialogs come from checks made before any password
        // request is sent.
        assertNull(server.lastRequest("user", "password"));
    }

    // ---- bind / unbind phone ----

    @Test
    public void bindPhoneThenUnbindAfterTheWarning() {
        login();
        open(3, 0);
        Flow.click(centre, "绑定手机");
        type("dalvotor_phone_number", PHONE);
        view("dalvotor_get_code").performClick();
        Flow.until("bind code sent", () -> server.lastCode(PHONE) != null && text("dalvotor_get_code").endsWith("秒"));
        type("dalvotor_et_code", server.lastCode(PHONE));
        view("dalvotor_btn_bind").performClick();
        awaitDialog("绑定手机成功");
        assertEquals(PHONE, server.account(NAME).phone);
        // After a successful bind the countdown stops and the button reads 获取验证码 again before the
        // test leaves the page.
        Flow.until("bind countdown stopped", () -> text("dalvotor_get_code").equals("获取验证码"));
        Flow.clickInDialog("回到个人中心");

        // With a phone now bound, the same item reads 解绑手机.
        Flow.click(centre, "解绑手机");
        assertEquals("解除绑定", text("dalvotor_btn_bind"));
        view("dalvotor_get_code_unbind").performClick();
        awaitDialog("账号安全提示");
        Flow.clickInDialog("继续解绑");
        // Two send_code requests are expected, the bind code and then the unbind code, and the
        // unbind send carries pos 4.
        Flow.until("unbind code sent", () -> server.requests("send_code", null).size() == 2
                && text("dalvotor_get_code_unbind").endsWith("秒"));
        assertEquals("4", server.lastRequest("send_code", null).param("pos"));
        type("dalvotor_et_code", server.lastCode(PHONE));
        view("dalvotor_btn_bind").performClick();
        awaitDialog("解绑手机成功");
        // Unbinding clears the phone to "" and the button goes back to 绑定手机.
        assertEquals("", server.account(NAME).phone);
        assertEquals("绑定手机", text("dalvotor_btn_bind"));
    }

    /** An unanswered code counts down to 重新获取 and its thread ends; a send with no server says so. */
    @Test
    public void bindCodeCountdownRunsOutAndAFailedSendIsShown() {
        login();
        open(3, 0);
        Flow.click(centre, "绑定手机");
        type("dalvotor_phone_number", PHONE);
        view("dalvotor_get_code").performClick();
        Flow.until("countdown ran out", () -> {
            // Called on every poll because the countdown thread sleeps again after each interrupt.
            skipCountdownSleeps();
            return text("dalvotor_get_code").equals("重新获取");
        });
        // Waits for the countdown thread to end, so it is not still running when the server stops
        // below.
        Flow.until("countdown thread ended", () -> !Flow.threadRuns(BindPhoneView.class));

        // With the server down, a new send fails and the page shows its network error as a toast.
        server.stop();
        view("dalvotor_get_code").performClick();
        Flow.until("failure shown", () -> "网络异常, 短信发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void boundPhoneOpensTheUnbindPageAndResetPasswordLeavesIt() {
        login(a -> a.phone = PHONE);
        open(3, 0);
        Flow.click(centre, "解绑手机");
        assertEquals("解绑手机", title());
        assertEquals(PHONE, text("dalvotor_phone_number"));
        assertFalse(view("dalvotor_phone_number").isEnabled());
        // On the unbind page the phone field is locked and the bind code button is hidden.
        assertFalse(view("dalvotor_get_code").isShown());
        view("dalvotor_get_code_unbind").performClick();
        Flow.clickInDialog("重置密码");
        assertTrue(view("dalvotor_password_amend_commit").isShown());
        // Choosing 重置密码 in the warning goes to the password page without asking for any code.
        assertNull(server.lastRequest("send_code", null));
    }

    // ---- bind / unbind email ----

    @Test
    public void bindEmailSendsMailThenThePageTurnsToUnbind() {
        login();
        open(3, 0);
        Flow.click(centre, "绑定邮箱");
        assertEquals("绑定邮箱", title());
        type("dalvotor_et_email", "player01@mail.example");
        view("dalvotor_btn_bind_email").performClick();
        // The dialog text holds a newline, and awaitDialog matches it whole.
        awaitDialog("请进入邮箱查收并点击链接\n（邮件有效期为1小时）");
        assertEquals("player01@mail.example", server.lastRequest("user", "bind_mail").param("email"));
        Flow.clickInDialog("我知道了");

        // Going back asks for user_info a second time; the wait also needs a non-empty email, so
        // item 2 then shows the bound state.
        centre.onBackPressed();
        Flow.until("user_info asked again", () -> server.requests("user", "user_info").size() == 2
                && !AccountActivity.user.getEmail().isEmpty());
        assertEquals("个人中心", title());
        // Index 2 of dalvotor_item_layout is the email item, so a change to the item order breaks
        // this click.
        clickItem(2);
        assertEquals("解绑邮箱", title());
        assertEquals("解除绑定", text("dalvotor_btn_bind_email"));
        // The bound email shows in the masked shape getDisplayEmail produces: first character,
        // ***, then the domain.
        assertEquals("p***@mail.example", text("dalvotor_et_email"));
    }

    @Test
    public void boundEmailGivesTheUnbindTitleAndUnbinds() {
        login(a -> a.email = "player01@mail.example");
        open(3, 0);
        clickItem(2);
        assertEquals("解绑邮箱", title());
        view("dalvotor_btn_bind_email").performClick();
        awaitDialog("邮件已发送");
        assertNotNull(server.lastRequest("user", "unbind_mail"));
        assertEquals("", server.account(NAME).email);
    }

    // ---- real name ----

    @Test
    public void realNameFromOpenViewOneSubmitsAndReturnsCodeZero() {
        login();
        open(3, 1);
        // open_view 1 goes straight to the real-name page, which appears only after loading, hence
        // the wait.
        Flow.until("real-name page", () -> view("dalvotor_realname_page_status") != null);
        assertEquals("实名状态：未实名", text("dalvotor_realname_page_status"));
        type("dalvotor_realname_page_name", "张三");
        type("dalvotor_realname_page_id_number", "110101199001011234");
        view("dalvotor_realname_page_commit").performClick();
        // The centre finishes itself once the name is verified.
        Flow.until("verified", () -> centre.isFinishing());
        assertEquals("实名状态：已实名", text("dalvotor_realname_page_status"));
        Request request = server.lastRequest("user", "real_name");
        assertEquals("张三", request.param("real_name"));
        assertEquals("110101199001011234", request.param("id_number"));
        // -1 as the default makes a missing code extra fail the check.
        assertEquals(0, shadowOf(centre).getResultIntent().getIntExtra("code", -1));
    }

    @Test
    public void realNameItemShowsVerifiedStatusWithoutForm() {
        login(a -> {
            a.realNameStatus = 1;
            a.idNumber = "110101199001011234";
        });
        open(3, 0);
        Flow.click(centre, "实名认证");
        assertEquals("实名认证", title());
        assertEquals("实名状态：已实名", text("dalvotor_realname_page_status"));
        // Once verified, the status shows and the form stays hidden.
        assertFalse(view("dalvotor_realname_page_form").isShown());
    }

    // ---- login devices ----

    @Test
    public void loginDevicesListTheServersDevicesAndHideMoreWhenNone() {
        login();
        open(3, 0);
        Flow.click(centre, "登录设备");
        // The current device shows PhoneInfoManager.getPhoneType() at once, before the device list
        // has answered.
        assertEquals(PhoneInfoManager.getPhoneType(), text("dalvotor_current_device"));
        Flow.until("empty device list answered", () -> server.lastRequest("user", "login_device") != null
                && view("dalvotor_current_device").isShown() && !view("dalvotor_ll_more").isShown());
        // With no devices on the server, both the more section and its dividing line stay hidden.
        assertFalse(view("dalvotor_line_more").isShown());
        centre.finish();

        // The centre is closed first so the reopened one asks for the list again and sees the two
        // added devices.
        server.account(NAME).addDevice("iPhone 13", "2024-05-01 10:00");
        server.account(NAME).addDevice("HUAWEI P40", "2024-05-02 11:00");
        open(3, 0);
        Flow.click(centre, "登录设备");
        Flow.until("device rows", () -> Flow.findOrNull(root(), "HUAWEI P40") != null);
        assertTrue(view("dalvotor_ll_more").isShown());
        android.view.ViewGroup rows = (android.view.ViewGroup) view("dalvotor_parent");
        // The device added later, with the later time, is row 0; each row's icon is the drawable
        // for its kind of device.
        assertEquals("HUAWEI P40", ((TextView) rows.getChildAt(0).findViewById(id("dalvotor_hint_device"))).getText());
        assertEquals(id("dalvotor_login_device_android", "drawable"), iconRes(rows.getChildAt(0)));
        assertEquals("iPhone 13", ((TextView) rows.getChildAt(1).findViewById(id("dalvotor_hint_device"))).getText());
        assertEquals(id("dalvotor_login_device_iphone", "drawable"), iconRes(rows.getChildAt(1)));
    }

    // ---- customer centre ----

    @Test
    public void customerCentreItemAndPagesFiveAndFourShowTheServicePage() {
        login();
        // The service page URL is taken from the server so both checks compare against the same
        // value.
        String gm = server.pageUrl("gm");
        open(3, 0);
        Flow.click(centre, "客服中心");
        assertEquals("客服中心", title());
        // webViewPage is static on BaseAccountView and moves between centres, so each open checks
        // that it is shown in its new parent.
        assertTrue(BaseAccountView.webViewPage.isShown());
        assertEquals(gm, shadowOf(BaseAccountView.webViewPage.webView).getLastLoadedUrl());
        centre.finish();

        open(5, 0);
        assertEquals("客服中心", title());
        assertTrue(BaseAccountView.webViewPage.getParent() instanceof CustomerView);
        assertTrue(BaseAccountView.webViewPage.isShown());
        centre.finish();

        open(4, 0);
        // Page 4 titles the same service page 联系客服 and loads the same URL.
        assertEquals("联系客服", title());
        assertTrue(BaseAccountView.webViewPage.isShown());
        assertEquals(gm, shadowOf(BaseAccountView.webViewPage.webView).getLastLoadedUrl());
    }

    // ---- game list ----

    @Test
    public void gameListShowsRowsWithButtonsByTypeAndRefreshes() {
        login();
        open(3, 0);
        Flow.click(centre, "更多游戏");
        assertEquals("游戏列表", title());
        final ListView list = (ListView) view("listview");
        // The server lists three games; the wait needs the adapter and all three rows laid out.
        Flow.until("games listed", () -> list.getAdapter() != null && list.getChildCount() == 3);
        Flow.find(list, "星辰传说");
        Flow.find(list, "休闲冒险, 下载即玩");
        // The button text follows each game's type: 开始, 下载, 敬请期待.
        assertEquals("开始", button(list, 0).getText());
        assertEquals("下载", button(list, 1).getText());
        assertEquals("敬请期待", button(list, 2).getText());
        Flow.until("icons fetched (placeholder fades into them)", () -> icon(list, 0) instanceof TransitionDrawable
                && icon(list, 1) instanceof TransitionDrawable && icon(list, 2) instanceof TransitionDrawable);

        button(list, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so each check reads the next
        // started activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://game.portal.example/xccs", open.getDataString());
        button(list, 2).performClick();
        // The coming-soon row starts nothing and only shows a toast.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        server.clearGames();
        // Calling the refresh listener taken from the layout runs the same reload a pull-down
        // would, and the list then holds only the new game.
        server.addGame("新游戏", "http://game.portal.example/new", "1", "/img/new.png", "新上线");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view("srfl"), "mListener")).onRefresh();
        Flow.until("list refreshed", () -> list.getChildCount() == 1 && Flow.findOrNull(list, "新游戏") != null);
        button(list, 0).performClick();
        assertEquals("http://game.portal.example/new",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    // ---- game centre ----

    @Test
    public void gameCentreOpensThePortalAndLogsTheClick() {
        login();
        open(3, 0);
        Flow.click(centre, "游戏中心");
        assertEquals("游戏中心", title());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://game.portal.example/#/game", open.getDataString());
        Flow.until("advert log sent", () -> server.lastRequest("log", "putin_log") != null);
        // Opening the game centre sends a putin_log of type jump_gamecenter.
        assertEquals("jump_gamecenter", server.lastRequest("log", "putin_log").param("type"));
        // Waits for the reporting thread to end so it cannot run into the next test.
        Flow.until("report thread ended", () -> !Flow.threadRuns(QXAdvertApi.class));
    }

    // ---- profile ----

    @Test
    public void profileSavesZoneGenderAndJob() {
        login();
        open(3, 0);
        openProfile();
        // With no saved job, the spinner starts on 请选择.
        assertEquals("请选择", ((Spinner) view("dalvotor_job")).getSelectedItem());
        pickZone(1, 1);
        assertEquals("浙江宁波", text("dalvotor_tv_zone"));
        select("dalvotor_gender", "男");
        select("dalvotor_job", "IT");
        view("dalvotor_update").performClick();
        awaitDialog("保存信息成功");
        Account account = server.account(NAME);
        // 男 is saved as sex 1, next to the chosen province, city and job.
        assertEquals("浙江/宁波/1/IT", account.province + "/" + account.city + "/" + account.sex + "/" + account.occupation);
    }

    @Test
    public void pickerGivesProvinceAloneWhenItHasNoCitiesAndListsEachProvinceOnce() {
        login();
        open(3, 0);
        // The profile is opened in two centres in a row so zones load twice; the province wheel
        // must still list each of the three provinces once.
        openProfile();
        centre.finish();
        open(3, 0);
        openProfile();
        NumberPicker provinces = pickerColumn(1);
        assertEquals(3, provinces.getDisplayedValues().length);
        pickZone(2, 0);
        // A province without cities gives its name alone.
        assertEquals("北京", text("dalvotor_tv_zone"));
        pickZone(0, 2);
        assertEquals("广东珠海", text("dalvotor_tv_zone"));
    }

    @Test
    public void savedGenderAndJobLeadTheirListsAndAreSentAgain() {
        login(a -> {
            a.sex = "0";
            a.occupation = "教师";
        });
        open(3, 0);
        openProfile();
        Spinner jobs = (Spinner) view("dalvotor_job");
        // The saved job leads the list of six, with 学生 moved to index 2, and sex 0 shows as 女.
        assertEquals(6, jobs.getAdapter().getCount());
        assertEquals("教师", jobs.getAdapter().getItem(0));
        assertEquals("学生", jobs.getAdapter().getItem(2));
        assertEquals("女", ((Spinner) view("dalvotor_gender")).getSelectedItem());
        view("dalvotor_update").performClick();
        awaitDialog("保存信息成功");
        Request request = server.lastRequest("user", "update_info");
        assertEquals("0", request.param("sex"));
        // Saving unchanged sends the stored sex and job values back.
        assertEquals("教师", request.param("occupation"));
    }

    @Test
    public void savedJobMissingFromTheListStillLeadsIt() {
        login(a -> a.occupation = "农民");
        open(3, 0);
        openProfile();
        Spinner jobs = (Spinner) view("dalvotor_job");
        assertEquals(6, jobs.getAdapter().getCount());
        // A saved job not among the offered ones is still shown first and selected, and the list
        // keeps six entries.
        assertEquals("农民", jobs.getSelectedItem());
    }

    // ---- recharge limit ----

    @Test
    public void rechargeLimitFromOpenViewTwoShowsServerLimitAndSetsANewOne() {
        // chargeLimitViewCfg 1 turns the limit page on; the account's own limit of 800 is what the
        // page shows, not the server's 500.
        server.chargeLimitViewCfg = 1;
        server.chargeLimit = 500;
        login();
        server.account(NAME).chargeLimit = 800;
        open(3, 2);
        Flow.until("limit from the server", () -> view("dalvotor_recharge_limit_current") != null
                && "当前充值限额：800元".equals(text("dalvotor_recharge_limit_current")));
        type("dalvotor_recharge_limit_input", "300");
        view("dalvotor_recharge_limit_commit").performClick();
        awaitDialog("设置充值限额成功");
        assertEquals("300", server.lastRequest("user", "charge_limit").param("count"));
        assertEquals(300, server.account(NAME).chargeLimit);
    }

    @Test
    public void openViewTwoStaysOnTheAccountPageWhenTheLimitViewIsOff() {
        login();
        open(3, 2);
        assertEquals("个人中心", title());
        // With the limit page off, open_view 2 stays on the account page and never asks the server
        // for the limit config.
        assertNull(view("dalvotor_recharge_limit_current"));
        assertNull(server.lastRequest("cfg", "charge_limit"));
    }

    // ---- helpers ----

    private void login() {
        game = Flow.loginAccount(server, NAME, PASSWORD);
    }

    /** Logs in through the login screen as Flow.loginAccount does, to an account set up first. */
    private void login(Consumer<Account> setUp) {
        // addAccount returns the account that setUp changes before login, so the server answers
        // the login with those fields.
        setUp.accept(server.addAccount(NAME, PASSWORD));
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().visible().get();
        LoginActivity login = Flow.awaitNext(LoginActivity.class);
        ((TextView) login.findViewById(id(login, "dalvotor_login_account_username"))).setText(NAME);
        ((TextView) login.findViewById(id(login, "dalvotor_login_account_password"))).setText(PASSWORD);
        login.findViewById(id(login, "dalvotor_login_account_login")).performClick();
        // Waits until the game has recorded onLoginSuccess in its EVENTS.
        Flow.until("login reported to the game", () -> ExampleGameActivity.EVENTS.toString().contains("onLoginSuccess"));
    }

    /** Opens the centre as the SDK does (portrait) and waits for its user_info. */
    private void open(int page, int openView) {
        // Counts user_info requests before opening, so the wait below needs a new one, not one
        // left from an earlier open.
        final int asked = server.requests("user", "user_info").size();
        AccountActivity.showAccountView(game, false, page, openView, null);
        centre = Flow.awaitNext(AccountActivity.class);
        Flow.until("user_info answered", () -> server.requests("user", "user_info").size() > asked
                && AccountActivity.user.province != null);
        Flow.idle();
    }

    private void openProfile() {
        view("dalvotor_user_info_update").performClick();
        assertEquals("个人资料", title());
        // Waits for the zone config request and a filled job spinner before going on.
        Flow.until("zones and jobs loaded", () -> server.lastRequest("cfg", "zone") != null
                && ((Spinner) view("dalvotor_job")).getAdapter().getCount() > 1);
        // The zone picker is opened once and closed, so later pickZone calls find its columns
        // already filled.
        view("dalvotor_area").performClick();
        Flow.until("zones in the picker", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Turns the province wheel as a finger does (the change is reported), sets the city, confirms. */
    private void pickZone(int province, int city) {
        view("dalvotor_area").performClick();
        NumberPicker provinces = pickerColumn(1);
        // setValueInternal with true reports the change to the value listener, which a plain
        // setValue never does, so the city column follows the new province.
        ReflectionHelpers.callInstanceMethod(provinces, "setValueInternal",
                ClassParameter.from(int.class, province), ClassParameter.from(boolean.class, true));
        // The city is set only after the province, since the city column's values depend on it.
        pickerColumn(2).setValue(city);
        ShadowDialog.getLatestDialog().findViewById(id("dalvotor_picker_confirm")).performClick();
        Flow.idle();
    }

    private NumberPicker pickerColumn(int column) {
        return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(id("dalvotor_picker_options" + column));
    }

    private void select(String name, String item) {
        Spinner spinner = (Spinner) view(name);
        Adapter adapter = spinner.getAdapter();
        // The last matching item wins; with no match the selection stays and the assertion below
        // fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i))) {
                spinner.setSelection(i);
            }
        }
        Flow.idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /** Cuts short the 1 s sleeps of the bind countdown thread, so its minute passes at once. */
    private static void skipCountdownSleeps() {
        // Frames run from the top of each stack down, so the flag is set at a Thread.sleep frame,
        // and a BindPhoneView inner-class frame further down the same stack gets that thread
        // interrupted, waking it early.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean sleeping = false;
            for (StackTraceElement frame : thread.getValue()) {
                sleeping |= frame.getClassName().equals("java.lang.Thread") && frame.getMethodName().startsWith("sleep");
                if (sleeping && frame.getClassName().startsWith(BindPhoneView.class.getName() + "$")) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    private void clickItem(int position) {
        ((android.view.ViewGroup) view("dalvotor_item_layout")).getChildAt(position).performClick();
        Flow.idle();
    }

    /**
     * Only the latest dialog counts, and it must be showing and contain the text somewhere in its
     * views.
     */
    private void awaitDialog(final String text) {
        Flow.until("dialog " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && Flow.findOrNull(dialog.getWindow().getDecorView(), text) != null;
        });
    }

    private Drawable icon(ListView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(id("icon"))).getDrawable();
    }

    private TextView button(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(id("btn"));
    }

    /**
     * The shadow records which drawable resource the icon was made from, so the check compares
     * resource ids.
     */
    private int iconRes(View row) {
        return shadowOf(((ImageView) row.findViewById(id("dalvotor_icon"))).getDrawable()).getCreatedFromResId();
    }

    private View root() {
        return centre.getWindow().getDecorView();
    }

    private String title() {
        return text("dalvotor_account_title");
    }

    private int id(String name) {
        return id(name, "id");
    }

    /**
     * Ids are looked up through centre, so this needs a centre; the static form below serves the
     * login screen before any centre exists.
     */
    private int id(String name, String type) {
        return ResUtils.getResId(centre, type, name);
    }

    private static int id(Activity activity, String name) {
        return ResUtils.getResId(activity, "id", name);
    }

    /**
     * A name absent from the current page gives null, which tests use to show a view is not there.
     */
    private View view(String name) {
        return centre.findViewById(id(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * Sets text directly, without key events, so only listeners on text changes see it.
     */
    private void type(String name, String value) {
        ((TextView) view(name)).setText(value);
    }
}
