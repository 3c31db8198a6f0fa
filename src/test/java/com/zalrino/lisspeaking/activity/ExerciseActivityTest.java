package com.zalrino.lisspeaking.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.QuestionPageAdapter;
import com.zalrino.lisspeaking.adapter.Type14Adapter;
import com.zalrino.lisspeaking.adapter.Type19Or25ItemAdapter;
import com.zalrino.lisspeaking.adapter.Type4Or5Or17Adapter;
import com.zalrino.lisspeaking.adapter.Type6Adapter;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.QuesBaseHolder;
import com.zalrino.lisspeaking.widgets.QuesType12Holder;
import com.zalrino.lisspeaking.widgets.QuesType13Holder;
import com.zalrino.lisspeaking.widgets.QuesType14Holder;
import com.zalrino.lisspeaking.widgets.QuesType18Or28Holder;
import com.zalrino.lisspeaking.widgets.QuesType19Holder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType2Holder;
import com.zalrino.lisspeaking.widgets.QuesType21Or23Holder;
import com.zalrino.lisspeaking.widgets.QuesType22Holder;
import com.zalrino.lisspeaking.widgets.QuesType25Holder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.zalrino.lisspeaking.widgets.QuesType4Or5Or17Holder;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.zalrino.lisspeaking.widgets.QuesType7Or8Or9Or16Holder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import evalserver.EvalServer;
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
				// Every media file reports a 200 ms length and no preparation delay, so prompts
				// end after 200 ms of looper time.
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	/**
	 * JUnit builds a new instance for each test, so each test has its own evaluation server.
	 */
	private final EvalServer eval = new EvalServer();

	@After
	public void tearDown() {
		StubServer.stop();
		eval.stop();
		ShadowAudioRecord.clearSource();
		// Drops the player singleton so the next test gets a fresh player and a fresh shadow.
		MediaPlayerUtil.INSTANCE = null;
	}

	/** The unit's downloaded audio files, and a microphone that hears a loud 440 Hz tone. */
	private void speakingSetUp(String unitId) throws Exception {
		eval.start();
		// Without a mounted state, the app treats the downloaded audio as unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String mp3 : new String[] { "Mp3/s1.mp3", "Mp3/s2.mp3" }) {
			// Empty files at the path the app computes, so the unit's audio counts as downloaded.
			File f = new File(QuestionUtil.cutUrlString(unitId, mp3));
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t;
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// 16-bit little-endian samples at 16000 Hz, amplitude 3000. t carries over between
				// reads, so the wave stays continuous. With an odd len, the last byte is left
				// unwritten.
				for (int i = 0; i + 1 < len; i += 2, t++) {
					short s = (short) (3000 * Math.sin(2 * Math.PI * 440 * t / 16000));
					buf[off + i] = (byte) s;
					buf[off + i + 1] = (byte) (s >> 8);
				}
				return len;
			}
		});
	}

	/** Once the prompt has played, taps record, speaks for over a second and taps again to stop. */
	private static void speak(View record) throws Exception {
		HomeworkFixture.waitFor(() -> record.isEnabled());
		// The real-time sleep is needed because the button compares against the wall clock.
		Thread.sleep(1000); // the button drops taps within 1 s of the last one
		record.performClick();
		// 15 rounds advance the looper by 3.9 s, with about 1.2 s of real sleep for the recorder
		// thread.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
			Thread.sleep(80);
		}
		record.performClick();
	}

	private static String text(QuesBaseHolder h, int id) {
		return ((TextView) h.getContainer().findViewById(id)).getText().toString();
	}

	/** Opens the screen as the module list does and waits until the questions are paged. */
	static ViewPager open(String unitId, String... ids) throws Exception {
		Intent in = new Intent().putExtra("quesIds", ids).putExtra("unitId", unitId).putExtra("unit_title", "Unit");
		ExerciseActivity a = Robolectric.buildActivity(ExerciseActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_content);
		// Waits at most 300 × 20 ms, which is 6 s of real time.
		for (int i = 0; i < 300 && pager.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("questions never arrived", pager.getAdapter());
		return pager;
	}

	private static QuesBaseHolder page(ViewPager pager, int i) {
		// Jumps without animation. The 600 ms idle lets the page finish binding and its prompt
		// end.
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Relies on each page's view having its position as id and its holder as tag.
		return (QuesBaseHolder) pager.findViewById(i).getTag();
	}

	@Test
	public void practiseEveryQuestionTypeOfTheUnits() throws Exception {
		String[] ids = new String[27];
		for (int i = 0; i < ids.length; i++) {
			// Question ids 101 to 127.
			ids[i] = String.valueOf(101 + i);
		}
		ViewPager pager = open("1", ids);
		int n = pager.getAdapter().getCount();
		java.util.Set<String> types = new java.util.TreeSet<String>();
		int pics = 0, readable = 0;
		for (int i = 0; i < n; i++) {
			QuesBaseHolder h = page(pager, i);
			// "QuesType4Or5Or17Holder" becomes "4Or5Or17".
			String t = h.getClass().getSimpleName().replaceAll("QuesType|Holder", "");
			types.add(t);
			// what the page shows of the stand-in's data: its text, its picture, its choices or sub-questions
			if (t.matches("1|10Or11Or15|2")) {
				String shown = text(h, t.equals("1") ? R.id.textView_word : t.equals("2") ? R.id.textView_sentence : R.id.textView_title);
				assertTrue(t + ": " + shown, shown.matches("apple|cat|It is a (apple|cat)\\.|Hello, I am Sam\\."));
			} else if (t.matches("4Or5Or17|7Or8Or9Or16|18Or28")) {
				assertTrue(t, text(h, t.startsWith("7") ? R.id.textView_title : R.id.description_view).startsWith("What is it?"));
			}
			ImageView pic = (ImageView) h.getContainer().findViewById(R.id.imageView_pic);
			if (pic != null && pic.isShown()) {
				assertNotNull(t, pic.getDrawable());
				pics++;
			}
			for (int id : new int[] { R.id.listView_questions, R.id.listView_selects, R.id.listView_content, R.id.gridView_questions, R.id.gridView_selects }) {
				AdapterView<?> list = (AdapterView<?>) h.getContainer().findViewById(id);
				if (list != null) { // the outer list: three choices, or the two sub-questions
					assertEquals(t, t.matches("4Or5Or17|7Or8Or9Or16|14|18Or28") ? 3 : 2, list.getAdapter().getCount());
					if (t.matches("12|13|22")) { // the items to number show above the number row
						// Both items must be laid out, not just present in the adapter.
						assertEquals(t, 2, list.getChildCount());
					}
					break;
				}
			}
			// text the code colours black, or white when chosen or being read, sits on a background where both read
			TextView highlighted = (TextView) h.getContainer().findViewById(t.equals("2") ? R.id.textView_sentence : R.id.textView_select);
			if (t.matches("2|6|7Or8Or9Or16|14|18Or28|19|25") && highlighted != null) { // T026 is judged by pictures
				readable++;
				int bg = ((ColorDrawable) highlighted.getBackground()).getColor();
				// Contrast must be at least 4.5 against both black and white, since the text
				// switches between them.
				assertTrue(t, contrast(bg, Color.BLACK) >= 4.5 && contrast(bg, Color.WHITE) >= 4.5);
			}
			if (t.equals("22")) { // each number button shows whole below its title
				ViewGroup numbers = (ViewGroup) h.getContainer().findViewById(R.id.percentLinearLayout_number_list);
				assertEquals(2, numbers.getChildCount());
				for (int c = 0; c < numbers.getChildCount(); c++) {
					View button = numbers.getChildAt(c).findViewById(R.id.button_number);
					// The height it wants when unconstrained must equal the height it got, so no
					// button is clipped.
					int shown = button.getHeight();
					button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					assertEquals(button.getMeasuredHeight(), shown);
				}
			}
		}
		// every holder class the adapter builds appears; pictures of types 1, 4/5/17, 6, 10, 12, 14, 15, 18/28, 22
		assertEquals(types.toString(), 15, types.size());
		assertEquals(21, pics);
		assertEquals(21, readable); // the pages of T002, T006, T007/8/9/16/27, T014, T018/28, T019, T024, T025
	}

	/** The WCAG contrast ratio of two colours; 4.5 or more reads as body text. */
	private static double contrast(int a, int b) {
		// Adds 0.05 to each luminance. Black against white gives 1.05 / 0.05, which is 21.
		double la = luminance(a) + 0.05, lb = luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	private static double luminance(int color) {
		double[] c = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 3; i++) {
			// Turns the 0–255 sRGB channel into linear light. Values at or below 0.04045 use the
			// straight segment.
			c[i] = c[i] / 255 <= 0.04045 ? c[i] / 255 / 12.92 : Math.pow((c[i] / 255 + 0.055) / 1.055, 2.4);
		}
		return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
	}

	/** A question the server lacks fails the load and offers a retry; the retry starts the count over. */
	@Test
	public void failedQuestionOffersRetryThatStartsOver() throws Exception {
		// The stub server has no question "999", so the load fails once the reply for "101" has
		// arrived.
		Intent in = new Intent().putExtra("quesIds", new String[] { "101", "999" }).putExtra("unitId", "1").putExtra("unit_title", "Unit");
		ExerciseActivity a = Robolectric.buildActivity(ExerciseActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_content);
		for (int round = 0; round < 2; round++) {
			// Taken anew each round, so the second round watches the retry's loading dialog.
			Dialog loading = ShadowDialog.getLatestDialog();
			HomeworkFixture.waitFor(() -> !loading.isShowing());
			assertEquals("题目不存在", ShadowToast.getTextOfLatestToast());
			// Gives the other reply 1 s to land, so a half-built list would show up.
			for (int i = 0; i < 50; i++) { // the other question's reply lands too
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// never a list made of the one question that did arrive, counted twice
			assertNull(pager.getAdapter());
			if (round == 0) { // a retry after the last round would still be loading when the server stops
				a.findViewById(R.id.button_refresh).performClick();
			}
		}
	}

	@Test
	public void typedAndChosenAnswersAreScored() throws Exception {
		ViewPager pager = open("1", "103", "104");
		// typed answer, Enter grades it: right, then on the next sub wrong and empty
		QuesType3Holder typed = (QuesType3Holder) page(pager, 0);
		// The surrounding spaces are ignored when grading.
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
		// Position 0 is option A. The right answer is B.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("正确答案：B", choice.getScore().getText().toString());
		// In practice, a second choice leaves the first result in place.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("正确答案：B", choice.getScore().getText().toString());
	}

	/** The page showing the first question of the given type. */
	private static QuesBaseHolder page(ViewPager pager, String type) {
		java.util.List<Question> pages = ((QuestionPageAdapter) pager.getAdapter()).getPages();
		// Unbounded. If no page has the type, pages.get throws and fails the test.
		for (int i = 0;; i++) {
			if (pages.get(i).getQuestionType().trim().equals(type)) {
				return page(pager, i);
			}
		}
	}

	/** A list hands the view of one row on to another: it then shows that row's option or sub-question alone. */
	@Test
	public void recycledRowsShowOnlyTheirNewPosition() throws Exception {
		ViewPager pager = open("1", "104", "106", "119", "120");
		// T004's picture grid: the cell of option A, rebound for option B
		Type4Or5Or17Adapter pictures = ((QuesType4Or5Or17Holder) page(pager, "T004")).getType4Or5Adapter();
		// The view built for position 0 is rebound to position 1, so any leftover from A would
		// show.
		assertEquals("B", HomeworkFixture.text(pictures.getView(1, pictures.getView(0, null, null), null), R.id.textView_select));
		// T019: the row of the first sub-question, rebound for the second
		Type19Or25ItemAdapter subs = ((QuesType19Holder) page(pager, "T019")).getAdapter();
		assertEquals("What is it? (2)", HomeworkFixture.text(subs.getView(1, subs.getView(0, null, null), null), R.id.textView_title));
		// T021 in practice: a wrong first blank shows its answer; the right second blank shows none
		QuesType21Or23Holder blanks = (QuesType21Or23Holder) page(pager, "T021");
		Question q = ((QuestionPageAdapter) pager.getAdapter()).getPages().get(pager.getCurrentItem());
		q.getSubQuestions().get(0).setStuAnswer(new AnswerRecord("1", "cat", 0, 1, 0, 0));
		q.getSubQuestions().get(1).setStuAnswer(new AnswerRecord("2", "bird", 1, 1, 5, 0));
		q.setStuAnswer(new AnswerRecord(q.getQuestionID(), "", 1, 2, 0, 0));
		View row = blanks.getAdapter().getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.textView_right_answer).getVisibility());
		blanks.getAdapter().getView(1, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.textView_right_answer).getVisibility());
		// T006's choice rows: the row of the answered first sub-question, rebound for the second, which has two choices
		Question six = null;
		for (Question p : ((QuestionPageAdapter) pager.getAdapter()).getPages()) {
			// Keeps the last T006 page found.
			six = p.getQuestionType().trim().equals("T006") ? p : six;
		}
		Type6Adapter choices = new Type6Adapter(RuntimeEnvironment.getApplication(), six, null, null, 0);
		row = choices.getView(0, null, null);
		row.findViewById(R.id.textView_A).performClick();
		// Leaves the second sub-question with two choices, so the rebound row must hide the third.
		six.getSubQuestions().get(1).getSelectList().remove(2);
		choices.getView(1, row, null);
		TextView a = (TextView) row.findViewById(R.id.textView_A);
		assertTrue(a.isEnabled());
		assertEquals(Color.BLACK, a.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.textView_B)).getCurrentTextColor());
		assertFalse(row.findViewById(R.id.textView_C).isShown());
	}

	/** A T014 option longer than two lines shows at half size however often it is bound; a short one at full size. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // lines wrap as on a device
	public void longTextOptionsAreHalvedOnce() {
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// 60 copies of "word ", which is 300 characters.
		String words = new String(new char[60]).replace("\0", "word ");
		Type14Adapter options = new Type14Adapter(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(
				gson.fromJson("{\"Sort\":1,\"SelectItem\":\"" + words + "\"}", Selection.class),
				gson.fromJson("{\"Sort\":2,\"SelectItem\":\"a cat\"}", Selection.class)));
		View row = options.getView(0, null, null);
		TextView text = (TextView) row.findViewById(R.id.textView_select);
		float size = text.getTextSize();
		// bound again and again, as the list lays the row out after each bind
		for (int position : new int[] { 0, 0, 0, 1 }) {
			// A fixed 200 px width forces the long option to wrap past two lines.
			row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			row.layout(0, 0, 200, row.getMeasuredHeight());
			options.getView(position, row, null);
			// The long option stays at exactly half size and is never halved again. The short one
			// returns to full size.
			assertEquals(position == 0 ? size / 2 : size, text.getTextSize(), 0.01);
		}
	}

	/** Asked to show it, each holder shows its voice button. */
	@Test
	public void voiceButtonShowsWhenAskedTo() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		QuesType21Or23Holder letters = new QuesType21Or23Holder(c);
		QuesType22Holder numbers = new QuesType22Holder(c);
		QuesType25Holder story = new QuesType25Holder(c);
		QuesType18Or28Holder words = new QuesType18Or28Holder(c);
		QuesType6Holder choices = new QuesType6Holder(c);
		QuesType7Or8Or9Or16Holder options = new QuesType7Or8Or9Or16Holder(c);
		QuesType12Holder type12 = new QuesType12Holder(c);
		QuesType13Holder type13 = new QuesType13Holder(c);
		QuesType14Holder type14 = new QuesType14Holder(c);
		QuesType19Holder type19 = new QuesType19Holder(c);
		letters.setVoiceVisibility(true);
		numbers.setVoiceVisibility(true);
		story.setVoiceVisibility(true);
		words.setVoiceVisibility(true);
		choices.setVoiceVisibility(true);
		options.setVoiceVisibility(true);
		type12.setVoiceVisibility(true);
		type13.setVoiceVisibility(true);
		type14.setVoiceVisibility(true);
		type19.setVoiceVisibility(true);
		for (View voice : new View[] { letters.getPlayVoice(), numbers.getPlayVoice(), story.getPlayVoice(), words.getPlayVoice(),
				choices.getPlayVoice(), options.getPlayVoice(), type12.getPlayVoice(), type13.getPlayVoice(), type14.getPlayVoice(), type19.getPlayVoice() }) {
			assertEquals(View.VISIBLE, voice.getVisibility());
		}
	}

	/** The latest dialog shows the message; its button that hands in reads 确定, the one that only closes 取消. */
	private static TextView handIn(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(HomeworkFixture.withText(dialog.getWindow().getDecorView(), message));
		// The ids run opposite to the labels. button_cancel carries 确定 and hands in, while
		// button_confirm carries 取消.
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.button_confirm)).getText().toString());
		TextView handIn = (TextView) dialog.findViewById(R.id.button_cancel);
		assertEquals("确定", handIn.getText().toString());
		return handIn;
	}

	/** A T023 box takes one letter; handing in with a box left empty asks first, and 确定 hands in. */
	@Test
	public void letterAnswersWithABoxLeftEmptyAreHandedInOnConfirm() throws Exception {
		QuesType21Or23Holder letters = (QuesType21Or23Holder) page(open("2", "122"), 0);
		GridView boxes = (GridView) letters.getContainer().findViewById(R.id.gridView_questions);
		((TextView) boxes.getChildAt(0).findViewById(R.id.editText_user_answer)).setText("a");
		letters.getConfirm().performClick();
		handIn("未完成全部小题").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once handed in, the confirm button is hidden.
		assertEquals(View.GONE, letters.getConfirm().getVisibility());
		// the letter is right, so only the empty box shows its answer
		assertEquals("", HomeworkFixture.text(boxes.getChildAt(0), R.id.textView_right_answer));
		assertEquals("B", HomeworkFixture.text(boxes.getChildAt(1), R.id.textView_right_answer));
	}

	private static void enter(QuesType3Holder h) {
		// Only the key-down is sent. It is enough to grade the answer.
		h.getUserAnswer().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spokenAnswerIsRecordedAndScored() throws Exception {
		speakingSetUp("1");
		QuesType1Holder word = (QuesType1Holder) page(open("1", "101"), 0);
		speak(word.getRecord());
		HomeworkFixture.waitFor(() -> word.getResult().getVisibility() == View.VISIBLE);
		assertEquals("当前分：", text(word, R.id.textView_current_score_title));
		String score = text(word, R.id.textView_current_score);
		assertTrue(score, score.matches("\\d+分") && Integer.parseInt(score.replace("分", "")) > 50);
		// The recording sits where the prompt's audio is, with /Mp3/ replaced by /Record/.
		File recording = new File(QuestionUtil.cutUrlString("1", "Mp3/s1.mp3").replace("/Mp3/", "/Record/"));
		// 8000 bytes is 4000 16-bit samples.
		assertTrue(recording.length() > 8000);
		// the playback button plays that PCM recording through AudioTrack, not MediaPlayer
		java.io.ByteArrayOutputStream played = new java.io.ByteArrayOutputStream();
		// Collects every buffer written to any AudioTrack, so the played bytes can be compared
		// with the file.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		Thread.sleep(1000); // the button drops taps within 1 s of the last one
		word.getPlayback().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HomeworkFixture.waitFor(() -> played.size() == recording.length());
		assertArrayEquals(java.nio.file.Files.readAllBytes(recording.toPath()), played.toByteArray());
		assertFalse(MediaPlayerUtil.getInstance().isPlaying());
		// The voice button stays disabled until the recording's length has passed.
		HomeworkFixture.waitFor(() -> word.getPlayVoice().isEnabled()); // back once the recording's length has passed
	}

	/** A text (T002) is read sentence by sentence; a pass shows the mean of the sentence scores. */
	@Test
	public void textIsReadSentenceBySentenceAndScored() throws Exception {
		speakingSetUp("1");
		ViewPager pager = open("1", "102");
		QuesType2Holder text = (QuesType2Holder) page(pager, 0);
		Question q = ((QuestionPageAdapter) pager.getAdapter()).getPages().get(0);
		speak(text.getRecord());
		// After the first sentence is scored, the index moves to the second sentence.
		HomeworkFixture.waitFor(() -> q.getCurVoiceIndex() == 1);
		speak(text.getRecord());
		HomeworkFixture.waitFor(() -> text.getResult().getVisibility() == View.VISIBLE);
		float first = q.getSubQuestions().get(0).getOnceTimeScore(), second = q.getSubQuestions().get(1).getOnceTimeScore();
		assertTrue(first + " " + second, first > 50 && second > 50);
		// After the last sentence, the index returns to 0 and one full reading is counted.
		assertEquals(0, q.getCurVoiceIndex());
		assertEquals(1, q.getDoTimes());
		assertEquals("当前分：", text(text, R.id.textView_current_score_title));
		// The int cast truncates. For example, 70.6 and 81.2 average to 75.9, which shows as
		// "75分".
		assertEquals((int) ((first + second) / 2) + "分", text(text, R.id.textView_current_score));
	}

	@Test
	public void questionAudioPlaysThroughMediaPlayerUtil() throws Exception {
		QuesType3Holder typed = (QuesType3Holder) page(open("1", "103"), 0);
		// Media lasts 200 ms (see setUp), so 300 ms is past the page's own prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the page's own play has ended
		assertFalse(MediaPlayerUtil.getInstance().isPlaying());
		typed.getPlayVoice().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MediaPlayerUtil.getInstance().isPlaying());
		assertEquals(DataSource.toDataSource(QuestionUtil.cutUrlString("1", "Mp3/s1.mp3")),
				shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
	}

	/** The teacher assigns the question of unit 1 to 三年级1班, due today. */
	private static void assignToday(HomeworkFixture f, String questionId) throws Exception {
		// No leading zeros in the date. The task runs from just after midnight to 23:59 on the
		// same day.
		String day = new SimpleDateFormat("yyyy-M-d").format(new Date());
		HomeworkFixture.api("Task/AndroidAddTask", "FormData", "{\"UserID\":\"" + f.teacherId + "\",\"ClassIDs\":\""
				+ f.classId("三年级1班") + "\",\"TaskStartDate\":\"" + day + " 0:0:1\",\"TaskEndDate\":\"" + day
				+ " 23:59\",\"Questions\":[{\"ID\":\"" + questionId + "\",\"Part\":\"A\",\"UnitID\":1,\"Count\":1,\"Sort\":1}]}");
	}

	/** Each chosen answer in a task is saved along with those chosen before it. */
	@Test
	public void taskAnswersAreSavedTogether() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		assignToday(f, "104");
		f.signInStudent("小明");
		JsonObject row = HomeworkFixture.task(f.studentId("小明"), 0);
		Intent in = new Intent().putExtra("stuTaskId", row.get("TaskID").getAsString()).putExtra("ID", row.get("ID").getAsString())
				.putExtra("unitId", "1");
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ExerciseActivity.class, in).setup().get().findViewById(R.id.viewpager_content);
		HomeworkFixture.waitFor(() -> pager.getAdapter() != null);
		for (int i = 0; i < 2; i++) {
			GridView grid = ((QuesType4Or5Or17Holder) page(pager, i)).getSelects();
			// Picks option 0 on each page, so two answers are saved in turn.
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String sent = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("saveTaskProgressState")) {
			if (item.msg.startsWith("jsonObject: ")) {
				// Drops the 12-character "jsonObject: " prefix. The last logged body wins.
				sent = item.msg.substring(12);
			}
		}
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (JsonElement e : com.google.gson.JsonParser.parseString(sent).getAsJsonObject().getAsJsonArray("AnswerList")) {
			ids.add(e.getAsJsonObject().get("QuestionID").getAsString());
		}
		java.util.List<Question> pages = ((QuestionPageAdapter) pager.getAdapter()).getPages();
		// The last save carries both answers, in page order.
		assertEquals(java.util.Arrays.asList(pages.get(0).getQuestionID(), pages.get(1).getQuestionID()), ids);
	}

	/**
	 * A student opens a task from the records, as StuWorkRecordAdapter does, answers each word and hands in;
	 * the saved answer's recording address serves back, as WAV, the audio the microphone heard.
	 */
	@Test
	public void homeworkTaskIsAnsweredSavedAndSubmitted() throws Exception {
		HomeworkFixture f = new HomeworkFixture("三年级1班", "小明");
		assignToday(f, "101");
		f.signInStudent("小明");
		String student = f.studentId("小明");
		JsonObject row = HomeworkFixture.task(student, 0);
		speakingSetUp("1");
		Intent in = new Intent().putExtra("stuTaskId", row.get("TaskID").getAsString()).putExtra("ID", row.get("ID").getAsString())
				.putExtra("unitId", "1").putExtra("IsSubmit", "0");
		ExerciseActivity a = Robolectric.buildActivity(ExerciseActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_content);
		HomeworkFixture.waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			final int answered = i + 1;
			speak(((QuesType1Holder) page(pager, i)).getRecord());
			// Waits until the server holds i + 1 scored answers before the next word, so the
			// uploads do not overlap.
			HomeworkFixture.waitFor(() -> saved(row, student) == answered);
		}
		a.findViewById(R.id.button_submit).performClick();
		handIn("作业已全部完成").performClick();
		HomeworkFixture.waitFor(a::isFinishing);
		assertEquals("1", HomeworkFixture.task(student, 0).get("IsSubmit").getAsString());
		assertEquals(ViewPager_MainActivtiy.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		String remark = HomeworkFixture.api("Task/GetQuestionListByTaskID", "TaskID", row.get("TaskID").getAsString(), "UserID",
				student).getAsJsonArray("data").get(1).getAsJsonObject().getAsJsonObject("StuAnswer").get("Remark").getAsString();
		AudioInputStream wav = AudioSystem.getAudioInputStream(new URL(remark));
		File heard = new File(QuestionUtil.cutUrlString("1", "Mp3/s2.mp3").replace("/Mp3/", "/Record/"));
		assertEquals(16000, wav.getFormat().getSampleRate(), 0);
		// the microphone's tone, as loud and about as long (the last frames may not have been sent)
		byte[] sent = java.nio.file.Files.readAllBytes(heard.toPath()), served = wav.readAllBytes();
		// The length may differ by a quarter, and the mean level by a fifth.
		assertEquals(sent.length, served.length, sent.length / 4);
		assertEquals(meanLevel(sent), meanLevel(served), meanLevel(sent) / 5);
		// An address that was never uploaded gives 404, so the served audio comes from that exact
		// address.
		assertEquals(404, ((HttpURLConnection) new URL(remark + "0").openConnection()).getResponseCode());
	}

	/** The mean absolute sample of 16-bit little-endian PCM. */
	private static double meanLevel(byte[] pcm) {
		long sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// Low byte masked to 0–255. The high byte keeps its sign, giving a signed 16-bit
			// sample.
			sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
		}
		// Divides by the number of samples. An empty array gives NaN.
		return sum / (pcm.length / 2.0);
	}

	/** How many of the task's questions hold a saved answer with a score and an uploaded recording. */
	private static int saved(JsonObject row, String student) {
		int n = 0;
		try {
			for (JsonElement q : HomeworkFixture.api("Task/GetQuestionListByTaskID", "TaskID", row.get("TaskID").getAsString(),
					"UserID", student).getAsJsonArray("data")) {
				JsonObject ans = q.getAsJsonObject().getAsJsonObject("StuAnswer");
				// Only answers that scored over 50 and have an uploaded http address count.
				if (ans != null && ans.get("StuScore").getAsFloat() > 50 && ans.get("Remark").getAsString().startsWith("http://")) {
					n++;
				}
			}
		} catch (Exception e) {
			// Checked exceptions are wrapped because this runs inside a BooleanSupplier.
			throw new IllegalStateException(e);
		}
		return n;
	}
}
