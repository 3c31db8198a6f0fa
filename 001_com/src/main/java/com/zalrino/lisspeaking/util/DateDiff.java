/*
 * Measures elapsed time in minutes: setStartTime stores the current clock time in static fields,
 * and each getMinutes call measures from that point to now.
 */
package com.zalrino.lisspeaking.util;

import android.util.Log;

public class DateDiff {
	private static final String tag = "DateDiff";
	private static long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数

	/**
	 * 1000 毫秒
	 */
	private static long ns = 1000;

	private static long nh = 60 * 60 * ns ; // 1000 * 60 * 60 一小时的毫秒数
	
	private static long nm = 60  * ns;// 一分钟的毫秒数
    
	private static long startTime = 0;
	private static long endTime = 0;
	/**
	 * 设置开始时间
	 * 
	 */
	public static void setStartTime(){
		startTime = System.currentTimeMillis();
		Log.e(tag, "startTime: "+startTime);
	}

	/**
	 * 设置结束时间
	 * 
	 */
	private static void setEndTime(long endTime){
		DateDiff.endTime = endTime;
	}
	
	// 获得从开始时间到现在经过的分钟数

	public static  float getMinutes() {
		setEndTime(System.currentTimeMillis());
		Log.e(tag, "endTime: "+endTime);
		// The result is a fractional number of minutes. For example, 90000 ms divided by 60000
		// gives 1.5. Without an earlier setStartTime, startTime is 0, so the result is minutes
		// since the epoch.
		float minute = (float) (endTime-startTime)/nm;
		Log.e(tag, "minutes: "+minute);
		
		return minute;
	}
}
