package com.xml.pushtool;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 本地推送功能插件
 */
public class LocalPushPlugin {
	/**
	 * Set by Init. Every Set* method uses it, so Init must run first.
	 */
	public static LocalPushNotification _nation;
	//基准日期（周日），加上星期偏移得到每周推送的首次日期
	private static final String sunday = "2015-3-1";
	
	/**
	 * 初始化本地推送
	 * @param mainActivity 本地推送使用的mainActivity对象
	 */
	public static void Init(Activity mainActivity)
	{
		_nation = new LocalPushNotification(mainActivity);
	}
	
	/**
	 * 将xml的每日重复redule规则映射给android的方法
	 * @param daily_userdata
	 * @param daily_title
	 * @param daily_desc
	 * @param daily_hh
	 * @param daily_mm
	 * @param daily_ss
	 * @param dateStr 数据格式"2015-03-13 08:00:00" yyyy-MM-dd HH:mm:ss
	 */
	public static void SetDailyPush(String daily_userdata,String daily_title,String daily_desc,int daily_hh,int daily_mm,int daily_ss,String dateStr){
						
		// 86400 seconds, one day.
		final int everyDayInterval = 1 * 60 * 60 * 24;
		/*================hour:00-23，minute:00-59，second:00-59===begin
		 * */	
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// On a parse failure nothing is scheduled, and any earlier alarm under this key stays
			// in place.
			Date mDate = dateFormat.parse(dateStr);
			Calendar mCal = Calendar.getInstance();
			mCal.setTime(mDate);
			_nation.scheduleLocalRepeat(2015, 3, 16, daily_hh, daily_mm,
					daily_ss, everyDayInterval,mCal.get(Calendar.YEAR),
					(mCal.get(Calendar.MONTH)+1),
					mCal.get(Calendar.DATE),
					mCal.get(Calendar.HOUR_OF_DAY),
					mCal.get(Calendar.MINUTE),
					mCal.get(Calendar.SECOND), daily_userdata,
					daily_title, daily_desc, "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		/*================hour:00-23，minute:00-59，second:00-59===end
		 * */
	}
	
	/**
	 * 将xml的每周循环redule规则映射给android的方法
	 * @param weak_userdata
	 * @param weak_title
	 * @param weak_desc
	 * @param weak_wd 整数，范围是[0-6]：分别对应"日 一 二 三 四 五 六",0:日,1:一,2二...
	 * @param weak_hh
	 * @param weak_mm
	 * @param weak_ss
	 * @param dateStr 数据格式"2015-03-13 08:00:00" yyyy-MM-dd HH:mm:ss
	 */
	public static void SetWeakPush(String weak_userdata,String weak_title,String weak_desc,int weak_wd,int weak_hh,int weak_mm,int weak_ss,String dateStr){

		// 604800 seconds, one week.
		final int everyWeekIntervel = 7 * 60 * 60 * 24;
		
		/*================周几:一-日===begin
		 * */
		String sundayStr[] = sunday.split("-");
		int year = Integer.parseInt(sundayStr[0]);
		int month = Integer.parseInt(sundayStr[1]);
		// Base Sunday plus the weekday offset. weak_wd 3 gives day 4, and stepping whole weeks
		// from there keeps the same weekday.
		int day = Integer.parseInt(sundayStr[2]) + weak_wd;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date mDate = dateFormat.parse(dateStr);
			Calendar mCal = Calendar.getInstance();
			mCal.setTime(mDate);
			_nation.scheduleLocalRepeat(year, month, day, weak_hh,
					weak_mm, weak_ss, everyWeekIntervel,mCal.get(Calendar.YEAR),
					(mCal.get(Calendar.MONTH)+1),
					mCal.get(Calendar.DATE),
					mCal.get(Calendar.HOUR_OF_DAY),
					mCal.get(Calendar.MINUTE),
					mCal.get(Calendar.SECOND), weak_userdata,
					weak_title, weak_desc, "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		/*================周几:一-日===end
		 * */

	}
	
	/**
	 * xml的延时调用android
	 * @param orco_userdata
	 * @param orco_title
	 * @param orco_desc
	 * @param orco_y 年
	 * @param orco_m 月
	 * @param orco_d 日
	 * @param orco_hh
	 * @param orco_mm
	 * @param orco_ss
	 */
	public static void SetCallUserBackPush(String orco_userdata,String orco_title,String orco_desc,int orco_y,int orco_m,int orco_d,int orco_hh,int orco_mm,int orco_ss){
		_nation.scheduleLocal(orco_y, orco_m, orco_d, orco_hh, orco_mm,
				orco_ss, orco_userdata, orco_title,
				orco_desc,"",true);
	}
	
	
	/**
	 * @param mainActivity onWindowFocusChanged中调用需要使用的mainActivity对象
	 * @param hasFocus 同Activity.onWindowFocusChanged的hasFocus
	 */
	public static void onWindowFocusChanged(Activity mainActivity,boolean hasFocus) {
		//应用在前台时，AlarmReceiver忽略收到的推送
		if(hasFocus){
			// While focused, AlarmReceiver ignores every broadcast. Losing focus lets pushes show
			// again.
			AlarmReceiver.mAppRunning = true;
		}else{
			AlarmReceiver.mAppRunning = false;
		}
	}
	
}
