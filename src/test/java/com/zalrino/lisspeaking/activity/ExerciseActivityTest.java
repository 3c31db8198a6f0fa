package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.widgets.QuesBaseHolder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.zalrino.lisspeaking.widgets.QuesType4Or5Or17Holder;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The exercise screen in practice mode, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	@After
	public void tearDown() {
		StubServer.stop();
		MediaPlayerUtil.INSTANCE = null;
	}

	/** Opens the screen as the module list does and waits until the questions are paged. */
	static ViewPager open(String unitId, String... ids) throws Exception {
		Intent in = new Intent().putExtra("quesIds", ids).putExtra("unitId", unitId).putExtra("unit_title", "Unit");
		ExerciseActivity a = Robolectric.buildActivity(ExerciseActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_content);
		for (int i = 0; i < 300 && pager.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("questions never arrived", pager.getAdapter());
		return pager;
	}

	private static QuesBaseHolder page(ViewPager pager, int i) {
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return (QuesBaseHolder) pager.findViewById(i).getTag();
	}

	@Test
	public void practiseEveryQuestionTypeOfTheUnits() throws Exception {
		String[] ids = new String[27];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(101 + i);
		}
		ViewPager pager = open("1", ids);
		int n = pager.getAdapter().getCount();
		java.util.Set<String> types = new java.util.TreeSet<String>();
		for (int i = 0; i < n; i++) {
			QuesBaseHolder h = page(pager, i);
			types.add(h.getClass().getSimpleName());
			assertNotNull(h.getContainer());
		}
		// every holder class the adapter builds appears
		assertTrue(types.toString(), types.size() == 15);
	}

	@Test
	public void typedAndChosenAnswersAreScored() throws Exception {
		ViewPager pager = open("1", "103", "104");
		// typed answer, Enter grades it: right, then on the next sub wrong and empty
		QuesType3Holder typed = (QuesType3Holder) page(pager, 0);
		typed.getUserAnswer().setText(" apple ");
		enter(typed);
		assertEquals(View.VISIBLE, typed.getResult().getVisibility());
		assertEquals("正确", typed.getScore().getText().toString());
		QuesType3Holder second = (QuesType3Holder) page(pager, 1);
		second.getUserAnswer().setText("");
		enter(second);
		assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
		second.getUserAnswer().setText("dog");
		enter(second);
		assertEquals("正确答案：cat", second.getScore().getText().toString());
		// a choice: the wrong option scores nothing, and a second tap in practice is ignored
		QuesType4Or5Or17Holder choice = (QuesType4Or5Or17Holder) page(pager, 2);
		GridView grid = choice.getSelects();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("正确答案：B", choice.getScore().getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("正确答案：B", choice.getScore().getText().toString());
	}

	private static void enter(QuesType3Holder h) {
		h.getUserAnswer().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
