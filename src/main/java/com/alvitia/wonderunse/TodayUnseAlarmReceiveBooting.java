/*
 * Reschedules the repeating daily alarm once the device has finished booting. On the boot
 * broadcast it opens the local database and reads the first row of the query that getSql builds
 * for index 0 with the selection value "1". It re-registers the alarm through AppConfig only when
 * that row's mode column is 1. Any failure while reading or parsing is only logged, and the
 * database handler is closed either way.
 */
package com.alvitia.wonderunse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class TodayUnseAlarmReceiveBooting  extends BroadcastReceiver {
    private final String TAG = "TodayUnseArmRecvBooting";
    AppConfig appConfig;
    Cursor cursor;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored, so the database is opened only on the boot action.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            appConfig = AppConfig.getInstance();
            SQL_DBHandler dbHandler = SQL_DBHandler.open(context);
            String[] selection;
            int alarmMode;
            String[] alarmTime;
            try {
                selection = new String[]{"1"};
                cursor = dbHandler.selectData(appConfig.getSql(selection, 0));
                if(cursor.moveToNext()){
                    // Column 4 is the mode flag and column 7 holds an "H:M" text; only the first
                    // row is used, even if the query returns more.
                    alarmMode = cursor.getInt(4);
                    alarmTime = cursor.getString(7).split(":");
                    if(alarmMode==1){
                        // Both parts are parsed as integers, e.g. "07:30" splits into "07" and
                        // "30" and gives 7 and 30. A text with no colon or with non-numeric parts
                        // throws here and falls into the catch below.
                        appConfig.setTodayUnseAlarm("repeat", Integer.parseInt(alarmTime[0]), Integer.parseInt(alarmTime[1]), context);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                Log.d(TAG, "1 todayunse alarm error");
            }
            // Runs after the try/catch, so the handler is closed even when reading or parsing
            // failed.
            dbHandler.close();
        }
    }
}
