/*
 * Fills a grid with text options, each labelled with a letter from its sort number. The
 * constructor finds the longest trimmed option text. getView uses that length to pad and centre
 * short single-line options, and colours the option whose sort matches the value given to
 * setSelect.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Selection;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Type7Or8Or9Or16Adapter extends LisSpeakingBaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<Selection> selections;
	
	private int select = -1;
	private int maxLength = 0; //选项中文字的最大长度
	
	private BitmapUtils utils;
	
	public Type7Or8Or9Or16Adapter(Context context, List<Selection> selections) {
		this.context = context;
		this.selections = selections;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utils = new BitmapUtils(context);
		
		// Starts from the first option, so the list must not be empty. For lengths 5, 12 and 8 the
		// result is 12.
		maxLength = selections.get(0).getSelectItem().trim().length();
		for (int i = 0; i < selections.size(); i++) {
			if (maxLength < selections.get(i).getSelectItem().trim().length()) {
				maxLength = selections.get(i).getSelectItem().trim().length();
			}
		}
	}
	
	@Override
	public int getCount() {
		return selections.size();
	}

	@Override
	public Object getItem(int position) {
		return selections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Takes a sort number, not a position. Both notifications are sent so attached grids rebind
	 * and recolour every cell.
	 */
	public void setSelect(int select) {
		this.select = select;
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text2, null);
			hoder.select = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		
		hoder.select.setText((char) (selections.get(position).getSort() + 64) + "、" +
				selections.get(position).getSelectItem().trim());
		
		// Both conditions must hold: the text needs fewer than two lines, and the longest option
		// in the whole list must be under 15 characters. A maxLength of 12 qualifies, but 15 does
		// not.
		if (hoder.select.getLineCount() < 2 && maxLength < 15) {
			// The left padding of 100 is in pixels.
			hoder.select.setPadding(100, 0, 0, 0);
			hoder.select.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		// Only the option whose sort equals select turns white, and -1 leaves every option black.
		if (select == selections.get(position).getSort()) {
			hoder.select.setTextColor(Color.WHITE);
		} else {
			hoder.select.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView select;
	}
	
}
