/*
 * Robolectric tests for the account screens: login, registration, choosing a role, forgotten
 * password and password reset. They run against the stub server through helpers from
 * AccountTestSupport. Each test enters bad input case by case, checks the toast it produces, and
 * then checks the screen that a valid input opens or the data the server stored. A toast read with
 * toast() right after a click shows a check made with no wait for the server; waitForToast is used
 * where the server's reply decides the message.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rules, branches and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountBranchesTest extends AccountTestSupport {

	private static LoginActivity loginAs(String name, String password) {
		// Stored user data is blanked first, so no saved login from an earlier test affects the
		// new LoginActivity.
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		SharedPreferencesUtil.saveUserDataToPreferences("", "", "", "", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountJobsTest.logIn(login, name, password);
		// Returns only after the login has finished the activity, so the started screen can be
		// checked at once.
		waitUntil(login::isFinishing);
		return login;
	}

	/** Each role goes where the login code sends it. */
	@Test
	public void loginRoutesByRoleAndName() throws Exception {
		// An account with an empty real name and role 0 is sent to IdentityActivity in "update"
		// mode, with ROLE "0".
		String noName = newPhone();
		account(noName, "secret1", "", 0);
		loginAs(noName, "secret1");
		Intent i = started(IdentityActivity.class);
		assertEquals("update", i.getStringExtra("model"));
		assertEquals("0", i.getStringExtra("ROLE"));

		String student = newPhone();
		account(student, "secret1", "小明", 26);
		// The grade is saved before login so the assertion below shows that a role-26 login clears
		// it.
		SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "1", "三年级");
		loginAs(student, "secret1");
		started(SelectCourseActivity.class);
		assertNull(SharedPreferencesUtil.GetGrade()); // a student always picks the course again

		String teacher = newPhone();
		account(teacher, "secret1", "王老师", 12);
		SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "1", "三年级");
		loginAs(teacher, "secret1");
		// Role 12 with a saved grade opens the main ViewPager screen.
		started(ViewPager_MainActivtiy.class);

		SharedPreferencesUtil.saveUserDataToPreferences("", "", "", "", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The same activity is reused for both failed attempts; an unknown name is rejected by the
		// server.
		AccountJobsTest.logIn(login, "nobody" + newPhone(), "secret1");
		waitForToast("用户不存在");
		AccountJobsTest.logIn(login, teacher, "12345");
		// A 5-character password is rejected locally, before any request.
		assertEquals(string(R.string.password_length), toast());
	}

	/** The account checks of registration, phone and e-mail names, and a name already taken. */
	@Test
	public void registerChecks() throws Exception {
		RegisterAcitivty reg = Robolectric.buildActivity(RegisterAcitivty.class).setup().get();
		// Each row has one bad field: an empty name, a 7-digit number, an 11-digit number that is
		// still refused, an address without a dotted suffix, an empty or 5-character password, and
		// an empty or 17-character confirmation.
		String[][] cases = {
				{ "", "secret1", "secret1", string(R.string.input_username) },
				{ "1381234", "secret1", "secret1", string(R.string.illegal_phone_number) },
				{ "12012345678", "secret1", "secret1", string(R.string.illegal_phone_number) },
				{ "someone@mail", "secret1", "secret1", string(R.string.emailformat_error) },
				{ newPhone(), "", "secret1", string(R.string.inputpasswordisnull) },
				{ newPhone(), "12345", "12345", string(R.string.inputpasswordlength) },
				{ newPhone(), "secret1", "", string(R.string.inputpasswordisnull2) },
				{ newPhone(), "secret1", "12345678901234567", string(R.string.inputpasswordlength2) }, };
		for (String[] c : cases) {
			type(reg, R.id.username_et, c[0]);
			type(reg, R.id.register_pwd_et, c[1]);
			type(reg, R.id.register_pwd2_et, c[2]);
			click(reg, R.id.register_bt);
			// Using the account name as the assertion message shows which case failed.
			assertEquals(c[0], c[3], toast());
		}
		String taken = newPhone();
		account(taken, "secret1", "", 0);
		type(reg, R.id.username_et, taken);
		// Only the confirmation is retyped: after the last case, the first password field still
		// holds "secret1", and the confirmation held the 17-character value.
		type(reg, R.id.register_pwd2_et, "secret1");
		click(reg, R.id.register_bt);
		waitForToast("注册失败,用户名已存在");
		// A taken name leaves the register screen open.
		assertFalse(reg.isFinishing());

		String mail = "u" + newPhone() + "@mail.example.com";
		type(reg, R.id.username_et, mail);
		click(reg, R.id.register_bt);
		waitUntil(reg::isFinishing);
		// An e-mail name is stored in the Email field, and Phone stays empty.
		JSONObject user = new JSONObject(post(Configure.GetUserInfoByName, "UserName", mail)).getJSONObject("data");
		assertEquals(mail, user.getString("Email"));
		assertEquals("", user.getString("Phone"));
	}

	/** The role screen's checks, a role given by the login, and binding a teacher next. */
	@Test
	public void roleChecksAndBinding() throws Exception {
		IdentityActivity none = Robolectric.buildActivity(IdentityActivity.class,
				new Intent().putExtra("model", "register")).setup().get();
		// A real name with no role chosen is refused.
		type(none, R.id.truename_et, "小明");
		click(none, R.id.nobinding);
		assertEquals("请选择身份。", toast());

		String phone = newPhone();
		String id = account(phone, "secret1", "", 0);
		SharedPreferencesUtil.saveUserDataToPreferences(id, phone, "secret1", "", 0);
		// ROLE "26" passed from the login hides the teacher section, shows the bind-teacher button
		// and locks the student choice.
		IdentityActivity idt = Robolectric.buildActivity(IdentityActivity.class, new Intent()
				.putExtra("model", "update").putExtra("TRUENAME", "").putExtra("ROLE", "26")).setup().get();
		assertEquals(View.GONE, idt.findViewById(R.id.teacher_ll).getVisibility());
		assertEquals(View.VISIBLE, idt.findViewById(R.id.bindingteacter).getVisibility());
		assertFalse(idt.findViewById(R.id.student_image).isEnabled());
		click(idt, R.id.bindingteacter);
		assertEquals("请输入真实姓名", toast());
		// Seven characters are too long, and the two-character name that follows is accepted.
		type(idt, R.id.truename_et, "一二三四五六七");
		click(idt, R.id.bindingteacter);
		assertEquals("输入真实姓名太长了", toast());
		type(idt, R.id.truename_et, "小明");
		click(idt, R.id.bindingteacter);
		waitUntil(idt::isFinishing);
		// Binding goes on to BinDingTeacherActivity in "identity" mode, and the role is kept in
		// preferences.
		assertEquals("identity", started(BinDingTeacherActivity.class).getStringExtra("model"));
		assertEquals("26", SharedPreferencesUtil.GetUserRole());
	}

	/**
	 * A wrong picture code, an unknown account and a picture code solved for another account stop the request; an
	 * e-mail account gets the mail sites.
	 */
	@Test
	public void forgottenPasswordBranches() throws Exception {
		String mail = "f" + newPhone() + "@mail.example.com";
		// The mail account is made by a direct register request, which needs none of the register
		// screen's checks.
		post(Configure.AppRegister, "appID", Configure.AppID, "UserName", mail, "Password", "secret1", "email", mail,
				"phone", "");
		ForgetPasswordActivity fp = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// The picture code can be read from the stub only after the code image has been shown.
		waitUntil(() -> fp.findViewById(R.id.code_iv).getVisibility() == View.VISIBLE);
		String captcha = StubServer.start().lastCaptcha();

		type(fp, R.id.forget_password_et, mail);
		type(fp, R.id.code_et, "zz");
		click(fp, R.id.forget_password_bt);
		waitForToast("操作失败输入验证码错误");
		// Five digits fail the local phone check.
		type(fp, R.id.forget_password_et, "13812");
		type(fp, R.id.code_et, captcha);
		click(fp, R.id.forget_password_bt);
		assertEquals("非法手机号码", toast());
		type(fp, R.id.forget_password_et, "n" + newPhone() + "@mail.example.com");
		click(fp, R.id.forget_password_bt);
		waitForToast("用户不存在");

		// A known mail account with the right code opens a dialog, and confirming it finishes the
		// screen.
		type(fp, R.id.forget_password_et, mail);
		click(fp, R.id.forget_password_bt);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm) != null);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.button_confirm).performClick();
		idle();
		assertTrue(fp.isFinishing());
		EmailList_Activity list = open(EmailList_Activity.class);
		ListView lv = (ListView) list.findViewById(R.id.email_list);
		shadowOf(lv).populateItems();
		// The first mail site's button opens the web view on that site's address, and the back
		// link returns to login.
		lv.getChildAt(0).findViewById(R.id.goemail_bt).performClick();
		EmailWebActivity web = open(EmailWebActivity.class);
		WebView wv = (WebView) web.findViewById(R.id.webview);
		assertEquals("http://mail.163.com/", shadowOf(wv).getLastLoadedUrl());
		click(web, R.id.backlogin_tv);
		started(LoginActivity.class);

		String phone = newPhone();
		account(phone, "secret1", "张三", 26);
		ForgetPasswordActivity other = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		waitUntil(() -> other.findViewById(R.id.code_iv).getVisibility() == View.VISIBLE);
		// Clears earlier toasts so that waitForToast cannot match the identical message from the
		// first part of the test.
		ShadowToast.reset();
		type(other, R.id.forget_password_et, phone);
		// Reuses the code solved on the first screen; it must be refused, and no SMS may go to the
		// phone.
		type(other, R.id.code_et, captcha);
		click(other, R.id.forget_password_bt);
		waitForToast("操作失败输入验证码错误");
		assertNull(StubServer.start().sentSms(phone));
	}

	/** The new password's checks, and a reset the server refuses: no SMS code was sent to the account. */
	@Test
	public void resetPasswordChecks() throws Exception {
		String phone = newPhone();
		account(phone, "secret1", "张三", 26);
		// The username and code extras stand in for what the forgotten-password screen would pass.
		Intent in = new Intent().putExtra("username", phone).putExtra("servicmcode", "abcd");
		ResetpasswordActivity rp = Robolectric.buildActivity(ResetpasswordActivity.class, in).setup().get();
		try {
			// Entering the 6-digit code is what enables the password fields, so the test waits for
			// that before typing.
			type(rp, R.id.phone_verification_et, "111111");
			waitUntil(() -> rp.findViewById(R.id.resetpassword_et).isEnabled());
			String[][] cases = { { "", "", "输入密码为空" }, { "12345", "12345", "密码长度应在6~16位" },
					{ "secret1", "", "输入确认密码为空" }, { "secret1", "secret2", "输入两次密码不一致" } };
			for (String[] c : cases) {
				type(rp, R.id.resetpassword_et, c[0]);
				type(rp, R.id.resetpassword2_et, c[1]);
				click(rp, R.id.ascertain_bt);
				assertEquals(c[2], toast());
			}
			// Only the confirmation changes: the first field still holds "secret1" from the last
			// case.
			type(rp, R.id.resetpassword2_et, "secret1");
			click(rp, R.id.ascertain_bt);
			waitForToast("密码修改失败！请重新修改");
			// After the refusal, the password field is emptied and the screen stays open.
			assertEquals("", ((TextView) rp.findViewById(R.id.resetpassword_et)).getText().toString());
			assertFalse(rp.isFinishing());
		} finally {
			// Stops the countdown even if an assertion fails, so it does not run on after the
			// test.
			AccountJobsTest.stopCountdown(rp);
		}
	}
}
