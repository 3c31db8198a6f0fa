/*
 * Reports whether an active network exists and is connected; with no active network,
 * getActiveNetworkInfo returns null and the answer is false.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {

	/** 是否有可用网络 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
