/*
 * Runs GameActivity end to end with JUnit under Robolectric; main runs the single test, prints
 * each failure's trace and exits with 0 on success or 1 otherwise. The test starts a
 * PublisherServer with three settings, passes its base URL through the velriria.server system
 * property and writes an Android ID. It then builds the game activity and steps the main looper
 * until WXJWVV is started or 20 seconds pass. Finally it builds that page from the captured
 * intent, prints the URL its web view last loaded, and tears down the game and the server.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.velriria.sdk.R;
import com.velriria.sdk.view.WXJWVV;
import com.velriria.server.PublisherServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the example game under Robolectric (the Android host here) against the server stand-in on
 * 127.0.0.1: the store is closed (silent guest login) and the one pay channel is a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(RunExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PublisherServer server = new PublisherServer(0, "storeStatus=2", "czmethods=20", "price.gem100=0.99");
        server.start();
        System.setProperty("velriria.server", server.getBaseUrl());
        System.out.println("server stand-in at " + server.getBaseUrl());

        // the emulated device has no id of its own
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        // setup() drives create, start and resume, so GameActivity.onCreate and the SDK's init run
        // inside this call.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Intent payPage = null;
        // Each pass advances the paused main looper by 10 ms, which runs posted work that has come
        // due, such as the pay call delayed by 1000 ms. It then sleeps 10 ms of real time so that
        // background threads can progress. The loop ends at the first started WXJWVV intent or
        // after 20 seconds of wall time.
        for (long end = System.currentTimeMillis() + 20000; payPage == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so started activities other
            // than WXJWVV are dropped.
            if (started != null && WXJWVV.class.getName().equals(started.getComponent().getClassName())) {
                payPage = started;
            }
        }
        if (payPage == null) {
            throw new AssertionError("the pay page did not open");
        }
        // Robolectric does not launch started activities by itself, so the pay page is built here
        // from the captured intent.
        WXJWVV page = Robolectric.buildActivity(WXJWVV.class, payPage).setup().get();
        System.out.println("pay page opened: " + shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        game.pause().stop().destroy();
        server.stop();
    }
}
