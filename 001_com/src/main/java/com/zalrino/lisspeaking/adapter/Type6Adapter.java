/*
 * Shows each sub-question of a parent question as a row of up to four text choices. Tapping a
 * choice scores it, stores an AnswerRecord on that sub-question, and rebinds so answered rows are
 * locked and coloured. Once every sub-question has a record, it builds the parent's record from
 * the chosen letters and the summed scores. In test mode (type 1) it then shows the total through
 * the QuesType6Holder and posts the list of sub-records to the handler.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class Type6Adapter extends LisSpeakingBaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<Question> subs;
	private QuesType6Holder type6Holder;
	
	private BitmapUtils utils;
	private int type = 0; //用于判断是练习界面还是测试界面
	
	private Handler handler;
	
	private Question question;
	
	private int select = -1;
	
	public Type6Adapter(Context context, Question question, Handler handler,
			QuesType6Holder type6Holder, int type) {
		this.context = context;
		this.question = question;
		this.subs = question.getSubQuestions();
		this.handler = handler;
		this.type6Holder = type6Holder;
		this.type = type;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return subs.size();
	}
	
	@Override
	public Object getItem(int position) {
		return subs.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview_select_text2, null);
			hoder.index = (TextView) convertView.findViewById(R.id.textView_index);
			// Each row has exactly four choice views, so a sub-question's select list must hold at
			// most four entries.
			hoder.subSelects[0] = (TextView) convertView.findViewById(R.id.textView_A);
			hoder.subSelects[1] = (TextView) convertView.findViewById(R.id.textView_B);
			hoder.subSelects[2] = (TextView) convertView.findViewById(R.id.textView_C);
			hoder.subSelects[3] = (TextView) convertView.findViewById(R.id.textView_D);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		
		hoder.index.setText("(" + (position + 1) + ")");
		// A recycled row may hold more choices than this sub-question has.
		for (int i = 0; i < hoder.subSelects.length; i++) {
			hoder.subSelects[i].setVisibility(View.INVISIBLE);
		}
		
		for (int i = 0; i < subs.get(position).getSelectList().size(); i++) {
			final Selection selection = subs.get(position).getSelectList().get(i);
			hoder.subSelects[i].setText((char) (selection.getSort() + 64) + "、" +
					selection.getSelectItem());
			
			hoder.subSelects[i].setVisibility(View.VISIBLE);
			// A recycled row may still be disabled and coloured from an answered sub-question.
			hoder.subSelects[i].setEnabled(true);
			hoder.subSelects[i].setTextColor(Color.BLACK);
			
			// Answered rows are locked. The picked choice turns red and the correct one white, and
			// white is applied last, so a correct pick shows white.
			if (subs.get(position).getStuAnswer() != null) {
				hoder.subSelects[i].setEnabled(false);
				// The stored answer is the chosen sort number as a string, for example "2" for B.
				if (subs.get(position).getStuAnswer().getAnswer().equals(selection.getSort() + "")) {
					hoder.subSelects[i].setTextColor(Color.RED);
				}
				if (selection.isIsAnswer()) {
					hoder.subSelects[i].setTextColor(Color.WHITE); 
				}
			}
			
			// A final copy lets the click listener reach this row's views.
			final ViewHolder holder = hoder;
			hoder.subSelects[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disables all four choices right away so the row cannot be answered twice
					// before it is rebound.
					for (int i = 0; i < holder.subSelects.length; i++) {
						holder.subSelects[i].setEnabled(false);
					}
					
					float score = 0;
					if (selection.isIsAnswer()) {
						score = subs.get(position).getScore();
					}
					
					// Stars come from the question type and this sub-question's score, either its
					// full value or 0.
					int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
					Log.e("Type6Adapter", "stars: " + stars);
					
					AnswerRecord subAr = new AnswerRecord(subs.get(position).getQuestionID(),
							selection.getSort() + "", score,
							subs.get(position).getScore(), stars, DateDiff.getMinutes());
					
					subs.get(position).setStuAnswer(subAr);
					
					notifyDataSetChanged();
					
					// Counts sub-questions that have a record, so completion is detected on
					// whichever tap answers the last one, in any order.
					int finish = 0;
					for (int j = 0; j < subs.size(); j++) {
						if (subs.get(j).getStuAnswer() != null) {
							finish++;
						}
					}
					
					if (finish == subs.size()) { //所有小题全部完成答题
						List<AnswerRecord> answerRecords = new ArrayList<AnswerRecord>();
						//拼接所有小题的用户答案成为一个字符串，作为大题的用户答案记录
						String userAns = getUserAnswer(subs);
						//拼接所有小题的正确答案
						getSubSelectsRightAnswer(subs);
						
						// Sums the sub-scores and collects the records in list order. For example,
						// 1 + 0 + 1 gives 2.
						float totalScore = 0;
						for (int i = 0; i < subs.size(); i++) {
							totalScore += subs.get(i).getStuAnswer().getStuScore();
							answerRecords.add(subs.get(i).getStuAnswer());
						}
						
						// The parent's record keeps the letter string such as "ACB", the summed
						// score, its own full score, and a star count of 0.
						AnswerRecord ar = new AnswerRecord(question.getQuestionID(), userAns, totalScore,
								question.getScore(), 0, DateDiff.getMinutes());
						question.setStuAnswer(ar);
						
						if (type == 1) {
							type6Holder.setResultDisplay(totalScore);
							
							/*保存答案*/
							Message msg = new Message();
							msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
							msg.obj = answerRecords;
							handler.sendMessage(msg);
						}
					}
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView index;
		TextView[] subSelects = new TextView[4];
	}
	
	/**
	 * Parses each stored sort number and turns it into a letter. Answers of 1, 3 and 2 become
	 * "ACB", and the method needs every sub-question to have a numeric answer.
	 */
	private String getUserAnswer(List<Question> subs) {
		String userAnswer = "";
		for (int i = 0; i < subs.size(); i++) {
			userAnswer += (char) (Integer.parseInt(subs.get(i).getStuAnswer().getAnswer()) + 64);
		}
		return userAnswer;
	}
	
	/**
	 * Takes the first selection marked as the answer in each sub-question, so one with none adds
	 * no letter.
	 */
	private String getSubSelectsRightAnswer(List<Question> subs) {
		String rightAnswer = "";
		for (int i = 0; i < subs.size(); i++) {
			for (int j = 0; j < subs.get(i).getSelectList().size(); j++) {
				if (subs.get(i).getSelectList().get(j).isIsAnswer()) {
					rightAnswer += (char) (subs.get(i).getSelectList().get(j).getSort() + 64);
					break;
				}
			}
		}
		return rightAnswer;
	}
}
