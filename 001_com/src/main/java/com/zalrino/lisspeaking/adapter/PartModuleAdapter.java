/*
 * Lists a part's questions for arranging homework; each row toggles in or out of the selection and
 * reports the change to the outer handler. Rows reuse convertView and are rebound on every
 * getView: title, a count row for T001/T002 questions, and background and tick from
 * Question.isSelect. Tapping the count row opens CustomDialog's count dialog wired to the internal
 * mHandler, which stores the new count, forces selection and informs the outer handler in turn.
 * Selection and counts live on the Question objects of the list passed in, so the caller sees them
 * directly.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.CustomDialog;
import com.zalrino.lisspeaking.widgets.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class PartModuleAdapter extends LisSpeakingBaseAdapter{
	
	private List<Question> questions = new ArrayList<Question>();
	private AutoAdapterPage aap = new AutoAdapterPage();
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;
	/**
	 * Handler given to the count dialog, separate from handler so a reply can update the question
	 * and the list before being forwarded.
	 */
	private Handler mHandler;
	
	private int[] colors = {R.color.part_question_type1,
			R.color.part_question_type2,
			R.color.part_question_type3,
			R.color.part_question_type4,
			R.color.part_question_type5};
	
	public PartModuleAdapter(Context context, Handler handler,List<Question> questions) {
		super();
		this.context = context;
		this.handler=handler;
		this.questions = questions;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Handler() binds to the calling thread's Looper, so the adapter must be built on a thread
		// that has one, such as the UI thread.
		createHandler();
	}

    /**
     * Called after mHandler changes a question so the visible rows are rebound with the new count
     * and selection.
     */
    public void updateList(){
    	notifyDataSetChanged();
    	notifyDataSetInvalidated();
    }

    private void createHandler() {
   		// Gets the dialog's result: arg1 is the row position, arg2 the new count. The question is
   		// marked selected and forwarded to the outer handler as Values.ARRANGE_HOMEWORK_TASK_ADD, the same code a
   		// selecting tap sends.
   		mHandler = new Handler() {
   			@Override
   			public void handleMessage(Message msg) {
   				super.handleMessage(msg);
   				switch (msg.what) {
   				case Values.ARRANGE_QUESTION_COUNT:
   					
   					questions.get(msg.arg1).setQuestionTimes(msg.arg2);
   					questions.get(msg.arg1).setSelect(true);
   					Message message = new Message();
   					message.what = Values.ARRANGE_HOMEWORK_TASK_ADD;
   					message.obj = questions.get(msg.arg1);
   					handler.sendMessage(message);
   					updateList();
   					break;
   					
   				default:
   					break;
   				}
   			}
   		};
   	}
	
    @Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int arg0) {
		return questions.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;
		Log.d("PartModuleAdapter", "init");

		final ViewHolder  holder;
			if (convertView==null) {
				holder= new ViewHolder();
				view=inflater.inflate(R.layout.item_part_arrange, null);
				holder.select=(CircularImage) view.findViewById(R.id.imageview_select);
				holder.title=(TextView) view.findViewById(R.id.textView_question_title);
				holder.relativelayoutTimes=(RelativeLayout) view.findViewById(R.id.relativelayout_set_times);
				holder.times=(TextView) view.findViewById(R.id.textView_question_times);
				holder.relativelayout_question = (RelativeLayout) view.findViewById(R.id.relativelayout_question);
				// Initial colour by position; it is set again below because a recycled row may
				// come from another position.
				holder.relativelayout_question.setBackgroundResource(colors[position%colors.length]);
				
				view.setTag(holder);
				
			}else{
				view=convertView;
				holder=(ViewHolder) view.getTag();		
			}
			holder.title.setText(questions.get(position).getTitle().trim());
			
			// Only T001 and T002 questions carry a repeat count, shown in the count row; all
			// others hide that row.
			if(questions.get(position).getQuestionType().trim().equals(QuestionTypes.T001.toString())
			     ||questions.get(position).getQuestionType().trim().equals(QuestionTypes.T002.toString())){
				holder.relativelayoutTimes.setVisibility(View.VISIBLE);
				holder.times.setText("听读"+questions.get(position).getQuestionTimes()+"次");
			}else{
				holder.relativelayoutTimes.setVisibility(View.GONE);
				String  titleStr = questions.get(position).getTitle().trim();
				if(titleStr.contains(".")){
					// Adds a line break after each full stop, e.g. "Read.Answer" shows "Read." and
					// "Answer" on two lines.
					titleStr = titleStr.replace(".", ".\n"); 	
				    Log.e("包含.", "titleStr: "+titleStr);
				     }
				holder.title.setText(titleStr);
			}	
			
			// Background and tick are taken from the select flag on every bind, so a recycled view
			// never keeps another question's state.
			if (questions.get(position).isSelect()) {
				holder.select.setVisibility(View.VISIBLE);
				holder.relativelayout_question.setBackgroundResource(R.color.part_question_select);
			} else {
				holder.select.setVisibility(View.INVISIBLE);
				holder.relativelayout_question.setBackgroundResource(colors[position%colors.length]);
			}
			
			final Question question = questions.get(position);
			// Listeners are reset on every bind so they act on this call's position and holder,
			// not the row the view was first built for.
			holder.relativelayout_question.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Selecting sends Values.ARRANGE_HOMEWORK_TASK_ADD and deselecting sends Values.ARRANGE_HOMEWORK_TASK_PLUS to the outer
					// handler, carrying the Question object.
					if (!questions.get(position).isSelect()) {
						questions.get(position).setSelect(true);
						holder.relativelayout_question.setBackgroundResource(R.color.part_question_select);
						holder.select.setVisibility(View.VISIBLE);
						Message msg = new Message();
						msg.what=Values.ARRANGE_HOMEWORK_TASK_ADD;
						msg.obj = question;
						handler.sendMessage(msg);
					} else {
						questions.get(position).setSelect(false);
						holder.relativelayout_question.setBackgroundResource(colors[position%colors.length]);
						holder.select.setVisibility(View.INVISIBLE);
						Message msg = new Message();
						msg.what=Values.ARRANGE_HOMEWORK_TASK_PLUS;
						msg.obj = question;
						handler.sendMessage(msg);
					}
				}
			});
		
			holder.relativelayoutTimes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the dialog only for T001/T002 questions, passing the position so the
					// reply can find the question again.
					if(QuestionTypes.T001.toString().equals(questions.get(position).getQuestionType().trim())
							||QuestionTypes.T002.toString().equals(questions.get(position).getQuestionType().trim())){
						CustomDialog.createArrangeCountDialog(context, mHandler,position, question);
					}
				}
			});
			
	  return view;
	}
	
	private class ViewHolder {
		public CircularImage select;
		public TextView title;
		RelativeLayout relativelayout_question;
		RelativeLayout relativelayoutTimes;
		public TextView times;
	}
}
