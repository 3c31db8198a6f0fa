/*
 * Checks the main tabbed screen: each tab's title and hosted screen for a teacher sign-in and for
 * a student with a saved relation. It also checks that each tab's page is the decor view of the
 * hosted activity, placed inside the pager. tab() and title() read the static tabHost, manager and
 * listViews of ViewPager_MainActivtiy. The last test shows these statics belong to the most
 * recently built main screen. When a second main screen is built before the first is destroyed,
 * destroying the old one removes only its own hosted pages.
 */
package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.application.MyApplication;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.widgets.My_ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPager_MainActivtiyTest {

	/** Picks tab i and checks that the pager shows page i, hosting a screen of the class given. */
	private static void tab(ViewPager_MainActivtiy main, int i, String id, Class<? extends Activity> screen) {
		// Switching the tab must move the pager to the same index.
		ViewPager_MainActivtiy.tabHost.setCurrentTab(i);
		Activity hosted = ViewPager_MainActivtiy.manager.getActivity(id);
		assertTrue(id + " hosts " + hosted, screen.isInstance(hosted));
		View page = ViewPager_MainActivtiy.listViews.get(i);
		// The pager's page is the hosted activity's own decor view, not a copy.
		assertSame(hosted.getWindow().getDecorView(), page);
		My_ViewPager pager = (My_ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(i, pager.getCurrentItem());
		assertSame(pager, page.getParent());
	}

	private static String title(String tag) {
		// Reads the title from the indicator view of the tab spec with the given tag.
		View indicator = shadowOf(shadowOf(ViewPager_MainActivtiy.tabHost).getSpecByTag(tag)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void teacherTabsHostQuestionBankAssignHomeworkAndMe() throws Exception {
		SignedInTestSupport.signIn(12);
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		// The titles include their spaces, such as the trailing space after the first one.
		assertEquals("题 库 ", title("A"));
		assertEquals("布置作业", title("B"));
		assertEquals("我", title("C"));
		assertTrue(ViewPager_MainActivtiy.manager.getActivity("A") instanceof UnitDownloadActivity);
		tab(main, 1, "B", AssginHomeWorkActivity.class);
		tab(main, 2, "C", PersonalCenterActivity.class);
		tab(main, 0, "A", UnitDownloadActivity.class);
	}

	@Test
	public void studentWithTeacherTabsHostExerciseHomeworkRecordAndMe() throws Exception {
		SignedInTestSupport.signIn(26);
		// The relation is saved before the main screen is built, so tab B hosts the student's
		// homework record screen.
		SharedPreferencesUtil.saveRelationID("7", "5", "1");
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		assertEquals("练 习 ", title("A"));
		assertEquals("作 业", title("B"));
		tab(main, 1, "B", StudentWorkRecordaActivity.class);
		tab(main, 2, "C", PersonalCenterActivity.class);
		tab(main, 0, "A", UnitDownloadActivity.class);
	}

	/** Relaunched from another screen: the new main screen opens before the old one is destroyed. */
	@Test
	public void oldMainScreenDestroyedAfterANewOneEndsItsOwnPagesOnly() throws Exception {
		SignedInTestSupport.signIn(12);
		ActivityController<ViewPager_MainActivtiy> old = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup();
		// The old main screen's page A is captured before the second build replaces the static
		// manager.
		Activity oldPage = ViewPager_MainActivtiy.manager.getActivity("A");
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		old.pause().stop().destroy();
		// Destroying the old main screen destroys its page A, and neither of them stays in the
		// application's list of open activities.
		assertTrue(oldPage.isDestroyed());
		List<Activity> open = ((MyApplication) RuntimeEnvironment.getApplication()).activities;
		assertFalse(open.contains(old.get()));
		assertFalse(open.contains(oldPage));
		// The new main screen's tabs still host their screens after the old one is gone.
		tab(main, 1, "B", AssginHomeWorkActivity.class);
		tab(main, 0, "A", UnitDownloadActivity.class);
	}
}
