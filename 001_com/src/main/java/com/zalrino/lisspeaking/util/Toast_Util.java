/*
 * Shows a short-length Toast from either literal text or a string resource id, with one overload
 * for each.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.widget.Toast;

public class Toast_Util {

	public static void ToastString(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void ToastString(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
