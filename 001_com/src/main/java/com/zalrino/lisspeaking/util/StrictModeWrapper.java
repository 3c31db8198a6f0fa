/*
 * Installs a StrictMode thread policy that permits everything, and only for the thread that calls
 * init.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.os.StrictMode;

/**
 * 允许在主线程访问网络和磁盘
 */
public class StrictModeWrapper {

	public static void init(Context context) {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
