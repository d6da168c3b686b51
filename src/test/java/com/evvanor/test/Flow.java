/*
 * Helpers that let Robolectric tests drive the SDK end to end. resetSdk clears static state left
 * by earlier tests. The looper helpers advance the main thread while the SDK's background request
 * threads talk to the StubServer. The view helpers find, click and capture widgets by their
 * visible text. until is the shared wait loop: awaitNext and loginAccount both poll through it, so
 * every wait runs the main looper and gives up after 15 s of wall time. next consumes the
 * started-activity queue, so each started intent can become an activity only once.
 */
package com.evvanor.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvanor.common.example.ExampleGameActivity;
import com.evvanor.platform.LoginActivity;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.ui.ResUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the SDK as a user and the host would: the main looper, the request threads, started activities. */
public final class Flow {

    private Flow() {
    }

    /**
     * Robolectric gives each test a new application and data folders but keeps Java statics: the SDK's
     * singletons and state from an earlier test are dropped here (call it first in each test).
     */
    public static void resetSdk() {
        // Each pair is a class name and one of its static fields; a class or field that cannot be
        // found makes the lookup throw, which ends the test through the AssertionError below.
        String[][] fields = {
                {"com.evvanor.platform.SdkCenterManger", "sdkCenterManger"},
                {"com.evvanor.platform.api.ApiClient", "appClient"},
                {"com.evvanor.platform.api.ApiClient", "fromId"},
                {"com.evvanor.platform.api.ApiClient", "gameId"},
                {"com.evvanor.platform.api.ApiClientAccount", "apiClientAccount"},
                {"com.evvanor.platform.api.ApiClientAccount", "uid"},
                {"com.evvanor.platform.util.UserFileUtil", "instance"},
                {"com.evvanor.platform.ui.floatview.FlyingBall", "flyingBall"},
                {"com.evvanor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager", "manager"},
                {"com.evvanor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager", "needSystem"},
                {"com.evvanor.platform.db.UserDataBase", "instance"},
                {"com.evvanor.platform.sdkfuntion.pastelogin.PasteLoginApi", "pasteLoginApi"},
                {"com.evvanor.platform.DalvotorService", "isInit"},
                {"com.evvanor.platform.DalvotorService", "isLogin"},
                {"com.evvanor.platform.DalvotorService", "initResult"},
                {"com.evvanor.platform.DalvotorService", "loginCallBack"},
                {"com.evvanor.platform.DalvotorService", "roleData"},
                {"com.evvanor.platform.DalvotorService", "mSession"},
                {"com.evvanor.platform.AccountActivity", "user"},
                {"com.evvanor.platform.AccountActivity", "mInstance"},
                {"com.evvanor.platform.ui.BaseAccountView", "webViewPage"},
                {"com.evvanor.common.QxSDK", "instance"},
                {"com.evvanor.common.model.QxUser", "instance"},
        };
        try {
            for (String[] f : fields) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                // Booleans become false and ints 0; every other type is set to null, so a field of
                // another primitive type, such as long, would make set throw and fail the test.
                field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null);
            }
            // These two flags are set to true rather than cleared, so each test starts as a first
            // open and a first login for paste login.
            for (String name : new String[]{"isFirstLogin", "isFirstOpen"}) {
                java.lang.reflect.Field field = Class.forName("com.evvanor.platform.sdkfuntion.pastelogin.PasteLoginApi")
                        .getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, Boolean.TRUE);
            }
            // the SMS countdown: a new run starts it at 60 s
            java.lang.reflect.Field wait = Class.forName("com.evvanor.platform.ui.stackview.BaseStackView")
                    .getDeclaredField("waitTime");
            wait.setAccessible(true);
            wait.set(null, 60);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, so the test stops here instead of
            // running against singletons left from an earlier test.
            throw new AssertionError(e);
        }
        // The example game's event log is static too; clearing it keeps an onLoginSuccess from an
        // earlier test out of later checks.
        com.evvanor.common.example.ExampleGameActivity.EVENTS.clear();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Only messages already due run; the looper's clock does not move, so delayed messages
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time (delayed messages fire). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, 100 ms of its clock at a time, while the SDK's threads talk to the server; up to 15 s. */
    public static void until(String what, Callable<Boolean> done) {
        // The deadline is wall-clock time because the wait is for real threads, while the looper's
        // own clock moves 100 ms per pass; after 50 passes, delayed messages up to 5000 ms ahead
        // have fired.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idleFor(100);
                // done is checked after the looper runs, so results posted back to the main thread
                // are seen in the same pass.
                if (done.call()) {
                    return;
                }
                // The short real sleep hands the CPU to the SDK's threads; without it the loop
                // would only spin the looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from done, or an interrupted sleep, is reported with the description of
            // what was awaited.
            throw new AssertionError(what, e);
        }
        // Reached only when the deadline passes while done is still false.
        fail("timed out waiting for: " + what);
    }

    /** Whether a live thread runs a task (an inner class) of that class. */
    public static boolean threadRuns(Class<?> type) {
        // Takes a snapshot of every live thread's stack, so a thread that has already ended is not
        // seen.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Only nested or anonymous classes match, through the $ in their binary name, so a
                // frame of the outer class itself is not counted: for a type Foo, Foo$1 and
                // Foo$Task match but Foo does not.
                if (frame.getClassName().startsWith(type.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next activity the app started, created and resumed; it must be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so the next call returns the
        // intent after it, or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
        }
        // setup creates, starts and resumes the activity with the intent the app sent, and visible
        // attaches its window, so its views can report isShown.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Waits for the app to start an activity of the given class, then creates it. */
    public static <T extends Activity> T awaitNext(final Class<T> type) {
        until(type.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so next can still consume it and check its class.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return next(type);
    }

    /** The view under root whose text is exactly text. */
    public static View find(View root, String text) {
        View found = findOrNull(root, text);
        assertNotNull("no view with text " + text, found);
        return found;
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose text equals
     * text exactly; a view that is not shown, including one under a hidden parent, is skipped, and
     * null means no match.
     */
    public static View findOrNull(View root, String text) {
        // Buttons and EditTexts are TextViews, so they match by their label or by their typed
        // content.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findOrNull(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with that text in the activity, then runs the main looper. */
    public static void click(Activity activity, String text) {
        // The decor view spans the whole window, so any view in the layout is reached; idle then
        // runs whatever the click posted.
        find(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** Clicks the view with that text in the newest dialog, then runs the main looper. */
    public static void clickInDialog(String text) {
        // Only the most recently created dialog is searched, so an older dialog that is still
        // showing is not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        find(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** Writes a PNG of the view's window to target/screens/NAME.png (real pixels under NATIVE graphics). */
    public static File screenshot(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Bitmap rejects a zero width or height, so a view that has not been laid out still yields
        // a 1 by 1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // draw renders the view and its children into the bitmap without needing the view to be on
        // screen.
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compression throws.
            out.close();
        }
        return file;
    }

    /**
     * Logs in as a new player would: the server stand-in gets the account, the example game starts (init + login)
     * and the name and password go through the account login screen. Returns the game once onLoginSuccess reached it.
     */
    public static ExampleGameActivity loginAccount(StubServer server, String name, String password) {
        // The account must exist on the server before the game starts, because the login request
        // can go out as soon as the form is submitted.
        server.addAccount(name, password);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().visible().get();
        // The SDK starts the login screen from its init and login work, so the test waits for it
        // instead of taking it at once.
        LoginActivity login = awaitNext(LoginActivity.class);
        ((TextView) login.findViewById(ResUtils.getResId(login, "id", "dalvotor_login_account_username"))).setText(name);
        ((TextView) login.findViewById(ResUtils.getResId(login, "id", "dalvotor_login_account_password"))).setText(password);
        // The click sends the login request on a background thread; the wait below spins the
        // looper until the game's callback has run.
        login.findViewById(ResUtils.getResId(login, "id", "dalvotor_login_account_login")).performClick();
        until("login reported to the game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole event list is joined into one string, so any event containing
                // onLoginSuccess counts.
                return ExampleGameActivity.EVENTS.toString().contains("onLoginSuccess");
            }
        });
        return game;
    }

    /**
     * Robolectric's active network has no type name, unlike a device's ("WIFI", "MOBILE" or the APN): the SDK's
     * HttpClient requests (ApiClientAccount, the logs) send nothing without one. Gives it the APN a phone has.
     */
    public static void deviceNetwork() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only the extra info of the current active network is set; its connection type stays as
        // Robolectric made it.
        shadowOf(cm.getActiveNetworkInfo()).setExtraInfo("cmnet");
    }
}
