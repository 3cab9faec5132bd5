package com.alvitia.wonderunse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Runs each test in a fresh app on its own device, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static int devices;
    AppConfig app;
    AppServer server;

    @Before
    public void startApp() throws Exception {
        app = AppConfig.getInstance();
        server = AppServer.start(Integer.parseInt(app.getServerUrl(0).split(":")[1]));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + (++devices) + System.nanoTime());
    }

    /** Lets the main looper run until the condition holds (background replies arrive through it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() throws InterruptedException {
        waitFor(() -> false);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent);
        return c.setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** First run: the database, the device key and its registration with the server. */
    void firstRun() throws InterruptedException {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        app.setUserInfoDeviceId(db);
        db.close();
        String id = app.getUserInfoDeviceId();
        waitFor(() -> server.users.containsKey(id));
    }
}
