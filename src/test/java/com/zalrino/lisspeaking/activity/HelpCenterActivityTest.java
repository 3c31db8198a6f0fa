/*
 * Checks the help centre's list and the answer screen it opens. The list holds 11 questions, and
 * tapping one queues a single intent even when another row is tapped right after. That intent
 * alone is enough to build an answer screen showing the same question and its answer.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

	@Test
	public void questionOpensItsAnswer() throws Exception {
		PersonalCenterTestSupport.fresh();
		HelpCenterActivity h = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		ListView list = h.findViewById(R.id.help_list);
		assertEquals(11, list.getAdapter().getCount());
		TextView ask = list.getAdapter().getView(2, null, list).findViewById(R.id.ask_tv);
		assertEquals("3.录音题完成了作业却还是0分？", ask.getText().toString());
		ask.performClick();
		// a second tap within 1.5 s opens nothing
		list.getAdapter().getView(3, null, list).findViewById(R.id.ask_tv).performClick();
		Intent open = shadowOf(h).getNextStartedActivity();
		assertNull(shadowOf(h).getNextStartedActivity());

		// The answer screen is built only from the captured intent, so the question and answer
		// reach it through that intent's contents.
		AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, open).setup().get();
		assertEquals("3.录音题完成了作业却还是0分？", ((TextView) a.findViewById(R.id.ask_tv)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.answer_tv)).getText().toString().startsWith("1、没有完成老师布置的“规定次数”"));
		// Tapping back finishes the answer screen.
		a.findViewById(R.id.back_rl).performClick();
		assertTrue(a.isFinishing());
	}
}
