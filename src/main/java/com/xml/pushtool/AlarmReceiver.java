/*
 * Receives both system broadcasts and the alarms set by LocalPushNotification. A boot or
 * user-present broadcast makes it reload the saved push records and re-register their alarms. An
 * alarm intent is checked against its repeat end time and then posted as a status-bar notification
 * that opens the stored entry activity. Nothing runs while mAppRunning is true; LocalPushPlugin
 * sets this flag from window focus.
 */
package com.xml.pushtool;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

/**
 * 本地推送功能 BroadcastReceiver
 */
@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
	
	public static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Static and process-wide; while true, onReceive returns at once for every broadcast, boot
	 * included.
	 */
	public static boolean mAppRunning = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(mAppRunning){
			return;
		}
		
		// Boot and unlock broadcasts carry no push extras, so they only rebuild alarms from the
		// saved file and post nothing.
		if(intent != null && context != null && intent.getAction() != null && (intent.getAction().equals(ACTION)||intent.getAction().equals(Intent.ACTION_USER_PRESENT))){
			Hashtable<String, XmlNotification> notifications = new Hashtable<String, XmlNotification>();
			LocalPushNotification.loadEx(context.getFilesDir(), notifications);
			LocalPushNotification.scheduleLocal4Reboot(context, notifications);
			return;
		}
		
		Bundle bundle = intent.getExtras();
						
		// Mode 1 marks a repeating push. Missing end extras read as 0, and stored defaults are -1;
		// both fail the check below, so such a push has no end date and always posts.
		int mode = bundle.getInt("mode");
		if(mode == 1){
			int endYear = bundle.getInt("endYear");
			int endMonth = bundle.getInt("endMonth");
			int endDay = bundle.getInt("endDay");
			int endHour = bundle.getInt("endHour");
			int endMinute = bundle.getInt("endMinute");
			int endSecond = bundle.getInt("endSecond");
			if(endYear > 0 && endMonth > 0 && endDay > 0 && endHour >= 0 && endMinute >= 0 && endSecond >= 0){
				long currTime = System.currentTimeMillis();
				long endTime = LocalPushNotification.getMills(endYear,endMonth,endDay,endHour,endMinute,endSecond);
				if(endTime < currTime){
					return;
				}
			}
		}

		String msg = bundle.getString("message");
		String desc = bundle.getString("desc");
		String entry = bundle.getString("entry");
		String pkg = bundle.getString("package");
		
		// msg is used as ticker and title, and entry is the activity class the notification opens,
		// so neither can be missing.
		if (msg == null || entry == null) {
			return;
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(context, entry);
		notificationIntent.putExtra("me_from", "tuisong");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		int iconUid = 0;
		
		try {
			// getIdentifier returns 0 when the package has no drawable named push, leaving iconUid
			// at 0.
			iconUid = context.getResources().getIdentifier("push", "drawable", pkg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(iconUid, msg, when);
		if(notification == null)
		{
			return;
		}
		notification.setLatestEventInfo(context, msg, desc, contentIntent);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is the post time cut to an int, so separate firings usually get separate
		// notifications rather than replacing one another.
		notificationManager.notify((int)when, notification);
		
	}
}
