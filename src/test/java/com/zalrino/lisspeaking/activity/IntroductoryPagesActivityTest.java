/*
 * Walks the introductory pager to its last page and checks the start button. It then launches the
 * intro a second time to see that it forwards straight to login.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrino.lisspeaking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroductoryPagesActivityTest {

	@Test
	public void lastPageButtonOpensLoginAndIntroIsSkippedAfter() {
		Introductory_Pages_Activity intro = Robolectric.buildActivity(Introductory_Pages_Activity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.testViewPager);
		View button = intro.findViewById(R.id.immediately_experience_bt);
		// The button stays hidden until the last page; moving to index count - 1 shows it.
		assertEquals(View.INVISIBLE, button.getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Besides starting LoginActivity, the intro finishes itself.
		assertTrue(intro.isFinishing());

		Introductory_Pages_Activity again = Robolectric.buildActivity(Introductory_Pages_Activity.class).setup().get();
		// A second launch in the same test starts login at once with no tap, so completing the
		// intro once is remembered.
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
