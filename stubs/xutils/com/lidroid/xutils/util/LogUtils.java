// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: logging tagged with the
// caller's class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content, Throwable tr) {
		// The tag is the class name alone; xUtils adds method and line.
		String cls = new Throwable().getStackTrace()[1].getClassName();
		Log.e(cls.substring(cls.lastIndexOf('.') + 1), String.valueOf(content), tr);
	}
}
