/*
 * Drives the system settings screen under Robolectric against the stub HTTP server. The tests
 * cover the version label and version check, clearing downloaded data and the sound player,
 * logging out, downloading and opening a newer package, and the guards that stop a version check
 * while a download is running or there is no network. A test that needs the server starts it
 * itself, and down() stops it again after every test. confirm() taps the confirm button of the
 * most recent dialog, so it must come right after the click that opens that dialog.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SysSetingActivityTest {

	@After
	public void down() {
		StubServer.stop();
		// Cleared after the stop so that a later StubServer.start() is not pointed at a temporary
		// data copy made by an earlier test.
		System.clearProperty("stubserver.data");
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
	}

	@Test
	public void clearDataCheckVersionAndLogOut() throws Exception {
		StubServer.start();
		// Registers the account on the stub server and walks the personal centre to its settings
		// entry, so the screen below is built from the intent that entry started.
		PersonalCenterTestSupport.user("stu5", "26", "小明");
		PersonalCenterTestSupport.entry(PersonalCenterTestSupport.me("stu5"), "系统设置");
		SysSetingActivity s = Robolectric.buildActivity(SysSetingActivity.class, PersonalCenterTestSupport.started()).setup().get();
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.version_tv)).getText().toString());

		// the stand-in answers V1.0, the manifest's version
		s.findViewById(R.id.updateversion_prl).performClick();
		// The check answers asynchronously, so the test polls for the toast instead of reading it
		// right after the click.
		PersonalCenterTestSupport.waitFor(() -> "当前已是最新版本。".equals(PersonalCenterTestSupport.toast()));

		// Calling getParentFile three times climbs from a.mp3 through mp3 and 7 to the app's root
		// folder, so the assertion after clearing requires the whole tree to be deleted, not just
		// the unit.
		File unit = new File(Environment.getExternalStorageDirectory(), "zalriNo_Lisspeaking/7/mp3/a.mp3");
		unit.getParentFile().mkdirs();
		Files.write(unit.toPath(), new byte[] { 1 });
		// The shared player is fetched before clearing so its shadow state can still be read after
		// the singleton reference is dropped.
		MediaPlayer player = MediaPlayerUtil.getInstance();
		s.findViewById(R.id.centerdata_prl).performClick();
		confirm();
		assertEquals("数据已清除", PersonalCenterTestSupport.toast());
		assertFalse(unit.getParentFile().getParentFile().getParentFile().exists());
		// the sound player is released and dropped
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(MediaPlayerUtil.INSTANCE);

		s.findViewById(R.id.loginout_prl).performClick();
		confirm();
		// Logging out finishes the screen asynchronously, and only after that is the login
		// screen's intent and the emptied user id checked.
		PersonalCenterTestSupport.waitFor(s::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", SharedPreferencesUtil.GetUserID());
	}

	@Test
	public void newerVersionIsDownloadedUnpackedAndOpened() throws Exception {
		Path data = Files.createTempDirectory("data12");
		Path from = Paths.get("stubs/server/data");
		// Files.walk visits each directory before its entries, so copying a directory first
		// creates it empty and its files then land inside it.
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				if (!p.equals(from)) {
					Files.copy(p, data.resolve(from.relativize(p).toString()));
				}
			}
		}
		// Replaces the copied version file with a higher version whose Folder is app, which is
		// where the package is expected to be saved.
		Files.write(data.resolve("version.json"), ("{\"Version\":\"V2.0\",\"Description\":\"新版\","
				+ "\"IsUpdate\":false,\"Folder\":\"app\"}").getBytes("UTF-8"));
		System.setProperty("stubserver.data", data.toString());
		StubServer.start();
		PersonalCenterTestSupport.fresh();
		SysSetingActivity s = Robolectric.buildActivity(SysSetingActivity.class).setup().get();
		s.findViewById(R.id.updateversion_prl).performClick();
		// Waits for a dialog that actually holds the update text view, not just for any dialog to
		// appear.
		PersonalCenterTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.upatecontent_tv) != null);
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.upatecontent_tv);
		// The dialog shows the version and the description on separate lines.
		assertEquals("V2.0\n新版", content.getText().toString());

		// Tapping the progress bar view starts the download. The screen then finishes and hands
		// the saved package to the installer as a VIEW intent with the APK MIME type.
		ShadowDialog.getLatestDialog().findViewById(R.id.progressbar2).performClick();
		PersonalCenterTestSupport.waitFor(s::isFinishing);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File opened = new File(install.getData().getPath());
		assertTrue(opened.isFile());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "zalriNo_Lisspeaking/app/LisSpeaking.apk"), opened);
	}

	@Test
	public void busyOrOfflineChecksStop() throws Exception {
		PersonalCenterTestSupport.fresh();
		SysSetingActivity s = Robolectric.buildActivity(SysSetingActivity.class).setup().get();
		// Storing a screen name as the download flag makes the check refuse with the
		// download-in-progress toast.
		SharedPreferencesUtil.saveversiondata_isdownload("LaunchActivity");
		s.findViewById(R.id.updateversion_prl).performClick();
		assertEquals("正在下载更新,请稍后...", PersonalCenterTestSupport.toast());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the flag cleared, the check stops at the no-connection toast
		// instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		SharedPreferencesUtil.saveversiondata_isdownload(null);
		s.findViewById(R.id.updateversion_prl).performClick();
		assertEquals("当前没有网络连接", PersonalCenterTestSupport.toast());
		// Logging out while offline opens no confirm dialog, so the count of shown dialogs is the
		// same before and after the tap.
		int dialogs = ShadowDialog.getShownDialogs().size();
		s.findViewById(R.id.loginout_prl).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
