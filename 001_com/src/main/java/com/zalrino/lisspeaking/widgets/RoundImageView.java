/*
 * Draws the image clipped to the largest circle centred in the view.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把图片裁成视图内切圆
 */
public class RoundImageView extends ImageView {

	/**
	 * Reused and reset on each draw, so onDraw allocates no new Path.
	 */
	private final Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		path.reset();
		// The radius is half the shorter side: a 200 by 100 view gets a circle centred at (100,
		// 50) with radius 50, so the left and right strips are cut off.
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The save and restore pair keeps the clip from affecting later drawing on the same
		// canvas, and the clip is set before super.onDraw so the image is drawn inside it.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
