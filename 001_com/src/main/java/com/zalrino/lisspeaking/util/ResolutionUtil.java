/*
 * Stores the screen's pixel size, density and diagonal in inches in static fields, which are
 * filled only when getResolution is called with an activity.
 */
package com.zalrino.lisspeaking.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕分辨率、密度和尺寸（英寸）
 */
public class ResolutionUtil {

	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	/** 屏幕对角线尺寸（英寸） */
	public static double Screen_size;
	/** 设计参考屏幕尺寸（英寸） */
	public static double standardScreen_size = 4.7;

	public static void getResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		// Each side in inches is its pixels divided by its dpi, so 1080x1920 at about 440 dpi
		// gives roughly 2.45 by 4.36 inches, about a 5-inch diagonal.
		double x = screenWidth / (double) dm.xdpi;
		double y = screenHeight / (double) dm.ydpi;
		Screen_size = Math.sqrt(x * x + y * y);
	}
}
