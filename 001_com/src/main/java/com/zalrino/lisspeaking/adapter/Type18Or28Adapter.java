/*
 * Shows answer options in a grid as lettered text, e.g. sort 3 becomes "C、…", and draws the option
 * whose sort equals select in white. The constructor finds the length of the longest trimmed
 * option text once. getView uses that length with the line count to decide whether to pad and
 * vertically centre short single-line options. setSelect records the chosen sort and forces the
 * grid to redraw.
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

public class Type18Or28Adapter extends LisSpeakingBaseAdapter {
	private LayoutInflater mInflater;
	private List<Selection> selections;
	private BitmapUtils utils;
	private Context context;
	private int select = -1;
	private int maxLength = 0;
	public Type18Or28Adapter(Context context, List<Selection> selections){
		this.context = context;
		this.selections = selections;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		utils = new BitmapUtils(context);
		
		// The search starts from the first option, so the list must hold at least one; get(0)
		// throws on an empty list.
		maxLength = selections.get(0).getSelectItem().trim().length();
		// Lengths are measured on trimmed text, e.g. options " cat " and "horse" give a maxLength
		// of 5.
		for(int i=0;i<selections.size();i++){
			if(maxLength < selections.get(i).getSelectItem().trim().length()){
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

	public void setSelect(int select){
		// Stores the sort to highlight; the two notifications that follow make every visible cell
		// bind again.
		this.select = select;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if(convertView==null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text1, null);
			hoder.select = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		hoder.select.setText((char)(selections.get(position).getSort()+64)+"、"+selections.get(position).getSelectItem());
		
		// 选项单行且最长选项小于12个字符时加左边距并垂直居中
		if(hoder.select.getLineCount()<2 && maxLength< 12){
			hoder.select.setPadding(50, 0, 0, 0);
			hoder.select.setGravity(Gravity.CENTER_VERTICAL);
		} 
		
		// Both branches set a colour, so a recycled cell never keeps the previous option's white.
		if(select==selections.get(position).getSort()){
			hoder.select.setTextColor(Color.WHITE);
		}else{
			hoder.select.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	private class ViewHolder{
		TextView select;
	}
}
