/*
 * Holds a ShapeDrawable and keeps its bounds at the stored position, sized by the shape's own
 * width and height.
 */
package com.zalrino.lisspeaking.widgets;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * 持有一个 ShapeDrawable 及其位置与画笔
 */
public class ShapeHolder {
	private float x = 0, y = 0;
	private ShapeDrawable shape;
	private Paint paint;

	public ShapeHolder(ShapeDrawable s) {
		shape = s;
	}

	public void setX(float value) {
		x = value;
		// Rebuilds the bounds from both coordinates, so setX and setY can be called in either
		// order. The casts truncate each part: x 10.7 with width 20.9 gives left 10 and right 30.
		// This needs getShape() to be non-null.
		shape.setBounds((int) x, (int) y, (int) x + (int) shape.getShape().getWidth(),
				(int) y + (int) shape.getShape().getHeight());
	}

	public void setY(float value) {
		y = value;
		shape.setBounds((int) x, (int) y, (int) x + (int) shape.getShape().getWidth(),
				(int) y + (int) shape.getShape().getHeight());
	}

	public void setPaint(Paint value) {
		paint = value;
	}

	public ShapeDrawable getShape() {
		return shape;
	}
}
