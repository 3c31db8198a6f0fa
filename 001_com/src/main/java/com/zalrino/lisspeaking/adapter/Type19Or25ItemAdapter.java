/*
 * Binds each sub-question of one question to a list row and records the answer the learner picks.
 * The parent question's type chooses the row. Types T019, T025, T024 and T006 show the choices in
 * a GridView fed by a Type19Or24Or25SelectAdapter, while T026 shows two true/false image choices.
 * A pick is scored as the full sub-question score or zero, and stored as an AnswerRecord on the
 * sub-question. In exam mode before submission, the record is also sent to the handler. On later
 * binds, study mode or a submitted exam shows a right/wrong mark, depending on whether the parent
 * question holds an answer.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;

import java.util.ArrayList;
import java.util.List;

public class Type19Or25ItemAdapter extends LisSpeakingBaseAdapter {
	private static final String TAG = "Type19Or25ItemAdapter";
	private Context context;
	/**
	 * Holds one entry per row and is replaced in the constructor by question.getSubQuestions();
	 * getCount, getItem and getView all index it by row position.
	 */
	private List<Question> subs = new ArrayList<Question>();
	private LayoutInflater mInflater;
	/**
	 * Receives a FINISH_HOMEWORK_TASK_ADD message carrying the AnswerRecord for each pick made in
	 * exam mode before submission.
	 */
	private Handler handler;
	private Question question;
	/**
	 * Applied to the grid of choices on every bind of a grid row; setUserAnswerEnabled changes it
	 * and redraws the list.
	 */
	private boolean userAnsEnabled = true;
	private int type = 0; // "0":学习模式,"1":考试模式
	private int isSubmit;//考试模式：1="是"，交卷，0="否"
	
	/**
	 * type and isSubmit are set only here; they decide whether clicks are accepted, whether a pick
	 * is reported to the handler and whether rows are marked.
	 */
	public Type19Or25ItemAdapter(Question question,Context context, Handler handler,int type,int isSubmit) {
		this.question = question;
		subs = question.getSubQuestions();
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.isSubmit=isSubmit;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		// A question with no sub-questions gives an empty list.
		return subs.size();
	}

	@Override
	public Object getItem(int position) {

		return subs.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	public void setUserAnswerEnabled(boolean enabled) {
		this.userAnsEnabled = enabled;
		notifyDataSetChanged();
		
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The sort value of this row's correct choice is computed before the type switch and
		// captured by the grid click listener below.
		final int correctSelect = QuestionUtil.getCorrectSelectSort(subs.get(position).getSelectList());

		// The parent question's type, not the sub-question's, picks the layout for every row.
		QuestionTypes qt = QuestionTypes.getType(question.getQuestionType()
				.trim());
		Selection selection;
		switch (qt) {
		case T019:
		case T025:
		case T024:
		case T006:
			Type19Or24Or25ViewHolder type19Or24Or25Holder;
			if (convertView == null) {
				type19Or24Or25Holder = new Type19Or24Or25ViewHolder();
				// T024 and T006 use a layout without a title view, so holder.title stays null for
				// them.
				if(!question.getQuestionType().trim().equals(QuestionTypes.T024.toString())
						&& !question.getQuestionType().trim().equals(QuestionTypes.T006.toString())){
					convertView = mInflater.inflate(
							R.layout.item_listview_select_text4, null);
					type19Or24Or25Holder.title=(TextView)convertView.findViewById(R.id.textView_title);
				}else{
					convertView = mInflater.inflate(
							R.layout.item_listview_select_text5, null);
				}
				type19Or24Or25Holder.index = (TextView) convertView
						.findViewById(R.id.textView_index);
				type19Or24Or25Holder.judge = (ImageView) convertView
						.findViewById(R.id.imageView_judge);
				type19Or24Or25Holder.rightAnswer = (TextView) convertView
						.findViewById(R.id.textView_rightanswer);
				type19Or24Or25Holder.selects = (GridView) convertView
						.findViewById(R.id.gridView_selects);
				// The holder is stored on the view so a recycled row skips the findViewById
				// lookups.
				convertView.setTag(type19Or24Or25Holder);
			} else {
				type19Or24Or25Holder = (Type19Or24Or25ViewHolder) convertView
						.getTag();
			}
			// 设置词条: set on every bind, so a recycled row shows this position's sub-question.
			if(type19Or24Or25Holder.title!=null){
				type19Or24Or25Holder.title.setText(subs.get(position).getQuestionsContent());
			}
			// Marks are hidden first so a recycled row never keeps another position's right/wrong
			// state; the branches below show them again when needed.
			type19Or24Or25Holder.rightAnswer.setVisibility(View.GONE);
			// 正确标识
			type19Or24Or25Holder.judge.setVisibility(View.GONE);
			// 设置是否可答
			type19Or24Or25Holder.selects.setEnabled(userAnsEnabled);
			// Rows are numbered from 1, so position 0 shows "(1)".
			type19Or24Or25Holder.index.setText("(" + (position + 1) + ")");
			// A new choice adapter is built on every bind, so the highlighted choice comes only
			// from setSelect below or from a click.
			final Type19Or24Or25SelectAdapter type19Or24Or25SelectAdapter = new Type19Or24Or25SelectAdapter(
					subs.get(position), context);

			type19Or24Or25Holder.selects.setAdapter(type19Or24Or25SelectAdapter);
			type19Or24Or25Holder.selects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int pos,long id) {
							// A study-mode row that already has an answer ignores further clicks,
							// and a submitted exam ignores all clicks. An unsubmitted exam lets
							// the learner change the pick, and each change is recorded and
							// reported again.
							if(type==0&&subs.get(position).getStuAnswer()!=null)return;
							if(type==1&&isSubmit==1)return;
							// 根据正确选项的选中情况统计得分，
							// sco用于封装得分
							float sco = 0;
							// ans记录获取到的学生答案
							Selection as = (Selection) type19Or24Or25SelectAdapter.getItem(pos);
							int ans = as.getSort();
							// 在选项上标出学生答案
							type19Or24Or25SelectAdapter.setSelect(ans);
							// 如果学生答案是正确答案，则sco = 该词条的得分
							if (ans == correctSelect) {
								sco = subs.get(position).getScore();
							}
							// Stars come from QuestionUtil using the parent question's type and
							// the score just computed.
							int stars=QuestionUtil.calculateStarsNum(question.getQuestionType(), sco,0);
							Log.e(TAG, "stars: "+stars);
							// 构造练习结果，并记录到该小题
							AnswerRecord result=new AnswerRecord(subs.get(position).getQuestionID(),ans+"",sco,subs.get(position).getScore(),stars,DateDiff.getMinutes());
							subs.get(position).setStuAnswer(result);
								DateDiff.setStartTime();
							//==================考试模式:提交答案
							if(type==1&&isSubmit==0){
								Message msg=new Message();
								msg.what=Values.FINISH_HOMEWORK_TASK_ADD;
								msg.obj=result;
								handler.sendMessage(msg);
							}
						}
					});
			// Grid rows get right/wrong marks from their own answers only when the parent question
			// holds an answer. Otherwise, a submitted exam marks every row wrong.
			if( question.getStuAnswer()!=null){
			if (subs.get(position).getStuAnswer() != null) {
				if (type == 0) {// 学习模式
					//============学习模式：自动评分，并显示正确答案
					Log.e(TAG, "subs "+position+": "+subs.get(position).getStuAnswer().toString());
					String userAns=subs.get(position).getStuAnswer().getAnswer().trim();
					// An empty stored answer leaves userSelect at -1 instead of reaching parseInt.
					int userSelect = -1;
					if (!userAns.equals("")) {
						userSelect = Integer.parseInt(subs.get(position).getStuAnswer().getAnswer().trim());
					}
					type19Or24Or25SelectAdapter.setSelect(userSelect);
					type19Or24Or25Holder.judge.setVisibility(View.VISIBLE);

					if (correctSelect != userSelect) {
						// The correct sort is turned into a letter by adding 64: sort 1 gives 65,
						// shown as 'A', and sort 3 gives 'C'.
						type19Or24Or25Holder.rightAnswer
								.setText(((char) (correctSelect + 64)) + "");
						type19Or24Or25Holder.judge
								.setBackgroundResource(R.drawable.wrong);
						type19Or24Or25Holder.rightAnswer
								.setVisibility(View.VISIBLE);
					} else {
						type19Or24Or25Holder.judge
								.setBackgroundResource(R.drawable.right);
					}
				} else if(isSubmit==1){//考试模式
					//==============考试模式：已提交，自动评分，并显示正确答案
					Log.e(TAG, "subs "+position+": "+subs.get(position).getStuAnswer().toString());
					// The marking is the same as in study mode but is reached only after
					// submission, so rows in an unsubmitted exam stay unmarked.
					String userAns=subs.get(position).getStuAnswer().getAnswer().trim();
					int userSelect = -1;
					if (!userAns.equals("")) {
						userSelect = Integer.parseInt(subs.get(position).getStuAnswer().getAnswer().trim());
					}
					type19Or24Or25SelectAdapter.setSelect(userSelect);
					type19Or24Or25Holder.judge.setVisibility(View.VISIBLE);

					if (correctSelect != userSelect) {
						type19Or24Or25Holder.rightAnswer
								.setText(((char) (correctSelect + 64)) + "");
						type19Or24Or25Holder.judge
								.setBackgroundResource(R.drawable.wrong);
						type19Or24Or25Holder.rightAnswer
								.setVisibility(View.VISIBLE);
					} else {
						type19Or24Or25Holder.judge
								.setBackgroundResource(R.drawable.right);
					}
				}
				
			} else {// 未答
				// A submitted exam counts an unanswered row as wrong and shows the correct letter.
				if (type == 1&&isSubmit==1) {// 考试模式
					//==============显示错误标记和正确答案
					type19Or24Or25Holder.judge.setVisibility(View.VISIBLE);
						type19Or24Or25Holder.rightAnswer
								.setText(((char) (correctSelect + 64)) + "");
						type19Or24Or25Holder.judge
								.setBackgroundResource(R.drawable.wrong);
						type19Or24Or25Holder.rightAnswer
								.setVisibility(View.VISIBLE);
				}
			}}else{
				// 如果question.stuAnswer为空，
				if (type == 1&&isSubmit==1) {// 考试模式==============显示错误标记和正确答案
					type19Or24Or25Holder.judge.setVisibility(View.VISIBLE);
					type19Or24Or25Holder.rightAnswer.setText(((char) (correctSelect + 64)) + "");
					type19Or24Or25Holder.judge.setBackgroundResource(R.drawable.wrong);
					type19Or24Or25Holder.rightAnswer.setVisibility(View.VISIBLE);
				}
			}
			break;
		case T026:
			final Type26ViewHolder type26Holder;
			if (convertView == null) {
				type26Holder = new Type26ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_listview_select_text6, null);
				type26Holder.index = (TextView) convertView
						.findViewById(R.id.textView_index);
				type26Holder.title = (TextView) convertView
						.findViewById(R.id.textView_title);
				type26Holder.judge = (ImageView) convertView
						.findViewById(R.id.imageView_judge);
				type26Holder.selects[0] = (ImageView) convertView
						.findViewById(R.id.imageView_select1);
				type26Holder.selects[1] = (ImageView) convertView
						.findViewById(R.id.imageView_select2);
				convertView.setTag(type26Holder);
			} else {
				type26Holder = (Type26ViewHolder) convertView.getTag();
			}
			// Only the mark is reset here; the true/false backgrounds are set again for each
			// choice in the loop below.
			type26Holder.judge.setVisibility(View.GONE);
			type26Holder.index.setText("(" + (position + 1) + ")");
			type26Holder.title.setText(subs.get(position)
					.getQuestionsContent());
			// 用户答案
			String userAns="";
			if( subs.get(position).getStuAnswer()!=null){
			userAns=subs.get(position).getStuAnswer().getAnswer().trim();
			}
			// userSelect stays -1 when the row has no answer or an empty one.
			int userSelect = -1;
			if (!userAns.equals("")) {
				userSelect = Integer.parseInt(userAns);
			}
			// 正确答案
			final int correctAns = QuestionUtil.getCorrectSelectSort(subs.get(position).getSelectList());
			// When the parent question has an answer, study mode and a submitted exam both mark
			// the row. Unlike grid rows, no correct letter is shown.
			if( question.getStuAnswer()!=null){
				if(type == 0||(type==1&&isSubmit==1))
				{
					type26Holder.judge.setVisibility(View.VISIBLE);
					if (userSelect == correctAns) {
						type26Holder.judge.setBackgroundResource(R.drawable.right);
					} else {
						type26Holder.judge.setBackgroundResource(R.drawable.wrong);
					}
					
				}
			}else{
				if (type == 1&&isSubmit==1) {// 考试模式==============显示错误标记和正确答案
					type26Holder.judge.setVisibility(View.VISIBLE);
					if (userSelect == correctAns) {
						type26Holder.judge.setBackgroundResource(R.drawable.right);
					} else {
						type26Holder.judge.setBackgroundResource(R.drawable.wrong);
					}
				}
			}

			// Choice i of the sub-question drives holder.selects[i], whose array has two slots.
			for (int i = 0; i < subs.get(position).getSelectList().size(); i++) {
				final boolean isAnswer = subs.get(position).getSelectList().get(i)
						.isIsAnswer();
				final int sort = subs.get(position).getSelectList().get(i)
						.getSort();
				// 本身的设置：真/假选项的默认背景
				selection = subs.get(position).getSelectList().get(i);
				// The choice text, compared with "true" ignoring case, picks the true or false
				// style. The pressed style goes only to the choice whose sort equals the stored
				// answer.
				if (selection.getSelectItem().trim()
						.equalsIgnoreCase("true")) {
					type26Holder.selects[i]
							.setBackgroundResource(R.drawable.button_judge_right);
					if (subs.get(position).getStuAnswer() != null) {
						if (sort == userSelect) {
							type26Holder.selects[i]
									.setBackgroundResource(R.drawable.judge_right_pressed);
						}
					}
				} else {
					type26Holder.selects[i]
							.setBackgroundResource(R.drawable.button_judge_wrong);
					if (subs.get(position).getStuAnswer() != null) {
						if (sort == userSelect) {
							type26Holder.selects[i]
									.setBackgroundResource(R.drawable.judge_wrong_pressed);
						}
					}
				}
				// 设置选择项点击事件
				type26Holder.selects[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==0&&subs.get(position).getStuAnswer()!=null)return;
						// These guards work the same as the grid rows' guards: a study-mode row
						// with an answer and a submitted exam both ignore clicks.
						if(type==1&&isSubmit==1)return;
						// 根据正确选项的选中情况以及选中项的选择情况统计得分，
						// sco用于封装得分
						float sco = 0;
						// sco is either the full sub-question score or 0; for example, a score of
						// 5 gives (100 / 100) * 5 = 5.
						if (isAnswer)
							sco = 100;
						// sco用于封装得分，满分为满分100分，最高得分为该题的分数
						sco = (sco / 100) * subs.get(position).getScore();

						// The sub-question's own type is passed here, and the last argument is 1
						// where grid rows pass 0.
						int stars=QuestionUtil.calculateStarsNum(subs.get(position).getQuestionType(), sco,1);
						Log.e(TAG, "stars: "+stars);
						// 构造练习结果，并记录到该小题
						AnswerRecord result = new AnswerRecord(subs
								.get(position).getQuestionID(), sort+"",
								sco,subs.get(position).getScore(),stars, DateDiff.getMinutes());
						subs.get(position).setStuAnswer(result);
						DateDiff.setStartTime();
						//==================考试模式:提交答案
						if(type==1&&isSubmit==0){
							Message msg=new Message();
							msg.what=Values.FINISH_HOMEWORK_TASK_ADD;
							msg.obj=result;
							handler.sendMessage(msg);
						}
						// Redrawing moves the pressed background to the picked choice and
						// refreshes the mark. Grid rows update only their choice highlight through
						// setSelect.
						notifyDataSetChanged();
					}
				});
			}
			break;
		}
		return convertView;
	}

	/**
	 * One holder per grid-style row; title stays null for T024 and T006 rows.
	 */
	private class Type19Or24Or25ViewHolder {
		TextView title; //题干
		TextView index; // 索引
		GridView selects; // 选择项
		ImageView judge; // 正误标记
		TextView rightAnswer;// 正确答案
	}

	private class Type26ViewHolder {
		TextView index; // 索引
		TextView title; // 题干
		ImageView[] selects = new ImageView[2]; // 选项
		ImageView judge; // 正误标记

		/**
		 * Disables every choice image in the holder.
		 */
		public void setSelectsEnabled() {
			for (int i = 0; i < selects.length; i++) {
				selects[i].setEnabled(false);
			}
		}

		/**
		 * Draws the choice at index as pressed and the other as unpressed. With selectItem true,
		 * index gets judge_right_pressed and the rest get button_judge_wrong; with false, index
		 * gets judge_wrong_pressed and the rest get button_judge_right.
		 */
		public void setSelectDisplay(boolean selectItem, int index) {
			for (int i = 0; i < selects.length; i++) {
				if (selectItem) {
					if (i == index) {
						selects[i]
								.setBackgroundResource(R.drawable.judge_right_pressed);
					} else {
						selects[i]
								.setBackgroundResource(R.drawable.button_judge_wrong);
					}
				} else {
					if (i == index) {
						selects[i]
								.setBackgroundResource(R.drawable.judge_wrong_pressed);
					} else {
						selects[i]
								.setBackgroundResource(R.drawable.button_judge_right);
					}
				}
			}
		}
	}

}
