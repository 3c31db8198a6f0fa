// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: shows an image from a file
// path or an http(s) URL in a view, decoding it on a background thread and handing it to the view on
// the main looper; a view given another image meanwhile ignores the older result.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});

	private final Context context;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private final Handler main = new Handler(Looper.getMainLooper());
	/** A token for the latest display call of each view; used on the main thread only. */
	private final Map<View, Object> latest = new WeakHashMap<View, Object>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		config.setLoadingDrawable(context.getResources().getDrawable(resId, context.getTheme()));
	}

	public void configDefaultLoadFailedImage(int resId) {
		config.setLoadFailedDrawable(context.getResources().getDrawable(resId, context.getTheme()));
	}

	public void configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		config.setBitmapConfig(bitmapConfig);
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	/**
	 * No memory or disk cache is kept, so each call decodes the image again, unlike xUtils, which
	 * caches the bitmaps it has loaded.
	 */
	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		final Object token = new Object();
		latest.put(container, token);
		if (config.getLoadingDrawable() != null) {
			DefaultBitmapLoadCallBack.setDrawable(container, config.getLoadingDrawable());
		}
		final Bitmap.Config format = config.getBitmapConfig();
		POOL.execute(() -> {
			final Bitmap bitmap = load(uri, format);
			main.post(() -> {
				if (latest.get(container) != token) {
					return;
				}
				latest.remove(container);
				if (bitmap != null) {
					callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
				}
			});
		});
	}

	private static Bitmap load(String uri, Bitmap.Config format) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = format;
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri, opts);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in, null, opts);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
