/*
 * Converts a drawable into a bitmap of its own size, and loads a resource image as a drawable.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size reports -1, and clamping to 1 keeps createBitmap from
		// getting a size of zero or less.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 资源图片作为背景 */
	public Drawable bitmapBackground(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// decodeResource returns null for a resource that is not a decodable image, such as an XML
		// drawable, so the resource is loaded as a Drawable instead.
		if (bitmap == null) {
			return context.getResources().getDrawable(resId);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
