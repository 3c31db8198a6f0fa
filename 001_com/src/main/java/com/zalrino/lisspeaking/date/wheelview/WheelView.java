/*
 * Custom view that draws five rows of adapter text around its vertical centre, with the middle row
 * showing the current item in a larger coloured paint. A vertical drag moves currentItem by one
 * for each full row height dragged. setCurrentItem clamps the index, tells every registered
 * listener the old and new values, and redraws. setAdapter pulls currentItem back into range when
 * the new adapter is shorter.
 */
package com.zalrino.lisspeaking.date.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：竖直显示适配器的几项，中间一项为当前项；上下拖动切换当前项。
 */
public class WheelView extends View {
	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	private float lastY;

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The row height and text sizes are in dp, scaled by screen density; at density 2 a row is
		// 80 px.
		itemHeight = (int) (40 * density);
		itemPaint.setTextSize(18 * density);
		itemPaint.setColor(0xFF888888);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(22 * density);
		centerPaint.setColor(0xFF2ECABF);
		centerPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 设置适配器，当前项超出范围时落到最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only an index that is too large gets corrected: currentItem 30 with a 28-item adapter
		// becomes 27, and the listeners hear of the change.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter, or an empty one, the index stays as it is and no listener runs.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps into 0..count-1, so a drag past either end stops at the first or the last item;
		// listeners fire only when the index really changes.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, the view asks for the longest item plus two characters,
			// measured in the larger centre paint. It uses at least two digits, or four when there
			// is no adapter.
			int len = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 4;
			width = (int) (centerPaint.measureText("0") * (len + 2));
		}
		// Asks for five rows of height unless the parent's spec limits it.
		setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS,
				heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// i runs from -2 to 2, giving the two rows above the current item, the current item, and
		// the two rows below it.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				Paint paint = i == 0 ? centerPaint : itemPaint;
				// Subtracting half of descent plus ascent centres the glyphs on the row's middle
				// line instead of putting the baseline there.
				float y = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(text, x, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// 每拖过一项高度，当前项向相反方向移动一项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Only the whole rows used up are taken off lastY, and the rest carries over to
				// the next move. With 80 px rows, a 200 px drag upward moves two items and leaves
				// 40 px pending.
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		default:
			break;
		}
		// Returning true on ACTION_DOWN is what makes the view receive the later move and up
		// events of the same gesture.
		return true;
	}
}
