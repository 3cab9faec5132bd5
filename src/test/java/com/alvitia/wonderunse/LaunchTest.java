package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

public class LaunchTest extends AppTest {

    /** The README's start command: launch as Android does, reach the main screen, print the page it loaded. */
    @Test
    public void launcherReachesMainWithTheUsersPage() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WonderUnseIntro.class);
        start(WonderUnseIntro.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(WonderUnseMain.class.getName(), next[0].getComponent().getClassName());

        WonderUnseMain main = start(WonderUnseMain.class, next[0]);
        String url = loaded(main.findViewById(R.id.wv_webview1));
        System.out.println("WonderUnseMain loaded " + url);

        String id = app.getUserInfoDeviceId();
        assertTrue(id.startsWith(app.getProjectNum() + "*"));
        String key = new EscapeUnescape().escape(new StringEncrypter(app.getConKey(), app.getConIV()).encrypt(id));
        assertTrue(url.startsWith("http://" + app.getServerUrl(0) + "/main/?"));
        assertTrue(url.endsWith("&user_key=" + key));
        waitFor(() -> server.users.containsKey(id));
        assertNotNull(server.users.get(id));
        assertTrue(new File(app.getDatabaseDir() + app.getDbFileName() + ".db").length() > 0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }
}
