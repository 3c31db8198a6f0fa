package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrino.lisspeaking.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12 tests' shared steps: accounts on the stand-in API, logging in through the app, waiting. */
final class I12 {

	/** Posts a form to the stand-in API (account set-up only) and returns its "data". */
	static JsonObject api(String name, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://homework.example/API/Api/Account/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			return o.get("data").isJsonObject() ? o.getAsJsonObject("data") : null;
		}
	}

	/** Registers an account with a role and real name; returns its user ID. */
	static String user(String name, String role, String trueName) throws Exception {
		String id = api("AppRegister", "UserName", name, "Password", "secret1").get("UserID").getAsString();
		api("UpadteUserInfo", "UserID", id, "TrueName", trueName, "UserRole", role);
		return id;
	}

	/** Logs in on the login screen (a grade already chosen) and opens the main screen. */
	static ViewPager_MainActivtiy login(String name) {
		com.zalrino.lisspeaking.util.SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		com.zalrino.lisspeaking.util.SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "2", "三年级下册");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_et)).setText(name);
		((EditText) login.findViewById(R.id.password_et)).setText("secret1");
		login.findViewById(R.id.login_bt).performClick();
		waitFor(login::isFinishing);
		// a student is sent on to choose a course (issue 6's screens); the main screen follows that.
		// Its tabs start their screens through LocalActivityManager, whose launch asks the package
		// manager for the SDK sandbox under this flag, which Robolectric does not answer.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		return Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
	}

	/** Runs the main looper until the condition holds (background HTTP posts back to it). */
	static void waitFor(BooleanSupplier done) {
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
