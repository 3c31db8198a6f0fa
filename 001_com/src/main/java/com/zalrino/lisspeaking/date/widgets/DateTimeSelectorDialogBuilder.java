/*
 * Builds a dialog with year, month and day wheels that starts on today's date. On save, it passes
 * the chosen date as year-month-day text to the listener set by setOnSaveListener. Wheel indices
 * become values by offset: the year is startYear plus the year index, and the month and day are
 * each their index plus one. Whenever the year or the month wheel changes, updateDays rebuilds the
 * day wheel with that month's day count.
 */
package com.zalrino.lisspeaking.date.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.date.wheelview.NumericWheelAdapter;
import com.zalrino.lisspeaking.date.wheelview.OnWheelChangedListener;
import com.zalrino.lisspeaking.date.wheelview.WheelView;

import java.util.Calendar;

/**
 * 日期选择对话框：年、月、日三个滚轮，保存时把所选日期（yyyy-M-d）交给 OnSaveListener。
 */
public class DateTimeSelectorDialogBuilder {
	/** 年份滚轮从今年起的年数 */
	private static final int YEARS = 10;

	public interface OnSaveListener {
		void onSaveSelectedDate(String selectedDate);
	}

	private Dialog dialog;
	private WheelView year_wv;
	private WheelView month_wv;
	private WheelView day_wv;
	private int startYear;
	private OnSaveListener saveListener;

	/** 只选日期的对话框，每次调用新建一个，各自带自己的保存回调 */
	public static DateTimeSelectorDialogBuilder getInstance_2(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	private DateTimeSelectorDialogBuilder(Context context) {
		dialog = new Dialog(context);
		dialog.setTitle("选择截止日期");
		dialog.setContentView(R.layout.dialog_date_selector);
		year_wv = (WheelView) dialog.findViewById(R.id.year_wv);
		month_wv = (WheelView) dialog.findViewById(R.id.month_wv);
		day_wv = (WheelView) dialog.findViewById(R.id.day_wv);
		Button save_bt = (Button) dialog.findViewById(R.id.save_bt);
		Button cancel_bt = (Button) dialog.findViewById(R.id.cancel_bt);

		Calendar calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		// Offers the current year through ten years later, which is eleven entries, so past years
		// cannot be picked.
		year_wv.setAdapter(new NumericWheelAdapter(startYear, startYear + YEARS));
		month_wv.setAdapter(new NumericWheelAdapter(1, 12));
		// Calendar.MONTH counts from zero, just like the wheel index, so month index 2 is shown as
		// 3.
		month_wv.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day adapter has to exist before the day is set, since setCurrentItem ignores a wheel
		// that has no adapter.
		updateDays();
		day_wv.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年或月变化时，日的范围随该月天数变化
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The listeners are attached only after the initial positions are set, so during setup
		// updateDays runs only through the direct call above.
		year_wv.addChangingListener(changedListener);
		month_wv.addChangingListener(changedListener);

		save_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (saveListener != null) {
					// Year index 1, month index 0 and day index 4 give "(startYear+1)-1-5", with
					// no zero padding.
					saveListener.onSaveSelectedDate((startYear + year_wv.getCurrentItem())
							+ "-" + (month_wv.getCurrentItem() + 1) + "-"
							+ (day_wv.getCurrentItem() + 1));
				}
			}
		});
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The calendar is cleared and set to day 1 so that getActualMaximum depends only on the
		// chosen year and month; February of a leap year gives 29.
		c.set(startYear + year_wv.getCurrentItem(), month_wv.getCurrentItem(), 1);
		// Setting the new adapter keeps the day index unless it now falls past the end, so the
		// 31st becomes the 30th when the month changes to April.
		day_wv.setAdapter(new NumericWheelAdapter(1,
				c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	public void setOnSaveListener(OnSaveListener listener) {
		this.saveListener = listener;
	}

	public void show() {
		dialog.show();
	}
}
