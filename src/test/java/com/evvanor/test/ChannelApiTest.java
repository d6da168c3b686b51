/*
 * Drives the SDK's channel entry points end to end under Robolectric, the way the host and the
 * example game reach them. Each test sets up the stub server's answers, launches the example game
 * or the splash activity, and then checks four things: the events the game recorded, the
 * activities started, the dialogs shown and the requests the server received. The login helper
 * covers the common path: start the game, submit the login screen while the game is paused, wait
 * for the success event and for a second init answer, then resume. Static SDK state such as the
 * DalvotorService flags, ExampleGameActivity.EVENTS and LoggerUtil.DEBUG outlives a test, so every
 * case starts from Flow.resetSdk.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvanor.channel.SplashActivity;
import com.evvanor.channel.api.ChannelApi;
import com.evvanor.common.QxSDK;
import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.DalvotorService;
import com.evvanor.platform.LoginActivity;
import com.evvanor.platform.SecretActivity;
import com.evvanor.platform.WebviewPageActivity;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.entry.ClientInfo;
import com.evvanor.stubs.server.Account;
import com.evvanor.stubs.server.Request;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.FileUtil;
import com.evvanor.utils.ui.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The host-facing calls of ChannelApi, reached as the host and the example game reach them. */
@RunWith(SdkTestRunner.class)
public class ChannelApiTest {

    /**
     * Created fresh in setUp and stopped in tearDown. Tests set its answers (init code, notices,
     * wallow status, accounts, float images) before launching the activity whose requests read
     * them.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts so that flags asserted later (isInit, isLogin, initResult)
        // do not carry over from a previous test in the same JVM.
        Flow.resetSdk();
        Flow.deviceNetwork();
        server = StubServer.startForSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The assertions use ChannelApi's own methods, so the SDK's channel must be a ChannelApi; any
     * other channel fails here with a ClassCastException.
     */
    private static ChannelApi channel() {
        return (ChannelApi) QxSDK.getInstance().getChannel();
    }

    private static void awaitEvent(final String event) {
        Flow.until(event, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches a substring of the string form of EVENTS, so order and count are not
                // checked. "onLoginSuccess 12" would also match a recorded "onLoginSuccess 123".
                return ExampleGameActivity.EVENTS.toString().contains(event);
            }
        });
    }

    /** A dialog shown from the init thread is dismissed on that thread's looper. */
    private static void awaitClosed(final Dialog dialog) {
        Flow.until("dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    private static View view(Activity activity, String id) {
        // Ids are resolved by name at runtime through ResUtils, not through a generated R field.
        return activity.getWindow().getDecorView().findViewById(ResUtils.getResId(activity, "id", id));
    }

    /**
     * The example game starts (init + login) and the account logs in at once, as an auto login does, before init's
     * splash ends; the game is paused under the login screen and resumed once the delayed init has been answered.
     */
    private static ActivityController<ExampleGameActivity> login(Account account) {
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // The game's setup starts init and login, and that login call is what opens this screen.
        LoginActivity login = Flow.awaitNext(LoginActivity.class);
        // The later wait compares by reference, so it ends only when the delayed init stores a new
        // result object, not when the same one is written again.
        final Object firstInit = DalvotorService.initResult;
        // Pausing here lets the final resume run the game's resume path with a logged-in user,
        // which is when the float ball appears.
        game.pause();
        ((TextView) view(login, "dalvotor_login_account_username")).setText(account.name);
        ((TextView) view(login, "dalvotor_login_account_password")).setText(account.password);
        view(login, "dalvotor_login_account_login").performClick();
        awaitEvent("onLoginSuccess " + account.uid);
        // The login screen finishes itself once the login succeeds.
        assertTrue(login.isFinishing());
        Flow.until("the delayed init answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DalvotorService.initResult != firstInit;
            }
        });
        // Returns the controller rather than the activity so callers can drive further pause, stop
        // and destroy steps.
        return game.resume();
    }

    private static View floatBall(Activity game) {
        // Finds the float ball by its visible label. It returns null once the ball is detached,
        // and the logout test relies on that.
        return Flow.findOrNull(game.getWindow().getDecorView(), "账号");
    }

    @Test
    public void initShowsSplashThenReportsSuccessAndOpensLogin() {
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // The splash timing is bracketed: nothing at 1900 ms, success after 200 ms more. So
        // onInitSuccess fires between 1.9 and 2.1 seconds after setup.
        Flow.idleFor(1900);
        assertFalse(ExampleGameActivity.EVENTS.contains("onInitSuccess"));
        Flow.idleFor(200);
        assertTrue(ExampleGameActivity.EVENTS.contains("onInitSuccess"));
        Flow.awaitNext(LoginActivity.class);
        assertTrue(DalvotorService.isInit);
        // At least one init request must have reached the stub server.
        assertFalse(server.requests("init", null).isEmpty());
    }

    @Test
    public void refusedInitMakesLoginFailWithTheServersMessage() {
        // A nonzero init code makes init a refusal. The game sees it as onLoginFail carrying that
        // code (1 here), and the toast puts the server's message after a fixed prefix.
        server.initCode = 1;
        server.initMsg = "服务器维护中";
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        awaitEvent("onLoginFail 1");
        Flow.idle();
        assertEquals("初始化失败, 服务器维护中", ShadowToast.getTextOfLatestToast());
        assertFalse(DalvotorService.isInit);
        // No activity is started, so the login screen never opens after a refused init.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void initNoticeShowsTextOrImage() {
        // With every image and page argument empty, the notice is shown as text. The second round
        // passes portrait and landscape images plus a page URL to get the image notice.
        server.setInitNotice("公告", "今晚维护", "", "", "", "0");
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Flow.awaitNext(LoginActivity.class);
        Flow.until("text notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog.isShowing() && Flow.findOrNull(dialog.getWindow().getDecorView(), "今晚维护") != null;
            }
        });
        Dialog text = ShadowDialog.getLatestDialog();
        Flow.clickInDialog("好的, 我知道了");
        // Clicking the button alone does not prove the dialog closed, since dismissal happens on
        // the init thread's looper.
        awaitClosed(text);

        // Resets the SDK so the second launch runs init again and picks up the new notice.
        Flow.resetSdk();
        server.setInitNotice("活动", "", server.imageUrl("notice"), server.imageUrl("notice_land"),
                server.pageUrl("event"), "0");
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Flow.awaitNext(LoginActivity.class);
        Flow.until("image notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View img = dialog.findViewById(ResUtils.getResId(dialog.getContext(), "id", "dalvotor_notice_ad_img"));
                return dialog.isShowing() && img != null && ((ImageView) img).getDrawable() != null;
            }
        });
        // Waits until ApiClient's loader thread has ended, so the image load neither races the
        // click nor runs into the next test.
        Flow.until("image loader thread given back", () -> !Flow.threadRuns(ApiClient.class));
        Dialog image = ShadowDialog.getLatestDialog();
        image.findViewById(ResUtils.getResId(image.getContext(), "id", "dalvotor_notice_ad_img")).performClick();
        awaitClosed(image);
        // Clicking the image both closes the notice and starts WebviewPageActivity, with the page
        // URL in the "webview_url" extra.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.pageUrl("event"), page.getStringExtra("webview_url"));
    }

    @Test
    public void userAgreementIsAskedOnceThenTheGameStarts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the first launch there is no stored consent, so the agreement screen comes first.
        // Agreeing stores consent and starts the game.
        SecretActivity secret = Flow.next(SecretActivity.class);
        Flow.click(secret, "同意");
        assertTrue(ClientInfo.isAgreeSecret(secret));
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // On the second launch consent is already stored, so the splash forwards straight to the
        // game with no agreement screen.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Flow.idle();
        game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Even after consent, showPrivacy still opens the agreement screen. Its callback has run
        // exactly once by the time the screen opens, with no click.
        final AtomicInteger answered = new AtomicInteger();
        channel().showPrivacy(splash, new Callback1() {
            @Override
            public void onCallBack(Object o) {
                answered.incrementAndGet();
            }
        });
        Flow.next(SecretActivity.class);
        assertEquals(1, answered.get());
    }

    @Test
    public void exitViewExitsOrStays() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Flow.awaitNext(LoginActivity.class);
        awaitEvent("onInitSuccess");
        // This only becomes true once init has succeeded, which is why the test waits for
        // onInitSuccess first.
        assertTrue(channel().hasExitView());
        Flow.click(game, "退出");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The "暂不" choice closes the dialog without an exit event and leaves the game running. The
        // later "立即退出" choice records onExitSuccess and finishes the game.
        Flow.clickInDialog("暂不");
        assertFalse(dialog.isShowing());
        assertFalse(ExampleGameActivity.EVENTS.contains("onExitSuccess"));
        assertFalse(game.isFinishing());

        Flow.click(game, "退出");
        Flow.clickInDialog("立即退出");
        assertTrue(ExampleGameActivity.EVENTS.contains("onExitSuccess"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void logoutAndSwitchAccountBroadcastReachTheGame() {
        Account account = server.addAccount("player01", "pass1234");
        ActivityController<ExampleGameActivity> controller = login(account);
        ExampleGameActivity game = controller.get();
        // The channel reports the account's uid as a string.
        assertEquals(String.valueOf(account.uid), channel().getUserId());
        assertTrue(floatBall(game).isShown());

        // Logging out records onLogout, removes the float ball and clears the user id.
        Flow.click(game, "注销");
        assertTrue(ExampleGameActivity.EVENTS.contains("onLogout"));
        assertNull(floatBall(game));
        assertNull(channel().getUserId());

        Flow.click(game, "登录");
        // Logging in again opens the screen prefilled with the last username, with the login
        // button visible.
        LoginActivity login = Flow.next(LoginActivity.class);
        assertEquals("player01", ((TextView) view(login, "dalvotor_login_account_username")).getText().toString());
        assertTrue(view(login, "dalvotor_login_account_login").isShown());

        // Cleared so the following check sees only the broadcast's onLogout and not the one from
        // the earlier click.
        ExampleGameActivity.EVENTS.clear();
        // The action is the fixed prefix followed directly by the package name, with no separator,
        // and the intent is limited to the game's own package.
        game.sendBroadcast(new Intent("com.evvanor.change.user" + game.getPackageName()).setPackage(game.getPackageName()));
        Flow.idle();
        assertTrue(ExampleGameActivity.EVENTS.contains("onLogout"));
    }

    @Test
    public void roleDataIsKept() {
        // A plain Activity is enough, because these calls only store role data.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        channel().roleCreate(game, new QxRoleData("r1", "剑客", "1", "s1", "一区", "0", "0"));
        // Checked through the string form of roleData. Each create or submit call replaces what
        // was stored before.
        assertTrue(String.valueOf(DalvotorService.roleData).contains("roleId=r1, roleName=剑客"));
        channel().submitGameData(game, new QxRoleData("r2", "法师", "5", "s1", "一区", "10", "1"));
        assertTrue(String.valueOf(DalvotorService.roleData).contains("roleId=r2, roleName=法师, roleLevel=5"));
        // Debug is on only around the level update, so its log line is written, and it is switched
        // off again before the log check.
        channel().setDebug(true);
        channel().roleLevelUpdate(game, new QxRoleData("r2", "法师", "6", "s1", "一区", "10", "1"));
        channel().setDebug(false);
        assertTrue(String.valueOf(ShadowLog.getLogs()).contains("角色升级统计"));
    }

    @Test
    public void floatBallFollowsTheLifecycleAndOpensTheAccountCentre() {
        Account account = server.addAccount("player02", "pass1234");
        ActivityController<ExampleGameActivity> controller = login(account);
        ExampleGameActivity game = controller.get();
        View ball = floatBall(game);
        assertTrue(ball.isShown());
        // The ball hides on pause and shows again on resume. Clicking it opens AccountActivity.
        controller.pause();
        assertFalse(ball.isShown());
        controller.resume();
        assertTrue(ball.isShown());
        ball.performClick();
        Flow.next(AccountActivity.class);

        controller.pause().stop();
        assertFalse(ball.isShown());
        // Destroying the game detaches the ball and ends the login state.
        controller.destroy();
        assertNull(ball.getParent());
        assertFalse(DalvotorService.isLogin);
        // an adult's account (wallow_cfg.status "0") reports no play time
        assertNull(server.lastRequest("wallow", "report"));
    }

    @Test
    public void minorsPlayTimeIsReported() {
        // A wallow status of "1" plus an age of 15 is what makes play time get reported.
        server.wallowStatus = "1";
        Account account = server.addAccount("young01", "pass1234");
        account.age = 15;
        ActivityController<ExampleGameActivity> controller = login(account);
        // After 90000 ms of play, pausing the game sends the report. Its interval is 90, which
        // matches the idle time counted in seconds.
        Flow.idleFor(90000);
        controller.pause();
        Flow.until("wallow/report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastRequest("wallow", "report") != null;
            }
        });
        Request report = server.lastRequest("wallow", "report");
        assertEquals(String.valueOf(account.uid), report.param("user_id"));
        assertEquals("15", report.param("age"));
        assertEquals(90, report.params.optInt("interval"));
    }

    @Test
    public void floatImagesAreDownloadedToTheirFiles() {
        String icon = server.imageUrl("menu1"), icon2 = server.imageUrl("menu1_on"), ad = server.imageUrl("ad");
        server.addFloatMenu("礼包", icon, icon2);
        server.setFloatAd(ad);
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Each pair is a type and a URL: 1 for the menu icon and its "on" icon, 0 for the ad. A
        // saved file of length zero means that download has not finished.
        final String[][] files = {{"1", icon}, {"1", icon2}, {"0", ad}};
        Flow.until("float images saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String[] f : files) {
                    if (FileUtil.getIconSavedFile(Integer.parseInt(f[0]), f[1]).length() == 0) {
                        return false;
                    }
                }
                return true;
            }
        });

        // a new launch fetches no saved image again; a new ad (its download starts last) shows the jobs ran
        final String ad2 = server.imageUrl("ad2");
        server.setFloatAd(ad2);
        // The reset makes the next launch run the float setup again, against files already on
        // disk.
        Flow.resetSdk();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Flow.until("new ad saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FileUtil.getIconSavedFile(0, ad2).length() > 0;
            }
        });
        for (String url : new String[]{icon, icon2, ad, ad2}) {
            // Every URL was fetched exactly once across both launches. The saved images were not
            // downloaded again, and the new ad was downloaded once.
            assertEquals(url, 1, server.imageFetches(url));
        }
    }

    @Test
    public void healthSplashCoversTheScreenForTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final AtomicInteger ended = new AtomicInteger();
        splash.showHealthySplash(splash, new Callback1() {
            @Override
            public void onCallBack(Object o) {
                ended.incrementAndGet();
            }
        });
        // Read by reflection because splashView is a private field.
        java.lang.reflect.Field field = SplashActivity.class.getDeclaredField("splashView");
        field.setAccessible(true);
        RelativeLayout view = (RelativeLayout) field.get(splash);
        assertNotNull(view.getParent());
        assertEquals(Color.BLACK, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertNotNull(view.getChildAt(0).getBackground());
        // The callback has not run at 1900 ms and has run once at 2000 ms. At that point the black
        // full-screen view has also been removed.
        Flow.idleFor(1900);
        assertEquals(0, ended.get());
        Flow.idleFor(100);
        assertEquals(1, ended.get());
        assertNull(view.getParent());
    }

    @Test
    public void appHooks() {
        ChannelApi channel = channel();
        channel.setDebug(true);
        assertTrue(LoggerUtil.DEBUG);
        channel.setDebug(false);
        assertFalse(LoggerUtil.DEBUG);
        // The channel reports a fixed platform name and version and needs no charge signature.
        assertEquals("dalvotor", channel.getPlatformName());
        assertEquals("2.0", channel.getPlatformVersion());
        assertFalse(channel.isNeedChargeSign());
    }
}
