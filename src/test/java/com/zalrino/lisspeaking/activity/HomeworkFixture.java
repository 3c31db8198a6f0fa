package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.dao.DataBaseConfig;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.ZipExtractorList;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the homework tests (a teacher's and a student's) share: the stand-in API with a teacher and the students
 * of a class made through it, the signed-in state that login and course selection leave, and
 * waiting for the app's background requests.
 */
final class HomeworkFixture {

	/**
	 * seq counts fixtures across the JVM. Together with the nanoTime part, for example
	 * "u123456_0", it keeps account names apart on a server that outlives one test.
	 */
	static int seq;
	final String tag = "u" + System.nanoTime() % 1000000 + "_" + (seq++);
	String teacherId, teacherName;

	/** Starts the API; a teacher (role 12) with class "班级name" bound by the given students. */
	HomeworkFixture(String className, String... students) throws Exception {
		StubServer.start();
		// These statics cache state between tests and are cleared so that each fixture starts
		// afresh.
		DataBaseConfig.dataBaseConfig = null;
		reset(DownloadService.class, "DOWNLOAD_MANAGER");
		reset(ZipExtractorList.class, "zipExtractorList");
		Session.getSession().cleanUpSession();
		UnitDownloadAdapter.frompath = Environment.getExternalStorageDirectory() + "/zalriNo_Lisspeaking/QuestionFiles/";
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		teacherName = "t" + tag;
		// Role 12 is used for the teacher and 26 for students, as signInTeacher and signInStudent
		// store them.
		teacherId = account(teacherName, 12, "王老师");
		students(className, students);
	}

	/** Students of the given names, bound to the teacher in the class. */
	void students(String className, String... names) throws Exception {
		for (String s : names) {
			// Relation type "1" binds the student (SelfID) to the teacher (OtherID) in the named
			// class.
			api("Account/AddRelation", "SelfID", account(s + tag, 26, s), "OtherID", teacherId, "RelationType", "1",
					"ClassName", className);
		}
	}

	String classId(String className) throws Exception {
		for (JsonElement c : api("Account/VerifyRelationUser", "UserName", teacherName).getAsJsonObject("data")
				.getAsJsonArray("ClassList")) {
			if (c.getAsJsonObject().get("ClassName").getAsString().equals(className)) {
				return c.getAsJsonObject().get("ID").getAsString();
			}
		}
		// Returns null when the teacher has no class by that name.
		return null;
	}

	/**
	 * Sets a static field to null by reflection. On an instance field, set(null, …) throws
	 * NullPointerException.
	 */
	private static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** POSTs a form to the API and returns its JSON. */
	static JsonObject api(String path, String... form) throws Exception {
		// The form holds names and values in turn, as every caller passes them.
		return JsonParser.parseString(AccountTestSupport.post("http://homework.example/API/Api/" + path, form))
				.getAsJsonObject();
	}

	static String account(String name, int role, String trueName) throws Exception {
		return AccountTestSupport.account(name, "pw", trueName, role);
	}

	String studentId(String name) throws Exception {
		return api("Account/GetUserInfoByName", "UserName", name + tag).getAsJsonObject("data").get("UserID").getAsString();
	}

	/** The teacher assigns question 101, as of the given unit, to the class, due at the given day. */
	void assign(String className, int unitId, Date due) throws Exception {
		String classId = classId(className);
		// The "yyyy-M-d" pattern writes months and days without leading zeros. The task opens at
		// 0:0:1 today and closes at 23:59 on the due day.
		String day = new SimpleDateFormat("yyyy-M-d").format(new Date());
		String end = new SimpleDateFormat("yyyy-M-d").format(due);
		api("Task/AndroidAddTask", "FormData", "{\"UserID\":\"" + teacherId + "\",\"ClassIDs\":\"" + classId
				+ "\",\"TaskStartDate\":\"" + day + " 0:0:1\",\"TaskEndDate\":\"" + end + " 23:59\",\"Questions\":[{\"ID\":\"101\","
				+ "\"Part\":\"A\",\"UnitID\":" + unitId + ",\"Count\":3,\"Sort\":1}]}");
	}

	/** The student's i-th task row (GetStuTaskList). */
	static JsonObject task(String studentId, int i) throws Exception {
		// Only tasks starting from the first of the current month are listed. An empty end date
		// leaves the range open.
		String month = new SimpleDateFormat("yyyy-M-1").format(new Date());
		return api("Task/GetStuTaskList", "UserID", studentId, "TaskStartDate", month + " 00:00:00", "TaskEndDate", "")
				.getAsJsonObject("data").getAsJsonArray("Rows").get(i).getAsJsonObject();
	}

	/** The student answers question 101 with the score and minutes given, and hands the task in. */
	void submit(String studentId, int score, float minutes) throws Exception {
		// Always works on row 0, the student's first listed task.
		String stuTask = task(studentId, 0).get("ID").getAsString();
		api("Task/AndroidSaveQuestionAnswer", "FormData", "{\"StuTaskID\":\"" + stuTask + "\",\"UserID\":\"" + studentId
				+ "\",\"AnswerList\":[{\"QuestionID\":\"101\",\"Score\":100,\"StuScore\":" + score
				+ ",\"AnswerTimes\":" + minutes + ",\"Stars\":2}]}");
		api("Task/SubmitTask", "StuTaskID", stuTask, "UserID", studentId);
	}

	/** What login and course selection store for the teacher. */
	void signInTeacher() {
		SharedPreferencesUtil.saveUserDataToPreferences(teacherId, teacherName, "pw", "王老师", 12);
		SharedPreferencesUtil.saveEditionToPreferences("3", "外研社_新标准英语");
		SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "A", "三年级上");
	}

	/** What login (with its teacher relation) and course selection store for a student. */
	void signInStudent(String name) throws Exception {
		// Takes the bare name: the tag is added here as it was when the account was made.
		String id = studentId(name);
		SharedPreferencesUtil.saveUserDataToPreferences(id, name + tag, "pw", name, 26);
		JsonObject rel = api("Account/GetTeaRelation", "SelfID", id).getAsJsonObject("data");
		// Stores the teacher's id, the student's id and the relation's id, in that order.
		SharedPreferencesUtil.saveRelationID(rel.get("OtherID").getAsString(), id, rel.get("ID").getAsString());
		SharedPreferencesUtil.saveEditionToPreferences("3", "外研社_新标准英语");
		SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "A", "三年级上");
	}

	/** The main screen, as login opens it. */
	static ViewPager_MainActivtiy main() {
		return Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
	}

	/** The page that the main screen's pager shows under the tab. */
	static Activity page(String tab) {
		return ViewPager_MainActivtiy.manager.getActivity(tab);
	}

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 s. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The main looper is paused under Robolectric. idleFor moves its clock on 20 ms and
			// runs what the request threads posted. The sleep gives those threads real time to
			// finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Rethrown unchecked, since waitFor declares no checked exceptions.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lays the view tree out on a 720 x 1280 screen, so that list rows exist. */
	static boolean layout(View root) {
		// Exact specs fix the size at 720 x 1280 whatever the views ask for. Without measure and
		// layout, a ListView builds no rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return true;
	}

	static View screen(Activity a) {
		// The content frame holds the activity's own layout.
		View root = a.findViewById(android.R.id.content);
		layout(root);
		return root;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first visible view under root whose text contains the given text, or null. */
	static TextView withText(View root, String text) {
		// An INVISIBLE or GONE view is skipped together with all its children. Otherwise the
		// search is depth-first in child order.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
