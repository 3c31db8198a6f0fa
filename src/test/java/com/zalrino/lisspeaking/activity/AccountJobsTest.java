/*
 * Exercises each account job (logging in, registering, choosing a role, recovering and resetting a
 * password, logging out) by driving the real activities under Robolectric against the StubServer
 * that the inherited setup starts. Each test creates a fresh phone-number account over HTTP with
 * the helpers in AccountTestSupport. It then types into views, clicks, and follows each started
 * intent with open(), so one screen leads to the next. Results are checked in toasts, started
 * intents, SharedPreferencesUtil values and, where the screens alone cannot show them, by querying
 * the server again. Private fields of a screen are read or set by reflection only where views
 * cannot reach them.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** One test per job of the account screens, driven through the screens against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestSupport {

	/**
	 * Uses getDeclaredField on the object's own runtime class, which does not search superclasses,
	 * so a field declared in a parent class throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Stops the reset screen's countdown thread so it outlives no test. */
	static void stopCountdown(ResetpasswordActivity a) throws Exception {
		Field f = ResetpasswordActivity.class.getDeclaredField("istime");
		f.setAccessible(true);
		f.setBoolean(a, false);
	}

	static LoginActivity loginScreen() {
		// setup() runs the full create, start and resume lifecycle, so the intro screen decides at
		// once whether to finish.
		Introductory_Pages_Activity intro = Robolectric.buildActivity(Introductory_Pages_Activity.class).setup().get();
		if (!intro.isFinishing()) { // the pages show until they have been seen once
			click(intro, R.id.immediately_experience_bt);
		}
		// open() builds the login screen from the intent the intro started, so it gets the same
		// extras the app would pass.
		return open(LoginActivity.class);
	}

	/**
	 * The click idles the main looper only once, and the login reply comes later from another
	 * thread, so callers must wait for a toast or for the screen to finish.
	 */
	static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.login_account_et, name);
		type(login, R.id.password_et, password);
		click(login, R.id.login_bt);
	}

	@Test
	public void logIn() throws Exception {
		String phone = newPhone();
		String id = account(phone, "secret1", "王老师", 12);
		LoginActivity login = loginScreen();

		// Both empty-field checks are refused on the device with a toast and send no request; the
		// name is checked first, then the password.
		click(login, R.id.login_bt);
		assertEquals(string(R.string.input_username), toast());
		type(login, R.id.login_account_et, phone);
		click(login, R.id.login_bt);
		assertEquals(string(R.string.input_password), toast());
		// The wrong password is refused by the server's reply, so the test waits for that toast,
		// and the screen stays open.
		logIn(login, phone, "wrong12");
		waitForToast("密码错误");
		assertFalse(login.isFinishing());

		logIn(login, phone, "secret1");
		waitUntil(login::isFinishing);
		assertEquals(string(R.string.login_ok), toast());
		started(SelectCourseActivity.class); // a teacher with no grade chosen yet
		// The role is stored as the string "12", not as a number.
		assertEquals(id, SharedPreferencesUtil.GetUserID());
		assertEquals("王老师", SharedPreferencesUtil.GetTrueName());
		assertEquals("12", SharedPreferencesUtil.GetUserRole());

		// the stored login: the app starts logged in
		LoginActivity again = loginScreen();
		// Because the preferences still hold the login, the second login screen finishes during
		// setup and starts the main pager instead of asking again.
		assertTrue(again.isFinishing());
		started(ViewPager_MainActivtiy.class);
	}

	@Test
	public void register() {
		LoginActivity login = loginScreen();
		click(login, R.id.register_tx);
		RegisterAcitivty reg = open(RegisterAcitivty.class);
		String phone = newPhone();
		type(reg, R.id.username_et, phone);
		type(reg, R.id.register_pwd_et, "secret1");
		// A mismatched confirmation is refused locally before any request is made.
		type(reg, R.id.register_pwd2_et, "secret2");
		click(reg, R.id.register_bt);
		assertEquals(string(R.string.passwordnomatch), toast());

		type(reg, R.id.register_pwd2_et, "secret1");
		click(reg, R.id.register_bt);
		// The screen finishes only after the registration reply arrives, then starts the identity
		// screen in "register" mode with the new name and server user ID stored.
		waitUntil(reg::isFinishing);
		Intent next = started(IdentityActivity.class);
		assertEquals("register", next.getStringExtra("model"));
		assertEquals(phone, SharedPreferencesUtil.GetUserName());
		assertFalse(SharedPreferencesUtil.GetUserID().isEmpty());
	}

	@Test
	public void chooseRole() throws Exception {
		String phone = newPhone();
		// An empty real name and role 0 leave the account with no identity chosen yet.
		String id = account(phone, "secret1", "", 0);
		// The screen is built directly, without going through the login screen, so the preferences
		// must be initialised and filled by hand first.
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		SharedPreferencesUtil.saveUserDataToPreferences(id, phone, "secret1", "", 0);
		IdentityActivity idt = Robolectric.buildActivity(IdentityActivity.class,
				new Intent().putExtra("model", "register")).setup().get();

		click(idt, R.id.teacher_image);
		assertEquals("你的身份是老师", ((TextView) idt.findViewById(R.id.identity_tv)).getText());
		// Choosing the teacher role reveals the nobinding button, which is the way on for a
		// teacher.
		assertEquals(View.VISIBLE, idt.findViewById(R.id.nobinding).getVisibility());
		type(idt, R.id.truename_et, "李老师");
		click(idt, R.id.nobinding);
		waitUntil(idt::isFinishing);
		started(SelectCourseActivity.class);
		assertEquals("12", SharedPreferencesUtil.GetUserRole());
		// The user is read back from the server to prove that the role and name reached it, not
		// only the local preferences.
		JSONObject user = new JSONObject(post(Configure.GetUserInfoByName, "UserName", phone)).getJSONObject("data");
		assertEquals(12, user.getInt("UserRoles"));
		assertEquals("李老师", user.getString("TrueName"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		String phone = newPhone();
		account(phone, "secret1", "张三", 26);
		LoginActivity login = loginScreen();
		// The forget-password link reacts to touch events, so a down-and-up tap is sent instead of
		// performClick().
		tap(login.findViewById(R.id.forget_password_tv));
		ForgetPasswordActivity fp = open(ForgetPasswordActivity.class);
		waitUntil(() -> fp.findViewById(R.id.code_iv).getVisibility() == View.VISIBLE);
		String captcha = StubServer.start().lastCaptcha(); // what the picture shows
		// The screen keeps something other than the captcha text in its servicmcode field, so the
		// code can only be read from the picture.
		assertNotEquals(captcha, field(fp, "servicmcode")); // only the picture reaches the screen

		type(fp, R.id.forget_password_et, phone);
		// The captcha is typed in upper case and still accepted; the next screen receives it in
		// the case the server made it.
		type(fp, R.id.code_et, captcha.toUpperCase());
		click(fp, R.id.forget_password_bt);
		waitUntil(fp::isFinishing);
		Intent reset = started(ResetpasswordActivity.class);
		assertEquals(phone, reset.getStringExtra("username"));
		assertEquals(captcha, reset.getStringExtra("servicmcode"));
		assertNull(reset.getStringExtra("mcode")); // the SMS code is made and kept by the server
		// The server records a six-character SMS code for the phone.
		assertEquals(6, StubServer.start().sentSms(phone).length());
	}

	@Test
	public void resetPassword() throws Exception {
		String phone = newPhone();
		account(phone, "secret1", "张三", 26);
		// The test skips the forget-password screen, so it asks the server for a captcha directly
		// and passes it on as that screen would.
		post(Configure.ServiceUrl, "Form", "{\"Function\":\"QueryApplyCode\",\"Data\":\"1111\"}");
		String captcha = StubServer.start().lastCaptcha(); // as typed on the previous screen
		Intent in = new Intent().putExtra("username", phone).putExtra("servicmcode", captcha);
		ResetpasswordActivity rp = Robolectric.buildActivity(ResetpasswordActivity.class, in).setup().get();
		// The finally block stops the countdown thread even when an assertion fails.
		try {
			// The new-password field stays disabled until the SMS code is accepted.
			assertFalse(rp.findViewById(R.id.resetpassword_et).isEnabled());
			click(rp, R.id.verification_bt);
			waitUntil(() -> StubServer.start().sentSms(phone) != null);
			type(rp, R.id.phone_verification_et, StubServer.start().sentSms(phone)); // the code the SMS brought
			waitUntil(() -> rp.findViewById(R.id.resetpassword_et).isEnabled());
			type(rp, R.id.resetpassword_et, "newpass1");
			type(rp, R.id.resetpassword2_et, "newpass1");
			click(rp, R.id.ascertain_bt);
			waitForToast("密码修改成功！");
		} finally {
			stopCountdown(rp);
		}
		// open() needs the reset screen to have started LoginActivity; after the reset the old
		// password is refused and the new one is accepted.
		LoginActivity login = open(LoginActivity.class);
		logIn(login, phone, "secret1");
		waitForToast("密码错误");
		logIn(login, phone, "newpass1");
		waitUntil(login::isFinishing);
	}

	@Test
	public void logOut() throws Exception {
		String phone = newPhone();
		String id = account(phone, "secret1", "王老师", 12);
		// The login is written straight into the preferences, so the settings screen opens as a
		// logged-in user.
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		SharedPreferencesUtil.saveUserDataToPreferences(id, phone, "secret1", "王老师", 12);

		// from the settings
		SysSetingActivity set = Robolectric.buildActivity(SysSetingActivity.class).setup().get();
		click(set, R.id.loginout_prl);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Logging out needs the confirm button of the dialog the row opens.
		dlg.findViewById(R.id.button_confirm).performClick();
		waitUntil(set::isFinishing);
		started(LoginActivity.class);
		assertEquals("", SharedPreferencesUtil.GetUserID());

		// the back key twice, on a screen of the logged-in user
		SharedPreferencesUtil.saveUserDataToPreferences(id, phone, "secret1", "王老师", 12);
		// A session entry is added so the test can show that exiting empties the session.
		Session.getSession().put("k", "v");
		IdentityActivity screen = Robolectric.buildActivity(IdentityActivity.class, new Intent()
				.putExtra("model", "update").putExtra("TRUENAME", "王老师").putExtra("ROLE", "12")).setup().get();
		// The log is cleared so that only the reply logged after the exit can satisfy the final
		// check.
		ShadowLog.clear();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(screen.isFinishing());
		// A second back key within the toast's window finishes the screen and clears the session.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertTrue(Session.getSession().isEmpty());
		// The exit also sends a request whose reply is logged under the BaseActivity tag; the test
		// waits until that reply reports Success true.
		waitUntil(() -> ShadowLog.getLogsForTag("BaseActivity").stream()
				.anyMatch(l -> l.msg.startsWith("result==") && l.msg.contains("\"Success\":true")));
	}
}
