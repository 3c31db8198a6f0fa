package com.zalrino.lisspeaking.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片缓存加载单例
 */
public class BitmapHelp {	
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	/**
	 * 获取BitmapUtils 单例对象
	 * 
	 * @param appContext
	 *            application context
	 * @return BitmapUtils 单例
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {

		// Not synchronized. Only the context from the first call is used; later arguments are
		// ignored.
		if (bitmapUtils == null) {

			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
