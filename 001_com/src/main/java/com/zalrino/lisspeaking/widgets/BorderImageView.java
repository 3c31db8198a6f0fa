/*
 * Draws the image and, when a non-zero colour is set, strokes a border along the canvas clip
 * bounds; each setter stores the colour and invalidates so the view redraws.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrino.lisspeaking.R;

public class BorderImageView extends ImageView
{
	private int color = 0;
	private Context context;

	public BorderImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setBorder(int color)
	{
		this.color = color;
		invalidate();
	}

	public void setBorder()
	{
		color = context.getResources().getColor(R.color.imageview_border_color);
		invalidate();
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Zero means no border, so setBorder(0) removes it.
		if (color != 0)
		{
			Rect rec = canvas.getClipBounds();
			Paint paint = new Paint();
			paint.setColor(color);
			// The stroke straddles the clip edge, so only about half of its width shows.
			paint.setStrokeWidth(30);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rec, paint);
		}
	}
}
