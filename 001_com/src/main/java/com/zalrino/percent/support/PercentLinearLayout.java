package com.zalrino.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used by the question pages for their number lists; it is inflated from layouts.
 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this (Context, AttributeSet) constructor.
	 */
	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
