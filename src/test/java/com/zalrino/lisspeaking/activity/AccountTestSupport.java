package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrino.lisspeaking.util.Configure;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the account screen tests: the stand-in API, typing, clicking and waiting. */
public abstract class AccountTestSupport {

	/**
	 * Seeds the counter from the clock so that runs started at different times register different
	 * phone numbers. The cast applies to the remainder, so the start is at most 9,999,000. For
	 * example, a clock ending in 4321 starts at 4,321,000.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 10000) * 1000);

	@Before
	public void startServer() {
		StubServer.start();
	}

	/** A new phone number account name with a known prefix ("138"). */
	static String newPhone() {
		// Eleven digits: "138" plus the counter padded to eight, so 4,321,001 gives "13804321001".
		return String.format("138%08d", SEQ.incrementAndGet());
	}

	/** Registers an account through the API (setup only) and sets its real name and role. */
	static String account(String name, String password, String trueName, int role) throws Exception {
		// The phone number serves as both user name and phone, and the email is left empty.
		JSONObject reg = new JSONObject(post(Configure.AppRegister, "appID", Configure.AppID, "UserName", name,
				"Password", password, "phone", name, "email", ""));
		// Throws a JSONException if the reply has no data.UserID, which fails setup before any
		// screen opens.
		String id = reg.getJSONObject("data").getString("UserID");
		post(Configure.UpadteUserInfo, "UserID", id, "TrueName", trueName, "UserRole", String.valueOf(role));
		return id;
	}

	static String post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments come in key and value pairs. An odd count throws on kv[i + 1]. Only the values
		// are URL-encoded.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Writing a body makes this a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a refused setup call fails the test
		// here.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (network replies arrive from other threads). */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		// Runs already-posted work once before the first check, so a condition that already holds
		// costs no sleep.
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// The last toast is usually the app's own error text, so it names the cause of the
				// timeout.
				fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	static void waitForToast(String text) {
		// String.valueOf turns a missing toast into "null" instead of throwing, so the wait keeps
		// polling.
		waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted, so its effects are visible as soon as this returns.
		idle();
	}

	/** A tap as a finger gives it: down then up (for views that only listen to touches). */
	static void tap(View v) {
		// Both events share the down time t, and the up comes 50 ms later at (1, 1), inside the
		// view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** The activity started last, checked for its class and taken out of the started list. */
	static Intent started(Class<? extends Activity> cls) {
		// Each call consumes one started intent, so calling twice sees two different starts. It is
		// null when nothing was started.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the screen the app started last, as the system would. */
	static <T extends Activity> T open(Class<T> cls) {
		// Building with the started intent hands its extras to the new activity, as the system
		// would.
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}
}
