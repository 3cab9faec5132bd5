/*
 * Drives the app from its intro screen, started the way the system starts it, up to the main
 * screen. It then checks what that start sets up: the device id, the page URL, the server-side
 * user record, the local database file and the daily alarm. launch is the shared path: it starts
 * WonderUnseIntro with the caller's intent, lets a second of main-looper time pass, waits for the
 * next started activity and requires it to be WonderUnseMain.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;

import appserver.AppServer;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

public class LaunchTest extends AppTest {

    Intent launch(Intent intent) throws InterruptedException {
        start(WonderUnseIntro.class, intent.setClass(app, WonderUnseIntro.class));
        // The second of idle time lets delayed main-thread work in the intro run. The one-element
        // array lets the lambda hand the found intent out of waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(WonderUnseMain.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The README's start command: launch as Android does, reach the main screen, print the page it loaded. */
    @Test
    public void launcherReachesMainWithTheUsersPage() throws Exception {
        Intent next = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        WonderUnseMain main = start(WonderUnseMain.class, next);
        String url = loaded(main.findViewById(R.id.wv_webview1));
        System.out.println("WonderUnseMain loaded " + url);

        // The device id must begin with the project number and an asterisk. The server registers
        // the user asynchronously, so the test waits until a record under that id appears before
        // asserting on it.
        String id = app.getUserInfoDeviceId();
        assertTrue(id.startsWith(app.getProjectNum() + "*"));
        assertTrue(url.startsWith("http://" + app.getServerUrl(0) + "/main/?"));
        assertTrue(url.endsWith("&user_key=" + userKey()));
        assertEquals("1.6.3", next.getStringExtra("needLastVersion"));
        waitFor(() -> server.users.containsKey(id));
        assertTrue(server.users.containsKey(id));
        assertTrue(new File(app.getDatabaseDir() + app.getDbFileName() + ".db").length() > 0);
        Calendar at = Calendar.getInstance();
        // The next scheduled alarm's trigger time is read into a Calendar in the default time zone
        // and must fall in hour 8.
        at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void linkAndServerReplyAreApplied() throws Exception {
        firstRun();
        addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
        AppServer.User user = server.users.get(app.getUserInfoDeviceId());
        user.points = 700;
        user.coupons = 3;
        // notice.state lives in the shared server settings and is reset in finally, so a failing
        // assertion cannot carry it into other tests.
        server.settings.setProperty("notice.state", "2");
        try {
            Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("wonderunse://open?url=abc")));
            assertEquals("8000", next.getStringExtra("inputNum"));
            assertEquals("abc", next.getStringExtra("go_url"));
        } finally {
            server.settings.setProperty("notice.state", "0");
        }
        // After the launch, query 15 must count zero and the member-zero flag must be set. The 700
        // points and 3 coupons placed on the server user must have been copied into local
        // settings.
        assertEquals(0, count(app.getSql(null, 15)));
        assertTrue(app.getMemberZero());
        assertEquals("700", setting("pstate_point"));
        assertEquals(3, app.getCouponCount());
    }
}
