/*
 * Tests the personal centre's menu for a student and for a teacher. Accounts and teacher bindings
 * are made through the stub server, and PersonalCenterTestSupport runs the logins through the app.
 * A student's menu depends on a relation request, so the test waits for it, while the teacher's
 * menu is checked at once. Each entry either starts another screen, read from the application
 * context's queue, or swaps the page in tab C of the main screen.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	@Before
	public void up() {
		StubServer.start();
	}

	@After
	public void down() {
		StubServer.stop();
	}

	/**
	 * Reads the menu titles from the adapter, giving an empty list while no adapter is set. This
	 * lets waitFor poll it until the menu loads.
	 */
	private static List<String> titles(PersonalCenterActivity pc) {
		ListView list = pc.findViewById(R.id.personalCenterlist);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	private static View row(PersonalCenterActivity pc, int i) {
		ListView list = pc.findViewById(R.id.personalCenterlist);
		// A null convertView makes the adapter build a new row for position i on every call.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void studentMenuShowsTeacherAndUnbinds() throws Exception {
		String tea = PersonalCenterTestSupport.user("tea1", "12", "王老师");
		String stu = PersonalCenterTestSupport.user("stu1", "26", "小明");
		PersonalCenterTestSupport.api("AddRelation", "SelfID", stu, "OtherID", tea, "RelationType", "1", "ClassName", "一班");
		PersonalCenterActivity pc = PersonalCenterTestSupport.me("stu1");
		// The student's six entries appear only after the relation request answers.
		PersonalCenterTestSupport.waitFor(() -> titles(pc).size() == 6);
		assertEquals("[课本选择, 关注我, 解除绑定老师, 账号管理, 反馈意见, 系统设置]", titles(pc).toString());
		assertEquals("小明", ((TextView) pc.findViewById(R.id.name_tv)).getText().toString());
		TextView content = row(pc, 2).findViewById(R.id.content_tv);
		// Row 2 is the binding entry; once loaded, its content shows the bound teacher's real
		// name.
		PersonalCenterTestSupport.waitFor(() -> content.getText().toString().equals("王老师"));

		PersonalCenterTestSupport.entry(pc, "解除绑定老师");
		// Unbinding asks for confirmation in a dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TextView title = row(pc, 2).findViewById(R.id.item_personlcenter_title);
		PersonalCenterTestSupport.waitFor(() -> title.getText().toString().equals("绑定老师"));
		assertEquals("解除绑定老师成功", PersonalCenterTestSupport.toast());
		// The stub server no longer reports a relation; api returns null when data is not a JSON
		// object.
		assertNull(PersonalCenterTestSupport.api("GetTeaRelation", "SelfID", stu));

		// each entry opens its screen
		row(pc, 2).findViewById(R.id.item_rl).performClick();
		// started() takes the next queued intent on each call, so each assertion matches the entry
		// just tapped.
		assertEquals(BinDingTeacherActivity.class.getName(), PersonalCenterTestSupport.started().getComponent().getClassName());
		PersonalCenterTestSupport.entry(pc, "关注我");
		assertEquals(ConcernMe_Activity.class.getName(), PersonalCenterTestSupport.started().getComponent().getClassName());
		PersonalCenterTestSupport.entry(pc, "系统设置");
		assertEquals(SysSetingActivity.class.getName(), PersonalCenterTestSupport.started().getComponent().getClassName());
		PersonalCenterTestSupport.entry(pc, "课本选择");
		assertEquals(SelectCourseActivity.class.getName(), PersonalCenterTestSupport.started().getComponent().getClassName());
		PersonalCenterTestSupport.entry(pc, "反馈意见");
		assertTrue(ViewPager_MainActivtiy.manager.getActivity("C") instanceof FeedBackActivity);
		// Feedback replaces the page in tab C instead of starting a screen, and the personal
		// centre's body is hidden.
		assertEquals(View.GONE, pc.findViewById(R.id.body_rl).getVisibility());
	}

	@Test
	public void teacherMenuAndAStudentWhoMayNotUnbind() throws Exception {
		String tea = PersonalCenterTestSupport.user("tea2", "12", "李老师");
		PersonalCenterActivity pc = PersonalCenterTestSupport.me("tea2");
		// a teacher's menu is built without asking for a relation
		assertEquals("[课本选择, 布置作业记录, 账号管理, 反馈意见, 系统设置]", titles(pc).toString());
		PersonalCenterTestSupport.entry(pc, "布置作业记录");
		assertTrue(ViewPager_MainActivtiy.manager.getActivity("C") instanceof TeacherWorkRecordaActivity);

		// a binding that carries a message may not be removed by the student
		String stu = PersonalCenterTestSupport.user("stu2", "26", "小刚");
		PersonalCenterTestSupport.api("AddRelation", "SelfID", stu, "OtherID", tea, "RelationType", "1", "ClassName", "二班", "Message", "学校统一绑定");
		PersonalCenterActivity pc2 = PersonalCenterTestSupport.me("stu2");
		PersonalCenterTestSupport.waitFor(() -> titles(pc2).contains("解除绑定老师"));
		PersonalCenterTestSupport.entry(pc2, "解除绑定老师");
		// The tap ends with a refusal toast rather than the success message.
		assertEquals("没有解绑老师的权限！", PersonalCenterTestSupport.toast());
	}
}
