package com.zalrino.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout used by the tab indicators and question pages; it is inflated from layouts.
 */
public class PercentRelativeLayout extends RelativeLayout {

	public PercentRelativeLayout(Context context) {
		super(context);
	}

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defStyle is passed through as the default style attribute.
	 */
	public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
