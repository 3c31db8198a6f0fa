/*
 * Builds the view for a question item that pairs a grid of choices with a row of number buttons,
 * one per blank. The constructor inflates the layout, looks up the shared and specific views, and
 * hides the play count, finished marker, input tip and result area. initializeNumberList must run
 * before any number-button method, since those methods index numberButtons. refreshNumberList
 * shows the learner's current entries, while setNumberButtonsDisplay and setResultDisplay switch
 * the item into result mode.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type12Or22Adapter;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.percent.support.PercentLinearLayout;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class QuesType12Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private BitmapUtils utils;
	private GridView selects;
	private Button[] numberButtons;
	private ImageButton playVoice;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private TextView inputTips;
	private PercentLinearLayout numberList;
	/**
	 * Bound to the grid by setAdapter and kept here so callers can reach it through getAdapter.
	 */
	private Type12Or22Adapter adapter;

	public QuesType12Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		utils = new BitmapUtils(context);
		initialize();
	}

	private void initialize() {
		// Inflated without a parent; the caller adds getContainer() to its own layout.
		setContainer(inflater.inflate(R.layout.item_homework_type12, null));
		// 部分通用
		setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		selects = (GridView) getContainer().findViewById(R.id.gridView_selects);
		numberList = (PercentLinearLayout) getContainer().findViewById(R.id.percentLinearLayout_number_list);
		inputTips = (TextView) getContainer().findViewById(R.id.textView_input_tips);

		// 数据初始显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		setInputTipsVisibility(false);
		setResultVisibility(false);
	}

	public void setVoiceVisibility(boolean visibility) {
		if (visibility) {
			playVoice.setVisibility(View.VISIBLE);
		} else {
			playVoice.setVisibility(View.GONE);
		}
	}

	public void setInputTipsVisibility(boolean visibility) {
		if (visibility) {
			getInputTips().setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the tip's space so the number row does not move when the tip
			// appears.
			getInputTips().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 结果区域
	 * 
	 * @param visibility
	 */
	public void setResultVisibility(boolean visibility) {
		if (visibility) {
			getResult().setVisibility(View.VISIBLE);
		} else {
			getResult().setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 初始化填数字的控件
	 * 
	 * @param size
	 * 
	 */

	public void initializeNumberList(int size) {
		// Each call adds size new rows to numberList and replaces numberButtons with only those,
		// so call it once per holder.
		View[] views = new View[size];
		numberButtons = new Button[size];
		for (int i = 0; i < views.length; i++) {
			views[i] = inflater.inflate(R.layout.item_homework_number_list, null);
			numberButtons[i] = (Button) views[i].findViewById(R.id.button_number);
			numberList.addView(views[i]);
		}
		// The row gets wrap-content width and full height, centred in a RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		numberList.setLayoutParams(layoutParams);
	}

	/**
	 * 结果模式下不能点击填入的数字
	 * 
	 */
	public void setNumberButtonsEnabled() {
		for (int i = 0; i < numberButtons.length; i++) {
			numberButtons[i].setEnabled(false);
		}
	}

	/**
	 * 根据答案显示对应的数字
	 * 
	 * @param map
	 * @param enabled
	 */
	public void setNumberButtonsDisplay(Map<Integer, Integer> map, boolean enabled) {
		for (int i = 0; i < numberButtons.length; i++) {
			// Positions in the map start at 1: button i shows map.get(i + 1); a missing key gives
			// a null Integer, which String.valueOf turns into the text null.
			numberButtons[i].setText("" + String.valueOf(map.get(i + 1)));
			numberButtons[i].setEnabled(enabled);
		}
	}

	/**
	 * 刷新填写数字
	 * 
	 * @param list
	 */
	public void refreshNumberList(List<Integer> list) {
		for (int i = 0; i < list.size(); i++) {
			// -1 marks an empty blank; the Integer is unboxed, so values compare by number. E.g.
			// [3, -1, 1] shows 3, empty, 1. The list must not be longer than numberButtons.
			if (list.get(i) != -1) {
				numberButtons[i].setText("" + String.valueOf(list.get(i)));
			} else {
				numberButtons[i].setText("");
			}
		}
	}

	/**
	 * 结果界面显示评分或者正确答案
	 * 
	 * @param score
	 */
	public void setResultDisplay(float score, String rightAnswer, int type) {
		setResultVisibility(true);
		// QuestionUtil turns the trimmed answer string into a position map and back into display
		// text; this runs before the branch, so rightAnswer must be non-null even for a positive
		// score.
		Map<Integer, Integer> answer = QuestionUtil.userNumbersToMap(QuestionUtil.convertStringToList(rightAnswer.trim()));
		String displayAns = QuestionUtil.userMapToString(answer);
		// A positive score counts as correct: type 1 shows the truncated score with a suffix, e.g.
		// 92.5 becomes 92, and other types show a fixed correct label; otherwise the correct
		// answer text follows the label.
		if (score > 0) {
			if (type == 1) {
				getScore().setText((int) score + "分");
			} else {
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
		} else {
			getScore().setText("正确答案：" + displayAns);
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		getEvaluate().setVisibility(View.VISIBLE);
	}

	public GridView getSelects() {
		return selects;
	}

	public void setSelects(GridView selects) {
		this.selects = selects;
	}

	public Button[] getNumberButtons() {
		return numberButtons;
	}

	public void setNumberButtons(Button[] numberButtons) {
		this.numberButtons = numberButtons;
	}

	public TextView getInputTips() {
		return inputTips;
	}

	public void setInputTips(TextView inputTips) {
		this.inputTips = inputTips;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}

	public Type12Or22Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type12Or22Adapter adapter) {
		this.adapter = adapter;
		// selects is always looked up by the constructor, so the adapter can be bound at once.
		this.selects.setAdapter(adapter);
	}

}
