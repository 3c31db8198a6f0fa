/*
 * Checks the unit download list against the stub server. A tap queues the unit's package in the
 * shared DownloadManager; the package is then fetched, checked against the MD5 recorded for the
 * unit, extracted into the unit's folder, and the row is shown as downloaded. openUnitList signs
 * in before each test and waits for the list's single row, and view() and text() always read that
 * first row. Further tests cover pausing and resuming with taps, a package that cannot be written,
 * a body cut short, a digest mismatch, and opening a downloaded unit into its parts and an
 * exercise.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.dao.UnitInfoDataProcess;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.download.DownloadInfo;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Units of the chosen edition: download, stop and resume, failures, and opening a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class UnitDownloadActivityTest {

	/**
	 * Both fields are set again before every test, so each test starts from a fresh screen.
	 */
	private UnitDownloadActivity screen;
	private ListView list;

	@Before
	public void openUnitList() throws Exception {
		SignedInTestSupport.signIn(26);
		screen = Robolectric.buildActivity(UnitDownloadActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.unitdownload_list);
		// Rows appear asynchronously; the list is expected to hold exactly one unit for this
		// sign-in.
		HomeworkFixture.waitFor(() -> list.getChildCount() == 1);
		assertEquals("Module 1  Hello", text(R.id.unitname_tv).getText().toString());
	}

	private View view(int id) {
		return list.getChildAt(0).findViewById(id);
	}

	private TextView text(int id) {
		return (TextView) view(id);
	}

	private static DownloadManager manager() {
		// The manager is shared through DownloadService, so the entry queued by the row's tap is
		// found by unit id "1".
		return DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
	}

	private static DownloadInfo unit1() {
		return manager().getDownloadInfo("1");
	}

	private static File unitFolder() {
		// The unit's folder is frompath with the unit id appended directly.
		return new File(UnitDownloadAdapter.frompath + "1");
	}

	/** A layout pass of the list right away, as the next frame would do, before any download news is read. */
	private void frame() {
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Taps the unit; once the package address has come and the download is queued, the row is redrawn. */
	private void tapToDownload() {
		view(R.id.unit_rl).performClick();
		SignedInTestSupport.stepUntil(() -> unit1() != null);
		frame();
	}

	private void waitDownloaded() {
		// Downloaded means the unit folder holds four files and the row's downloaded overlay is
		// visible.
		HomeworkFixture.waitFor(() -> Util.getFileNum(unitFolder().getPath()) == 4
				&& view(R.id.view_bg).getVisibility() == View.VISIBLE);
	}

	@Test
	public void tappedUnitDownloadsExtractsIsRecordedAndShowsDownloaded() throws Exception {
		view(R.id.unit_rl).performClick();
		SignedInTestSupport.stepUntil(() -> unit1() != null);
		// queued with the row's own callback, so a package that arrives before the row is redrawn is still checked
		assertNotNull(((DownloadManager.ManagerCallBack) unit1().getHandler().getRequestCallBack()).getBaseCallBack());
		waitDownloaded();
		DownloadInfo info = unit1();
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		assertTrue(info.getFileLength() > 0);
		// When a download finishes, the progress equals the package length.
		assertEquals(info.getFileLength(), info.getProgress());
		assertEquals(Color.WHITE, text(R.id.unitname_tv).getCurrentTextColor());
		assertTrue(new File(unitFolder(), "Mp3/s1.mp3").isFile());
		UnitInfo recorded = new UnitInfoDataProcess(screen).getUnitInfoById("1");
		// The digest stored for the unit matches the package file it points to.
		assertEquals(Util.getFileMD5String(new File(recorded.getFilename())), recorded.getMd5());
		// A later run of the app finds the download in the database.
		SignedInTestSupport.signIn(26);
		assertEquals(HttpHandler.State.SUCCESS, unit1().getState());
	}

	@Test
	public void downloadedUnitOpensItsPartsAndAPartOpensExercise() {
		tapToDownload();
		waitDownloaded();
		view(R.id.unit_rl).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), open.getComponent().getClassName());
		// Opening a downloaded unit finishes the list screen.
		assertTrue(screen.isFinishing());

		ModuleActivity modules = Robolectric.buildActivity(ModuleActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) modules.findViewById(R.id.viewpager_moudle);
		HomeworkFixture.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals("Module 1 练习模式", ((TextView) modules.findViewById(R.id.textView_title)).getText().toString());
		assertEquals("Part A", ((TextView) pager.findViewById(R.id.textView_name1)).getText().toString());
		assertEquals("Part B", ((TextView) pager.findViewById(R.id.textView_name2)).getText().toString());
		pager.findViewById(R.id.linearlayout1).performClick();
		Intent exercise = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
		// Part A carries question ids 101 to 107 into the exercise.
		assertArrayEquals(new String[] { "101", "102", "103", "104", "105", "106", "107" },
				exercise.getStringArrayExtra("quesIds"));
		assertEquals("1", exercise.getStringExtra("unitId"));
		assertEquals("Module 1", exercise.getStringExtra("unit_title"));
	}

	@Test
	public void tapStopsARunningDownloadTheNextResumesItAndAUnitWithoutFilesIsRemoved() {
		tapToDownload();
		// A second tap while the download runs cancels it. The pause icon shows and nothing has
		// been extracted.
		view(R.id.unit_rl).performClick();
		HomeworkFixture.waitFor(() -> view(R.id.pause_iv).getVisibility() == View.VISIBLE);
		assertEquals(HttpHandler.State.CANCELLED, unit1().getState());
		assertEquals(0, Util.getFileNum(unitFolder().getPath()));

		// A third tap resumes the download, and the layout pass lets the redrawn row follow it to
		// the end.
		view(R.id.unit_rl).performClick();
		frame();
		waitDownloaded();
		assertEquals(HttpHandler.State.SUCCESS, unit1().getState());

		// Files gone from a downloaded unit: its record is removed and the unit asks to be downloaded.
		Util.RecursionDeleteFile(unitFolder());
		view(R.id.unit_rl).performClick();
		assertEquals("请先下载Module 1资源。", ShadowToast.getTextOfLatestToast());
		assertNull(unit1());
		assertEquals(View.GONE, view(R.id.view_bg).getVisibility());
	}

	@Test
	public void failedDownloadIsRemovedAndTheNextTapFetchesTheUnitAnew() {
		File blocked = new File(UnitDownloadAdapter.frompath + "unit1.zip");
		// A directory at the package's path makes writing fail. The failed entry is removed and
		// the unit's md5error flag is set in the session.
		blocked.mkdirs(); // the package can't be written
		tapToDownload();
		HomeworkFixture.waitFor(() -> "下载失败,请重新下载！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(unit1());
		assertEquals("true", Session.getSession().get("md5error_1"));
		assertEquals(View.VISIBLE, view(R.id.pause_iv).getVisibility());

		// Once the blocking directory is gone, the next tap downloads the unit from scratch.
		blocked.delete();
		tapToDownload();
		waitDownloaded();
		assertEquals(HttpHandler.State.SUCCESS, unit1().getState());
	}

	/** A body cut off before its Content-Length is a failure, not a short package. */
	@Test
	public void downloadCutOffMidwayFails() throws Exception {
		// Port 0 lets the system pick a free loopback port, with a backlog of one connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					client.getInputStream().read(new byte[4096]);
					// The response promises 40000 bytes but sends 3000 and then closes the socket.
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 40000\r\n\r\n").getBytes("US-ASCII"));
					client.getOutputStream().write(new byte[3000]);
				} catch (Exception e) {
				}
			}).start();
			// Holds the failure message, or "no" on success, so the wait ends in either case and
			// the assertion message shows what happened.
			final String[] failed = new String[1];
			manager().addNewDownload("http://127.0.0.1:" + server.getLocalPort() + "/unit9.zip", "9",
					UnitDownloadAdapter.frompath + "unit9.zip", true, false, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							failed[0] = "no";
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							failed[0] = msg;
						}
					});
			HomeworkFixture.waitFor(() -> failed[0] != null);
			// The failure message gives the bytes received against the expected length.
			assertTrue(failed[0], failed[0].contains("3000 of 40000"));
			assertEquals(HttpHandler.State.FAILURE, manager().getDownloadInfo("9").getState());
		}
	}

	@Test
	public void packageNotMatchingItsMd5IsDeletedNotExtractedAndRemoved() {
		view(R.id.unit_rl).performClick();
		SignedInTestSupport.stepUntil(() -> unit1() != null);
		UnitInfoDataProcess udp = new UnitInfoDataProcess(screen);
		UnitInfo recorded = udp.getUnitInfoById("1");
		// The recorded digest is replaced while the download is still queued, so the check at the
		// end compares the package with a digest other than its own.
		recorded.setMd5("00000000000000000000000000000000");
		udp.updateUnitInfo(recorded);
		frame();
		HomeworkFixture.waitFor(() -> "资源包数据不全,请重新下载。".equals(ShadowToast.getTextOfLatestToast()));
		// On a mismatch the package is deleted, nothing is extracted, the entry is removed and the
		// md5error flag is set.
		assertFalse(new File(recorded.getFilename()).exists());
		assertEquals(0, Util.getFileNum(unitFolder().getPath()));
		assertNull(unit1());
		assertEquals("true", Session.getSession().get("md5error_1"));
	}
}
