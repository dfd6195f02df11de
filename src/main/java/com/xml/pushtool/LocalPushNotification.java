package com.xml.pushtool;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 本地推送功能核心代码
 */
public class LocalPushNotification {
	
	/**
	 * Shared by the instance load and save and by the static loadEx, so both sides read the same
	 * file in the XmlNotification record format.
	 */
	public static final String notiFileName = "local_notification.dat";
	/**
	 * When true, scheduling and cancelling are logged under the tag xml_push.
	 */
	public static boolean mDebug = false;
	
	private AlarmManager mAlarmManager = null;

	private Activity mMainActivity = null;
	Hashtable<String, XmlNotification> mNotifications = new Hashtable<String, XmlNotification>();
	
	/**
	 * The activity supplies the alarm service, the files directory, and the class and package name
	 * stored as each push's entry and pkg.
	 */
	public LocalPushNotification(Activity activity){
		
		mMainActivity = activity;

		mAlarmManager = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);

		load();
	}
	
	/**
	 * Only persists the table; scheduled alarms stay registered with the system.
	 */
	public void free()
	{
		save();
	}
	
	/**
	 * 初始化本地推送
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @param todokey
	 *            作为唯一标志用，标志本地推送对象
	 * @param message
	 *            要推送的消息将会显示在Dashbroad上的提示文字
	 * @param desc
	 *            推送的描述文字
	 * @param userdata
	 *            随推送保存的用户数据
	 * @param bCheckExpired
	 *            是否检查超时时间，已超时则忽略此推送
	 */
	public void scheduleLocal(int year, int month, int day, int hour, int minute, int second, String todokey, String message, String desc, String userdata, boolean bCheckExpired) {
		cancelLocal(todokey);
		
		// Fields passed as -1 keep the current date or time value, as handled by getMills.
		final long mills = getMills(year, month, day, hour, minute, second);
		// Without the expiry check, a past time is still registered, and AlarmManager fires
		// past-due alarms right away.
		if (bCheckExpired && mills < System.currentTimeMillis()) {
			return;
		}

		if(mDebug){
			Log.i("xml_push", String.format("scheduleLocal:{triggertime: %d,todokey:%s,message:%s,desc:%s,userdata:%s", mills, todokey, message, desc, userdata));
		}
		
		XmlNotification xn = new XmlNotification();
		xn.mode = 0;
		// Whole seconds until the trigger: a time 90,500 ms ahead stores 90. A mode 0 push fires
		// on triggerTime alone.
		xn.mInterval = (int)( (mills - System.currentTimeMillis())/1000 );
		xn.triggerTime = mills;
		xn.mTodoKey = todokey;
		xn.mMessage = message;
		xn.mDesc = desc;
		xn.mUserData = userdata;
		xn.entry = mMainActivity.getClass().getName();
		xn.pkg = mMainActivity.getPackageName();

		try {
			Bundle bundle = new Bundle();
			bundle.putString("todokey", xn.mTodoKey);
			bundle.putString("message", xn.mMessage);
			bundle.putString("desc", xn.mDesc);
			bundle.putString("userdata", xn.mUserData);
			bundle.putString("entry", xn.entry);
			bundle.putString("package", xn.pkg);
			bundle.putInt("mode", xn.mode);

			Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
			intent.putExtras(bundle);
			intent.addCategory(xn.mTodoKey);//the category distinguishes different alarms
			// FLAG_UPDATE_CURRENT reuses any matching PendingIntent for this category and replaces
			// its extras with the new bundle.
			PendingIntent sender = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// RTC_WAKEUP measures wall-clock time and wakes the device when the alarm is due.
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, xn.triggerTime,
					sender);
			// The record is stored and saved only after the alarm is set; an exception above
			// leaves neither the table nor the file changed.
			mNotifications.put(xn.mTodoKey, xn);
			save();
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
	}
	
	/**
	 * 初始化本地推送
	 * 
	 * @param interval
	 *            延迟秒数
	 * @param todokey
	 *            作为唯一标志用，标志本地推送对象
	 * @param message
	 *            要推送的消息将会显示在Dashbroad上的提示文字
	 * @param desc
	 *            推送的描述文字
	 * @param userdata
	 *            随推送保存的用户数据
	 */
	public void scheduleLocal(int interval,String todokey, String message, String desc, String userdata) {
		cancelLocal(todokey);
		
		if(mDebug){
			Log.i("xml_push", String.format("scheduleLocal:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s", interval, todokey, message, desc, userdata));
		}
		
		// Negative delays are clamped to 0, which makes the alarm due immediately.
		interval = Math.max(0, interval);
		
		XmlNotification xn = new XmlNotification();
		xn.mode = 0;
		// The 1000L keeps the product in long arithmetic: as an int, interval*1000 overflows above
		// 2,147,483 seconds, about 24.8 days. For example, 60 gives now plus 60,000 ms.
		xn.triggerTime = System.currentTimeMillis() + interval*1000L;
		xn.mInterval = interval;
		xn.mTodoKey = todokey;
		xn.mMessage = message;
		xn.mDesc = desc;
		xn.mUserData = userdata;
		xn.entry = mMainActivity.getClass().getName();
		xn.pkg = mMainActivity.getPackageName();

		try {
			Bundle bundle = new Bundle();
			bundle.putString("todokey", xn.mTodoKey);
			bundle.putString("message", xn.mMessage);
			bundle.putString("desc", xn.mDesc);
			bundle.putString("userdata", xn.mUserData);
			bundle.putString("entry", xn.entry);
			bundle.putString("package", xn.pkg);
			bundle.putInt("mode", xn.mode);

			Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
			intent.putExtras(bundle);
			intent.addCategory(xn.mTodoKey);
			PendingIntent sender = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mAlarmManager.set(AlarmManager.RTC_WAKEUP, xn.triggerTime,
					sender);
			mNotifications.put(xn.mTodoKey, xn);
			save();
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
	}
	
	/**
	 * 初始化本地重复推送
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @param second
	 *            秒
	 * @param interval
	 * 			  重复间隔（秒）
	 * @param endYear
	 * 			  结束年
	 * @param endMonth
	 * 			  结束月
	 * @param endDay
	 * 			  结束日
	 * @param endHour
	 * 			  结束小时
	 * @param endMinute
	 * 			  结束分钟
	 * @param endSecond
	 * 			  结束秒
	 * @param todokey
	 *            作为唯一标志用，标志本地推送对象
	 * @param message
	 *            要推送的消息将会显示在Dashbroad上的提示文字
	 * @param desc
	 *            推送的描述文字
	 * @param userdata
	 *            随推送保存的用户数据
	 */
	public void scheduleLocalRepeat(int year, int month, int day, int hour, int minute, int second,int interval,int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, String todokey, String message, String desc, String userdata) {
		// Because of this cancel, calling again with the same key reschedules rather than
		// duplicating.
		cancelLocal(todokey);
		
		if(mDebug){
			Log.i("xml_push", String.format("scheduleLocal:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s", interval, todokey, message, desc, userdata));	
		}
		
		long currTime = System.currentTimeMillis();
		// An end limit applies only when every end field is set: year, month and day above 0, the
		// rest 0 or more. A past end time drops the request without scheduling.
		if(endYear > 0 && endMonth > 0 && endDay > 0 && endHour >= 0 && endMinute >= 0 && endSecond >= 0){
			long endTime = LocalPushNotification.getMills(endYear,endMonth,endDay,endHour,endMinute,endSecond);
			if(endTime < currTime){
				return;
			}
		}
		
		XmlNotification xn = new XmlNotification();
		xn.mode = 1;
		xn.mInterval = interval;
		xn.mTodoKey = todokey;
		xn.mMessage = message;
		xn.mDesc = desc;
		xn.mUserData = userdata;
		xn.entry = mMainActivity.getClass().getName();
		xn.pkg = mMainActivity.getPackageName();
		// Start fields are stored as well so the record is complete in the saved file.
		xn.triggerTime = LocalPushNotification.getMills(year,month,day,hour,minute,second);
		xn.year = year;
		xn.month = month;
		xn.day = day;
		xn.hour = hour;
		xn.minute = minute;
		xn.second = second;
		xn.endYear = endYear;
		xn.endMonth = endMonth;
		xn.endDay = endDay;
		xn.endHour = endHour;
		xn.endMinute = endMinute;
		xn.endSecond = endSecond;
		try {
			Bundle bundle = new Bundle();
			bundle.putString("todokey", xn.mTodoKey);
			bundle.putString("message", xn.mMessage);
			bundle.putString("desc", xn.mDesc);
			bundle.putString("userdata", xn.mUserData);
			bundle.putString("entry", xn.entry);
			bundle.putString("package", xn.pkg);
			bundle.putInt("mode",xn.mode);
			bundle.putInt("endYear", xn.endYear);
			bundle.putInt("endMonth", xn.endMonth);
			bundle.putInt("endDay", xn.endDay);
			bundle.putInt("endHour", xn.endHour);
			bundle.putInt("endMinute", xn.endMinute);
			bundle.putInt("endSecond", xn.endSecond);
			
			Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
			intent.putExtras(bundle);
			intent.addCategory(xn.mTodoKey);
			PendingIntent sender = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Moves the first trigger forward by whole intervals until it is not in the past. For
			// example, a start of yesterday 08:00 with 86400 s and a current time of 10:00 gives
			// tomorrow 08:00. The interval > 0 guard keeps the loop from running forever.
			while(interval > 0 && xn.triggerTime < currTime){
				xn.triggerTime = xn.triggerTime + interval*1000L;
			}
			
			// The period is mInterval seconds converted to ms in long arithmetic.
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, xn.triggerTime, xn.mInterval*1000L, sender);
			
			mNotifications.put(xn.mTodoKey,xn);
			save();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rebuilds an intent with the same component and category as the scheduled one. PendingIntent
	 * matching ignores extras, so AlarmManager.cancel finds the alarm without the original bundle.
	 */
	private void cancelNotification(String todokey)
	{
		try {
			Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
			intent.addCategory(todokey);
			PendingIntent sender = PendingIntent.getBroadcast(
					mMainActivity.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
						
			mAlarmManager.cancel(sender);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 取消一个本地推送，通过todokey
	 * 
	 * @param todokey
	 *            和初始化的时候用的todokey相同
	 */
	public void cancelLocal(String todokey) {
		if(mDebug){
			Log.i("xml_push", String.format("cancelLocal:{todokey:%s,",todokey));	
		}
		
		// Only keys in the table are cancelled, so an alarm whose record was never saved or loaded
		// stays registered.
		XmlNotification xn = mNotifications.get(todokey);
		if (xn == null) {
			return;
		}
		
		cancelNotification(todokey);

		mNotifications.remove(todokey);
		save();
	}
	
	/**
	 * 取消所有的本地推送
	 */
	public void cancelAllLocals() {
		
		// Cancels each stored alarm, then saves an empty table, so the file holds a count of 0.
		Enumeration<XmlNotification> enu = mNotifications.elements();
		if(enu != null){
			while(enu.hasMoreElements()){
				final XmlNotification xn = enu.nextElement();
				cancelNotification(xn.mTodoKey);
			}
		}
		
		mNotifications.clear();
		save();
	}
	
    /**
     * Reads a count, then that many records. Any exception, such as a missing or truncated file,
     * stops reading silently and keeps the records read so far.
     */
    private void load(){
		
    	DataInputStream ds = null;
    	try {
    		ds = new DataInputStream(new FileInputStream(new File(mMainActivity.getFilesDir(),notiFileName)));
    		int len = ds.readInt();
    		for(int i = 0; i < len; i++)
    		{
    			XmlNotification xn = new XmlNotification();
    			xn.readFrom(ds);
    			mNotifications.put(xn.mTodoKey, xn);
    		}
    	} catch (Exception e) {	
    	} finally{
    		try {
    			if(ds != null){
    				ds.close();
    			}
			} catch (Exception e2) {}
    	}
    	
    }
	
    /**
     * Overwrites the whole file with the count followed by each record in Hashtable enumeration
     * order. Failures are swallowed, and the file may be left partly written.
     */
    private void save(){
    	DataOutputStream os = null;
    	
		try {
			 os = new DataOutputStream(new FileOutputStream(new File(mMainActivity.getFilesDir(),notiFileName)));
			
			 os.writeInt(mNotifications.size());
			 Enumeration<XmlNotification> enu = mNotifications.elements();
			 if(enu != null){
				 while(enu.hasMoreElements()){
					 final XmlNotification xn = enu.nextElement();
					 xn.writeTo(os);
				 }
			 }
			 
			os.flush();
		} catch (Exception e) {	}finally{
			try {
				if(os != null){
					os.close();
				}
			} catch (Exception e2) {}
		}		
    }
    
    /**
     * Static form of load for callers without an instance, such as AlarmReceiver, which passes its
     * context's files directory.
     */
    public static void loadEx(File dir,Hashtable<String, XmlNotification> notifications){
		
    	DataInputStream ds = null;
    	try {
    		ds = new DataInputStream(new FileInputStream(new File(dir,notiFileName)));
    		int len = ds.readInt();
    		for(int i = 0; i < len; i++)
    		{
    			XmlNotification xn = new XmlNotification();
    			xn.readFrom(ds);    			
    			notifications.put(xn.mTodoKey,xn);
    		}
    	} catch (Exception e) {	
    	} finally{
    		try {
    			if(ds != null){
    				ds.close();
    			}
			} catch (Exception e2) {}
    	}
    	
    }
    
    /**
     * Registers each record with the system alarm service. The file and the table passed in are
     * left unchanged.
     */
    public static void scheduleLocal4Reboot(Context context,Hashtable<String, XmlNotification> notifications){
    	
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	
    	Enumeration<XmlNotification> enu = notifications.elements();
		 if(enu != null){
			 while(enu.hasMoreElements()){
				 final XmlNotification xn = enu.nextElement();
				 scheduleLocal4RebootInner(context,alarmManager,xn);
			 }
		 }
    }
    
	private static void scheduleLocal4RebootInner(Context context,AlarmManager alarmManager,XmlNotification xn){
    	
    	// One-shot pushes already past due are dropped here, so a push that fell due while the
    	// device was off is never shown.
    	if (xn.mode == 0 && System.currentTimeMillis() > xn.triggerTime) {
    		if(mDebug){
    			Log.i("xml_push", String.format("scheduleLocal4RebootInner_skip:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s", xn.mInterval, xn.mTodoKey, xn.mMessage, xn.mDesc, xn.mUserData));	
    		}	
			return;
		}
    	
    	// Repeating pushes past their end time are not re-registered.
    	if(xn.mode == 1){
    		if(xn.endYear > 0 && xn.endMonth > 0 && xn.endDay > 0 && xn.endHour >= 0 && xn.endMinute >= 0 && xn.endSecond >= 0){
				long currTime = System.currentTimeMillis();
				long endTime = LocalPushNotification.getMills(xn.endYear,xn.endMonth,xn.endDay,xn.endHour,xn.endMinute,xn.endSecond);
				if(endTime < currTime){
					return;
				}
			}
    	}
    	
    	if(mDebug){
			Log.i("xml_push", String.format("scheduleLocal4RebootInner:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s", xn.mInterval, xn.mTodoKey, xn.mMessage, xn.mDesc, xn.mUserData));
		}
		
		try {
			Bundle bundle = new Bundle();
			bundle.putString("todokey", xn.mTodoKey);
			bundle.putString("message", xn.mMessage);
			bundle.putString("desc", xn.mDesc);
			bundle.putString("userdata", xn.mUserData);
			bundle.putString("entry", xn.entry);
			bundle.putString("package", xn.pkg);
			// the receiver needs mode and end time to stop repeating pushes after the end date
			bundle.putInt("mode", xn.mode);
			bundle.putInt("endYear", xn.endYear);
			bundle.putInt("endMonth", xn.endMonth);
			bundle.putInt("endDay", xn.endDay);
			bundle.putInt("endHour", xn.endHour);
			bundle.putInt("endMinute", xn.endMinute);
			bundle.putInt("endSecond", xn.endSecond);
	
			// Same component and category as at scheduling, so cancelNotification can still match
			// alarms re-registered here.
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtras(bundle);
			intent.addCategory(xn.mTodoKey);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			if(xn.mode == 1){				
				long mils = System.currentTimeMillis();
				long triggerTime = xn.triggerTime;
				// Advances a local copy, so the stored start triggerTime stays unchanged for the
				// next reboot.
				while(xn.mInterval > 0 && triggerTime < mils){
					triggerTime = triggerTime + xn.mInterval*1000L;					
				}				
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, xn.mInterval*1000L, sender);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, xn.triggerTime,
						sender);
			}
		} catch (Exception ex) {		
			ex.printStackTrace();
		}
    }
	
    /**
     * 将日期时间转换为毫秒时间戳，参数为-1时保留当前时间对应的值
     * @return 毫秒时间戳
     */
	public static long getMills(int year,int month,int day,
			int hour,int minute,int seconds){
	
		// Starts from the current local date and time, including its milliseconds. Each -1
		// argument keeps the current value for that field; any other value overwrites it using the
		// deprecated Date setters.
		Date d = new Date();
		if(-1 != day){//from the 1st, so that a shorter month or year doesn't roll over
			// For example, on 31 January, calling setMonth(1) before setDate would give 31
			// February, which rolls to 3 March in a non-leap year.
			d.setDate(1);
		}

		// Years above 1900 are converted to Date's offset from 1900, so 2015 becomes 115; smaller
		// values are used as an offset directly.
		if(-1 != year){//init year from 1900
			if(year > 1900){
				d.setYear(year - 1900);
			}else{
				d.setYear(year);
			}
		}
		if(-1 != month){//init month from 0
			// Callers pass months 1 to 12, while Date counts from 0.
			d.setMonth(month - 1);
		}
		if(-1 != day){
			d.setDate(day);				
		}
		
		if(-1 != hour){
			d.setHours(hour);
		}
		if(-1 != minute){
			d.setMinutes(minute);			
		}
		if(-1 != seconds){
			d.setSeconds(seconds);
		}
		
		return  d.getTime();
	}
	
	
	/**
	 * Adds interval to the computed time until the result is no earlier than now. An interval of 0
	 * or less returns the computed time unchanged.
	 */
	public static long getNextAvalibleTime(int year,int month,int day,
			int hour,int minute,int seconds,int interval){
		
		long triggerTime = LocalPushNotification.getMills(year,month,day,hour,minute,seconds);
		
		long mills = System.currentTimeMillis();
		while(interval > 0 && triggerTime < mills){
			triggerTime = triggerTime + interval;
		}
		return triggerTime;
		
	}
}
