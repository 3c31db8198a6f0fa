/*
 * Walks a teacher through assigning and following homework on Robolectric screens backed by the
 * stub server. HomeworkFixture seeds the classes, students, tasks and submissions. Its static
 * helpers (main, page, screen, withText, text, layout, waitFor, api) drive the screens and read
 * them. Hosted pages are fetched from the main pager by tag, so main() or records() has to run
 * before page() is used. A screen opened by a tap is rebuilt from the intent the application last
 * started. started() reads that intent and removes it, so each started screen can be read only
 * once.
 */
package com.zalrino.lisspeaking.activity;

import static com.zalrino.lisspeaking.activity.HomeworkFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.SelectUnitAdapter;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A teacher assigns homework and follows it. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeworkTest {

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void assignHomework() throws Exception {
		// One class with one student, plus a second class with its own student, so the homework
		// can be published to two classes at once.
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		f.students("三年级2班", "小红");
		f.signInTeacher();
		main();
		// Tab B of the teacher's main screen hosts the assign screen.
		Activity assign = page("B");
		assertTrue(assign instanceof AssginHomeWorkActivity);
		ListView units = (ListView) assign.findViewById(R.id.select_unit_lv);
		waitFor(() -> units.getAdapter() != null);
		View screen = screen(assign);
		((View) withText(screen, "Module 1").getParent()).performClick();
		Activity arrange = Robolectric.buildActivity(ArrangeActivity.class, started()).setup().get();
		ListView questions = (ListView) arrange.findViewById(R.id.listView_questions);
		waitFor(() -> questions.getAdapter() != null);
		arrange.findViewById(R.id.textView_preview).performClick();
		// Previewing before any question type is chosen only shows the choose-a-type toast.
		assertEquals("请选择题型", ShadowToast.getTextOfLatestToast());
		((View) withText(screen(arrange), "Listen and read the text.").getParent()).performClick();
		// Runs the work the selection posted to the main looper, so the next preview sees the
		// chosen type.
		shadowOf(Looper.getMainLooper()).idle();
		arrange.findViewById(R.id.textView_preview).performClick();

		Activity select = Robolectric.buildActivity(SelectClassActivity.class, started()).setup().get();
		// The class list loads asynchronously, so the test waits for the first class's row before
		// tapping both rows.
		waitFor(() -> withText(screen(select), "三年级1班") != null);
		((View) withText(screen(select), "三年级1班").getParent()).performClick();
		((View) withText(screen(select), "三年级2班").getParent()).performClick();
		((SelectClassActivity) select).onSaveSelectedDate("2030-6-15"); // the deadline, as the date dialog hands it
		select.findViewById(R.id.publish_tv).performClick();
		waitFor(select::isFinishing);
		assertEquals("发布作业已成功！", ShadowToast.getTextOfLatestToast());
		// Each class gets its own task on the server. The test checks the first task in each
		// class's list.
		for (String c : new String[] { "三年级1班", "三年级2班" }) {
			JsonObject task = api("Task/GetTeaTaskList", "UserID", f.teacherId, "ClassID", f.classId(c))
					.getAsJsonArray("data").get(0).getAsJsonObject();
			// The chosen day plus 23:59 is parsed in the default time zone, so "2030-6-15" becomes
			// the local epoch milliseconds of 2030-6-15 23:59, wrapped as /Date(ms)/.
			assertEquals("/Date(" + new SimpleDateFormat("yyyy-M-d H:m").parse("2030-6-15 23:59").getTime() + ")/",
					task.get("TaskEndDate").getAsString());
		}
		// both answers are in: no progress dialog is left on the closed screen
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		// Replaces page C (index 2) with the records screen, as the personal centre does.
		ViewPager_MainActivtiy.updatePage(2, "C", TeacherWorkRecordaActivity.class);
		Activity records = page("C");
		waitFor(() -> withText(screen(records), "Module 1 Hello") != null);

		// A new unit list handed to the unit list's adapter shows in the rows already built
		SelectUnitAdapter unitAdapter = (SelectUnitAdapter) units.getAdapter();
		UnitInfo animals = new UnitInfo();
		animals.setKeyWord("Module 2");
		animals.setUnitName("Animals");
		unitAdapter.setlist(Collections.singletonList(animals));
		// The row shows the keyword and the unit name separated by four spaces.
		assertEquals("Module 2    Animals", text(unitAdapter.getView(0, null, units), R.id.unit_tv));
	}

	/** Opened on December 31, the default deadline is January 1 of the next year. */
	@Test
	public void defaultDeadlineOnDecember31() throws Exception {
		new HomeworkFixture("三年级1班", "小明").signInTeacher();
		SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class).setup().get();
		// Set before initdate runs, so the default deadline is computed from this date: one day
		// after 2024-12-31 rolls both the month and the year, giving "2025-1-1 " with a trailing
		// space.
		select.calendar = new GregorianCalendar(2024, Calendar.DECEMBER, 31, 10, 0);
		// initdate is not public, so it is reached through reflection.
		Method initdate = SelectClassActivity.class.getDeclaredMethod("initdate");
		initdate.setAccessible(true);
		initdate.invoke(select);
		assertEquals("2025-1-1 ", text(screen(select), R.id.date_tv));
	}

	@Test
	public void previewHomework() {
		Activity preview = Robolectric.buildActivity(WorkPreviewActivity.class).setup().get();
		ListView list = (ListView) preview.findViewById(R.id.workpreview_lv);
		// The preview holds 19 rows of its own. Deleting the first row leaves 18, and the former
		// second item becomes item 0.
		assertEquals(19, list.getCount());
		View screen = screen(preview);
		assertNotNull(withText(screen, "1-标题内容"));
		list.getChildAt(0).findViewById(R.id.delete_iv).performClick();
		assertEquals(18, list.getCount());
		assertEquals("2-标题内容", list.getAdapter().getItem(0));
		preview.findViewById(R.id.selectclass_tv).performClick();
		assertEquals("选择班级", ShadowToast.getTextOfLatestToast());
	}

	/** The teacher's records of the first class, then of the class picked in the pop menu. */
	@Test
	public void teacherRecords() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		f.students("三年级2班", "小红");
		// Each class gets a task, unit 1 and unit 2, due a day from now, so switching classes must
		// swap the unit shown.
		f.assign("三年级1班", 1, tomorrow());
		f.assign("三年级2班", 2, tomorrow());
		f.signInTeacher();
		Activity records = records();
		assertEquals("三年级1班", text(records.getWindow().getDecorView(), R.id.spinner_tv));
		assertNull(withText(screen(records), "Module 2"));
		records.findViewById(R.id.spinner_rl).performClick();
		// The class menu is the latest popup window, and its content is a ListView.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The menu's rows must be laid out before getChildAt(1) can return the second class.
		layout(menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		waitFor(() -> withText(screen(records), "Module 2 Animals") != null);
		assertNull(withText(screen(records), "Module 1"));
		// The picked class is also stored in the preferences.
		assertEquals("三年级2班", SharedPreferencesUtil.getClassname());
	}

	/** No class yet (the menu holds only "没有我的班级"), then a class with no task yet: the empty hint both times. */
	@Test
	public void recordsWithoutTasks() throws Exception {
		// A class with no students is seeded, so the menu shows only the no-class entry.
		HomeworkFixture f = new HomeworkFixture("三年级1班");
		f.signInTeacher();
		Activity records = records();
		View screen = records.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.spinner_rl).getVisibility() == View.VISIBLE);
		assertEquals("没有我的班级", text(screen, R.id.spinner_tv));
		waitFor(() -> screen.findViewById(R.id.no_workrecorda).getVisibility() == View.VISIBLE);

		// A student is added on the server; the refresh button then reloads the class, which still
		// has no task.
		f.students("三年级1班", "小明");
		records.findViewById(R.id.refresh_iv).performClick();
		waitFor(() -> "三年级1班".equals(text(screen, R.id.spinner_tv)));
		waitFor(() -> screen.findViewById(R.id.no_workrecorda).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) screen.findViewById(R.id.workrecordlist)).getCount());
	}

	/** Each student's state and score; the report opens for one who has handed in, not for one who has not. */
	@Test
	public void workSituation() throws Exception {
		Activity situation = situation(true);
		View screen = situation.findViewById(android.R.id.content);
		assertEquals("Module 1 Hello", text(screen, R.id.title_amtv));
		assertEquals("平均分:80分", text(screen, R.id.averagescore_tv));
		assertEquals("平均用时:3分钟", text(screen, R.id.time_tv));
		// The three counts are padded with a space on each side.
		assertEquals(" 全部学生:2人 ", text(screen, R.id.all_stundent_tv));
		assertEquals(" 已交作业:1人 ", text(screen, R.id.complete_all_tv));
		assertEquals(" 未交作业:1人 ", text(screen, R.id.unfinished_tv));
		assertEquals("用时(分钟)", text(screen, R.id.usetime_tv)); // the column shows minutes, as the report does

		// Filters the list to students who have not handed in. A tap on such a row shows a toast
		// and starts nothing, so started() returns null.
		situation.findViewById(R.id.unfinished_tv).performClick();
		ListView list = (ListView) situation.findViewById(R.id.score_list);
		layout(screen);
		assertEquals(1, list.getCount());
		assertNotNull(withText(list, "小红"));
		list.getChildAt(0).performClick();
		assertEquals("该学生没有提交作业，无法查看报告！", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		situation.findViewById(R.id.complete_all_tv).performClick();
		layout(screen);
		assertEquals("80", text(list.getChildAt(0), R.id.score_tv));
		// A hand-in of 2.5 minutes shows as 3 in the column and in the average, while the report
		// receives the raw 2.5 as the QuestionTimes extra.
		assertEquals("3", text(list.getChildAt(0), R.id.usetime_tv));
		list.getChildAt(0).performClick();
		Intent report = started();
		assertEquals(WorkReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("2.5", report.getStringExtra("QuestionTimes"));
	}

	/** Before anyone hands in, the averages (null from the server) show as 0 and both students are listed. */
	@Test
	public void workSituationBeforeHandIn() throws Exception {
		View screen = situation(false).findViewById(android.R.id.content);
		assertEquals("平均分:0分", text(screen, R.id.averagescore_tv));
		assertEquals("平均用时:0分钟", text(screen, R.id.time_tv));
		assertEquals(" 已交作业:0人 ", text(screen, R.id.complete_all_tv));
		assertEquals(" 全部学生:2人 ", text(screen, R.id.all_stundent_tv));
	}

	/** One student's report; the unit's files, missing here, are downloaded again and extracted. */
	@Test
	public void workReport() throws Exception {
		// The list is switched to students who handed in, and the page is laid out so row 0 exists
		// before it is tapped.
		situation(true).findViewById(R.id.complete_all_tv).performClick();
		Activity situation = page("C");
		layout(situation.findViewById(android.R.id.content));
		((ListView) situation.findViewById(R.id.score_list)).getChildAt(0).performClick();
		Activity report = Robolectric.buildActivity(WorkReportActivity.class, started()).setup().get();
		View screen = report.findViewById(android.R.id.content);
		waitFor(() -> ((ListView) screen.findViewById(R.id.score_list)).getAdapter() != null);
		assertEquals("80", text(screen, R.id.totalscore_tv));
		// The hand-in happened during this run, so the completion date starts with today's date.
		assertTrue(text(screen, R.id.date_tv).startsWith("完成日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals("用时:3分钟", text(screen, R.id.time_tv));
		layout(screen);
		View row = ((ListView) screen.findViewById(R.id.score_list)).getChildAt(0);
		assertEquals("1 PartA", text(row, R.id.part_tv));
		assertEquals("Listen and repeat the words.", text(row, R.id.title_tv));
		assertEquals("80", text(row, R.id.score_tv));

		report.findViewById(R.id.word_details).performClick();
		// The unit's files are absent, so the first tap reports missing resources and starts a new
		// download of unit 1.
		assertEquals("没有找到作业资源,需要重新下载。", ShadowToast.getTextOfLatestToast());
		File unit = new File(UnitDownloadAdapter.frompath + "1/Mp3/s1.mp3");
		waitFor(unit::isFile);
		// The details button returns once the files are extracted; a second tap then opens the
		// exercise with isSubmit set to 1.
		waitFor(() -> screen.findViewById(R.id.word_details).getVisibility() == View.VISIBLE);
		report.findViewById(R.id.word_details).performClick();
		Intent exercise = started();
		assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
		assertEquals(1, exercise.getIntExtra("isSubmit", 0));
	}

	/** The records page as the personal centre opens it, once its list has loaded. */
	private static Activity records() throws Exception {
		main();
		ViewPager_MainActivtiy.updatePage(2, "C", TeacherWorkRecordaActivity.class);
		Activity records = page("C");
		ListView list = (ListView) records.findViewById(R.id.workrecordlist);
		// Waits for either the list's adapter or the empty hint, so this works both for a class
		// with tasks and for one without.
		waitFor(() -> list.getAdapter() != null
				|| records.findViewById(R.id.no_workrecorda).getVisibility() == View.VISIBLE);
		return records;
	}

	/**
	 * A task of a class where 小明 handed in 80 points in 2.5 minutes (if handedIn, else nothing) and 小红
	 * nothing, opened from the records.
	 */
	private static Activity situation(boolean handedIn) throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明", "小红");
		f.assign("三年级1班", 1, tomorrow());
		if (handedIn) {
			// Hands in 80 points in 2.5 minutes for one student only, which gives one finished and
			// one unfinished student.
			f.submit(f.studentId("小明"), 80, 2.5f);
		}
		f.signInTeacher();
		Activity records = records();
		// The records list needs a layout pass before getChildAt(0) returns the first task's row.
		layout(records.findViewById(android.R.id.content));
		((ListView) records.findViewById(R.id.workrecordlist)).getChildAt(0).findViewById(R.id.item_workrecord_rl)
				.performClick();
		// Tapping a record replaces page C with the situation screen.
		Activity situation = page("C");
		assertTrue(situation instanceof WorkSituationActivity);
		waitFor(() -> ((ListView) situation.findViewById(R.id.score_list)).getAdapter() != null);
		return situation;
	}

	private static Date tomorrow() {
		// 86,400,000 ms is 24 hours, so the due date is exactly one day after now.
		return new Date(System.currentTimeMillis() + 86400000L);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
