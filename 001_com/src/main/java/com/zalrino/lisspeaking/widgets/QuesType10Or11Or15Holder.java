/*
 * Builds the view for a question item with an optional voice button, title and picture plus two
 * selectable images. The constructor inflates the layout and looks up its views into fields, so
 * the other methods rely on initialize having run. Visibility setters toggle parts of the item,
 * and setResultDisplay puts the item into result mode by showing either the score or the correct
 * true/false answer.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.percent.support.PercentRelativeLayout;
import com.lidroid.xutils.BitmapUtils;

public class QuesType10Or11Or15Holder extends QuesBaseHolder {
	private LayoutInflater inflater;
	private BitmapUtils utils;
	private ImageButton playVoice;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private TextView title;
	private PercentRelativeLayout picLayout;
	private ImageView pic;
	/**
	 * Index 0 is the view with id imageView_right, index 1 the one with imageView_wrong.
	 */
	private ImageView[] selects = new ImageView[2];

	public QuesType10Or11Or15Holder(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stored for setResultDisplay, which reads colour resources through it.
		setContext(context);
		utils = new BitmapUtils(context);
		initialize();
	}

	private void initialize() {
		// Inflated with no parent, so layout parameters on the layout root are not applied here;
		// the caller must add getContainer() to its own parent.
		setContainer(inflater.inflate(R.layout.item_homework_type10or11or15, null));
		// 部分通用
		setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setRightJudge((ImageView) getContainer().findViewById(R.id.imageView_right_answer));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		title = (TextView) getContainer().findViewById(R.id.textView_title);
		picLayout = (PercentRelativeLayout) getContainer().findViewById(R.id.include_pic);
		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
		selects[0] = (ImageView) getContainer().findViewById(R.id.imageView_right);
		selects[1] = (ImageView) getContainer().findViewById(R.id.imageView_wrong);

		// 数据初始显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
	}

	public void setPicVisibility(boolean visibility) {
		if (visibility) {
			picLayout.setVisibility(View.VISIBLE);
			pic.setVisibility(View.VISIBLE);
		} else {
			picLayout.setVisibility(View.GONE);
			pic.setVisibility(View.GONE);
		}
	}

	public void setVoiceVisibility(boolean visibility) {
		if (visibility) {
			getPlayVoice().setVisibility(View.VISIBLE);
		} else {
			getPlayVoice().setVisibility(View.GONE);
		}
	}

	public void setTitleVisibility(boolean visibility) {
		if (visibility) {
			getTitle().setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the title's space, so the rest of the layout does
			// not shift.
			getTitle().setVisibility(View.INVISIBLE);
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
	 * 结果界面显示评分或者正确答案
	 * 
	 * @param score
	 */
	public void setResultDisplay(float score, String rightAnswer, int type) {
		setResultVisibility(true);
		// Any positive score counts as correct; e.g. 85.7 with type 1 shows 85 followed by the
		// score suffix, since the cast truncates. The type 1 branch leaves the score text colour
		// as it was.
		if (score > 0) {
			getRightJudge().setVisibility(View.GONE);
			if (type == 1) {
				getScore().setText((int) score + "分");
				getEvaluate().setBackgroundResource(R.drawable.right);
			} else {
				getScore().setText("正确");
				getEvaluate().setBackgroundResource(R.drawable.right);
				getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
			}
		} else {
			getScore().setText("正确答案：");
			// The answer is compared after trimming and ignoring case; a value other than true or
			// false leaves the judge image's background unchanged, and a null answer throws here.
			if (rightAnswer.trim().equalsIgnoreCase("true")) {
				getRightJudge().setBackgroundResource(R.drawable.right_answer_right);
			}
			if (rightAnswer.trim().equalsIgnoreCase("false")) {
				getRightJudge().setBackgroundResource(R.drawable.right_answer_wrong);
			}
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
			getRightJudge().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Disables both selection images so they stop accepting taps.
	 */
	public void setSelectsEnabled() {
		for (int i = 0; i < selects.length; i++) {
			selects[i].setEnabled(false);
		}
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public ImageView getPic() {
		return pic;
	}

	public void setPic(ImageView pic) {
		this.pic = pic;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}

	public ImageView[] getSelects() {
		return selects;
	}

	public void setSelects(ImageView[] selects) {
		this.selects = selects;
	}

}
