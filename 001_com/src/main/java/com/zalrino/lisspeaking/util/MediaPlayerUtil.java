/*
 * Shares one lazily created MediaPlayer among all callers. Every play call resets that player, so
 * starting a sound stops the one before it. A local file is prepared synchronously and started at
 * once, while network audio is prepared asynchronously and starts from the prepared callback.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * 全局唯一的音频播放器
 */
public class MediaPlayerUtil {
	private static final String TAG = "MediaPlayerUtil";
	public static MediaPlayer INSTANCE;

	public static MediaPlayer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MediaPlayer();
		}
		return INSTANCE;
	}

	// 播放本地文件
	public static void playFromSdCard(Context context, String path) {
		MediaPlayer player = getInstance();
		try {
			// reset returns the player to idle, which setDataSource needs whatever state the last
			// playback left it in.
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Failures are only logged: nothing plays, and the caller is not told.
			Log.e(TAG, "playFromSdCard: " + path + " " + e);
		}
	}

	// 播放网络音频
	public static void playFromIntenet(Context context, String url) {
		MediaPlayer player = getInstance();
		try {
			player.reset();
			player.setDataSource(context, Uri.parse(url));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "playFromIntenet: " + url + " " + e);
		}
	}

	public static void stop() {
		if (INSTANCE != null && INSTANCE.isPlaying()) {
			INSTANCE.stop();
		}
	}
}
