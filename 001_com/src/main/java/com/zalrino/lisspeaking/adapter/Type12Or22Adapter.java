/*
 * Binds questions to grid cells that show each question's picture together with its sort number.
 * convertView is reused through a ViewHolder. Every field is set again on each call, so a reused
 * cell never keeps the previous question's picture or number.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.BorderImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Type12Or22Adapter extends LisSpeakingBaseAdapter {
	private LayoutInflater mInflater;
	private List<Question> questions;
	private BitmapUtils utils;
	private Context context;
	private String unitId;
	
	public Type12Or22Adapter(Context context, String unitId,List<Question> questions){
		this.context = context;
		this.unitId = unitId;
		this.questions = questions;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// One BitmapUtils instance serves the whole adapter and is reused for every cell's image
		// load.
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
		String url;
		if(convertView==null){
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_select_pic2, null);
			hoder.img = (BorderImageView) convertView.findViewById(R.id.imageView_pic);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_select);
			convertView.setTag(hoder);
		}else{
			hoder = (ViewHolder) convertView.getTag();
		}
		// QuestionUtil.cutUrlString builds the picture URL from the unit ID and the question's
		// image URL, and display then loads that URL into the cell.
		url = QuestionUtil.cutUrlString(unitId, questions.get(position).getImgUrl());
		utils.display(hoder.img, url);
		// Appending "" turns the int sort into text; setText given the bare int would treat it as
		// a string resource ID.
		hoder.index.setText(questions.get(position).getSort()+"");
		return convertView;
	}

	private class ViewHolder{
		public ImageView img;
		
		public TextView index;
	}
	
}
