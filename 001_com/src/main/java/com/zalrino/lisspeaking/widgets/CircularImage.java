package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view whose picture is drawn clipped to the largest circle that fits its bounds, as RoundImageView.
 */
public class CircularImage extends RoundImageView {

	/**
	 * Adds no behaviour; the circular clipping comes entirely from RoundImageView.
	 */
	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
