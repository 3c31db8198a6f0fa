/*
 * Tests QuestionUtil on question lists that Gson parses from API-shaped JSON. It covers rebuilding
 * task questions into parents with sorted subs and flattening them into pages, grouping unit
 * questions by part, and finishing a parent once every sub is answered. It also covers the slot
 * logic of ordering questions, star counts, finding the correct choice and mapping media URLs to
 * local paths. Each test builds its input with parse and q and compares results by question id
 * through ids.
 */
package com.zalrino.lisspeaking.util;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QuestionUtil's parsing of the API's question lists and its answer checks. */
@RunWith(RobolectricTestRunner.class)
public class QuestionUtilTest {

	/**
	 * Single quotes keep the JSON readable inside Java strings and are turned into double quotes
	 * before Gson reads the text as a List<Question>, so no value may itself contain a quote.
	 */
	private static List<Question> parse(String json) {
		return new Gson().fromJson(json.replace('\'', '"'), new TypeToken<List<Question>>() {}.getType());
	}

	/**
	 * Leaves out ParentID for top-level questions and pads the type with a space on each side, so
	 * the type checks below only pass if the code trims it. It fixes QuestionTimes at 2 and
	 * appends extra as given, so extra must start with a comma.
	 */
	private static String q(String id, String parent, String type, int sort, int taskSort, String extra) {
		return "{'QuestionID':'" + id + "'," + (parent == null ? "" : "'ParentID':'" + parent + "',")
				+ "'QuestionType':' " + type + " ','Sort':" + sort + ",'TaskQuestionSort':" + taskSort
				+ ",'QuestionTimes':2" + extra + "}";
	}

	@Test
	public void taskListIsRebuiltIntoParentsAndFlattenedByType() {
		// The options arrive out of order: b, with Sort 2, is the answer and a, with Sort 1, is
		// not.
		String sel = ",'SelectList':[{'Sort':2,'SelectItem':'b','IsAnswer':true},{'Sort':1,'SelectItem':'a'}]";
		// Seven questions in scrambled order: parents 2, 4 and 9 with task sorts 1, 2 and 3; subs
		// 40 and 41 of question 4 with sorts 1 and 2; sub 20 of question 2; and 77, whose parent
		// id matches no question.
		List<Question> flat = parse("[" + q("41", "4", "T004", 2, 0, sel) + "," + q("2", null, "T002", 1, 1, "")
				+ "," + q("4", null, "T004", 1, 2, "") + "," + q("40", "4", "T004", 1, 0, "")
				+ "," + q("20", "2", "T002", 1, 0, "") + "," + q("9", null, "T099", 1, 3, "")
				+ "," + q("77", "missing", "T004", 1, 0, "") + "]");
		List<Question> parents = QuestionUtil.reorganizeTaskQuestions(flat);
		// parents by task sort, subs by sort; an orphan sub is dropped
		assertEquals(Arrays.asList("2", "4", "9"), ids(parents));
		assertEquals(Arrays.asList("40", "41"), ids(parents.get(1).getSubQuestions()));
		// Sub 41's options come back sorted by Sort, so a is first, yet the correct sort is still
		// 2, the sort of b.
		assertEquals("a", parents.get(1).getSubQuestions().get(1).getSelectList().get(0).getSelectItem());
		assertEquals(2, QuestionUtil.getCorrectSelectSort(parents.get(1).getSubQuestions().get(1).getSelectList()));

		List<Question> pages = QuestionUtil.sortSubQuestions(parents, 1);
		// T002 stays one page, T004 is replaced by its subs, the unknown type is left out
		assertEquals(Arrays.asList("2", "40", "41"), ids(pages));
		// The single T002 page is expected to be worth 100, and each of question 4's two sub pages
		// 50.
		assertEquals(100f, pages.get(0).getScore(), 0);
		assertEquals(50f, pages.get(1).getScore(), 0);
		// Sub 41 carries its parent's task sort of 2 instead of its own 0.
		assertEquals(2, pages.get(2).getTaskQuestionSort());
		// An empty list gives null rather than an empty result.
		assertNull(QuestionUtil.reorganizeTaskQuestions(parse("[]")));
	}

	@Test
	public void unitQuestionsAreGroupedAndSortedByPart() {
		// Part B appears once with a trailing space and one part is blank; only two parts are
		// expected, so the blank one is dropped and the padded B is merged with B.
		List<Question> list = parse("[{'Part':'B ','Sort':2,'QuestionID':'b2'},{'Part':'A','Sort':1,'QuestionID':'a1'},"
				+ "{'Part':'B','Sort':1,'QuestionID':'b1'},{'Part':' ','Sort':1,'QuestionID':'x'}]");
		List<com.zalrino.lisspeaking.data.PartContent> parts = QuestionUtil.sortByPart(
				QuestionUtil.questionByPart(list, new java.util.ArrayList<com.zalrino.lisspeaking.data.PartContent>()));
		// questionByPart empties the input list while it groups it.
		assertTrue(list.isEmpty());
		assertEquals(2, parts.size());
		assertEquals("A", parts.get(0).getPart().trim());
		assertEquals("B", parts.get(1).getPart().trim());
	}

	@Test
	public void largeQuestionIsFinishedOnlyWhenEverySubIsAnswered() {
		// A T006 parent arrives with its two subs already nested and neither of them answered.
		List<Question> list = parse("[" + q("6", null, "T006", 1, 1, ",'subQuestions':[{'QuestionID':'60'},{'QuestionID':'61'}]") + "]");
		Question parent = list.get(0);
		// With only the first sub answered, sortSubQuestions must not give the parent an answer
		// yet.
		parent.getSubQuestions().get(0).setStuAnswer(new AnswerRecord("60", "1", 50f, 50f, 5, 1f));
		QuestionUtil.sortSubQuestions(list, 0);
		assertNull(parent.getStuAnswer());
		parent.getSubQuestions().get(1).setStuAnswer(new AnswerRecord("61", "2", 0f, 50f, 0, 1f));
		assertTrue(QuestionUtil.largeQuesFinishOrNot(parent));
		// The parent's record is expected to total its subs: 50 student points out of 100.
		assertEquals(50f, parent.getStuAnswer().getStuScore(), 0);
		assertEquals(100f, parent.getStuAnswer().getScore(), 0);
	}

	@Test
	public void orderAnswersAreCheckedDigitByDigit() {
		// Each sub's answer, padded with spaces, gives its right place: sub 1 goes to place 2, sub
		// 2 to place 3 and sub 3 to place 1, which is written as 231.
		List<Question> subs = parse("[{'QuestionID':'1','AnswerList':[{'Answer':' 2'}]},{'QuestionID':'2','AnswerList':[{'Answer':'3'}]},"
				+ "{'QuestionID':'3','AnswerList':[{'Answer':'1 '}]}]");
		Question parent = parse("[" + q("12", null, "T012", 1, 1, "") + "]").get(0);
		parent.setSubQuestions(subs);
		// empty answer: every slot empty, not full
		List<Integer> numbers = QuestionUtil.initializeNumbers(parent);
		assertEquals(Arrays.asList(-1, -1, -1), numbers);
		assertFalse(QuestionUtil.checkNumbersFull(numbers));
		// Each number fills the first free slot, and a number already placed is ignored, so the
		// second 3 is dropped and the slots end as 3, 1, 2.
		QuestionUtil.insertNumber(3, numbers);
		QuestionUtil.insertNumber(3, numbers);
		QuestionUtil.insertNumber(1, numbers);
		QuestionUtil.insertNumber(2, numbers);
		assertEquals(Arrays.asList(3, 1, 2), numbers);
		assertTrue(QuestionUtil.checkNumbersFull(numbers));
		// The slots 3, 1, 2 put item 3 first, item 1 second and item 2 third; read per item, the
		// places are 2, 3, 1, giving 231, which matches the right answer.
		String user = QuestionUtil.userMapToString(QuestionUtil.userNumbersToMap(numbers));
		assertEquals("231", user);
		assertEquals(QuestionUtil.rightNumbersToString(subs), user);
		// a wrong order does not match
		assertNotEquals(QuestionUtil.rightNumbersToString(subs),
				QuestionUtil.userMapToString(QuestionUtil.userNumbersToMap(Arrays.asList(1, 3, 2))));
		// Deleting a number empties only the slot that held it; the other slots keep their places.
		QuestionUtil.deleteNumber(1, numbers);
		assertEquals(Arrays.asList(3, -1, 2), numbers);
		// a stored answer is read back into the slots
		parent.setStuAnswer(new AnswerRecord("12", "231", 100f, 100f, 5, 1f));
		// The stored string 231 is turned back into the slots 3, 1, 2, the reverse of the mapping
		// above.
		assertEquals(Arrays.asList(3, 1, 2), QuestionUtil.initializeNumbers(parent));
	}

	@Test
	public void starsAndChoicesFollowTheScore() {
		// The leading space in the type must be ignored, and the expected counts show a step
		// between 79.9 and 80 for T001.
		assertEquals(15, QuestionUtil.calculateStarsNum(" T001", 80f, 3));
		assertEquals(9, QuestionUtil.calculateStarsNum("T001", 79.9f, 3));
		assertEquals(3, QuestionUtil.calculateStarsNum("T001", 10f, 3));
		assertEquals(30, QuestionUtil.calculateStarsNum("T002", 90f, 3));
		assertEquals(6, QuestionUtil.calculateStarsNum("T002", 0f, 3));
		assertEquals(5, QuestionUtil.calculateStarsNum("T004", 50f, 0));
		assertEquals(0, QuestionUtil.calculateStarsNum("T004", 0f, 0));
		// A null list gives 0, and a list with no option marked as the answer gives an empty item.
		assertEquals(0, QuestionUtil.getCorrectSelectSort(null));
		assertEquals("", QuestionUtil.getCorrectSelectItem(parse("[{'SelectList':[{'Sort':1}]}]").get(0).getSelectList()));
	}

	@Test
	public void mediaUrlsMapToTheUnitFolder() {
		// Only the file name of the URL is kept, placed in the Mp3 or Img folder of unit 7 under
		// the main folder on external storage; the doubled slash must not matter, and a null URL
		// gives just the storage root.
		String root = android.os.Environment.getExternalStorageDirectory().toString();
		assertEquals(root + Configure.MAIN_FOLDER_URL + "7" + Configure.MP3_FOLDER + "s1.mp3",
				QuestionUtil.cutUrlString("7", "http://apps.example//Files/7/Mp3/s1.mp3"));
		assertEquals(root + Configure.MAIN_FOLDER_URL + "7" + Configure.IMG_FOLDER + "p.jpg",
				QuestionUtil.cutUrlString("7", "http://x/Img/p.jpg"));
		assertEquals(root, QuestionUtil.cutUrlString("7", null));
	}

	/**
	 * Returns the ids in list order, so every assertion on them also checks ordering.
	 */
	private static List<String> ids(List<Question> l) {
		String[] out = new String[l.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = l.get(i).getQuestionID();
		}
		return Arrays.asList(out);
	}
}
