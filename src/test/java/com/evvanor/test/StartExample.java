/*
 * Drives the launch path end to end under Robolectric. Flow is reset first. The stub server is
 * then started and kept in a field, so stopServer can close it after the test. From the splash
 * screen the test waits for each next activity and saves a screenshot of it. It then polls the
 * game's static EVENTS list, which ExampleGameActivity fills from its callbacks.
 */
package com.evvanor.test;

import android.app.Dialog;

import com.evvanor.channel.SplashActivity;
import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.platform.LoginActivity;
import com.evvanor.platform.SecretActivity;
import com.evvanor.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The start (README): the launcher as a new user meets it. Server stand-in up, SplashActivity, agree in the user
 * agreement, the example game inits and logs in as a host does, and it stops on the login screen. Each callback
 * is printed; a PNG of each screen goes to target/screens/. Run it with
 * mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(SdkTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    private StubServer server;

    /**
     * JUnit runs this after the test whether it passed or failed, so the stub server does not
     * outlive the test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsOnTheLoginScreen() throws Exception {
        Flow.resetSdk();
        server = StubServer.startForSdk();
        System.out.println("[start] server stand-in at " + server.baseUrl());

        // setup() takes the splash activity through create, start and resume. The activity is kept
        // so it can be finished at the end of the test.
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        SecretActivity secret = Flow.next(SecretActivity.class);
        System.out.println("[start] screen: " + Flow.screenshot(secret.getWindow().getDecorView(), "1-agreement"));
        // Clicks the view whose text is 同意, which stands for agreeing in the user agreement. The
        // test expects the game activity to start only after this.
        Flow.click(secret, "同意");

        ExampleGameActivity game = Flow.awaitNext(ExampleGameActivity.class);
        System.out.println("[start] screen: " + Flow.screenshot(game.getWindow().getDecorView(), "2-game"));
        final LoginActivity login = Flow.awaitNext(LoginActivity.class);
        // The login activity can exist before its window is shown, so the test waits for the decor
        // view to report isShown() before taking the screenshot.
        Flow.until("login screen shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getWindow().getDecorView().isShown();
            }
        });
        System.out.println("[start] screen: " + Flow.screenshot(login.getWindow().getDecorView(), "3-login"));
        // getLatestDialog() gives null when no dialog was ever shown. A dialog may also have been
        // dismissed already, so only one that is still showing is captured.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] screen: " + Flow.screenshot(dialog.getWindow().getDecorView(), "4-dialog"));
        }
        // Init success is polled rather than read once, so a callback that arrives after the login
        // screen still counts.
        Flow.until("init reported to the game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExampleGameActivity.EVENTS.contains("onInitSuccess");
            }
        });
        System.out.println("[start] the game's callbacks: " + ExampleGameActivity.EVENTS);
        splash.finish();
    }
}
