package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalrino.lisspeaking.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the personal centre tests: accounts on the stand-in API, logging in through the app, waiting. */
final class PersonalCenterTestSupport {

	/** Posts a form to the stand-in API's Account endpoints and returns its "data" object, or null. */
	static JsonObject api(String name, String... kv) throws Exception {
		// When "data" is anything but an object (for example JSON null), null is returned, so
		// callers can assertNull.
		JsonObject o = HomeworkFixture.api("Account/" + name, kv);
		return o.get("data").isJsonObject() ? o.getAsJsonObject("data") : null;
	}

	/** Registers an account with a role and real name; returns its user ID. */
	static String user(String name, String role, String trueName) throws Exception {
		// Every account gets the password that login() types. The role arrives as a string and is
		// parsed, so a non-numeric role throws NumberFormatException.
		return AccountTestSupport.account(name, "secret1", trueName, Integer.parseInt(role));
	}

	/** Process-wide holders that earlier tests' screens left behind start over. */
	static void fresh() throws Exception {
		// These statics outlive a test's activities. If left set, they would still point at the
		// previous test's database, download manager, session and main-screen views.
		com.zalrino.lisspeaking.dao.DataBaseConfig.dataBaseConfig = null;
		ReflectionHelpers.setStaticField(com.zalrino.lisspeaking.download.DownloadService.class, "DOWNLOAD_MANAGER", null);
		com.zalrino.lisspeaking.util.Session.getSession().cleanUpSession();
		ViewPager_MainActivtiy.listViews = null;
		// Re-bound to this test's application, so stored values do not come from an earlier
		// context.
		com.zalrino.lisspeaking.util.SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
	}

	/** Logs in on the login screen (a grade already chosen) and opens the main screen. */
	static ViewPager_MainActivtiy login(String name) throws Exception {
		fresh();
		// logged out, as logging out leaves it (a stored user is let straight in)
		com.zalrino.lisspeaking.util.SharedPreferencesUtil.saveUserDataToPreferences("", "", "", "", 0);
		// A chosen grade and book volume, so login does not stop at grade selection.
		com.zalrino.lisspeaking.util.SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "2", "三年级下册");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_et)).setText(name);
		((EditText) login.findViewById(R.id.password_et)).setText("secret1");
		login.findViewById(R.id.login_bt).performClick();
		// Login answers on a background thread. The activity finishes only after the main looper
		// has handled that answer.
		waitFor(login::isFinishing);
		// a student is sent on to choose a course (the textbook, grade and class screens); the main screen follows that
		return Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
	}

	/** Logs in and opens tab C, the personal centre. */
	static PersonalCenterActivity me(String name) throws Exception {
		login(name);
		// Index 2 is tab C. The personal centre is read back from the Session under its class
		// name, not from the tab host.
		ViewPager_MainActivtiy.tabHost.setCurrentTab(2);
		return (PersonalCenterActivity) com.zalrino.lisspeaking.util.Session.getSession().get("PersonalCenterActivity");
	}

	/** Taps the personal centre's entry of that title. */
	static void entry(PersonalCenterActivity pc, String title) {
		ListView list = pc.findViewById(R.id.personalCenterlist);
		// The adapter is set only once the menu is built. An exact title match is required, and no
		// match fails the test.
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i))) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.item_rl).performClick();
				return;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** The screen the application context was last asked to start. */
	static Intent started() {
		// Robolectric removes the intent it returns, so each call gives the next one, or null when
		// none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background HTTP posts back to it). */
	static void waitFor(BooleanSupplier done) {
		// The limit is 10 s overall. The condition is checked after each idle(), so posted work is
		// seen, and the 20 ms sleep lets background threads post more.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
