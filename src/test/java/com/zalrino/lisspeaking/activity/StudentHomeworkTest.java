package com.zalrino.lisspeaking.activity;

import static com.zalrino.lisspeaking.activity.HomeworkFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A student's homework list and practice records. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeworkTest {

	/**
	 * The server is started by the fixture's sign-in and stopped here after each test.
	 */
	@After
	public void stop() {
		StubServer.stop();
	}

	/** A handed-in task opens its report; an open one downloads its unit's files, then starts the exercise. */
	@Test
	public void homeworkList() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		// Unit 2 is assigned and handed in (80 points, 2.5) before unit 1 is assigned. The
		// handed-in task is listed first.
		f.assign("三年级1班", 2, day(1));
		f.submit(f.studentId("小明"), 80, 2.5f);
		f.assign("三年级1班", 1, day(1));
		ListView list = homework(f);
		assertEquals(2, list.getCount());
		View done = list.getChildAt(0), open = list.getChildAt(1);
		assertEquals("Module 2 Animals", text(done, R.id.todayworkunit_tv));
		assertEquals("80分", text(done, R.id.score_tv));
		assertEquals("赶快去做作业吧！", text(open, R.id.completion_tv));
		// The new-work mark shows because one task is still open.
		assertEquals(View.VISIBLE, ViewPager_MainActivtiy.newwork2.getVisibility());

		done.findViewById(R.id.dowork_bt).performClick();
		Intent report = started();
		assertEquals(WorkReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("2", report.getStringExtra("unitId"));

		open.findViewById(R.id.dowork_bt).performClick();
		// Unit 1's files are not on disk yet, so the first tap only toasts and starts nothing.
		assertEquals("请先下载Module 1资源。", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		View download = open.findViewById(R.id.downlaod_progressbar);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		// Downloaded units are unpacked under frompath + unit ID.
		File unit = new File(UnitDownloadAdapter.frompath + "1/Img/pic1.jpg");
		// one main-looper task at a time, each followed by a layout pass (as a screen redraws between
		// messages), so the row is listening before the download's last progress arrives
		SignedInTestSupport.stepUntil(() -> layout(list) && unit.isFile() && open.findViewById(R.id.dowork_bt).getVisibility() == View.VISIBLE);
		// With the files present, the button opens the exercise for the student's task of unit 1.
		open.findViewById(R.id.dowork_bt).performClick();
		Intent exercise = started();
		assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
		assertEquals(task(f.studentId("小明"), 1).get("TaskID").getAsString(), exercise.getStringExtra("stuTaskId"));
		assertEquals("1", exercise.getStringExtra("unitId"));
	}

	/** An expired task offers nothing and is not counted new; a unit the server has no files for isn't downloaded. */
	@Test
	public void expiredTaskAndFailedDownload() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		// Deadline yesterday: the task counts as expired. Only unit 99's open task is counted new,
		// giving mcount 1.
		f.assign("三年级1班", 1, day(-1));
		f.assign("三年级1班", 99, day(1));
		ListView list = homework(f);
		View expired = list.getChildAt(0), missing = list.getChildAt(1);
		assertEquals("作业已过期", text(expired, R.id.completion_tv));
		assertEquals(View.GONE, expired.findViewById(R.id.dowork_bt).getVisibility());
		assertEquals(View.GONE, expired.findViewById(R.id.downlaod_progressbar).getVisibility());
		assertEquals(1, ViewPager_MainActivtiy.mcount);

		// Before a download, tapping do-work changes nothing here. The failed download then leaves
		// no folder 99 and keeps the download control for another try.
		missing.findViewById(R.id.dowork_bt).performClick();
		missing.findViewById(R.id.downlaod_progressbar).performClick();
		waitFor(() -> "单元资源不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(UnitDownloadAdapter.frompath + "99").exists());
		assertEquals(View.VISIBLE, missing.findViewById(R.id.downlaod_progressbar).getVisibility());
	}

	/** The homework page opened on its own, before any other screen has opened the database. */
	@Test
	public void homeworkPageFirstToOpenTheDatabase() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		f.assign("三年级1班", 1, day(1));
		f.signInStudent("小明");
		// Built directly, not through the main screen.
		Activity page = Robolectric.buildActivity(StudentWorkRecordaActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.workrecordlist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
	}

	/** The practice records page, as the personal centre opens it: this month, then the month picked. */
	@Test
	public void practiceRecords() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		f.signInStudent("小明");
		main();
		// Index 2 is tab C, swapped to the records page as the personal centre does.
		ViewPager_MainActivtiy.updatePage(2, "C", ExerciseRecordActivity.class);
		Activity records = page("C");
		View screen = screen(records);
		// Calendar.MONTH is 0-based, hence the +1. For example March reads " 3月  ", with its
		// spaces.
		assertEquals(" " + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月  ", text(screen, R.id.spinner_tv));
		assertEquals(0, ((ListView) screen.findViewById(R.id.workrecordlist)).getCount());
		records.findViewById(R.id.spinner_rl).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		layout(menu);
		assertEquals(12, menu.getCount());
		// Position 2 is the third month, March.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertEquals(" 3月  ", text(screen, R.id.spinner_tv));
		// Back puts the personal centre into tab C again.
		records.findViewById(R.id.back_iv).performClick();
		assertTrue(page("C") instanceof PersonalCenterActivity);
	}

	/** The student's homework tab (tab B of the main screen) once its list has loaded, laid out. */
	private static ListView homework(HomeworkFixture f) throws Exception {
		f.signInStudent("小明");
		main();
		// The tab "作 业" tapped (Robolectric's TabHost keeps no tab views to tap).
		ViewPager_MainActivtiy.tabHost.setCurrentTab(1);
		Activity page = page("B");
		assertTrue(page instanceof StudentWorkRecordaActivity);
		ListView list = (ListView) page.findViewById(R.id.workrecordlist);
		waitFor(() -> list.getAdapter() != null);
		screen(page);
		return list;
	}

	private static Date day(int fromToday) {
		// Multiplying by a long literal keeps the product long. day(-1) is exactly 86400000 ms
		// ago, not the previous calendar day.
		return new Date(System.currentTimeMillis() + fromToday * 86400000L);
	}

	private static Intent started() {
		// Consumes the next started intent, and gives null when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
