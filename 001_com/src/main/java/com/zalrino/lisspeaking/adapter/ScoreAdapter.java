/*
 * Shows one row per ScoreInfo in a score table: a numbered part label, the title, a correctness
 * value, the student's score and a percentage rate, with alternating row backgrounds. Fields are
 * bound with xUtils @ViewInject annotations, and the numeric values arrive as strings that are
 * formatted here.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.ScoreInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScoreAdapter extends LisSpeakingBaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;

	private List<ScoreInfo> scoreinfo_list = new ArrayList<ScoreInfo>();

	private AutoAdapterPage aap = new AutoAdapterPage();

	private class GridHolder {
		@ViewInject(R.id.part_tv)
		TextView part_tv;
		@ViewInject(R.id.title_tv)
		TextView title_tv;
		@ViewInject(R.id.correct_tv)
		TextView correct_tv;
		@ViewInject(R.id.score_tv)
		TextView score_tv; 
		@ViewInject(R.id.percentage_tv)
		TextView percentage_tv;
		@ViewInject(R.id.score_ll)
		LinearLayout score_ll;
	}

	HashMap<Integer, View> imap = new HashMap<Integer, View>();

	public ScoreAdapter(Context context, List<ScoreInfo> mscoreinfo_list) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scoreinfo_list = mscoreinfo_list;
	}

	@Override
	public int getCount() {
		return scoreinfo_list.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreinfo_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		GridHolder hodler;
		if (imap.get(position) == null) {
			view = inflater.inflate(R.layout.item_score, null);
			hodler = new GridHolder();
			// Fills the holder's @ViewInject fields by looking up each annotated id in view.
			ViewUtils.inject(hodler, view);
			ScoreInfo scoreInfo = scoreinfo_list.get(position);
			// Combines the one-based row number with the part, so position 0 and part "3" give "1
			// Part3".
			hodler.part_tv.setText((position + 1) + " Part"+ scoreInfo.getPart());
			hodler.title_tv.setText(scoreInfo.getTitle());
			// With min score type "2" the question score is a fraction shown as a truncated
			// percent, so "0.756" gives 75%; otherwise the text before the last dot is shown, so
			// "8.5" gives "8". These values must be non-null, and the parsed ones numeric, or a
			// runtime exception ends getView.
			if((scoreInfo.getMinScoreType()).equals("2")){
				int questionscore=(int) (Float.parseFloat(scoreInfo.getQuestionScore())*100);
				hodler.correct_tv.setText(questionscore+"%");
			}else{
				String QuestionScore=scoreInfo.getQuestionScore();
				if(QuestionScore.lastIndexOf(".")<0){
					hodler.correct_tv.setText(QuestionScore);
				}else{
					hodler.correct_tv.setText(QuestionScore.substring(0,QuestionScore.lastIndexOf(".")));
				}
			}
			// The rate is a fraction converted the same way, so "0.5" gives 50%.
			int questionrate=(int) (Float.parseFloat(scoreInfo.getQuestionRate())*100);
			hodler.percentage_tv.setText(questionrate+"%");
			String  score=scoreinfo_list.get(position).getQuestionStuScore();
			// Cuts at the last dot rather than rounding, so "9.9" shows "9".
			if(score.lastIndexOf(".")<0){
				hodler.score_tv.setText(score);
			}else{
				hodler.score_tv.setText(score.substring(0, score.lastIndexOf(".")));
			}
			
			view.setTag(hodler);
			
			// Odd one-based rows (positions 0, 2, ...) get the gray #ededed background and the
			// rest get white, which gives stripes.
			if((position+1) % 2 != 0){
				hodler.score_ll.setBackgroundColor(Color.parseColor("#ededed"));
			}else{
				hodler.score_ll.setBackgroundColor(Color.WHITE);
			}
			
			aap.SetTextSize(hodler.part_tv, 35);
			aap.SetTextSize(hodler.title_tv, 35);
			aap.SetTextSize(hodler.correct_tv, 35);
			aap.SetTextSize(hodler.score_tv, 35);
			aap.SetTextSize(hodler.percentage_tv, 35);
			// Only the student's score is drawn in red, which sets it apart from the other
			// columns.
			hodler.score_tv.setTextColor(Color.RED);
			
		} else {
			view = imap.get(position);
			hodler = (GridHolder) view.getTag();
		}

		return view;
	}

}
