/*
 * Checks the daily alarm. The receiver posts a message from the alarm_msg pool and schedules the
 * next alarm at the stored time. The boot receiver re-arms the alarm only when it is on. Upgrading
 * the app database keeps people and settings and resets the message pool. Tapping the notification
 * is followed through NotificationLocation.
 */
package com.alvitia.wonderunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;

public class AlarmTest extends AppTest {

    /**
     * Opens the message database file directly, at the directory plus the file name plus ".db",
     * apart from SQL_DBHandler.
     */
    SQLiteDatabase data() {
        return SQLiteDatabase.openDatabase(app.getDatabaseDir() + app.getDbFileName() + ".db", null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * When no alarm is scheduled the peek returns null and this throws, so call it only after an
     * alarm is expected.
     */
    long nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void alarmPostsAMessageAndRefillsThePool() throws Exception {
        firstRun();
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // The minute is stored without a leading zero, and the asserts below read "21:5" as 21:05.
        db.cmdExecDB("update app_config set today_push_time='21:5'");
        db.close();
        SQLiteDatabase data = data();
        // Marks every message as used, so the receiver finds the pool empty.
        data.execSQL("update alarm_msg set used=1");
        data.close();

        new TodayUnseAlarmReceive().onReceive(app, new Intent());
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String text = shadowOf(n).getContentText().toString();
        data = data();
        // Finds the row whose text matches the notification and counts the used rows of its type.
        // A count of exactly one means that type was reset before the sent message was marked.
        android.database.Cursor c = data.rawQuery("select msg_type, (select count(*) from alarm_msg a where a.msg_type=m.msg_type and used=1) from alarm_msg m where msg=?", new String[]{text});
        assertTrue(text, c.moveToNext());
        assertEquals(1, c.getInt(1));
        // The notification id depends on the message type: 8998 for type "1" and 8997 for any
        // other type.
        assertEquals("1".equals(c.getString(0)) ? 8998 : 8997, nm.getActiveNotifications()[0].getId());
        c.close();
        data.close();

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(nextAlarm());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // A future trigger time shows the next alarm was not set at a time already past.
        assertTrue(nextAlarm() > System.currentTimeMillis());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationLocation.class.getName(), tap.getComponent().getClassName());
        // NotificationLocation passes the same inputNum on to WonderUnseIntro. With inputNum 8998
        // and inputNum2 "1" it opens the mode=2 app page on server 0 instead.
        start(NotificationLocation.class, tap);
        Intent intro = nextStarted();
        assertEquals(WonderUnseIntro.class.getName(), intro.getComponent().getClassName());
        assertEquals(tap.getStringExtra("inputNum"), intro.getStringExtra("inputNum"));
        start(NotificationLocation.class, new Intent(app, NotificationLocation.class).putExtra("inputNum", "8998").putExtra("inputNum2", "1"));
        assertEquals("http://" + app.getServerUrl(0) + "/app/?mode=2&inputNum=8998&market_num=2", nextStarted().getDataString());
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWhenItIsOn() throws Exception {
        firstRun();
        AlarmManager am = (AlarmManager) app.getSystemService(AlarmManager.class);
        // Cancels any earlier alarm, so the null checks below see only what the boot receiver
        // schedules.
        app.setTodayUnseAlarm("cancel", 8, 0, app);
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // With alarm_chk=0 the alarm is off, and a boot then schedules nothing.
        db.cmdExecDB("update app_config set today_push_time='6:45', alarm_chk=0");
        db.close();
        new TodayUnseAlarmReceiveBooting().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(am).peekNextScheduledAlarm());

        db = SQL_DBHandler.open(app);
        db.cmdExecDB("update app_config set alarm_chk=1");
        db.close();
        // With the alarm on, any action other than boot still schedules nothing.
        new TodayUnseAlarmReceiveBooting().onReceive(app, new Intent("other"));
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        new TodayUnseAlarmReceiveBooting().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(nextAlarm());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertTrue(nextAlarm() > System.currentTimeMillis());
    }

    @Test
    public void upgradeKeepsPeopleAndSettings() throws Exception {
        firstRun();
        addPerson("홍길동", "1990-03-05", "1990-02-09", "M", 12, "1");
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // Sets pstate_point to 900 through getSql statement 7, so the upgrade can be checked to
        // keep it.
        db.cmdExecDB(app.getSql(new String[]{"", "", "", "900"}, 7));
        db.close();
        String key = app.getUserInfoDeviceId();
        File data = new File(app.getDatabaseDir() + app.getDbFileName() + ".db");
        SQLiteDatabase fortune = data();
        fortune.execSQL("update alarm_msg set used=1");
        fortune.close();

        // Opening the helper at version 2 runs its upgrade on the existing database. One user, the
        // point 900, the same device key and no table named like _tmp must remain.
        SQL_DBHelper helper = new SQL_DBHelper(app, app.getAppDbName(), 2);
        SQLiteDatabase upgraded = helper.getWritableDatabase();
        android.database.Cursor c = upgraded.rawQuery("select (select count(*) from app_user), pstate_point, user_device_key,"
                + " (select count(*) from sqlite_master where name like '%_tmp') from app_config", null);
        assertTrue(c.moveToNext());
        assertEquals(1, c.getInt(0));
        assertEquals("900", c.getString(1));
        assertEquals(key, c.getString(2));
        assertEquals(0, c.getInt(3));
        assertFalse(c.moveToNext());
        c.close();
        helper.close();
        fortune = data();
        // The upgrade resets every used flag in the message pool, and the file stays non-empty.
        c = fortune.rawQuery("select count(*) from alarm_msg where used=1", null);
        c.moveToNext();
        assertEquals(0, c.getInt(0));
        c.close();
        fortune.close();
        assertNotEquals(0, data.length());
    }
}
