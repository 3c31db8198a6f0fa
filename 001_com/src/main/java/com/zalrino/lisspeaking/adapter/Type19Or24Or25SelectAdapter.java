/*
 * Lists one question's selection options as lettered text. An option is drawn white when it
 * matches the student's stored answer or the sort picked through setSelect, so two options can be
 * white at once. The options come from the question passed to the constructor, and the adapter
 * keeps the question so that its stored answer is read again on every bind.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.Selection;

import java.util.ArrayList;
import java.util.List;

public class Type19Or24Or25SelectAdapter extends LisSpeakingBaseAdapter {
	private LayoutInflater mInflater;
	private List<Selection> selections = new ArrayList<Selection>();
	private Context context;
	private int select = -1;
	private Question sub;
	
	public Type19Or24Or25SelectAdapter(Question sub,Context context){
		this.sub = sub;
		// The question's own list replaces the initial empty list.
		this.selections = sub.getSelectList();
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if(convertView==null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_text3, null);
			hoder.select = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		hoder.select.setText((char)(selections.get(position).getSort()+64)+"、"+selections.get(position).getSelectItem());
		// Black is the default on every bind, so recycled rows drop an earlier highlight.
		hoder.select.setTextColor(Color.BLACK);
		// The stored answer is compared as text with the sort, e.g. answer "2" highlights option
		// B; getAnswer() must not return null whenever an answer object exists.
		if(sub.getStuAnswer()!=null&&sub.getStuAnswer().getAnswer().equals(selections.get(position).getSort()+"")){
			hoder.select.setTextColor(Color.WHITE);
		}
		// The picked sort adds its own highlight, whether or not it matches the stored answer.
		if(select==selections.get(position).getSort()){
			hoder.select.setTextColor(Color.WHITE);
		}
		return convertView;
	}

	private class ViewHolder{
		TextView select;
	}
}
