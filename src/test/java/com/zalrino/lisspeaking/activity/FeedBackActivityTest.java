/*
 * Drives the feedback screen against the stub server in two ways: reached from the personal
 * centre's entry for a full submission, and built on its own to check each validation message.
 * StubServer is started before every test and stopped after, so a submission has an endpoint to
 * reach.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zalrino.lisspeaking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Before
	public void up() {
		StubServer.start();
	}

	@After
	public void down() {
		StubServer.stop();
	}

	/**
	 * Sets all three fields and then taps submit. Because every field is overwritten, an empty
	 * string clears whatever the previous case left.
	 */
	private static void fill(FeedBackActivity f, String content, String qq, String phone) {
		((EditText) f.findViewById(R.id.feedback_et)).setText(content);
		((EditText) f.findViewById(R.id.feedback_qq_et)).setText(qq);
		((EditText) f.findViewById(R.id.feedback_phone_et)).setText(phone);
		f.findViewById(R.id.submit_bt).performClick();
	}

	@Test
	public void feedbackIsSent() throws Exception {
		PersonalCenterTestSupport.user("stu6", "26", "小明");
		PersonalCenterTestSupport.entry(PersonalCenterTestSupport.me("stu6"), "反馈意见");
		FeedBackActivity f = (FeedBackActivity) ViewPager_MainActivtiy.manager.getActivity("C");
		// An empty QQ and a phone number written with spaces still pass. After success, the
		// content and phone fields are expected to be empty.
		fill(f, "录音很清楚", "", "138 0013 8000");
		PersonalCenterTestSupport.waitFor(() -> "提交成功，谢谢您的反馈".equals(PersonalCenterTestSupport.toast()));
		assertEquals("", ((EditText) f.findViewById(R.id.feedback_et)).getText().toString());
		assertEquals("", ((EditText) f.findViewById(R.id.feedback_phone_et)).getText().toString());
	}

	@Test
	public void contentQqAndPhoneChecks() throws Exception {
		PersonalCenterTestSupport.fresh();
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		String[][] cases = {
				{ "  ", "12345", "", "请填写反馈内容" },
				{ new String(new char[301]).replace('\0', '好'), "12345", "", "输入的内容过多，请控制在300个字以内。" },
				{ "好", "", "", "请填写QQ号码或手机号码" },
				{ "好", "012345", "", "非法QQ号码，QQ号码不能以0开头" },
				{ "好", "1234", "", "非法的QQ号码" },
				{ "好", "1234567890123456", "", "非法的QQ号码" },
				{ "好", "12a45", "", "请输入纯数字,QQ号码有非法字符" },
				{ "好", "10000", "", "非法的QQ号码" },
				{ "好", "", "1380013800a", "请输入11位纯数字,手机号码有非法字符" },
				{ "好", "", "1380013800", "非法手机号码" },
				{ "好", "", "12000138000", "非法手机号码" } };
		for (String[] c : cases) {
			fill(f, c[0], c[1], c[2]);
			// The toast is read right after the click with no waiting, so each rejection must be
			// shown synchronously. The assertion message names the QQ/phone pair that failed.
			assertEquals(c[1] + "/" + c[2], c[3], PersonalCenterTestSupport.toast());
		}
		// a QQ number alone is enough
		fill(f, "好", "10001", "");
		// Success comes from a background request, so the main looper is run until its toast
		// appears.
		PersonalCenterTestSupport.waitFor(() -> "提交成功，谢谢您的反馈".equals(PersonalCenterTestSupport.toast()));
	}
}
