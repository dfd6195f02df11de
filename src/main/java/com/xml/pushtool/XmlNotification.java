/*
 * Holds one scheduled push as plain public fields and serializes it to a data stream. readFrom and
 * writeTo must keep the same field order and types, or every later record in the file is read
 * misaligned. The end fields default to -1, which turns off the end-date check.
 */
package com.xml.pushtool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 本地推送功能支持类
 */
public class XmlNotification {
	
	public String mTodoKey = "";
	public String mMessage = "";
	public String mDesc = "";
	public String mUserData = "";
	public String entry = "";
	public String pkg = "";
	/**
	 * 0 marks a one-shot push and 1 a repeating one.
	 */
	public int mode = 0;
	/**
	 * Seconds: the repeat period for mode 1, or the delay at scheduling time for mode 0.
	 */
	public int mInterval = 0;
	/**
	 * Epoch milliseconds of the first or only firing.
	 */
	public long triggerTime = 0L;
	//start
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	
	/**
	 * A value of -1 fails the end checks, which need year, month and day above 0, so the push has
	 * no end date.
	 */
	public int endYear = -1;
	public int endMonth = -1;
	public int endDay = -1;
	public int endHour = -1;
	public int endMinute = -1;
	public int	 endSecond = -1;
	
	public XmlNotification(){
		
	}
	
	/**
	 * Runs out of data with an EOFException on a truncated record; load and loadEx catch it and
	 * stop.
	 */
	public void readFrom(DataInputStream ds) throws IOException{
		
		mTodoKey = ds.readUTF();
		mMessage = ds.readUTF();
		mDesc = ds.readUTF();
		mUserData = ds.readUTF();
		entry = ds.readUTF();
		pkg = ds.readUTF();
		mode = ds.readInt();
		mInterval = ds.readInt();
		triggerTime = ds.readLong();
		
		year = ds.readInt();
		month = ds.readInt();
		day = ds.readInt();
		hour = ds.readInt();
		minute = ds.readInt();
		second = ds.readInt();
		
		endYear= ds.readInt();
		endMonth= ds.readInt();
		endDay= ds.readInt();
		endHour= ds.readInt();
		endMinute= ds.readInt();
		endSecond= ds.readInt();
	}
	
	/**
	 * writeUTF needs non-null strings, each at most 65535 bytes in modified UTF-8; otherwise it
	 * throws and save stops.
	 */
	public void writeTo(DataOutputStream ds) throws IOException{
		
		ds.writeUTF(mTodoKey);
		ds.writeUTF(mMessage);
		ds.writeUTF(mDesc);
		ds.writeUTF(mUserData);
		ds.writeUTF(entry);
		ds.writeUTF(pkg);
		ds.writeInt(mode);
		ds.writeInt(mInterval);
		ds.writeLong(triggerTime);

		ds.writeInt(year);
		ds.writeInt(month);
		ds.writeInt(day);
		ds.writeInt(hour);
		ds.writeInt(minute);
		ds.writeInt(second);
		
		ds.writeInt(endYear);
		ds.writeInt(endMonth);
		ds.writeInt(endDay);
		ds.writeInt(endHour);
		ds.writeInt(endMinute);
		ds.writeInt(endSecond);
	}
}
