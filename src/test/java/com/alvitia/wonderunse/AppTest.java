/*
 * Base for Robolectric tests. Before each test it drops the cached database handlers, starts an
 * AppServer on the port of server URL 0 and sets a new ANDROID_ID, so each test registers as a new
 * device. Helpers run the main looper, where background replies arrive, start activities, and read
 * settings and counts.
 */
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Runs each test in a fresh app on its own device, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Counts devices across the tests in this JVM. Together with nanoTime it keeps each ANDROID_ID
     * distinct.
     */
    static int devices;
    AppConfig app;
    AppServer server;

    @Before
    public void startApp() throws Exception {
        // Sets the private static _instance of both handlers to null, so neither keeps a database
        // opened by the previous test.
        for (Class<?> c : new Class<?>[]{SQL_DBHandler.class, SQL_DB2Handler.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = AppConfig.getInstance();
        // The port is the text after the first colon: "localhost:8080" gives 8080. Server URL 0
        // must therefore be host:port with nothing after it.
        server = AppServer.start(Integer.parseInt(app.getServerUrl(0).split(":")[1]));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + (++devices) + System.nanoTime());
    }

    /** Lets the main looper run until the condition holds (background replies arrive through it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 500);
    }

    static void waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        // Runs up to rounds passes of idling plus a 10 ms sleep, about 5 s at the default of 500.
        // If the condition is never met it just returns, so callers must assert afterwards. The
        // final idle runs any work posted after the condition became true.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() throws InterruptedException {
        // The condition never holds, so this always runs all 30 rounds.
        waitFor(() -> false, 30);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent becomes an explicit one for cls, and setup() takes the activity through
        // create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent);
        return c.setup().get();
    }

    static Intent nextStarted() {
        // Each call removes and returns the next started activity intent, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Adds a person as WonderUnseUserAdd stores one; "1" as the last value makes the representative. */
    int addPerson(String name, String solar, String lunar, String sex, int daejungsu, String usingChk) {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // The twelve values must follow the column order of table field list 7.
        String[] values = {app.getUserInfoDeviceId(), name, solar, lunar, "07:30", "1", "0", "0", sex, "2026-01-01 10:00:00", "" + daejungsu, usingChk};
        long id = db.insert(app.getTableField(7), values, app.getTableNames(0));
        db.close();
        return (int) id;
    }

    /** One column of the settings row. */
    String setting(String column) {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        android.database.Cursor c = db.selectData(app.getSql(null, 0));
        c.moveToNext();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        db.close();
        return value;
    }

    int count(String sql) {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        android.database.Cursor c = db.selectData(sql);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    String userKey() throws Exception {
        // The device id, encrypted with the app key and IV and then percent-escaped, as it appears
        // in the user_key parameters asserted by the tests.
        return new com.alvitia.wonderunse.util.EscapeUnescape().escape(
                new com.alvitia.wonderunse.util.StringEncrypter(app.getConKey(), app.getConIV()).encrypt(app.getUserInfoDeviceId()));
    }

    /** First run: the database, the device key and its registration with the server, whose reply is stored. */
    void firstRun() throws InterruptedException {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // Creating the device id starts registration. The waits end once the server holds the id
        // and its reply has filled member_no.
        app.setUserInfoDeviceId(db);
        db.close();
        String id = app.getUserInfoDeviceId();
        waitFor(() -> server.users.containsKey(id));
        waitFor(() -> !"".equals(setting("member_no")));
    }
}
