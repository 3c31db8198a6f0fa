/*
 * Builds one ViewPager page per Question by choosing a holder widget from the trimmed question
 * type code. Each page is set up for practice (type 0) or homework (type 1), and isSubmit decides
 * whether a homework page can still be edited or only shows results. Each branch restores any
 * saved answer from question.getStuAnswer() and attaches click, item and text listeners. These
 * listeners score the learner's input and write the resulting AnswerRecord back onto the shared
 * Question objects, so a page that is rebuilt shows the same state. Audio, recording and
 * homework-save events go to the Handler as messages; FINISH_HOMEWORK_TASK_ADD carries either one
 * AnswerRecord or a List of them in msg.obj.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.CustomDialog;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.QuesType10Or11Or15Holder;
import com.zalrino.lisspeaking.widgets.QuesType12Holder;
import com.zalrino.lisspeaking.widgets.QuesType13Holder;
import com.zalrino.lisspeaking.widgets.QuesType14Holder;
import com.zalrino.lisspeaking.widgets.QuesType18Or28Holder;
import com.zalrino.lisspeaking.widgets.QuesType19Holder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType21Or23Holder;
import com.zalrino.lisspeaking.widgets.QuesType22Holder;
import com.zalrino.lisspeaking.widgets.QuesType25Holder;
import com.zalrino.lisspeaking.widgets.QuesType2Holder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.zalrino.lisspeaking.widgets.QuesType4Or5Or17Holder;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.zalrino.lisspeaking.widgets.QuesType7Or8Or9Or16Holder;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @类名：QuestionPageAdapter
 * @功能描述：根据每种题型，生成对应题型的holder类
 */
public class QuestionPageAdapter extends PagerAdapter {

	/**
	 * Used to build holders, child adapters and dialogs, to show toasts, and to look up the input
	 * method service.
	 */
	private Context context;
	/**
	 * Receives every event this adapter raises. sendEmptyMessage carries only a code, not a page
	 * position, so the receiver has to know which page is showing in order to act on it.
	 */
	private Handler handler;
	/**
	 * Stored by reference from the caller. Listeners call setStuAnswer on these Question objects,
	 * so answers given on a page are visible through getPages() and are shown again when the page
	 * is destroyed and rebuilt.
	 */
	private List<Question> pages;// 题目信息列表
	/**
	 * Branches test this with == 0 or == 1 and put every other value on their else side. A value
	 * such as 2 therefore behaves as practice or as homework depending on which test a given
	 * branch uses.
	 */
	private int type = 0;// 1.代表作业答题模式(报告) 0 代表练一练答题模式
	/**
	 * Passed with each image URL to QuestionUtil.cutUrlString, whose result is what the image
	 * loader is given, and also passed to the child adapters that take it.
	 */
	private String unitId = "";
	/**
	 * 0 means the homework is still open and 1 means it was handed in. With 1, the item, option
	 * and number-button handlers return early, and unanswered questions are shown with a score of
	 * 0.
	 */
	private int isSubmit = 0;
	private String TAG = "QuestionPageAdapter";

	/**
	 * Stores the arguments as given and creates the BitmapUtils used for question pictures. It has
	 * to run before any instantiateItem call, because several branches use utils.
	 */
	public QuestionPageAdapter(Context context, Handler handler, List<Question> pages, String unitId, int type,
			int isSubmit) {
		super();
		this.context = context;
		this.handler = handler;
		this.pages = pages;
		this.type = type;
		this.unitId = unitId;
		this.isSubmit = isSubmit;
		utils = new BitmapUtils(context);
	}

	/**
	 * The count follows the current list, so a null list passed to the constructor or to setPages
	 * throws here.
	 */
	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * instantiateItem returns the page view itself as the key object, so an identity comparison is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Returns the live list, including the answers the listeners have written onto its questions.
	 */
	public List<Question> getPages() {
		return pages;
	}

	/**
	 * PagerAdapter's default getItemPosition keeps existing pages after notifyDataSetChanged.
	 * Pages that are already built keep their old Question objects until they are destroyed and
	 * created again.
	 */
	public void setPages(List<Question> pages) {
		this.pages = pages;
		notifyDataSetChanged();
	}

	/**
	 * Builds the page for one position: it creates a holder for the question type, shows any saved
	 * state, attaches listeners, then adds the holder's root view to the container and returns it.
	 * Nothing is cached, so every recreation repeats this from the Question data. That is why each
	 * listener stores its record on the Question before or while updating the view.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = null;
		// Declared final so the anonymous listeners can read it. They keep the reference after
		// this call returns and write answers into it.
		final Question question = pages.get(position);
		Log.e(TAG, "question: " + question);

		// Several enum constants share one group of case labels. Inside such a group, the code
		// compares the trimmed type string with each constant's toString() to tell them apart.
		switch (QuestionTypes.getType(question.getQuestionType().trim())) {// 去除字符两端的空格，以防影响正常的枚举比较判断
		// Read-aloud question showing a picture and a word. The record button starts disabled, and
		// practice and homework differ in when playback and a score are shown.
		case T001: // type1
			final QuesType1Holder type1Holder = new QuesType1Holder(context);
			type1Holder.getSubIndex().setVisibility(View.VISIBLE);
			type1Holder.getSubIndex().setText("(" + question.getSort() + ")");
			type1Holder.setPicDisplay(QuestionUtil.cutUrlString(unitId, question.getImgUrl()));
			type1Holder.setWord(question.getQuestionsContent().trim());
			type1Holder.setRecordEnabled(false);

			if (type == 0) {// 代表练一练模式
				// In practice the attempt counter is hidden and playback appears once getDoTimes()
				// is above zero. A positive getOnceTimeScore() is displayed with a student score
				// of 0 and -1 as the third argument.
				type1Holder.setTimesVisibility(false);
				if (question.getDoTimes() == 0) {
					type1Holder.setPlaybackVisibility(false);
				} else {
					type1Holder.setPlaybackVisibility(true);
				}
				if (question.getOnceTimeScore() > 0) {
					type1Holder.setRecordEnabled(false);
					type1Holder.setScoreDisplay(question.getOnceTimeScore(), 0, -1, type);
				}
			} else {// 代表作业
				type1Holder.getSubIndex().setVisibility(View.VISIBLE);
				type1Holder.getSubIndex().setText("(" + question.getSort() + ")");
				// Open homework offers playback if there was an attempt or a saved answer. An
				// answered question is marked finished and shows its stored stuScore; an
				// unanswered one shows how many attempts were made.
				if (isSubmit == 0) {// 未提交
					if (question.getDoTimes() == 0) {
						if (question.getStuAnswer() != null) {
							type1Holder.setPlaybackVisibility(true);
						} else {
							type1Holder.setPlaybackVisibility(false);
						}
					} else {
						type1Holder.setPlaybackVisibility(true);
					}
					if (question.getStuAnswer() != null) {// 已答题
						type1Holder.setFinishState(true);
						type1Holder.setResultVisibility(true);
						type1Holder.setRecordEnabled(false);
						type1Holder.setScoreDisplay(question.getOnceTimeScore(), question.getStuAnswer()
								.getStuScore(), -1, type);
					} else {
						type1Holder.setFinishState(false);
						type1Holder.setDoTimesDisplay(question.getDoTimes());
					}
				} else {// submit 1已提交
					if (question.getStuAnswer() != null) {
						type1Holder.setPlaybackVisibility(true);
					} else {
						type1Holder.setPlaybackVisibility(false);
					}
					if (question.getStuAnswer() != null) {// 已答题
						type1Holder.setFinishState(true);
						type1Holder.setResultVisibility(true);
						type1Holder.setRecordEnabled(false);
						type1Holder.setScoreDisplay(question.getOnceTimeScore(), question.getStuAnswer()
								.getStuScore(), -1, type);
					} else {
						type1Holder.setFinishState(false);
						type1Holder.setDoTimesDisplay(question.getDoTimes());
						type1Holder.setRecordEnabled(false);
						type1Holder.setScoreDisplay(question.getOnceTimeScore(), 0, -1, type);
					}
				}
			}
			// Playing the prompt audio disables recording, tips and playback. This adapter never
			// turns them back on after this click, so re-enabling them is left to whoever handles
			// the message.
			type1Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TYPE1);
					type1Holder.setRecordEnabled(false);
					type1Holder.setTipsVisibility(false);
					type1Holder.setPlaybackEnabled(false);
				}
			});
			// The tag holds the recording state as a Boolean, with false meaning not recording.
			// Nothing in this method sets it to true. The cast below unboxes it, so the tag has to
			// be a Boolean before the first click.
			type1Holder.getRecord().setTag(false);
			type1Holder.getRecord().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click that QuestionUtil.isFastDoubleClick(1000) reports as too close to
					// the previous one is dropped, so a quick double tap cannot start and stop
					// recording together.
					if (QuestionUtil.isFastDoubleClick(1000))
						return;
					// When not recording, prompt audio and playback are blocked and the handler is
					// asked to start evaluation. When recording, this button is disabled, the
					// other controls are restored, the tag is reset and the handler is asked to
					// stop.
					if ((boolean) v.getTag() == false) {
						type1Holder.setVoiceEnabled(false);
						type1Holder.setPlaybackEnabled(false);
						handler.sendEmptyMessage(Values.VOICE_EVALUATE_EXERCISE_TYPE1);
					} else {
						v.setEnabled(false);
						type1Holder.setRecordPressedBg(false);
						type1Holder.setVoiceEnabled(true);
						type1Holder.setPlaybackEnabled(true);
						v.setTag(false);
						handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
					}
				}
			});
			// Playback disables the prompt audio, recording and tips. This listener does not
			// restore them afterwards.
			type1Holder.getPlayback().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (QuestionUtil.isFastDoubleClick(1000))
						return;
					type1Holder.setVoiceEnabled(false);
					type1Holder.setRecordEnabled(false);
					type1Holder.setTipsVisibility(false);
					handler.sendEmptyMessage(Values.VOICE_PLAYBACK_EXERCISE_TYPE1);
				}
			});
			// Tagging the view with its holder lets any code that holds the page view reach the
			// holder's widgets through getTag().
			page = type1Holder.getContainer();
			page.setTag(type1Holder);
			break;
		// Question whose sub-questions are listed through Type2Adapter. The page itself adds a
		// result area and a record button.
		case T002: // type2
			final QuesType2Holder type2Holder = new QuesType2Holder(context);
			Type2Adapter subAdapter = new Type2Adapter(context, question.getSubQuestions());
			type2Holder.setAdapter(subAdapter);
			type2Holder.setRecordEnabled(false);
			// In homework, a saved answer always shows its stuScore. Without one, open homework
			// behaves like practice and handed-in homework shows 0.
			if (type == 1) {// 作业模式
				if (question.getStuAnswer() != null) {
					type2Holder.setResultVisibility(true);
					type2Holder.setScoreDisplay(question.getOnceTimeScore(), question.getStuAnswer().getStuScore(), -1, type);
				} else {
					if (isSubmit == 0) {
						// A getOnceTimeScore() of -1 keeps the result hidden. Any other value is
						// shown together with getHighScore() and getDoTimes().
						if (question.getOnceTimeScore() != -1) {
							type2Holder.getResult().setVisibility(View.VISIBLE);
							type2Holder.setScoreDisplay(question.getOnceTimeScore(), question.getHighScore(), question.getDoTimes(), type);
						}
					} else {// 已经提交
						type2Holder.setResultVisibility(true);
						type2Holder.setScoreDisplay(question.getOnceTimeScore(), 0, -1, type);
					}
				}
			} else {// 练一练模式
				if (question.getOnceTimeScore() != -1) {
					type2Holder.getResult().setVisibility(View.VISIBLE);
					type2Holder.setScoreDisplay(question.getOnceTimeScore(), question.getHighScore(), question.getDoTimes(), type);
				}
			}
			type2Holder.getRecord().setTag(false);
			type2Holder.getRecord().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (QuestionUtil.isFastDoubleClick(1000))
						return;
					// Same start/stop toggle as the read-aloud type, but it does not disable other
					// controls, and it sends the type 2 start message.
					if ((boolean) v.getTag() == false) {
						handler.sendEmptyMessage(Values.START_EVALUATE_EXERCISE_TYPE2);
					} else {
						v.setEnabled(false);
						type2Holder.setRecordPressedBg(false);
						v.setTag(false);
						handler.sendEmptyMessage(Values.STOP_EVALUATE_EXERCISE);
					}
				}
			});
			page = type2Holder.getContainer();
			page.setTag(type2Holder);
			break;
		// Typed-answer question. Grading and the result display read the first entry of
		// getAnswerList(), so that list must not be empty for a page that is answered or handed
		// in.
		case T003: // type3
			final QuesType3Holder type3Holder = new QuesType3Holder(context);
			type3Holder.setInputTipsVisibility(false);
			type3Holder.getSubIndex().setVisibility(View.VISIBLE);
			type3Holder.getSubIndex().setText("(" + question.getSort() + ")");
			// 1.已经答过题
			if (question.getStuAnswer() != null) {// 如果已经答过题，分为后台返回的题目和答题时的题目两种情况
				// 2.提交后后台返回的
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					// With a saved answer, practice and handed-in homework show it read-only next
					// to its score and the correct answer. Open homework puts it back into the
					// edit box so it can still be changed.
					type3Holder.setUserAnswerDisplay(question.getStuAnswer().getAnswer());
					type3Holder.setResultDisplay(question.getStuAnswer().getStuScore(), question.getAnswerList().get(0).getAnswer(),
							type);
				} else {// 3.答题时的题目
					type3Holder.getUserAnswer().setText(question.getStuAnswer().getAnswer());
					// 将输入框的光标移动到最后
					type3Holder.getUserAnswer().setSelection(type3Holder.getUserAnswer().getText().length());
				}
			} else {// 4.未答过题，判断是否提交过
				if (isSubmit == 1) {// 4.1.提交过
					// Handed in but never answered: an empty answer is shown with score 0 beside
					// the correct answer.
					type3Holder.setUserAnswerDisplay("");
					type3Holder.setResultDisplay(0, question.getAnswerList().get(0).getAnswer(), type);
				} else {// 4.2.未提交
					// INVISIBLE rather than GONE, so the result area keeps its space in the
					// layout.
					type3Holder.getResult().setVisibility(View.INVISIBLE);
				}

			}
			// 不论作业还是练习，都会加载音频
			type3Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});

			// The input tips view is shown only in practice and only while the box holds text. In
			// homework it stays hidden.
			type3Holder.getUserAnswer().addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (type == 0 && s != null && !s.toString().equals("")) {
						type3Holder.setInputTipsVisibility(true);
					} else {
						type3Holder.setInputTipsVisibility(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Losing focus is the point where open homework saves its answer. Gaining focus only
			// toggles the soft keyboard.
			type3Holder.getUserAnswer().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					final String ans = ((EditText) v).getText().toString().trim();
					// 只有在作业模式下并且未提交，才能保证用户失去焦点自动保存答案；否则仅仅为打开键盘动作
					if (hasFocus == false) {
						// A blank box is not saved, so clearing the text leaves any earlier saved
						// answer on the Question unchanged.
						if (type == 1 && isSubmit == 0 && ans != null && !ans.equals("")) {
							Log.e("作业模式下静默保存答案", "作业模式下静默保存答案");
							float score = 0;
							// Scoring is all or nothing on an exact, case-sensitive match of the
							// trimmed strings. For example, "Apple" against "apple" scores 0.
							if (ans.equals(question.getAnswerList().get(0).getAnswer().trim()))
								score = 100;
							// score is 0 or 100 and is scaled to the question's points. With
							// getScore() of 5, a match gives 100 / 100 * 5 = 5.0 and a miss gives
							// 0.0.
							final float weightScore = score / 100 * question.getScore();
							final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
							Log.e(TAG, "stars: " + stars);
							// The record holds, in order: question id, answer text, earned points,
							// full points, stars, and the minutes from DateDiff.getMinutes().
							final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), ans, weightScore,
									question.getScore(), stars, DateDiff.getMinutes());
							// The record is stored on the Question before the message is sent, so
							// a rebuilt page puts the saved text back into the box.
							question.setStuAnswer(ar);
							final Message msg = new Message();
							msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
							msg.obj = ar;
							handler.sendMessage(msg);
						}
					} else {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						// toggleSoftInput switches the keyboard between shown and hidden rather
						// than forcing it open.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}

				}
			});
			// Requesting focus on click triggers the focus listener above, which toggles the
			// keyboard.
			type3Holder.getUserAnswer().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 让输入框获取焦点
					v.setFocusable(true);
					v.setFocusableInTouchMode(true);
					v.requestFocus();
				}
			});
			// Only practice reacts, and only to a non-null Enter key event. Other editor actions,
			// including those with a null event, fall through and return false.
			type3Holder.getUserAnswer().setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// 练一练模式下，才可以监听键盘
					if (type == 0 && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 让回车键失效
						Log.e(TAG, "监听回车键");
						if (type3Holder.getUserAnswer().getText() != null
								&& !type3Holder.getUserAnswer().getText().toString().equals("")) {

							InputMethodManager in = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// The question is marked done before grading, and only when the box is
							// not empty.
							question.setDone(true);
							float score = 0;
							if (type3Holder.getUserAnswer().getText().toString().trim()
									.equals(question.getAnswerList().get(0).getAnswer().trim()))
								score = 100;
							// Same grading as the homework save. With getScore() of 10, a correct
							// answer gives 10.0 and a wrong one gives 0.0.
							float weightScore = score / 100 * question.getScore();
							final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
							Log.e(TAG, "stars: " + stars);
							final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), type3Holder
									.getUserAnswer().getText().toString().trim(), weightScore, question.getScore(),
									stars, DateDiff.getMinutes());
							// The record is stored on the Question so a rebuilt page takes the
							// read-only branch above. Practice sends no handler message.
							question.setStuAnswer(ar);
							type3Holder.setUserAnswerDisplay(type3Holder.getUserAnswer().getText().toString());
							type3Holder.setResultDisplay(weightScore, question.getAnswerList().get(0).getAnswer()
									.trim(), type);
							type3Holder.setInputTipsVisibility(false);
							// Returning true consumes the Enter action, so the EditText does not
							// apply its default handling.
							return true;
						} else {
							// Empty input shows a toast and falls through to return false, leaving
							// the event to default handling.
							Toast_Util.ToastString(context, "请输入答案");
						}
					}
					return false;
				}
			});
			page = type3Holder.getContainer();
			page.setTag(type3Holder);
			break;
		// Single-choice group. T004 hides the title, T005 shows it, and T017 shows it and hides
		// the audio button.
		case T004: // type4
		case T005: // type5
		case T017: // type17
			final QuesType4Or5Or17Holder type4Or5Or17Holder = new QuesType4Or5Or17Holder(context);
			type4Or5Or17Holder.getSubIndex().setVisibility(View.VISIBLE);
			type4Or5Or17Holder.getSubIndex().setText("(" + question.getSort() + ")");
			type4Or5Or17Holder.setTitleLayoutBg(type);
			if (question.getQuestionType().trim().equals(QuestionTypes.T004.toString())) {
				// 2.Listen and choose.选择填空。
				type4Or5Or17Holder.setTitleVisibility(false);
			} else if (question.getQuestionType().trim().equals(QuestionTypes.T005.toString())) {
				// 3.Listen and choose. Word.选择填空。文字
				type4Or5Or17Holder.setTitleVisibility(true);
			} else {
				// 17.选择：选择最佳答案（填空）。文字
				type4Or5Or17Holder.setTitleVisibility(true);
				type4Or5Or17Holder.setVoiceVisibility(false);
			}
			// Sort number of the correct option. Tapped options are compared with it by sort, and
			// the answer is stored as that sort number written as text.
			final int correctSelect = QuestionUtil.getCorrectSelectSort(question.getSelectList());
			if (question.getQuestionsContent() != null) {
				type4Or5Or17Holder.setTitleText(question.getQuestionsContent().trim());
			}
			final Type4Or5Or17Adapter type4Or5Or17Adapter = new Type4Or5Or17Adapter(context, unitId,
					question.getSelectList());
			type4Or5Or17Holder.setType4Or5Adapter(type4Or5Or17Adapter);
			type4Or5Or17Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps are ignored once practice has an answer or once the homework is handed
					// in. Open homework can change its choice, and each change is sent again.
					if (type == 0 && question.getStuAnswer() != null
							|| (type == 1 && isSubmit == 1))
						return;
					// The highlight is set by sort, not by list position, matching how the saved
					// answer is restored below.
					type4Or5Or17Adapter.setSelect(question.getSelectList().get(position).getSort());
					float score = 0;
					int userSelect = ((Selection) type4Or5Or17Adapter.getItem(position)).getSort();
					if (userSelect == correctSelect) {
						score = 100;
					}
					// For example, the correct option with getScore() of 4 gives 4.0, and any
					// other option gives 0.0.
					float weightScore = score / 100 * question.getScore();
					final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
					Log.e(TAG, "stars: " + stars);
					final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userSelect + "", weightScore,
							question.getScore(), stars, DateDiff.getMinutes());
					question.setStuAnswer(ar);
					// Practice shows the result immediately. Homework only sends
					// FINISH_HOMEWORK_TASK_ADD with the single record, and its result stays hidden
					// until hand-in.
					if (type == 0) {
						type4Or5Or17Holder.setResultDisplay(weightScore, correctSelect+"", type);
					}else{
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
						msg.obj = ar;
						handler.sendMessage(msg);
					}
				}
			});
			type4Or5Or17Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			// Restoring assumes the saved answer is the option's sort written as digits.
			// Integer.parseInt throws NumberFormatException for any other text, including an empty
			// answer.
			if (question.getStuAnswer() != null) {// 已经答过题
				type4Or5Or17Adapter.setSelect(Integer.parseInt(question.getStuAnswer().getAnswer().trim()));
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					type4Or5Or17Holder.setResultDisplay(question.getStuAnswer().getStuScore(), correctSelect+"", type);
				}
			} else {// 未答过题，判断是否提交过
				// Handed in without an answer: the result shows 0 next to the correct sort number.
				if (isSubmit == 1) {// 已经提交，显示未答
					type4Or5Or17Holder.setResultDisplay(0, correctSelect+"", type);
				} else {// 未提交，隐藏结果
					type4Or5Or17Holder.getResult().setVisibility(View.INVISIBLE);
				}
			}

			page = type4Or5Or17Holder.getContainer();
			page.setTag(type4Or5Or17Holder);
			break;
		// Picture question with a group of sub-questions. Type19Or25ItemAdapter also receives the
		// handler, mode and submit flag, and this page only totals the sub-question scores.
		case T006: // type6
			final QuesType6Holder type6Holder = new QuesType6Holder(context);
			// The picture path comes from cutUrlString and is loaded by the shared BitmapUtils.
			final String type6ImgUrl = QuestionUtil.cutUrlString(unitId, question.getImgUrl());
			utils.display(type6Holder.getPic(), type6ImgUrl);
			Type19Or25ItemAdapter type6ItemAdapter = new Type19Or25ItemAdapter(question, context, handler, type,isSubmit);
			type6Holder.setAdapter(type6ItemAdapter);
			// 不论作业还是练习，都会加载音频
			type6Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			// A saved group answer hides the confirm button. Practice and handed-in homework show
			// its score.
			if (question.getStuAnswer() != null) {
				type6Holder.getConfirm().setVisibility(View.INVISIBLE);
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					type6Holder.setResultDisplay(question.getStuAnswer().getStuScore());
				}
			} else {
				// The confirm button is visible only in unanswered practice, so the group total
				// below is computed here only in practice.
				if (type == 0) {// 练习模式
					type6Holder.getConfirm().setVisibility(View.VISIBLE);
					type6Holder.getResult().setVisibility(View.INVISIBLE);
				} else {// 作业模式
					// 提交的隐藏确认按钮
					type6Holder.getConfirm().setVisibility(View.INVISIBLE);
					if (isSubmit == 1) {
						type6Holder.setResultDisplay(0);
					}
				}
			}
			// Totals the sub-question scores. For example, two answered sub-questions scoring 2.0
			// and 3.0, out of three, give totalScore 5.0 and answerNum 2.
			type6Holder.getConfirm().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int answerNum = 0;
					float totalScore = 0;
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					for (int i = 0; i < question.getSubQuestions().size(); i++) {
						if (question.getSubQuestions().get(i).getStuAnswer() != null) {
							answerNum++;
							totalScore += question.getSubQuestions().get(i).getStuAnswer().getStuScore();
							answerRecords.add(question.getSubQuestions().get(i).getStuAnswer());
							Log.e(TAG, "question.getSubQuestions()" + i + ": "
									+ question.getSubQuestions().get(i).getStuAnswer().toString());
						}
					}
					// The group record has empty answer text, 0 stars and time 0. It replaces any
					// earlier group record even when some sub-questions are still unanswered.
					final AnswerRecord answerRecord = new AnswerRecord(question.getQuestionID(), "", totalScore,
							question.getScore(), 0, 0);
					question.setStuAnswer(answerRecord);
					// If every sub-question is answered, the button is hidden, sub-question input
					// is disabled and the total is shown. Otherwise CustomDialog receives the
					// partial record list, the holder and the mode.
					if (answerNum == question.getSubQuestions().size()) {
						v.setVisibility(View.GONE);
						type6Holder.getAdapter().setUserAnswerEnabled(false);
						type6Holder.setResultDisplay(question.getStuAnswer().getStuScore());
					} else {
						CustomDialog.createEnterAnswerDialog(context, question, answerRecords, handler, type6Holder, type);
					}

				}
			});

			page = type6Holder.getContainer();
			page.setTag(type6Holder);
			break;
		case T007: // type7
		case T008: // type8
		case T009: // type9
		case T016: // type16
		case T027: // type27
			final QuesType7Or8Or9Or16Holder type7Or8Or9Or16Holder = new QuesType7Or8Or9Or16Holder(context);
			type7Or8Or9Or16Holder.getSubIndex().setVisibility(View.VISIBLE);
			type7Or8Or9Or16Holder.getSubIndex().setText("(" + question.getSort() + ")");
			// One holder and adapter serve five picture-choice types. T016 hides voice and title,
			// T007 and T008 hide the title, T027 hides voice, and T009 keeps both.
			if (question.getQuestionType().trim().equals(QuestionTypes.T016.toString())) {
				// 16.图片选词填空
				type7Or8Or9Or16Holder.setVoiceVisibility(false);
				type7Or8Or9Or16Holder.setTitleVisibility(false);
			} else if (question.getQuestionType().trim().equals(QuestionTypes.T007.toString())
					|| question.getQuestionType().trim().equals(QuestionTypes.T008.toString())) {
				// 7.看图选择最佳答案。无文字选择
				// 8.看大图，讨论总体内容。无文字选择
				type7Or8Or9Or16Holder.setTitleVisibility(false);
			} else if (question.getQuestionType().trim().equals(QuestionTypes.T027.toString())) {
				// 27.看图片，讨论总体内容。有文字选择
				type7Or8Or9Or16Holder.setVoiceVisibility(false);
			}
			if (question.getQuestionsContent() != null) {
				type7Or8Or9Or16Holder.getTitle().setText(question.getQuestionsContent().trim());
			}
			final Type7Or8Or9Or16Adapter type7Or8Or9Or16Adapter = new Type7Or8Or9Or16Adapter(context,
					question.getSelectList());
			type7Or8Or9Or16Holder.setAdapter(type7Or8Or9Or16Adapter);
			final int type7Or8Or9Or16CorrectSelect = QuestionUtil.getCorrectSelectSort(question.getSelectList());
			type7Or8Or9Or16Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Same guard as the other choice types: answered practice and handed-in
					// homework ignore taps.
					if (type == 0 && question.getStuAnswer() != null
							|| (type == 1 && isSubmit == 1))
						return;
					type7Or8Or9Or16Adapter.setSelect(question.getSelectList().get(position).getSort());
					float score = 0;
					int userSelect = ((Selection) type7Or8Or9Or16Adapter.getItem(position)).getSort();
					if (userSelect == type7Or8Or9Or16CorrectSelect) {
						score = 100;
					}
					float weightScore = score / 100 * question.getScore();
					// Here practice shows the result before the record is built; the T004 group
					// shows it afterwards. In both cases the display gets weightScore and the
					// correct sort.
					if (type == 0) {
						type7Or8Or9Or16Holder.setResultDisplay(weightScore, type7Or8Or9Or16CorrectSelect + "",
								type);
					}
					final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
					Log.e(TAG, "stars: " + stars);
					final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userSelect + "", weightScore,
							question.getScore(), stars, DateDiff.getMinutes());
					question.setStuAnswer(ar);
					if (type == 1) {
						// 作业模式下才通知主界面
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
						msg.obj = ar;
						handler.sendMessage(msg);
					}
				}
			});
			// 不论作业还是练习，都会加载音频
			type7Or8Or9Or16Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});

			// Restoring follows the same rule: the saved answer must be a sort number as digits,
			// or parseInt throws.
			if (question.getStuAnswer() != null) { // 1.已经答过题
				type7Or8Or9Or16Adapter.setSelect(Integer.parseInt(question.getStuAnswer().getAnswer().trim()));
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					Log.e("Type7Or8Or9Or16Adapter", "练习模式");
					type7Or8Or9Or16Holder.setResultDisplay(question.getStuAnswer().getStuScore(),
							type7Or8Or9Or16CorrectSelect + "", type);
				}
			} else {// 2.未答过题，判断是否提交过
				if (isSubmit == 1) {// 已经提交，显示未答
					Log.e("Type7Or8Or9Or16Adapter", "作业报告浏览模式");
					type7Or8Or9Or16Holder.setResultDisplay(0, type7Or8Or9Or16CorrectSelect + "", type);
				}
			}
			page = type7Or8Or9Or16Holder.getContainer();
			page.setTag(type7Or8Or9Or16Holder);
			break;
		// True/false group with one button per entry of getSelectList(). Options and buttons are
		// matched by index into getSelects(), so the holder needs at least as many buttons as
		// there are options.
		case T010: // type10.听声音，判断正误。图片
		case T011: // type11.听声音，判断正误。文字
		case T015: // type15.看图，做判断题。图片
			final QuesType10Or11Or15Holder type10Or11Or15Holder = new QuesType10Or11Or15Holder(context);
			type10Or11Or15Holder.setPicVisibility(true);
			type10Or11Or15Holder.getSubIndex().setVisibility(View.VISIBLE);
			type10Or11Or15Holder.getSubIndex().setText("(" + question.getSort() + ")");
			if (question.getQuestionType().trim().equals(QuestionTypes.T011.toString())) {
				Log.e("Listen and judge。听声音，判断正误。文字", "设置组件显示");
				// type11.听声音，判断正误。文字
				type10Or11Or15Holder.setPicVisibility(false);
				type10Or11Or15Holder.setTitleVisibility(true);
			} else if (question.getQuestionType().trim().equals(QuestionTypes.T015.toString())) {
				Log.e("Look and judge。看图，做判断题。图片与句子意思相同的用“√”表示，不同的用“×”表示", "设置组件显示");
				// 15.看图片判断正误。无声音
				type10Or11Or15Holder.setVoiceVisibility(false);
				type10Or11Or15Holder.setPicVisibility(true);
				type10Or11Or15Holder.setTitleVisibility(true);
			} else {
				// type10.听声音，判断正误。图片
				type10Or11Or15Holder.setPicVisibility(true);
				type10Or11Or15Holder.setTitleVisibility(false);
				Log.e("Listen and judge。听声音，判断正误。图片", "设置组件显示");
			}
			if (question.getQuestionsContent() != null) {
				type10Or11Or15Holder.getTitle().setText(question.getQuestionsContent().trim());
			}
			// The result starts hidden. The loop below shows it for a saved answer in practice or
			// handed-in homework, or with 0 for handed-in homework without an answer.
			type10Or11Or15Holder.setResultVisibility(false);

			final String type10Or11Or15ImgUrl = QuestionUtil.cutUrlString(unitId, question.getImgUrl());
			utils.display(type10Or11Or15Holder.getPic(), type10Or11Or15ImgUrl);

			// These types display the correct option's item text, while the other choice types
			// display its sort number.
			final String correctItem = QuestionUtil.getCorrectSelectItem(question.getSelectList());
			// An option whose text is "true" in any letter case gets the right-mark drawable, and
			// any other text gets the wrong-mark one. The option whose sort matches the saved
			// answer gets the pressed form.
			for (int i = 0; i < question.getSelectList().size(); i++) {
				final boolean isAnswer = question.getSelectList().get(i).isIsAnswer();
				final int sort = question.getSelectList().get(i).getSort();
				final String selectItem = question.getSelectList().get(i).getSelectItem().trim();
				if (selectItem.equalsIgnoreCase("true")) {
					type10Or11Or15Holder.getSelects()[i].setBackgroundResource(R.drawable.button_judge_right);
					if (question.getStuAnswer() != null) {
						if (sort == Integer.parseInt(question.getStuAnswer().getAnswer().trim())) {
							type10Or11Or15Holder.getSelects()[i].setBackgroundResource(R.drawable.judge_right_pressed);
						}
						// setResultDisplay runs once per option with the same arguments, so the
						// shown result is the same whichever option the loop ends on.
						if (type == 0 || (type == 1 && isSubmit == 1)) {
							type10Or11Or15Holder.setResultDisplay(question.getStuAnswer().getStuScore(), correctItem,
									type);
						}
					} else {
						if (isSubmit == 1) {
							type10Or11Or15Holder.setResultDisplay(0, correctItem, type);
						}
					}
				} else {
					type10Or11Or15Holder.getSelects()[i].setBackgroundResource(R.drawable.button_judge_wrong);
					if (question.getStuAnswer() != null) {// 已经答题
						if (sort == Integer.parseInt(question.getStuAnswer().getAnswer().trim())) {
							type10Or11Or15Holder.getSelects()[i].setBackgroundResource(R.drawable.judge_wrong_pressed);
						}
						if (type == 0 || (type == 1 && isSubmit == 1)) {
							type10Or11Or15Holder.setResultDisplay(question.getStuAnswer().getStuScore(), correctItem,
									type);
						}
					} else {
						if (isSubmit == 1) {
							type10Or11Or15Holder.setResultDisplay(0, correctItem, type);
						}
					}
				}

				// Each listener captures its own option's isAnswer, sort and selectItem through
				// the final locals declared above.
				type10Or11Or15Holder.getSelects()[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Answered practice and handed-in homework ignore taps; open homework may
						// change its choice and resend it.
						if (type == 0 && question.getStuAnswer() != null
								|| (type == 1 && isSubmit == 1))
							return;
						// All buttons are reset to their normal drawables first, so only the
						// tapped one is left pressed.
						for (int i = 0; i < question.getSelectList().size(); i++) {
							if (question.getSelectList().get(i).getSelectItem().trim()
									.equalsIgnoreCase("true")) {
								type10Or11Or15Holder.getSelects()[i]
										.setBackgroundResource(R.drawable.button_judge_right);
							} else {
								type10Or11Or15Holder.getSelects()[i]
										.setBackgroundResource(R.drawable.button_judge_wrong);
							}
						}
						if (selectItem.equalsIgnoreCase("true"))
							v.setBackgroundResource(R.drawable.judge_right_pressed);
						else
							v.setBackgroundResource(R.drawable.judge_wrong_pressed);

						float score = 0;
						// Correctness comes from the tapped option's isAnswer flag, not from
						// comparing its text with correctItem.
						if (isAnswer) {
							score = 100;
						}
						float weightScore = score / 100 * question.getScore();

						// These types pass 1 as the last argument to calculateStarsNum, while the
						// other branches pass 0.
						final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 1);
						Log.e(TAG, "stars: " + stars);

						final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), sort + "", weightScore,
								question.getScore(), stars, DateDiff.getMinutes());
						question.setStuAnswer(ar);
						// Practice shows the result at once. Homework sends the single record and
						// leaves the result hidden.
						if (type == 0) {
							type10Or11Or15Holder.setResultDisplay(weightScore, correctItem, type);
						} else {
							final Message msg = new Message();
							msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
							msg.obj = ar;
							handler.sendMessage(msg);
						}
					}
				});
			}
			// 不论作业还是练习，都会加载音频
			type10Or11Or15Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			page = type10Or11Or15Holder.getContainer();
			page.setTag(type10Or11Or15Holder);
			break;
		// Ordering question: taps on the list fill numbered slots, and the whole sequence is
		// graded in one step when the input tips view is clicked.
		case T012: // type12
			final QuesType12Holder type12Holder = new QuesType12Holder(context);
			final Type12Or22Adapter type12Adapter = new Type12Or22Adapter(context, unitId, question.getSubQuestions());
			type12Holder.setAdapter(type12Adapter);// 设置图片选择listview的adapter
			// ------------------------------------------------定义局部变量
			type12Holder.initializeNumberList(question.getSubQuestions().size());// 设置序号master的数目
			// Slot list shared by the item, confirm and number-button listeners of this page. It
			// lives only as long as the page, and only the confirm click writes it to the
			// Question.
			final List<Integer> type12UserAnswers = QuestionUtil.initializeNumbers(question);// 初始化用户答案容器，系统默认初始全为0；数目由问题子项的个数决定
			// String of the correct order built from the sub-questions. It is compared whole with
			// the learner's string.
			final String type12RightAnsStr = QuestionUtil.rightNumbersToString(question.getSubQuestions());// 获取正确答案的字符串
			type12Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (type == 0 && question.getStuAnswer() != null || (type == 1 && isSubmit == 1))
						return;
					type12Holder.setInputTipsVisibility(false);
					int sort = ((Question) type12Adapter.getItem(position)).getSort();
					// The tapped item's sort is inserted into the slots, and the slot display is
					// refreshed from the same list.
					QuestionUtil.insertNumber(sort, type12UserAnswers);
					type12Holder.refreshNumberList(type12UserAnswers);// 重新刷新序号插入显示
					// Once every slot holds a number, practice shows the confirm view for the
					// learner to press. Open homework clicks it from code so the answer is saved
					// at once.
					if (QuestionUtil.checkNumbersFull(type12UserAnswers)) {// 序号全部存入后，显示决定按钮
						Log.e("T012", "序号格子已填满");
						if (type == 0) {// 练一练模式
							type12Holder.setInputTipsVisibility(true);
						} else {// 作业模式，选择后无需提交对错
							type12Holder.setInputTipsVisibility(false);
							if (isSubmit == 0) {// 未提交自动发送
								// performClick runs the listener even after the view is set to
								// GONE, so open homework saves again every time the slots are
								// filled.
								type12Holder.getInputTips().performClick();
							}
						}
					}
				}
			});
			// Grades the slot sequence, writes one record per sub-question plus one group record,
			// then shows or sends them.
			type12Holder.getInputTips().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					// 用户选择信息
					Map<Integer, Integer> userAnsMap = QuestionUtil.userNumbersToMap(type12UserAnswers);
					// userAnsMap maps slot numbers, starting at 1 as get(i + 1) shows, to the sort
					// placed there. Its string form is compared with the correct string.
					String userAnsStr = QuestionUtil.userMapToString(userAnsMap);
					// The time is split evenly across sub-questions. For example, 6 minutes with 3
					// sub-questions gives 2 per sub-record.
					float time = DateDiff.getMinutes() / question.getSubQuestions().size();
					// Sub-question i takes the value in slot i + 1. The loop walks
					// userAnsMap.size() entries and indexes getSubQuestions() with them, so the
					// map cannot hold more entries than there are sub-questions.
					for (int i = 0; i < userAnsMap.size(); i++) {
						// *********************************计算分数
						float score = 0;
						// All or nothing: every sub-question gets its full points only when the
						// whole sequence matches. For example, sub-scores 2 and 3 give 2.0 and 3.0
						// on a match, and 0.0 and 0.0 otherwise.
						if (userAnsStr.equals(type12RightAnsStr)) {
							score = 100;
						}
						float weightScore = (score / 100) * question.getSubQuestions().get(i).getScore();
						// *********************************重新封装答案对象
						AnswerRecord subAr = new AnswerRecord(question.getSubQuestions().get(i).getQuestionID(), ""
								+ userAnsMap.get(i + 1), weightScore, question.getSubQuestions().get(i).getScore(), 0,
								time);
						// Each sub-record is kept for the message and also stored on its own
						// sub-question.
						answerRecords.add(subAr);
						question.getSubQuestions().get(i).setStuAnswer(subAr);
					}
					// *********************************计算分数
					float score = 0;
					if (userAnsStr.equals(type12RightAnsStr)) {
						score = 100;
					}
					// The group record stores score on the 0 to 100 scale, not scaled by
					// question.getScore().
					int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
					Log.e(TAG, "stars: " + stars);
					// *********************************重新封装答案对象
					AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userAnsStr, score,
							question.getScore(), stars, DateDiff.getMinutes());
					// The group record is added last, after all sub-records.
					answerRecords.add(ar);
					question.setStuAnswer(ar);
					// Practice disables the number buttons and shows the result. Homework sends
					// the full record list.
					if (type == 0) {// 练一练模式
						type12Holder.setNumberButtonsEnabled();
						type12Holder.setResultDisplay(score, type12RightAnsStr, type);
					} else {
						// *********************************通知主界面
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;

						// A copy of the list goes into msg.obj, so the handler receives every
						// sub-record followed by the group record.
						final List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
						temp.addAll(answerRecords);

						msg.obj = temp;
						handler.sendMessage(msg);
					}
					v.setVisibility(View.GONE);
				}
			});
			// Tapping a filled slot button removes that number from the sequence, unless the
			// homework is handed in.
			for (int i = 0; i < type12Holder.getNumberButtons().length; i++) {
				type12Holder.getNumberButtons()[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSubmit == 1)
							return;
						type12Holder.setInputTipsVisibility(false);
						// An empty slot does nothing. Otherwise the button text is parsed as the
						// number and removed from the slot list.
						if (((Button) v).getText() == null
								|| ((Button) v).getText().toString().trim().equals(""))
							return;
						int number = Integer.parseInt(((Button) v).getText().toString().trim());
						QuestionUtil.deleteNumber(number, type12UserAnswers);
						type12Holder.refreshNumberList(type12UserAnswers);// 重新刷新序号插入显示
					}
				});
			}
			// 不论作业还是练习，都会加载音频
			type12Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			// -----------------------------------设置数据显示
			// 1答完题目
			if (question.getStuAnswer() != null) { // 1.1已经答过题
				// Restoring parses the stored answer string into a list and then into the same
				// slot map shape that the confirm click builds.
				Map<Integer, Integer> recordMap = QuestionUtil.userNumbersToMap(QuestionUtil
						.convertStringToList(question.getStuAnswer().getAnswer()));
				// Practice and handed-in homework show the numbers read-only with the result. Open
				// homework shows them editable and keeps the result hidden.
				if (type == 0 || (type == 1 && isSubmit == 1)) {// 练习模式
					type12Holder.setNumberButtonsDisplay(recordMap, false);// 1.练一练模式
					// 2.作业模式答过题，不能编辑，显示用户答案与结果
					type12Holder.setResultDisplay(question.getStuAnswer().getStuScore(), type12RightAnsStr, type);
				} else {// 作业模式
					type12Holder.setNumberButtonsDisplay(recordMap, true);// 重新刷新数字点评显示
				}
			} else {// 2未答题,查询是否是已经提交的状态
				// Handed in without an answer: score 0 next to the correct order.
				if (isSubmit == 1) {
					// 2.1如果是，显示未答
					type12Holder.setResultDisplay(0, type12RightAnsStr, type);
				} else {// 2.2否则，不显示结果
					type12Holder.getResult().setVisibility(View.INVISIBLE);
				}
			}
			page = type12Holder.getContainer();
			page.setTag(type12Holder);
			break;
		// Same ordering flow as T012, but with Type13Adapter, which is not given unitId.
		case T013: // type13
			final QuesType13Holder type13Holder = new QuesType13Holder(context);
			final Type13Adapter type13Adapter = new Type13Adapter(context, question.getSubQuestions());
			type13Holder.setAdapter(type13Adapter);// 设置图片选择listview的adapter
			// ------------------------------------------------定义局部变量
			type13Holder.initializeNumberList(question.getSubQuestions().size());// 设置序号master的数目
			// Fresh slot list for this page, sized by the sub-questions, shared by this page's
			// listeners.
			final List<Integer> type13UserAnswers = QuestionUtil.initializeNumbers(question);// 初始化用户答案容器，系统默认初始全为0；数目由问题子项的个数决定
			final String type13RightAnsStr = QuestionUtil.rightNumbersToString(question.getSubQuestions());// 获取正确答案的字符串
			type13Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (type == 0 && question.getStuAnswer() != null || (type == 1 && isSubmit == 1))
						return;
					type13Holder.setInputTipsVisibility(false);
					int sort = ((Question) type13Adapter.getItem(position)).getSort();
					QuestionUtil.insertNumber(sort, type13UserAnswers);
					type13Holder.refreshNumberList(type13UserAnswers);// 重新刷新序号插入显示
					if (QuestionUtil.checkNumbersFull(type13UserAnswers)) {// 序号全部存入后，显示决定按钮
						Log.e("T013", "序号格子已填满");
						if (type == 0) {// 练一练模式
							type13Holder.setInputTipsVisibility(true);
						} else {// 作业模式，选择后无需提交对错
							type13Holder.setInputTipsVisibility(false);
							if (isSubmit == 0) {// 未提交自动发送
								type13Holder.getInputTips().performClick();
							}
						}
					}
				}
			});
			// Same grading as T012: every sub-question gets full points or 0 depending on whether
			// the whole sequence matches, and the group record stores 100 or 0.
			type13Holder.getInputTips().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					// 用户选择信息
					Map<Integer, Integer> userAnsMap = QuestionUtil.userNumbersToMap(type13UserAnswers);
					String userAnsStr = QuestionUtil.userMapToString(userAnsMap);
					float time = DateDiff.getMinutes() / question.getSubQuestions().size();
					for (int i = 0; i < userAnsMap.size(); i++) {
						// *********************************计算分数
						float score = 0;
						if (userAnsStr.equals(type13RightAnsStr)) {
							score = 100;
						}
						float weightScore = (score / 100) * question.getSubQuestions().get(i).getScore();
						// *********************************重新封装答案对象
						AnswerRecord subAr = new AnswerRecord(question.getSubQuestions().get(i).getQuestionID(), ""
								+ userAnsMap.get(i + 1), weightScore, question.getSubQuestions().get(i).getScore(), 0,
								time);
						answerRecords.add(subAr);
						question.getSubQuestions().get(i).setStuAnswer(subAr);
					}
					// *********************************计算分数
					float score = 0;
					if (userAnsStr.equals(type13RightAnsStr)) {
						score = 100;
					}
					int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
					Log.e(TAG, "stars: " + stars);
					// *********************************重新封装答案对象
					AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userAnsStr, score,
							question.getScore(), stars, DateDiff.getMinutes());
					answerRecords.add(ar);
					question.setStuAnswer(ar);
					if (type == 0) {// 练一练模式
						type13Holder.setNumberButtonsEnabled();
						type13Holder.setResultDisplay(score, type13RightAnsStr, type);
					} else {
						// *********************************通知主界面
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;

						final List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
						temp.addAll(answerRecords);

						msg.obj = temp;
						handler.sendMessage(msg);
					}
					v.setVisibility(View.GONE);
				}
			});
			for (int i = 0; i < type13Holder.getNumberButtons().length; i++) {
				type13Holder.getNumberButtons()[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSubmit == 1)
							return;
						type13Holder.setInputTipsVisibility(false);
						if (((Button) v).getText() == null
								|| ((Button) v).getText().toString().trim().equals(""))
							return;
						int number = Integer.parseInt(((Button) v).getText().toString().trim());
						QuestionUtil.deleteNumber(number, type13UserAnswers);
						type13Holder.refreshNumberList(type13UserAnswers);// 重新刷新序号插入显示
					}
				});
			}
			// 不论作业还是练习，都会加载音频
			type13Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			// 1答完题目
			if (question.getStuAnswer() != null) { // 1.1已经答过题
				Map<Integer, Integer> recordMap = QuestionUtil.userNumbersToMap(QuestionUtil
						.convertStringToList(question.getStuAnswer().getAnswer()));
				if (type == 0 || (type == 1 && isSubmit == 1)) {// 练习模式
					type13Holder.setNumberButtonsDisplay(recordMap, false);// 1.练一练模式
					// 2.作业模式答过题，不能编辑，显示用户答案与结果
					type13Holder.setResultDisplay(question.getStuAnswer().getStuScore(), type13RightAnsStr, type);
				} else {// 作业模式
					type13Holder.setNumberButtonsDisplay(recordMap, true);// 重新刷新数字点评显示
				}
			} else {// 2.2未答题,查询是否是已经提交的状态
				if (isSubmit == 1) {
					// 2.2.1如果是，显示未答
					type13Holder.setResultDisplay(0, type13RightAnsStr, type);
				} else {// 2.2否则，不显示结果
					type13Holder.getResult().setVisibility(View.INVISIBLE);
				}
			}
			page = type13Holder.getContainer();
			page.setTag(type13Holder);
			break;
		// Single choice with a picture and the voice button hidden. Grading, guard and restore
		// follow the T004 group.
		case T014: // type14
			final QuesType14Holder type14Holder = new QuesType14Holder(context);
			type14Holder.getSubIndex().setVisibility(View.VISIBLE);
			type14Holder.getSubIndex().setText("(" + question.getSort() + ")");
			type14Holder.setVoiceVisibility(false);
			final String type14ImgUrl = QuestionUtil.cutUrlString(unitId, question.getImgUrl());
			utils.display(type14Holder.getPic(), type14ImgUrl);
			final Type14Adapter type14Adapter = new Type14Adapter(context, question.getSelectList());
			// Sort number of the correct option. Taps are compared with it, and it is displayed as
			// the correct answer.
			final int type14CorrectSelect = QuestionUtil.getCorrectSelectSort(question.getSelectList());
			type14Holder.setAdapter(type14Adapter);
			type14Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (type == 0 && question.getStuAnswer() != null || (type == 1 && isSubmit == 1))
						return;
					type14Adapter.setSelect(question.getSelectList().get(position).getSort());
					float score = 0;
					int userSelect = ((Selection) type14Adapter.getItem(position)).getSort();
					if (userSelect == type14CorrectSelect) {
						score = 100;
					}
					float weightScore = score / 100 * question.getScore();
					final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
					Log.e(TAG, "stars: " + stars);
					final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userSelect + "", weightScore,
							question.getScore(), stars, DateDiff.getMinutes());
					question.setStuAnswer(ar);
					if (type == 0) {
						type14Holder.setResultDisplay(weightScore, type14CorrectSelect + "", type);
					} else {
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
						msg.obj = ar;
						handler.sendMessage(msg);
					}
				}
			});
			// 不论作业还是练习，都会加载音频
			type14Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			// The saved answer must be a sort number written as digits for parseInt to restore the
			// highlight.
			if (question.getStuAnswer() != null) { // 1.1已经答过题
				type14Adapter.setSelect(Integer.parseInt(question.getStuAnswer().getAnswer().trim()));
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					type14Holder.setResultDisplay(question.getStuAnswer().getStuScore(), type14CorrectSelect + "", type);
				}
			} else {// 2.2未答题,查询是否是已经提交的状态
				if (isSubmit == 1) {
					// 2.2.1如果是，显示未答
					type14Holder.setResultDisplay(0, type14CorrectSelect + "", type);
				} else {// 2.2否则，不显示结果
					type14Holder.getResult().setVisibility(View.INVISIBLE);
				}
			}
			page = type14Holder.getContainer();
			page.setTag(type14Holder);
			break;
		// Picture single choice with title text and no voice button. The title text is used
		// untrimmed here.
		case T018: // type18
		case T028: // type28
			final QuesType18Or28Holder type18Holder = new QuesType18Or28Holder(context);
			type18Holder.getSubIndex().setVisibility(View.VISIBLE);
			type18Holder.getSubIndex().setText("(" + question.getSort() + ")");
			type18Holder.setTitleLayoutBg(type);
			if (question.getQuestionsContent() != null) {
				Log.e(TAG, "QuesType18Or28Holder: " + question.getQuestionsContent());
				type18Holder.setTitleText(question.getQuestionsContent());
			}
			final int type18CorrectSelect = QuestionUtil.getCorrectSelectSort(question.getSelectList());
			// The voice button is hidden for both T018 and T028.
			type18Holder.setVoiceVisibility(false);
			final String type18ImgUrl = QuestionUtil.cutUrlString(unitId, question.getImgUrl());
			utils.display(type18Holder.getPic(), type18ImgUrl);
			final Type18Or28Adapter type18Adapter = new Type18Or28Adapter(context, question.getSelectList());
			type18Holder.setAdapter(type18Adapter);
			type18Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (type == 0 && question.getStuAnswer() != null || (type == 1 && isSubmit == 1))
						return;
					type18Adapter.setSelect(question.getSelectList().get(position).getSort());
					float score = 0;
					int userSelect = ((Selection) type18Adapter.getItem(position)).getSort();
					if (userSelect == type18CorrectSelect) {
						score = 100;
					}
					float weightScore = score / 100 * question.getScore();
					final int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), weightScore, 0);
					Log.e(TAG, "stars: " + stars);
					final AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userSelect + "", weightScore,
							question.getScore(), stars, DateDiff.getMinutes());
					question.setStuAnswer(ar);
					if (type == 0) {
						type18Holder.setResultDisplay(weightScore, type18CorrectSelect + "", type);
					} else {
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
						msg.obj = ar;
						handler.sendMessage(msg);
					}
				}
			});
			type18Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			if (question.getStuAnswer() != null) { // 1.1已经答过题
				type18Adapter.setSelect(Integer.parseInt(question.getStuAnswer().getAnswer().trim()));
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					type18Holder.setResultDisplay(question.getStuAnswer().getStuScore(), type18CorrectSelect + "", type);
				}
			} else {// 2.未答過題，查詢是否是已經提交的狀態，加載相應的結果
				if (isSubmit == 1) {
					type18Holder.setResultDisplay(0, type18CorrectSelect + "", type);
				}
			}

			page = type18Holder.getContainer();
			page.setTag(type18Holder);
			break;
		// Group question without a picture, using the same item adapter and confirm flow as T006.
		case T019: // type19
			final QuesType19Holder type19Holder = new QuesType19Holder(context);
			// 设置题组问中的子题的项目配置
			Type19Or25ItemAdapter type19ItemAdapter = new Type19Or25ItemAdapter(question, context, handler, type,isSubmit);
			type19Holder.setAdapter(type19ItemAdapter);

			// A saved group answer hides confirm. Its score is shown in practice and in handed-in
			// homework.
			if (question.getStuAnswer() != null) {
				type19Holder.getConfirm().setVisibility(View.INVISIBLE);
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					type19Holder.setResultDisplay(question.getStuAnswer().getStuScore());
				}
			} else {
				if (type == 0) {// 练习模式
					type19Holder.getConfirm().setVisibility(View.VISIBLE);
					type19Holder.getResult().setVisibility(View.INVISIBLE);
				} else {// 作业模式
					// 提交的隐藏确认按钮
					type19Holder.getConfirm().setVisibility(View.INVISIBLE);
					if (isSubmit == 1) {
						type19Holder.setResultDisplay(0);
					}
				}
			}

			type19Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			type19Holder.getConfirm().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int answerNum = 0;
					float totalScore = 0;
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					for (int i = 0; i < question.getSubQuestions().size(); i++) {
						if (question.getSubQuestions().get(i).getStuAnswer() != null) {
							answerNum++;
							totalScore += question.getSubQuestions().get(i).getStuAnswer().getStuScore();
							answerRecords.add(question.getSubQuestions().get(i).getStuAnswer());
							Log.e(TAG, "question.getSubQuestions()" + i + ": "
									+ question.getSubQuestions().get(i).getStuAnswer().toString());
						}
					}
					// This group record takes its time from DateDiff.getMinutes(), while the T006,
					// T021 and T025 groups store 0.
					final AnswerRecord answerRecord = new AnswerRecord(question.getQuestionID(), "", totalScore,
							question.getScore(), 0, DateDiff.getMinutes());
					question.setStuAnswer(answerRecord);

					if (answerNum == question.getSubQuestions().size()) {// 如果都已经作答，则题目输入按钮隐藏。以最新的总分为显示结果
						v.setVisibility(View.GONE);
						type19Holder.getAdapter().setUserAnswerEnabled(false);
						// 在此重新显示更新后的总成绩
						type19Holder.setResultDisplay(question.getStuAnswer().getStuScore());
					} else {
						CustomDialog.createEnterAnswerDialog(context, question, answerRecords, handler, type19Holder, type);
					}

				}
			});
			page = type19Holder.getContainer();
			page.setTag(type19Holder);
			break;
		// HTML passage with a group of sub-questions. T023 hides the audio button.
		case T021: // type21
		case T023: // type23
			final QuesType21Or23Holder type21Holder = new QuesType21Or23Holder(context);
			if (question.getQuestionType().trim().equals(QuestionTypes.T023.toString())) {
				type21Holder.getPlayVoice().setVisibility(View.GONE);
			}
			// The passage is loaded as HTML from adaptHtmlCodeString's result with a null base
			// URL.
			type21Holder.getContent().loadDataWithBaseURL(null,
					QuestionUtil.adaptHtmlCodeString(question.getQuestionsContent()), "text/html", "utf-8", null);
			Type21Or23Adapter type21Adapter = new Type21Or23Adapter(question, context, handler, type,isSubmit);
			type21Holder.setAdapter(type21Adapter);
			if (question.getStuAnswer() != null) {
				type21Holder.getConfirm().setVisibility(View.INVISIBLE);
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					// With a saved answer, practice and handed-in homework also disable
					// sub-question input. The other group types do not do this on restore.
					type21Holder.getAdapter().setUserAnswerEnabled(false);
					type21Holder.setResultDisplay(question.getStuAnswer().getStuScore());

				}
			} else {
				if (type == 0) {// 练习模式
					type21Holder.getConfirm().setVisibility(View.VISIBLE);
					type21Holder.getResult().setVisibility(View.INVISIBLE);
				} else {// 作业模式
					// 提交的隐藏确认按钮
					type21Holder.getConfirm().setVisibility(View.INVISIBLE);
					if (isSubmit == 1) {
						type21Holder.setResultDisplay(0);
					}
				}
			}

			type21Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});

			// Same confirm flow as the other groups: total the answered sub-scores, store a group
			// record, then either finish or open the CustomDialog with the partial records.
			type21Holder.getConfirm().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int answerNum = 0;
					float totalScore = 0;
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					for (int i = 0; i < question.getSubQuestions().size(); i++) {
						if (question.getSubQuestions().get(i).getStuAnswer() != null) {
							Log.e(TAG,
									"StuAnswer: " + question.getSubQuestions().get(i).getStuAnswer().toString());
							answerNum++;
							totalScore += question.getSubQuestions().get(i).getStuAnswer().getStuScore();
							answerRecords.add(question.getSubQuestions().get(i).getStuAnswer());
						}
					}
					// Group record with empty answer text, 0 stars and time 0, stored even when
					// only some sub-questions are answered.
					final AnswerRecord answerRecord = new AnswerRecord(question.getQuestionID(), "", totalScore,
							question.getScore(), 0, 0);
					question.setStuAnswer(answerRecord);
					if (answerNum == question.getSubQuestions().size()) {// 如果都已经作答，则题目输入按钮隐藏。以最新的总分为显示结果
						v.setVisibility(View.GONE);
						type21Holder.getAdapter().setUserAnswerEnabled(false);
						// 在此重新显示更新后的总成绩
						type21Holder.setResultDisplay(question.getStuAnswer().getStuScore());

					} else {
						CustomDialog.createEnterAnswerDialog(context, question, answerRecords, handler, type21Holder, type);
					}

				}
			});

			page = type21Holder.getContainer();
			page.setTag(type21Holder);
			break;
		// Ordering question like T012. Here the slots are a plain list matched to sub-questions by
		// index instead of a slot-number map.
		case T022: // type22.听声音，选择数字。图片
			Log.e(TAG, "QuesType22Holder");
			final QuesType22Holder type22Holder = new QuesType22Holder(context);
			final Type12Or22Adapter type22Adapter = new Type12Or22Adapter(context, unitId, question.getSubQuestions());
			type22Holder.setAdapter(type22Adapter);// 自定义的Adapter与type21不同
			// ------------------------------------------------定义局部变量
			type22Holder.initializeNumberList(question.getSubQuestions());// 设置序号master的数目
			// Slot list shared by this page's listeners, sized by the sub-questions.
			final List<Integer> type22UserAnswers = QuestionUtil.initializeNumbers(question);// 初始化用户答案容器，系统默认初始全为0；数目由问题子项的个数决定
			final String type22RightAnsStr = QuestionUtil.rightNumbersToString(question.getSubQuestions());// 获取正确答案的字符串
			// Same fill flow as T012: insert the tapped sort, refresh, and when full either show
			// confirm (practice) or auto-click it (open homework).
			type22Holder.getSelects().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 单题发送，如果已答题，则退出
					if (type == 0 && question.getStuAnswer() != null || (type == 1 && isSubmit == 1))
						return;
					type22Holder.setInputTipsVisibility(false);
					int sort = ((Question) type22Adapter.getItem(position)).getSort();
					QuestionUtil.insertNumber(sort, type22UserAnswers);
					type22Holder.refreshNumberList(type22UserAnswers);// 重新刷新序号插入显示
					if (QuestionUtil.checkNumbersFull(type22UserAnswers)) {// 序号全部存入后，显示决定按钮
						Log.e("T022", "序号格子已填满");
						if (type == 0) {// 练一练模式
							type22Holder.setInputTipsVisibility(true);
						} else {// 作业模式，选择后无需提交对错
							type22Holder.setInputTipsVisibility(false);
							if (isSubmit == 0) {// 未提交自动发送
								type22Holder.getInputTips().performClick();
							}
						}
					}
				}
			});
			// Grades the slot list, writes sub-records and a group record, then shows or sends
			// them.
			type22Holder.getInputTips().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					// Even time split: for example, 6 minutes over 3 sub-questions gives 2 per
					// sub-record.
					float time = DateDiff.getMinutes() / question.getSubQuestions().size();
					// Sub-question i takes type22UserAnswers.get(i) directly, so the slot list and
					// the sub-question list are matched by index. The comparison string is rebuilt
					// on each pass but is the same every time.
					for (int i = 0; i < type22UserAnswers.size(); i++) {
						// *********************************计算分数
						float score = 0;
						String userAnsStr = QuestionUtil.userSortNumbersToString(type22UserAnswers);
						if (userAnsStr.equals(type22RightAnsStr)) {
							score = 100;
						}
						float weightScore = (score / 100) * question.getSubQuestions().get(i).getScore();
						// *********************************重新封装答案对象
						AnswerRecord subAr = new AnswerRecord(question.getSubQuestions().get(i).getQuestionID(), ""
								+ type22UserAnswers.get(i), weightScore, question.getSubQuestions().get(i).getScore(),
								0, time);
						answerRecords.add(subAr);
						question.getSubQuestions().get(i).setStuAnswer(subAr);
					}
					// *********************************计算分数
					float score = 0;
					String userAnsStr = QuestionUtil.userSortNumbersToString(type22UserAnswers);
					if (userAnsStr.equals(type22RightAnsStr)) {
						score = 100;
					}
					int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
					Log.e(TAG, "stars: " + stars);
					// *********************************重新封装答案对象
					AnswerRecord ar = new AnswerRecord(question.getQuestionID(),
							QuestionUtil.userSortNumbersToString(type22UserAnswers), score, question.getScore(), stars,
							DateDiff.getMinutes());
					// The group record goes last, with the full sequence string as its answer and
					// score on the 0 to 100 scale.
					answerRecords.add(ar);
					question.setStuAnswer(ar);

					if (type == 0) {// 练一练模式
						type22Holder.setNumberButtonsEnabled();
						type22Holder.setResultDisplay(score, type22RightAnsStr, type);
					} else {
						// *********************************通知主界面
						final Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;

						final List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
						temp.addAll(answerRecords);

						msg.obj = temp;
						handler.sendMessage(msg);
					}
					v.setVisibility(View.GONE);// 避免重复发送
				}
			});
			// Slot buttons remove their number unless the homework is handed in. Empty slots are
			// ignored.
			for (int i = 0; i < type22Holder.getNumberButtons().length; i++) {
				type22Holder.getNumberButtons()[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 已提交不能删除答案
						if (isSubmit == 1)
							return;
						type22Holder.setInputTipsVisibility(false);
						if (((Button) v).getText() == null
								|| ((Button) v).getText().toString().trim().equals(""))
							return;
						int number = Integer.parseInt(((Button) v).getText().toString().trim());
						QuestionUtil.deleteNumber(number, type22UserAnswers);
						type22Holder.refreshNumberList(type22UserAnswers);// 重新刷新序号插入显示
					}
				});
			}
			// 不论作业还是练习，都会加载音频
			type22Holder.getPlayVoice().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TALK);
				}
			});
			// The stored answer is parsed back into a list and given to the holder as a list, not
			// converted to a map as in T012.
			if (question.getStuAnswer() != null) { // 1.1已经答过题
				List<Integer> recordList = QuestionUtil.convertStringToList(question.getStuAnswer().getAnswer());
				if (type == 0 || (type == 1 && isSubmit == 1)) {// 练习,或者已提交
					type22Holder.setNumberButtonsDisplay(recordList, false);// 1.练一练模式
					type22Holder.setResultDisplay(question.getStuAnswer().getStuScore(), type22RightAnsStr, type);
				} else {// 作业模式
					type22Holder.setNumberButtonsDisplay(recordList, true);// 重新刷新数字点评显示
				}
			} else {// 2.2未答题,查询是否是已经提交的状态
				if (isSubmit == 1) {
					// 2.2.1如果是，显示未答
					type22Holder.setResultDisplay(0, type22RightAnsStr, type);
				} else {// 2.2否则，不显示结果
					type22Holder.getResult().setVisibility(View.INVISIBLE);
				}
			}

			page = type22Holder.getContainer();
			page.setTag(type22Holder);
			break;
		// HTML passage group for three types, using the same confirm flow as T019.
		case T024: // type24
		case T025: // type25
		case T026: // type26
			final QuesType25Holder type25Holder = new QuesType25Holder(context);
			// JavaScript is enabled for this WebView. The T021 and T023 branch does not make this
			// call.
			type25Holder.getContent().getSettings().setJavaScriptEnabled(true);
			type25Holder.getContent().loadDataWithBaseURL(null,
					QuestionUtil.adaptHtmlCodeString(question.getQuestionsContent()), "text/html", "utf-8", null);
			// 设置题组问中的子题的项目配置
			Type19Or25ItemAdapter type25ItemAdapter = new Type19Or25ItemAdapter(question, context, handler, type,isSubmit);
			type25Holder.setAdapter(type25ItemAdapter);

			// A saved group answer hides confirm. Unanswered practice shows confirm; homework
			// keeps it hidden and shows 0 once handed in.
			if (question.getStuAnswer() != null) {
				type25Holder.getConfirm().setVisibility(View.INVISIBLE);
				if (type == 0 || (type == 1 && isSubmit == 1)) {
					type25Holder.setResultDisplay(question.getStuAnswer().getStuScore());
				}
			} else {
				if (type == 0) {// 练习模式
					type25Holder.getConfirm().setVisibility(View.VISIBLE);
					type25Holder.getResult().setVisibility(View.INVISIBLE);
				} else {// 作业模式
					// 提交的隐藏确认按钮
					type25Holder.getConfirm().setVisibility(View.INVISIBLE);
					if (isSubmit == 1) {
						type25Holder.setResultDisplay(0);
					}
				}
			}

			type25Holder.getConfirm().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int answerNum = 0;
					float totalScore = 0;
					List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
					for (int i = 0; i < question.getSubQuestions().size(); i++) {
						if (question.getSubQuestions().get(i).getStuAnswer() != null) {
							answerNum++;
							totalScore += question.getSubQuestions().get(i).getStuAnswer().getStuScore();
							answerRecords.add(question.getSubQuestions().get(i).getStuAnswer());
							Log.e(TAG, "question.getSubQuestions()" + i + ": "
									+ question.getSubQuestions().get(i).getStuAnswer().toString());
						}
					}
					// Group record with empty answer text, 0 stars and time 0, which replaces any
					// earlier one.
					final AnswerRecord answerRecord = new AnswerRecord(question.getQuestionID(), "", totalScore,
							question.getScore(), 0, 0);
					question.setStuAnswer(answerRecord);

					if (answerNum == question.getSubQuestions().size()) {// 如果都已经作答，则题目输入按钮隐藏。以最新的总分为显示结果
						v.setVisibility(View.GONE);
						type25Holder.getAdapter().setUserAnswerEnabled(false);
						// 在此重新显示更新后的总成绩
						type25Holder.setResultDisplay(question.getStuAnswer().getStuScore());
					} else {
						CustomDialog.createEnterAnswerDialog(context, question, answerRecords, handler, type25Holder, type);
					}

				}
			});
			page = type25Holder.getContainer();
			page.setTag(type25Holder);
			break;
		// An unlisted type builds no holder, so page stays null for the calls after the switch.
		default:
			break;
		}
		// The view id is set to the page position.
		page.setId(position);
		// The page is added to the container before it is returned as the key, as the PagerAdapter
		// contract requires.
		container.addView(page);
		return page;
	}

	/**
	 * 移除已滑出的页面
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view, which drops its holder and listeners. Answers stay on the Question
		// objects, so the next instantiateItem for this position shows them again.
		container.removeView((View) object);
	}

	/**
	 * Image loader created in the constructor and used by the T006, T010/T011/T015, T014 and
	 * T018/T028 branches to display question pictures.
	 */
	BitmapUtils utils;

}
