/*
 * Binds questions to list rows that show each question's sort number and text content. convertView
 * is reused via a ViewHolder, so each row inflates item_listview_select_text3 only once. Both text
 * views are reset on every call, so recycled rows carry nothing over.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Question;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Type13Adapter extends LisSpeakingBaseAdapter {
	private LayoutInflater mInflater;
	private List<Question> questions;
	private BitmapUtils utils;
	private Context context;
	
	public Type13Adapter(Context context, List<Question> questions){
		this.context = context;
		this.questions = questions;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		utils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		// A null convertView means no row is available for reuse; the new row's holder is stored
		// as its tag for later calls.
		if(convertView==null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_select_text3, null);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_index);
			hoder.selectItem = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		// The int sort is joined with "" so that setText receives a string rather than a resource
		// ID.
		hoder.index.setText(questions.get(position).getSort()+"");
		hoder.selectItem.setText(questions.get(position).getQuestionsContent());
		return convertView;
	}

	private class ViewHolder{
		public TextView index;
		public TextView selectItem;
	}

}
