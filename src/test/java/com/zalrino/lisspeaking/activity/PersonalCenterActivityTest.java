package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	private static PersonalCenterActivity tabC(ViewPager_MainActivtiy main) {
		ViewPager_MainActivtiy.tabHost.setCurrentTab(2);
		return (PersonalCenterActivity) Session.getSession().get("PersonalCenterActivity");
	}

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
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void studentMenuShowsTeacherAndUnbinds() throws Exception {
		String tea = I12.user("tea1", "12", "王老师");
		String stu = I12.user("stu1", "26", "小明");
		I12.api("AddRelation", "SelfID", stu, "OtherID", tea, "RelationType", "1", "ClassName", "一班");
		PersonalCenterActivity pc = tabC(I12.login("stu1"));
		I12.waitFor(() -> titles(pc).size() == 6);
		assertEquals("[课本选择, 关注我, 解除绑定老师, 账号管理, 反馈意见, 系统设置]", titles(pc).toString());
		assertEquals("小明", ((TextView) pc.findViewById(R.id.name_tv)).getText().toString());
		TextView content = row(pc, 2).findViewById(R.id.content_tv);
		I12.waitFor(() -> content.getText().toString().equals("王老师"));

		row(pc, 2).findViewById(R.id.item_rl).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.button_confirm).performClick();
		TextView title = row(pc, 2).findViewById(R.id.item_personlcenter_title);
		I12.waitFor(() -> title.getText().toString().equals("绑定老师"));
		assertEquals("解除绑定老师成功", I12.toast());
		assertEquals(null, I12.api("GetTeaRelation", "SelfID", stu));

		// each entry opens its screen
		row(pc, 2).findViewById(R.id.item_rl).performClick();
		assertEquals(BinDingTeacherActivity.class.getName(), next());
		row(pc, 1).findViewById(R.id.item_rl).performClick();
		assertEquals(ConcernMe_Activity.class.getName(), next());
		row(pc, 5).findViewById(R.id.item_rl).performClick();
		assertEquals(SysSetingActivity.class.getName(), next());
		row(pc, 0).findViewById(R.id.item_rl).performClick();
		assertEquals(SelectCourseActivity.class.getName(), next());
		row(pc, 4).findViewById(R.id.item_rl).performClick();
		assertTrue(ViewPager_MainActivtiy.manager.getActivity("C") instanceof FeedBackActivity);
		assertEquals(View.GONE, pc.findViewById(R.id.body_rl).getVisibility());
	}

	private static String next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}
}
