/*
 * Sets up each Robolectric test to drive the SDK end to end against a local PublisherServer, with
 * a bare activity standing in for the game. Before each test the SDK's singletons are cleared by
 * reflection, the server is started and its address is put in the velriria.server system property;
 * after each test the server is stopped. Tests call initSdk or guestLogin, which hand the SDK a
 * Calls recorder, and then waitFor runs the main looper until the awaited callback appears in the
 * list. Screens the SDK opens are built from their started intents with next and driven with type
 * and click.
 */
package com.velriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;
import android.provider.Settings;

import com.velriria.sdk.session.PaymentManager;
import com.velriria.sdk.session.UserAccountStore;
import com.velriria.sdk.view.WXJALV;
import com.velriria.sdk.view.WXJLIV;
import com.velriria.sdk.view.WXJMV;
import com.velriria.server.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the server stand-in, points the SDK at it and gives each test fresh SDK singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Made new for each test by startServer and stopped by stopServer; a test may change its
     * settings before initSdk, as guestLogin does with storeStatus.
     */
    protected PublisherServer server;
    /**
     * The SDK is given this activity as its context and starts its screens from it.
     */
    protected Activity game;
    /**
     * One recorder is shared by every SDK call the helpers make, so init, login and pay callbacks
     * land in a single list; JUnit builds a new test object per test method, so each test starts
     * with an empty list.
     */
    protected final Calls calls = new Calls();

    @Before
    public void startServer() throws Exception {
        // Runs first so that a singleton left by an earlier test in the same JVM does not carry
        // its state into this test.
        resetSdk();
        // Gives the Android ID a fixed value, so the device looks the same in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // Port 0 lets the system choose a free port; each key=value argument overrides a
        // constructor default, adding here a price for the goods id gem100 and the support mail
        // and website that init answers with.
        server = new PublisherServer(0, "price.gem100=0.99", "supportMail=help@velriria.test",
                "website=https://velriria.test");
        server.start();
        System.setProperty("velriria.server", server.getBaseUrl());
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Forgets the SDK's state in memory, as a new start of the game would (stored accounts stay). */
    protected static void resetSdk() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and the test fails during setup.
        for (String name : new String[]{"session.LoginManager", "session.LoginDispatcher",
                "session.UserAccountStore", "session.PaymentManager"}) {
            Field f = Class.forName("com.velriria.sdk." + name).getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static; only the object in memory is
            // dropped.
            f.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the SDK's answers come from OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is measured on the wall clock, and the condition is checked
        // before any idle, so one that already holds returns after a single final idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test rather than hanging it once the deadline passes with the condition
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks waiting on the main looper, so callbacks posted there reach Calls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after the condition holds, so work posted along with the awaited callback,
        // such as starting a screen, has run before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForCall(String prefix) throws Exception {
        // Matches by prefix, so "loginSuccess" matches "loginSuccess:10001"; nothing here removes
        // entries, so a second wait for the same prefix returns at once.
        waitFor(() -> calls.has(prefix));
    }

    /** The screen the SDK started last, created from its intent. */
    protected static <T extends Activity> T next(Class<T> type) {
        // With no started intent this gives null, and the next line then throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A wrong screen fails here, with both class names, rather than later in a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the intent passes its extras to the screen, and setup() creates its views
        // so findViewById works.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view must be a TextView or a subclass such as EditText, or the cast throws
     * ClassCastException.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // performClick runs the view's click listener at once on the test thread.
        screen.findViewById(id).performClick();
    }

    /** Logged in: account centre -> log out -> login screen -> email login screen. */
    protected WXJLIV switchToEmailScreen() {
        game.startActivity(new Intent(game, WXJALV.class));
        // Each next picks up the screen started by the step before it, so these three steps must
        // stay in this order.
        click(next(WXJALV.class), R.id.logout_button);
        click(next(WXJMV.class), R.id.email_login_button);
        return next(WXJLIV.class);
    }

    /** The payment part's billing helper, made after the first login and released on onDestroy. */
    protected static Object billingHelper() throws Exception {
        // Reads PaymentManager's private field by reflection; the result is null when no helper is
        // held.
        Field helper = PaymentManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        return helper.get(PaymentManager.getInstance());
    }

    /** Init, then a silent guest login (store closed); gives the user id. */
    protected String guestLogin() throws Exception {
        // Must be set before initSdk, because the server reads storeStatus from its settings when
        // it answers each init request.
        server.settings.setProperty("storeStatus", "2");
        initSdk();
        WXJGame.getInstance().login(game, calls);
        waitForCall("loginSuccess");
        // Read from the SDK's own store after the callback, not from the server.
        return UserAccountStore.getInstance().getCurrentUid();
    }

    protected void initSdk() throws Exception {
        // This id and key match the server's defaults, so init answers errorCode 0; any other pair
        // gets error 1 from the server.
        WXJGame.getInstance().init(game, "1001", "demo-key", calls);
        waitForCall("initSuccess");
    }

    /** Every callback the game gets, in order. */
    public static class Calls implements WXJCallback.IInitCallback, WXJCallback.ILoginCallBack,
            WXJCallback.IPayCallBack {
        /**
         * Each entry is the callback's name, followed after a colon by the message, user id or
         * error code where that callback records one.
         */
        public final List<String> list = new ArrayList<>();

        /**
         * Synchronized on the same object as add, so a poll never reads the list while it is being
         * changed.
         */
        public synchronized boolean has(String prefix) {
            for (String call : list) {
                if (call.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        private synchronized void add(String call) {
            list.add(call);
        }

        public void initFail(String msg) { add("initFail:" + msg); }
        /**
         * The message is dropped, so only the bare name is recorded.
         */
        public void initSuccess(String msg) { add("initSuccess"); }
        /**
         * Records the user id; the server's first account, for example, gives "loginSuccess:10001"
         * (10000 + 0 existing accounts + 1).
         */
        public void loginSuccess(com.velriria.sdk.data.model.UserModel user) { add("loginSuccess:" + user.getUserId()); }
        public void loginFail(com.velriria.sdk.data.model.UserModel user) {
            // A null user is recorded as "loginFail:null", which a test can tell apart from a
            // model that carries an error code.
            add("loginFail:" + (user == null ? "null" : user.getErrorCode()));
        }
        public void loginError() { add("loginError"); }
        /**
         * paySuccess, payClose and payError drop their message, while payFail keeps it.
         */
        public void paySuccess(String msg) { add("paySuccess"); }
        public void payFail(String msg) { add("payFail:" + msg); }
        public void payClose(String msg) { add("payClose"); }
        public void payError(String msg) { add("payError"); }
    }
}
