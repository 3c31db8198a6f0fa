package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports focus, so a single-line text with ellipsize="marquee" keeps
 * scrolling without the view having to hold focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Anything that asks this view whether it has focus sees true, not only the marquee.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
