/*
 * Drives the textbook, grade, class, homework-publishing and teacher-binding screens under
 * Robolectric against the StubServer. Users and relations are created by direct HTTP posts, and a
 * login is simulated by writing preferences. Several screens keep their choices in static fields,
 * so setUp resets them before each test to keep one test's picks out of the next. waitFor advances
 * the main looper until a network reply has been applied. cell() returns a grid cell and forces a
 * layout when the GridView has not created that child yet. Results are checked on views, toasts,
 * started intents and by querying the server.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.EditionData;
import com.zalrino.lisspeaking.data.Task;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The textbook, grade, class and teacher binding screens against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
public class CourseGradeClassTest {

	/**
	 * Paired with nanoTime in user() so that names stay unique across tests and runs.
	 */
	private static int seq;

	@Before
	public void setUp() {
		StubServer.start();
		// These statics outlive an activity: the edition lists, the chosen grade, the class name,
		// the class list and the binding mode would otherwise carry over between tests.
		Configure.EditionList.clear();
		Configure.EditionList_All = new ArrayList<>();
		SelectGradeActivity.grade = "";
		BinDingTeacherActivity.classname = "";
		BinDingTeacherActivity.class_list.clear();
		BinDingTeacherActivity.model = null;
		// Preferences must be initialised before logIn() writes to them.
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
	}

	// ---- helpers: accounts through the API, waiting for the app's requests ----

	private static JSONObject post(String url, String... kv) throws Exception {
		return new JSONObject(AccountTestSupport.post(url, kv));
	}

	/** Registers a user with the role; returns {id, name}. */
	private static String[] user(int role) throws Exception {
		// Every user gets the password "pw" and the real name "T" plus the user name, so tests can
		// expect a teacher to be shown as "T" followed by the user name.
		String name = "user_" + (++seq) + "_" + System.nanoTime();
		return new String[] { AccountTestSupport.account(name, "pw", "T" + name, role), name };
	}

	/**
	 * Stores what a successful login would store; the role given must match the one the user was
	 * registered with, or the screens and server disagree.
	 */
	private static void logIn(String[] u, int role) {
		SharedPreferencesUtil.saveUserDataToPreferences(u[0], u[1], "pw", "T" + u[1], role);
	}

	/** A student bound to the teacher in a class of that name (created by the binding). */
	private static void bind(String[] student, String[] teacher, String className) throws Exception {
		// Binding a student to a class name that does not exist yet creates that class under the
		// teacher; the test fails at once if the server refuses.
		assertTrue(post(Configure.AddRelation, "SelfID", student[0], "OtherID", teacher[0], "ClassName", className,
				"IsNeedSure", "on", "RelationType", "1").getBoolean("Success"));
	}

	/**
	 * Unlike a plain idle, idleFor advances the looper clock by 20 ms each round, so messages
	 * posted with a delay also run; the check comes before the timeout test, so a condition
	 * already met returns on the first round.
	 */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static View cell(GridView g, int pos) {
		// Idling first lets a pending adapter change reach the grid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Robolectric does not lay out views by itself, so the grid is measured and laid out at
		// 1000 by 2000 pixels to make it create the child; a position beyond the adapter's count
		// still returns null.
		if (g.getChildCount() <= pos) {
			g.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			g.layout(0, 0, 1000, 2000);
		}
		return g.getChildAt(pos);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Class<?> next(Activity a) {
		// Returns null when the activity started nothing, so a test can assert that no screen
		// followed.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- job 1: choose a textbook ----

	@Test
	public void teacherChoosesTextbookAndCourse() throws Exception {
		// Role 12 is the teacher role used throughout these tests.
		logIn(user(12), 12);
		SelectCourseActivity a = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gridView_courses);
		waitFor(() -> grid.getAdapter() != null);
		// First edition under Configure.ParentID, its name after the last "_"
		assertEquals("新标准英语", text(a, R.id.edition_tv));
		// The chosen edition's ID is saved as soon as the first edition is applied.
		assertEquals("3", SharedPreferencesUtil.getEditionID());
		assertEquals(2, grid.getAdapter().getCount());
		// A cell scrolled away and recycled for the other course shows that course
		View recycled = grid.getAdapter().getView(1, cell(grid, 0), grid);
		assertEquals("四年级下册", ((TextView) recycled.findViewById(R.id.grade_tv)).getText().toString());

		a.findViewById(R.id.spinner_rl).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) pop.getContentView();
		assertEquals(2, menu.getAdapter().getCount());
		// Picking the popup's second row switches the edition, and the grid reloads from the
		// server, going from two courses to one.
		menu.performItemClick(null, 1, 1);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("英语自主练习", text(a, R.id.edition_tv));
		assertEquals("4", SharedPreferencesUtil.getEditionID());

		View course = cell(grid, 0);
		assertEquals("三年级上册", ((TextView) course.findViewById(R.id.grade_tv)).getText().toString());
		// Tapping a course's image stores its grade and book reel, starts the main pager and
		// finishes this screen, all without waiting for the network.
		course.findViewById(R.id.m_image).performClick();
		assertEquals("3", SharedPreferencesUtil.GetGrade());
		assertEquals("A", SharedPreferencesUtil.GetBook_Reel());
		assertEquals(ViewPager_MainActivtiy.class, next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void studentGetsPracticeEditionOnly() throws Exception {
		logIn(user(26), 26);
		SelectCourseActivity a = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gridView_courses);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("英语自主练习", text(a, R.id.edition_tv));
		assertEquals(View.GONE, a.findViewById(R.id.down_arrow_iv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.back_tv).getVisibility());
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(R.id.spinner_rl).performClick();
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** The practice edition is found when its name starts with "自主练习". */
	@Test
	public void studentGetsPracticeEditionNamedWithPhraseFirst() throws Exception {
		// Added before the screen is built so the student's lookup finds it; setUp clears both
		// lists, so this edition exists only in this test.
		EditionData practice = new Gson().fromJson("{\"ID\":4,\"EditionName\":\"自主练习英语\",\"ParentID\":2}",
				EditionData.class);
		Configure.EditionList_All.add(practice);
		Configure.EditionList.add(practice);
		logIn(user(26), 26);
		SelectCourseActivity a = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gridView_courses);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("自主练习英语", text(a, R.id.edition_tv));
		assertEquals("4", SharedPreferencesUtil.getEditionID());
	}

	// ---- job 2: choose a grade, create and join a teacher's class ----

	/** On the binding screen: finds the teacher, taps "没有我的班级", then picks 四年级 and names the class. */
	private static SelectGradeActivity newClass(BinDingTeacherActivity b, String teacher, String cls) throws Exception {
		((TextView) b.findViewById(R.id.teachernickname_et)).setText(teacher);
		b.findViewById(R.id.search_iv).performClick();
		GridView classes = b.findViewById(R.id.grade_classs_gv);
		waitFor(() -> classes.getAdapter() != null);
		// The last cell is always the "no class" placeholder, whatever classes the teacher has.
		View none = cell(classes, classes.getAdapter().getCount() - 1);
		assertEquals("没有我的班级", ((TextView) none.findViewById(R.id.classname_tv)).getText().toString());
		none.findViewById(R.id.classname_rl).performClick();
		// The placeholder starts the grade screen, which is built from that intent so it gets the
		// teacher extras.
		SelectGradeActivity a = Robolectric.buildActivity(SelectGradeActivity.class, PersonalCenterTestSupport.started()).setup().get();
		GridView grid = a.findViewById(R.id.grade_gv);
		waitFor(() -> grid.getAdapter() != null);
		// Cell 1 is the second grade in the grid.
		cell(grid, 1).findViewById(R.id.classname_rl).performClick();
		((TextView) a.findViewById(R.id.class_et)).setText(cls);
		a.findViewById(R.id.confirm_binding_bt).performClick();
		// A non-empty relation ID in the preferences means the server created the class and bound
		// the student.
		waitFor(() -> !SharedPreferencesUtil.GetRelationID().isEmpty());
		return a;
	}

	@Test
	public void studentChoosesGradeAndJoinsNewClass() throws Exception {
		String[] teacher = user(12);
		logIn(user(26), 26);
		BinDingTeacherActivity b = Robolectric.buildActivity(BinDingTeacherActivity.class,
				new Intent().putExtra("model", "identity")).setup().get();
		// The class is saved as the grade followed by the typed name; HasStudentList [1,0] gives
		// one student in the new class and none for the placeholder.
		SelectGradeActivity a = newClass(b, teacher[1], "2班");
		assertEquals("四年级", SelectGradeActivity.grade);
		assertEquals(SelectCourseActivity.class, next(a));
		assertTrue(a.isFinishing() && b.isFinishing());
		JSONObject data = new JSONObject(post(Configure.VerifyRelationUser, "UserName", teacher[1]).getString("data"));
		JSONArray list = data.getJSONArray("ClassList");
		assertEquals("四年级2班", list.getJSONObject(0).getString("ClassName"));
		assertEquals("没有我的班级", list.getJSONObject(1).getString("ClassName"));
		assertEquals("[1,0]", data.getJSONArray("HasStudentList").toString());
	}

	/** Opened from the personal centre, the grade screen turns its third row into the bound teacher. */
	@Test
	public void joiningFromPersonalCentreShowsTeacher() throws Exception {
		// The student is created through PersonalCenterTestSupport, so binding starts from the
		// personal centre's entry with its intent.
		String[] teacher = user(12);
		String name = "user_pc_" + System.nanoTime();
		PersonalCenterTestSupport.user(name, "26", "小红");
		PersonalCenterActivity pc = PersonalCenterTestSupport.me(name);
		PersonalCenterTestSupport.entry(pc, "绑定老师");
		BinDingTeacherActivity b = Robolectric.buildActivity(BinDingTeacherActivity.class, PersonalCenterTestSupport.started()).setup().get();
		assertTrue(newClass(b, teacher[1], "3班").isFinishing());
		ListView rows = pc.findViewById(R.id.personalCenterlist);
		// Row 2 is the third row, which turns into an unbind entry showing the teacher's real name
		// once the binding is done.
		View row = rows.getAdapter().getView(2, null, rows);
		assertEquals("解除绑定老师", ((TextView) row.findViewById(R.id.item_personlcenter_title)).getText().toString());
		assertEquals("T" + teacher[1], ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
	}

	@Test
	public void gradeScreenRefusesBadChoices() throws Exception {
		logIn(user(26), 26);
		SelectGradeActivity a = Robolectric.buildActivity(SelectGradeActivity.class,
				new Intent().putExtra("teacherid", "1")).setup().get();
		View confirm = a.findViewById(R.id.confirm_binding_bt);
		TextView classEt = a.findViewById(R.id.class_et);
		confirm.performClick();
		assertEquals("请选择年级", toast());
		// Setting the static grade directly stands for a pick in the grid.
		SelectGradeActivity.grade = "三年级";
		confirm.performClick();
		assertEquals("请输入班级！", toast());
		classEt.setText("1班!");
		confirm.performClick();
		assertEquals("班级名称不能有特殊符号", toast());
		classEt.setText("一二三四五六");
		confirm.performClick();
		assertEquals("班级名称过长,请输入5个字以内的班级名称！", toast());
	}

	// ---- job 3: a teacher publishes homework to a class with a deadline ----

	@Test
	public void teacherPublishesHomeworkWithDeadline() throws Exception {
		String[] teacher = user(12);
		bind(user(26), teacher, "三年级1班");
		logIn(teacher, 12);
		List<Task> tasks = new ArrayList<>();
		tasks.add(new Task("q1", "A", 1, 2, 1));
		// The tasks to publish are put in the Session before the screen is built, as the screen
		// that starts it would leave them.
		Session.getSession().put("Tasks", tasks);
		SelectClassActivity a = Robolectric.buildActivity(SelectClassActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter() != null);
		View cls = cell(grid, 0);
		assertEquals("三年级1班", ((TextView) cls.findViewById(R.id.classname_tv)).getText().toString());
		cls.findViewById(R.id.classname_rl).performClick();
		// Selecting a class that has students adds it to the static selection list.
		assertEquals(1, SelectClassActivity.selsect_classinfo.size());

		// Deadline: drag the year wheel up one place (next year), then save
		a.findViewById(R.id.deadline_tv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		View year = d.findViewById(R.id.year_wv);
		// One wheel row is 45 dp; at density 1.0 that is 45 pixels, so the finger moves from y 300
		// to 255, which shifts the year wheel forward by exactly one place.
		float step = 45 * a.getResources().getDisplayMetrics().density;
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 10, 300 - step, 0));
		d.findViewById(R.id.save_bt).performClick();
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; month and day are not zero-padded, to match
		// the screen's format.
		String deadline = (c.get(Calendar.YEAR) + 1) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		// The label shows the date with a trailing space; the stored date is trimmed before
		// comparing.
		assertEquals(deadline + " ", text(a, R.id.date_tv));
		assertEquals(deadline, SelectClassActivity.selsect_classinfo.get(0).getDate().trim());

		a.findViewById(R.id.publish_tv).performClick();
		waitFor(a::isFinishing);
		assertEquals("发布作业已成功！", toast());
		String classId = new JSONObject(post(Configure.VerifyRelationUser, "UserName", teacher[1]).getString("data"))
				.getJSONArray("ClassList").getJSONObject(0).getString("ID");
		JSONArray list = post(Configure.GetTeaTaskList, "UserID", teacher[0], "ClassID", classId).getJSONArray("data");
		assertEquals(1, list.length());
		String end = list.getJSONObject(0).getString("TaskEndDate");
		// The server returns the end date with its milliseconds between parentheses, and only that
		// number is parsed.
		long ms = Long.parseLong(end.substring(end.indexOf('(') + 1, end.indexOf(')')));
		Calendar e = Calendar.getInstance();
		e.setTimeInMillis(ms);
		assertEquals(c.get(Calendar.YEAR) + 1, e.get(Calendar.YEAR));
		// The deadline is stored as hour 23 of the chosen day.
		assertEquals(23, e.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void publishNeedsAClassWithStudents() throws Exception {
		String[] teacher = user(12);
		String[] student = user(26);
		bind(student, teacher, "三年级1班");
		// The class stays, without students, once the only student unbinds
		JSONObject rel = new JSONObject(post(Configure.GetTeaRelation, "SelfID", student[0]).getString("data"));
		// Removing the only relation leaves the class on the server but with no students.
		post(Configure.RemoveRelation, "RelationID", rel.getString("ID"));
		logIn(teacher, 12);
		SelectClassActivity a = Robolectric.buildActivity(SelectClassActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter() != null);
		a.findViewById(R.id.publish_tv).performClick();
		// Publishing with nothing selected is refused before any request is sent.
		assertEquals("请选择班级", toast());
		cell(grid, 0).findViewById(R.id.classname_rl).performClick();
		// A class without students is refused on selection and is not added to the list.
		assertEquals("该班级没有学生,请学生绑定该班级后再试!", toast());
		assertTrue(SelectClassActivity.selsect_classinfo.isEmpty());

		// A teacher with no class at all has only the "没有我的班级" cell, without students
		logIn(user(12), 12);
		SelectClassActivity b = Robolectric.buildActivity(SelectClassActivity.class).setup().get();
		GridView none = b.findViewById(R.id.class_gv);
		waitFor(() -> none.getAdapter() != null);
		assertEquals(1, none.getAdapter().getCount());
		// The toast is reset so that the next check sees a new toast and not the one left from the
		// first screen.
		ShadowToast.reset();
		cell(none, 0).findViewById(R.id.classname_rl).performClick();
		assertEquals("该班级没有学生,请学生绑定该班级后再试!", toast());
	}

	// ---- job 4: bind a teacher ----

	@Test
	public void studentBindsTeacherByName() throws Exception {
		String[] teacher = user(12);
		String[] other = user(26);
		bind(user(26), teacher, "三年级1班");
		logIn(user(26), 26);
		// With the session cleared, the binding must still succeed when the personal centre's rows
		// are missing.
		Session.getSession().cleanUpSession(); // at first login the personal centre's rows don't exist yet
		BinDingTeacherActivity a = Robolectric.buildActivity(BinDingTeacherActivity.class,
				new Intent().putExtra("model", "identity")).setup().get();
		((TextView) a.findViewById(R.id.teachernickname_et)).setText(teacher[1]);
		a.findViewById(R.id.search_iv).performClick();
		GridView grid = a.findViewById(R.id.grade_classs_gv);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("你的老师是:T" + teacher[1], text(a, R.id.teachername_tv));
		cell(grid, 0).findViewById(R.id.classname_rl).performClick();
		// Picking a class changes the button text and stores the class name in the static field.
		assertEquals("确定", text(a, R.id.confirm_binding_bt));
		assertEquals("三年级1班", BinDingTeacherActivity.classname);
		// a later search that finds no teacher keeps the teacher and class picked before
		((TextView) a.findViewById(R.id.teachernickname_et)).setText(other[1]);
		a.findViewById(R.id.search_iv).performClick();
		waitFor(() -> "当前用户名不是老师，请重新查找！".equals(toast()));
		a.findViewById(R.id.confirm_binding_bt).performClick();
		waitFor(() -> !SharedPreferencesUtil.GetRelationID().isEmpty());
		assertEquals(SelectCourseActivity.class, next(a));
		assertTrue(a.isFinishing());
		// The bound teacher's ID is saved along with the relation ID.
		assertEquals(teacher[0], SharedPreferencesUtil.GetBindingTeacherID());
	}

	@Test
	public void bindingRefusesUnknownTeacherNonTeacherAndNoClass() throws Exception {
		String[] teacher = user(12);
		String[] other = user(26);
		bind(user(26), teacher, "三年级1班");
		logIn(user(26), 26);
		// Built without a model extra, so nothing is bound automatically and each refusal can be
		// checked.
		BinDingTeacherActivity a = Robolectric.buildActivity(BinDingTeacherActivity.class).setup().get();
		TextView name = a.findViewById(R.id.teachernickname_et);
		TextView notice = a.findViewById(R.id.noclass_tv);
		a.findViewById(R.id.search_iv).performClick();
		// An empty name is refused locally, without a request.
		assertEquals("请输入老师ID编号", toast());

		name.setText("nobody_" + System.nanoTime());
		a.findViewById(R.id.search_iv).performClick();
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		// An unknown name shows the notice view instead of a toast.
		assertEquals("查找不到老师，请重新查找！", notice.getText().toString());

		name.setText(other[1]);
		a.findViewById(R.id.search_iv).performClick();
		waitFor(() -> "当前用户名不是老师，请重新查找！".equals(toast()));

		// A new search clears the class picked before it: binding then asks for a class
		name.setText(teacher[1]);
		a.findViewById(R.id.search_iv).performClick();
		GridView grid = a.findViewById(R.id.grade_classs_gv);
		waitFor(() -> grid.getAdapter() != null);
		cell(grid, 0).findViewById(R.id.classname_rl).performClick();
		// Searching again, even for the same teacher, clears the class picked before, so the
		// confirm button then asks for a class, starts nothing and the screen stays open.
		a.findViewById(R.id.search_iv).performClick();
		waitFor(() -> BinDingTeacherActivity.classname.isEmpty());
		a.findViewById(R.id.confirm_binding_bt).performClick();
		assertEquals("请选择班级！", toast());
		assertNotEquals(SelectCourseActivity.class, next(a));
		assertFalse(a.isFinishing());
	}
}
