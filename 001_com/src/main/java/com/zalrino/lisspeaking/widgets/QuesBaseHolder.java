/*
 * Holds the views shared by the question item layouts, plus the context, with plain getters and
 * setters; subclasses fill them in after inflating their own layout and read them back when
 * showing results.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuesBaseHolder {
	private View container;
	private String type;
	private TextView subIndex;
	/**
	 * The result area that subclasses show or hide as a whole.
	 */
	private RelativeLayout result;
	private TextView score;
	private ImageView rightJudge;
	private ImageView evaluate;
	/**
	 * Set by subclass constructors; used to resolve colour resources for the result text.
	 */
	private Context context;

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TextView getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(TextView subIndex) {
		this.subIndex = subIndex;
	}

	public RelativeLayout getResult() {
		return result;
	}

	public void setResult(RelativeLayout result) {
		this.result = result;
	}

	public TextView getScore() {
		return score;
	}

	public void setScore(TextView score) {
		this.score = score;
	}

	public ImageView getRightJudge() {
		return rightJudge;
	}

	public void setRightJudge(ImageView rightJudge) {
		this.rightJudge = rightJudge;
	}

	public ImageView getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(ImageView evaluate) {
		this.evaluate = evaluate;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
