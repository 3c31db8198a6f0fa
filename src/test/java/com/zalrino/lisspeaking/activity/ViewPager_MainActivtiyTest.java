package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPager_MainActivtiyTest {

	/** Taps tab i and checks that the pager shows page i, hosting a screen of the class given. */
	private static void tab(int i, String id, Class<? extends Activity> screen) {
		ViewPager_MainActivtiy.tabHost.getTabWidget().getChildTabViewAt(i).performClick();
		I7Screens.waitFor(() -> true);
		Activity hosted = ViewPager_MainActivtiy.manager.getActivity(id);
		assertTrue(id + " hosts " + hosted, screen.isInstance(hosted));
		assertEquals(i, ViewPager_MainActivtiy.tabHost.getCurrentTab());
		assertSame(hosted.getWindow().getDecorView(), ViewPager_MainActivtiy.listViews.get(i));
	}

	private static String title(int i) {
		TabWidget tabs = ViewPager_MainActivtiy.tabHost.getTabWidget();
		return ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void teacherTabsHostQuestionBankAssignHomeworkAndMe() throws Exception {
		I7Screens.signIn(12);
		Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup();
		I7Screens.waitFor(() -> true);
		assertEquals(3, ViewPager_MainActivtiy.tabHost.getTabWidget().getTabCount());
		assertEquals("题 库 ", title(0));
		assertEquals("布置作业", title(1));
		assertEquals("我", title(2));
		assertTrue(ViewPager_MainActivtiy.manager.getActivity("A") instanceof UnitDownloadActivity);
		tab(1, "B", AssginHomeWorkActivity.class);
		tab(2, "C", PersonalCenterActivity.class);
		tab(0, "A", UnitDownloadActivity.class);
	}

	@Test
	public void studentWithTeacherTabsHostExerciseHomeworkRecordAndMe() throws Exception {
		I7Screens.signIn(26);
		SharedPreferencesUtil.saveRelationID("7", "5", "1");
		Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup();
		I7Screens.waitFor(() -> true);
		assertEquals("练 习 ", title(0));
		assertEquals("作 业", title(1));
		tab(1, "B", StudentWorkRecordaActivity.class);
		tab(2, "C", PersonalCenterActivity.class);
		tab(0, "A", UnitDownloadActivity.class);
	}
}
