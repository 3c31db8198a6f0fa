/*
 * Creates the single DownloadManager lazily on the first call, using the application context; the
 * method is synchronized so that concurrent first calls create only one.
 */
package com.zalrino.lisspeaking.download;

import android.content.Context;

/**
 * 持有进程内唯一的 DownloadManager。
 */
public class DownloadService {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static synchronized DownloadManager getDownloadManager(Context appContext) {
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager(appContext.getApplicationContext());
		}
		return DOWNLOAD_MANAGER;
	}
}
