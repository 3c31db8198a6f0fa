/*
 * Adds no behaviour to ViewPager; both constructors pass straight through, so it can be built in
 * code or inflated from layouts.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面装载三个栏目的ViewPager
 */
public class My_ViewPager extends ViewPager {

	public My_ViewPager(Context context) {
		super(context);
	}

	public My_ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
