/*
 * Tests the account screen against the stub server, which is started before each test and stopped
 * after it. One test checks that a new name is saved in the preferences, on the server and on the
 * personal centre page. The other checks the local name and password rules and then the server's
 * check of the old password. type() writes text straight into the EditText with the given id.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoTest {

	@Before
	public void up() {
		StubServer.start();
	}

	@After
	public void down() {
		StubServer.stop();
	}

	private static void type(UpdateUserInfo u, int id, String text) {
		((EditText) u.findViewById(id)).setText(text);
	}

	@Test
	public void newNameIsSavedAndShown() throws Exception {
		PersonalCenterTestSupport.user("stu3", "26", "小明");
		PersonalCenterTestSupport.entry(PersonalCenterTestSupport.me("stu3"), "账号管理");
		// The account entry replaces page C with this screen; after saving, page C holds the
		// personal centre again.
		UpdateUserInfo u = (UpdateUserInfo) ViewPager_MainActivtiy.manager.getActivity("C");
		assertEquals("stu3", ((TextView) u.findViewById(R.id.my_account)).getText().toString());
		type(u, R.id.truename_ev, "小红");
		u.findViewById(R.id.save_bt).performClick();
		PersonalCenterTestSupport.waitFor(() -> "修改成功。".equals(PersonalCenterTestSupport.toast()));
		assertEquals("小红", SharedPreferencesUtil.GetTrueName());
		assertEquals("小红", PersonalCenterTestSupport.api("GetUserInfoByName", "UserName", "stu3").get("TrueName").getAsString());
		PersonalCenterActivity pc = (PersonalCenterActivity) ViewPager_MainActivtiy.manager.getActivity("C");
		assertEquals("小红", ((TextView) pc.findViewById(R.id.name_tv)).getText().toString());
	}

	@Test
	public void nameAndPasswordRules() throws Exception {
		String id = PersonalCenterTestSupport.user("stu4", "26", "小明");
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		// The account is stored locally with the old password secret1, so the screen built
		// directly below reads it.
		SharedPreferencesUtil.saveUserDataToPreferences(id, "stu4", "secret1", "小明", 26);
		UpdateUserInfo u = Robolectric.buildActivity(UpdateUserInfo.class).setup().get();
		// Each row gives the name, old, new and confirm passwords and the expected toast. A
		// seven-character name is too long, and three characters are outside 6 to 16.
		String[][] cases = {
				{ "", "", "", "", "真实姓名不能为空！" },
				{ "一二三四五六七", "", "", "", "输入真实姓名太长了" },
				{ "小明", "", "abcdef", "abcdef", "请输入旧密码！" },
				{ "小明", "secret1", "", "", "输入密码为空" },
				{ "小明", "secret1", "abc", "abc", "密码长度应在6~16位" },
				{ "小明", "secret1", "abcdef", "", "输入确认密码为空" },
				{ "小明", "secret1", "abcdef", "abcdeg", "输入两次密码不一致" } };
		for (String[] c : cases) {
			type(u, R.id.truename_ev, c[0]);
			type(u, R.id.oldpassword_ev, c[1]);
			type(u, R.id.newpassword_ev, c[2]);
			type(u, R.id.truepassword_ev, c[3]);
			u.findViewById(R.id.save_bt).performClick();
			// The message joins the first three fields so a failing row can be found.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], PersonalCenterTestSupport.toast());
		}
		// the server checks the old password; a right one changes it and the stored one
		type(u, R.id.oldpassword_ev, "wrong12");
		type(u, R.id.truepassword_ev, "abcdef");
		u.findViewById(R.id.save_bt).performClick();
		PersonalCenterTestSupport.waitFor(() -> "原密码错误".equals(PersonalCenterTestSupport.toast()));
		type(u, R.id.oldpassword_ev, "secret1");
		u.findViewById(R.id.save_bt).performClick();
		PersonalCenterTestSupport.waitFor(() -> "修改成功。".equals(PersonalCenterTestSupport.toast()));
		assertEquals("abcdef", SharedPreferencesUtil.GetPassword());
		// Logging in with the new password now returns an answer.
		assertTrue(PersonalCenterTestSupport.api("AppLogin", "UserName", "stu4", "Password", "abcdef") != null);
	}
}
