/*
 * Lists answer options as lettered lines, e.g. sort 1 becomes "A、…". The option whose sort equals
 * select is drawn in white and the rest in black. setSelect stores the chosen sort and makes the
 * list redraw, so the highlight moves. Each holder keeps the text size its view was inflated with,
 * and getView uses that size as the base when it shrinks long options.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Selection;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Type14Adapter extends LisSpeakingBaseAdapter {
	private LayoutInflater mInflater;
	private List<Selection> selections;
	private BitmapUtils utils;
	private Context context;
	/**
	 * Sort value of the highlighted option; -1 highlights nothing unless some option's sort is -1.
	 */
	private int select = -1;
	public Type14Adapter(Context context, List<Selection> selections){
		this.context = context;
		this.selections = selections;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		utils = new BitmapUtils(context);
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

	public void setSelect(int select){
		this.select = select;
		// Both notifications make the list bind its rows again, so every visible row repaints with
		// the new highlight.
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if(convertView==null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_select_text1, null);
			hoder.select = (TextView) convertView.findViewById(R.id.textView_select);
			// Read once per inflated view, before any shrinking, so the base stays the layout's
			// size in pixels.
			hoder.textSize = hoder.select.getTextSize();
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		// Adding 64 maps sort 1 to 'A' and sort 2 to 'B'; the text is the letter, the '、'
		// separator and then the option text.
		hoder.select.setText((char)(selections.get(position).getSort()+64)+"、"+selections.get(position).getSelectItem());
		Log.e("Type14Adapter", "LineCount: " + hoder.select.getLineCount());
		// Text longer than two lines is halved from the size the view was inflated with; shorter
		// text gets that size back, as a recycled view may still hold an earlier option's half size.
		if(hoder.select.getLineCount()>2){
			hoder.select.setTextSize(TypedValue.COMPLEX_UNIT_PX, hoder.textSize*0.5f);
		}else{
			hoder.select.setTextSize(TypedValue.COMPLEX_UNIT_PX, hoder.textSize);
		}
		// Black is set first because a recycled view may still be white from the highlighted
		// option.
		hoder.select.setTextColor(Color.BLACK);
		if(select==selections.get(position).getSort()){
			hoder.select.setTextColor(Color.WHITE);
		}
		return convertView;
	}

	private class ViewHolder{
		TextView select;
		float textSize;
	}
}
