/*
 * Shows one row per question, with the question text and a score label beside it. A question with
 * a student answer shows that answer's score in black text. Otherwise the row shows
 * getOnceTimeScore, coloured through QuestionUtil, and the label is hidden when that score is -1.
 * updateList redraws every row.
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
import com.zalrino.lisspeaking.util.QuestionUtil;

import java.util.List;

public class Type2Adapter extends LisSpeakingBaseAdapter{

	private Context context;
	private List<Question> contents;
	private LayoutInflater mInflater;
	
	public Type2Adapter(Context context,List<Question> contents){
		this.context = context;
		this.contents = contents;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Calls notifyDataSetChanged and then notifyDataSetInvalidated, so attached lists drop and
	 * rebuild their rows.
	 */
	public void updateList() {
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_type2, null);
			hoder.sentence = (TextView) convertView.findViewById(R.id.textView_sentence);
			hoder.score = (TextView) convertView.findViewById(R.id.textView_score);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		hoder.sentence.setText(contents.get(position).getQuestionsContent());
        // The cast drops the fraction, so a score of 8.7 shows as "8分". Visibility is set to
        // VISIBLE here because a recycled row may have been hidden by the -1 case.
        if(contents.get(position).getStuAnswer() != null) {
            hoder.score.setVisibility(View.VISIBLE);
            hoder.score.setText((int) contents.get(position).getStuAnswer().getStuScore() + "分");
            hoder.sentence.setTextColor(Color.BLACK);
            QuestionUtil.scoreSetTextColor(context, hoder.score, contents.get(position).getStuAnswer().getStuScore());
        }else{

        	// The text is set even for -1, but the label is then made INVISIBLE, so it still takes
        	// up its space in the row.
        	hoder.score.setText((int) contents.get(position).getOnceTimeScore() + "分");
			// isTextColor picks white over black for rows that have no answer yet.
			if(contents.get(position).isTextColor()) {
				hoder.sentence.setTextColor(Color.WHITE);
			}else{
				hoder.sentence.setTextColor(Color.BLACK);
			}
			QuestionUtil.scoreSetTextColor(context, hoder.score, contents.get(position).getOnceTimeScore());

        	if(contents.get(position).getOnceTimeScore() != -1) {
				hoder.score.setVisibility(View.VISIBLE);
			}else {
				hoder.score.setVisibility(View.INVISIBLE);
			}
        }
			
		
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView score;
		public TextView sentence;
	}
}
