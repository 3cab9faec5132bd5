/*
 * Runs when the daily alarm fires: it posts a notification carrying one stored message, then sets
 * the alarm again for the same time tomorrow. getTodayUnse must run first, because it picks the
 * message, sets inputNum (the notification id and intent extra), and assigns aconfig, which the
 * rescheduling code then uses. Messages are drawn from SQL_DB2Handler by a random type; each one
 * taken is marked through query 22, and the pool is refilled with query 23 when a query finds
 * none.
 */
package com.alvitia.wonderunse;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class TodayUnseAlarmReceive extends BroadcastReceiver{
	
	/**
	 * Assigned only inside getTodayUnse, so onReceive uses it only after that call.
	 */
	AppConfig aconfig;
	Cursor cursor;
	
	NotificationCompat.Builder notificationBuilder;
	private final String TAG = "TodayUnseAlarmReceive";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String sendMsg1 = context.getResources().getText(R.string.app_name2).toString();
		
		String sendMsg2 = getTodayUnse(context);
		
		Intent notificationIntent = new Intent(context, NotificationLocation.class);
	    // NotificationLocation receives the chosen id ("8997" or "8998") and a fixed "0".
	    notificationIntent.putExtra("inputNum", inputNum);
	    notificationIntent.putExtra("inputNum2", "0");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Using the current time as the request code gives each notification its own
		// PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// From Android O on, a channel is required. Creating one with an existing id does not add
		// a second channel, so repeating this on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.e("#@#", "oreo");
			NotificationChannel mChannel =
					new NotificationChannel("firstmeccaapp", "오늘의운세/소원카드",
							NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new NotificationCompat.Builder(context, mChannel.getId());
		} else {
			getNotificationBuilder_old(context);
		}


		notificationBuilder.setAutoCancel(true)
				.setTicker(sendMsg2)
				.setContentTitle(sendMsg1)
				.setContentText(sendMsg2)
				.setSmallIcon(R.drawable.icon_alarm)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
				.setSound(soundUri)
				.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.background10))
				.setOngoing(false)
				.setContentIntent(contentIntent);

		// The id is always 8997 or 8998, so a new message of the same type replaces the previous
		// notification instead of stacking.
		mNotificationManager.notify(Integer.parseInt(inputNum), notificationBuilder.build());
		
		try {
			SQL_DBHandler sqlDatabase = SQL_DBHandler.open(context);
			String[] sql = new String[]{"1"};
			// Used as 08:00 when no row is found; otherwise, column 7 must be "HH:mm", for example
			// "21:30" gives 21 and 30.
			String[] hs = new String[]{"8", "0"};
			cursor = sqlDatabase.selectData(aconfig.getSql(sql, 0));
			if (cursor.moveToNext()) {
				hs = cursor.getString(7).split(":");
				
			}
			
			cursor.close();
			sqlDatabase.close();
			
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(context.getApplicationContext(), TodayUnseAlarmReceive.class);
			// The request code comes from the project number and stays the same on every run, so
			// each new schedule replaces the pending alarm instead of adding another.
			PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), Integer.parseInt(aconfig.getProjectNum()), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			GregorianCalendar calendar = new GregorianCalendar();
			
			// Today's date at the stored hour and minute with seconds 0; milliseconds keep their
			// current value.
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					Integer.parseInt(hs[0]), 
					Integer.parseInt(hs[1]), 
					0);
			
			
	        // Adding 86,400,000 ms moves the time one day ahead, for example from 08:00 today to
	        // 08:00 tomorrow, even when the stored time is still ahead today.
	        Long alarmTime = calendar.getTimeInMillis();
	        
	        // schedule the next alarm for the same time tomorrow
	        alarmTime += 1000*60*60*24;
	        
	        calendar.setTimeInMillis(alarmTime);
	        
	        // On API 23 and later, the exact variant also fires during Doze idle.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        	am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, 
		         		alarmTime, sender);
	        } else {
	        	am.set(AlarmManager.RTC_WAKEUP, 
		         		alarmTime, sender);
	        }
			
		} catch (Exception e) {
			Log.i("Error", "Alarm - "+e.getMessage());
		}
		
	}
	
	/**
	 * Returns a value from l to l+n-1; getRandom(10, 1) yields 1 to 10.
	 */
	public int getRandom(int n, int l) {
        Random r = new Random();
        return r.nextInt(n)+l;
    }
	
	String inputNum = "8997";
	public String getTodayUnse(Context context) {
		aconfig = AppConfig.getInstance();
		
		String uns_data = "오늘의 운세가 궁금하면 타로";
		
		String randNum = getRandom(10, 1)+"";
		
		// Odd draws give type "1" and even draws give "0"; for example, 7 gives "1" and id 8998,
		// while 4 keeps "0" and 8997.
		String randType = Integer.parseInt(randNum)%2+"";
		
		if ("1".equals(randType)) {
			inputNum = "8998";
		}
		
		try {
			SQL_DB2Handler sqlDatabase = SQL_DB2Handler.open(context);
			try {
				String[] sql = new String[]{randType};
				cursor = sqlDatabase.selectData(aconfig.getSql(sql, 21));
				if (cursor.moveToNext()) {
					uns_data = cursor.getString(1);
					// Column 0 of the row is passed to query 22, so the message just taken is
					// marked and not picked again.
					sql = new String[]{cursor.getString(0)};
					sqlDatabase.cmdExecDB(aconfig.getSql(sql, 22));
				} else {
					// no unused message left: refill, then read again
					sqlDatabase.cmdExecDB(aconfig.getSql(sql, 23));
					cursor.close();
					cursor = sqlDatabase.selectData(aconfig.getSql(sql, 21));
					if (cursor.moveToNext()) {
						uns_data = cursor.getString(1);
						sql = new String[]{cursor.getString(0)};
						sqlDatabase.cmdExecDB(aconfig.getSql(sql, 22));
					}
				}
				
				cursor.close();
			} catch (Exception e) {
				Log.d(TAG, "1 database error");
			}
			
			sqlDatabase.close();
			
		} catch (Exception e) {
			// If opening the database fails, the built-in default message is used.
			uns_data = "오늘의 운세가 궁금하면 타로";
		}
		
		
		
		return uns_data;
	}
	
	/**
	 * Used before Android O, where the builder is created without a channel id.
	 */
	private void getNotificationBuilder_old(Context context){
        try{
            notificationBuilder = new NotificationCompat.Builder(context);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
