package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.dao.DataBaseConfig;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.ZipExtractorList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the unit download, main screen and homework tests share: the stand-in server, a signed-in user of a role, and waiting. */
final class SignedInTestSupport {

	/** Starts the stand-in API and stores what login and course selection store for a user of the role. */
	static void signIn(int role) throws Exception {
		StubServer.start();
		// Process-wide holders of earlier tests' database, downloads and flags start over.
		DataBaseConfig.dataBaseConfig = null;
		// Reset by reflection, so DownloadService builds a new manager for this test.
		Field manager = DownloadService.class.getDeclaredField("DOWNLOAD_MANAGER");
		manager.setAccessible(true);
		manager.set(null, null);
		Field zips = ZipExtractorList.class.getDeclaredField("zipExtractorList");
		zips.setAccessible(true);
		zips.set(null, null);
		Session.getSession().cleanUpSession();
		// Re-derived from this test's external storage directory, since an earlier test may have
		// left another path.
		UnitDownloadAdapter.frompath = Environment.getExternalStorageDirectory() + Configure.MAIN_FOLDER_URL;
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		// User "5" with the given role, edition and grade, stored as login and course selection
		// would store them.
		SharedPreferencesUtil.saveUserDataToPreferences("5", "user5", "pw", "User Five", role);
		SharedPreferencesUtil.saveEditionToPreferences("3", "外研社_新标准英语");
		SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "A", "三年级上");
	}

	/** Runs the main looper one message at a time until the condition holds, so later messages wait. */
	static void stepUntil(BooleanSupplier condition) {
		// The limit is 15 s.
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Unlike idle(), this runs exactly one task per check, so the caller's condition (even a
		// layout pass) runs between messages. When the looper is idle it sleeps 5 ms to let
		// background threads post.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
