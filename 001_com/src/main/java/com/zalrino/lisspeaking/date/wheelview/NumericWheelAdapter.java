/*
 * Gives a wheel the integers from minValue to maxValue inclusive, where item index i shows
 * minValue + i.
 */
package com.zalrino.lisspeaking.date.wheelview;

/**
 * 数字滚轮适配器：从 minValue 到 maxValue 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive at both ends: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		// Out-of-range indices return null, and WheelView skips null rows, so the rows before the
		// first item and after the last item stay blank.
		return null;
	}

	@Override
	public int getMaximumLength() {
		// The width is that of the longer end, e.g. 2000..2010 gives 4 characters.
		return Math.max(Integer.toString(maxValue).length(),
				Integer.toString(minValue).length());
	}

	@Override
	public String getCurrentId(int index) {
		return getItem(index);
	}
}
