/*
 * Builds the app's modal pop-ups: choosing how many times a question is assigned, confirming that
 * homework state should be saved, confirming a hand-in, and confirming the submission of a partly
 * answered question. All of them share the one static dialog field, so only one can be on screen
 * at a time, and each create method does nothing while another dialog is showing. The dialogs
 * never act on the caller's data themselves: a button either sends a Message to the given Handler
 * or changes the passed question holder, and then calls dimissDialog to close the dialog and clear
 * the shared field.
 */
package com.zalrino.lisspeaking.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.widgets.QuesBaseHolder;
import com.zalrino.lisspeaking.widgets.QuesType19Holder;
import com.zalrino.lisspeaking.widgets.QuesType21Or23Holder;
import com.zalrino.lisspeaking.widgets.QuesType25Holder;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;

import java.util.List;

public class CustomDialog {

	/**
	 * The single dialog shared by every create method. It is null or already dismissed whenever a
	 * new dialog may be built, and dimissDialog resets it to null.
	 */
	public static AlertDialog dialog = null;
	public static final String TAG = "CustomDialog";
	/**
	 * 设置作业次数
	 * @param context 上下文
	 * @param handler handler
	 * @param position 当前页面下标
	 * @param question Question对象
	 */
	public static void createArrangeCountDialog(final Context context, final Handler handler, final int position, Question question){
		
		// A second call while a dialog is up is ignored, so a double tap cannot stack two dialogs
		// or replace the field with a dialog whose buttons point elsewhere.
		if (dialog == null || !dialog.isShowing()) {
			
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			// Runs on back press, on an outside touch, and also on the cancel() inside
			// dimissDialog. It toggles the soft keyboard that this dialog asks to be visible.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					InputMethodManager inputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager inputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.show();
			// AlertDialog's window is created without keyboard focus, so these flags are cleared
			// after show() to let the EditText in the custom layout receive typing and the soft
			// keyboard.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	                |WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			 View layout = LayoutInflater.from(context).inflate(R.layout.dialog_set_times, null);
			 TextView title = (TextView) layout.findViewById(R.id.textView_title);
			 final ImageButton reduce = (ImageButton) layout.findViewById(R.id.imagebutton_reduce);
			 final EditText times = (EditText) layout.findViewById(R.id.editText_times);
			if (question.getTitleDescription() != null) {
				title.setText(question.getTitleDescription());
			}
			// The field starts at the question's current count and accepts digits only, so the
			// buttons and confirm normally parse a plain non-negative integer.
			times.setText(question.getQuestionTimes()+"");
			QuestionUtil.setRegion(times);
			times.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			ImageButton add = (ImageButton) layout.findViewById(R.id.imagebutton_add);
			Button confirm = (Button) layout.findViewById(R.id.button_confirm);
			Button cancel = (Button) layout.findViewById(R.id.button_cancel);
			
			reduce.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = times.getText().toString().trim();
					if (!text.equals("")) {
						int count = Integer.parseInt(text);
						Log.e(TAG, "count: " + count);
						// The minus button stops at 1. For example, "1" stays "1" and "3" becomes
						// "2". An empty field is left unchanged.
						if (count > 1) {
							count--;
						}
						times.setText(count+"");
					}
				}
			});
			
			add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = times.getText().toString().trim();
					if (!text.equals("")) {
						int count = Integer.parseInt(text);
						Log.e(TAG, "count: " + count);
						// The plus button stops at 9. For example, "9" stays "9" and "4" becomes
						// "5". The bounds apply only to the buttons, because a typed value goes to
						// confirm as entered.
						if (count < 9) {
							count++;
						}
						times.setText(count+"");
					}
				}
			});
			
		
			confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = times.getText().toString().trim();
					if (text.equals("")) {
						Toast_Util.ToastString(context, "不能为空！");
					}else {
						// The chosen count reaches the handler as arg2, with the page index as
						// arg1 under ARRANGE_QUESTION_COUNT. An empty field only shows a toast and
						// keeps the dialog open.
						int count = Integer.parseInt(text);
						Log.e(TAG, "count: " + count);
						Message msg = new Message();
						msg.what = Values.ARRANGE_QUESTION_COUNT;
						msg.arg1= position;
						msg.arg2 = count;
						handler.sendMessage(msg);
						dimissDialog();
					}
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dimissDialog();
				}
			});
			
			// The content is set after show(), which replaces the AlertDialog's default view with
			// the custom layout.
			dialog.setContentView(layout);
			
		}
	}
	
	/**
	 * 提示保存作业状态
	 * @param context	上下文
	 */
	public static void createHomeworkSaveStateDialog(final Context context,final Handler handler){
		
		if (dialog == null || !dialog.isShowing()) {
			
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_homework_tips, null);

			Button confirm = (Button) layout.findViewById(R.id.button_confirm);
			Button cancel = (Button) layout.findViewById(R.id.button_cancel);
			
			// Confirm shows a toast and posts HOMEWORK_SAVE_STATE with no payload. Cancel just
			// closes the dialog.
			confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast_Util.ToastString(context, "保存作业状态");
					handler.sendEmptyMessage(Values.HOMEWORK_SAVE_STATE);
					dimissDialog();					
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dimissDialog();
				}
			});
			
				
			dialog.setContentView(layout);
		}
	}

	/**
	 * 提交或退出作业界面
	 */
	public static void createSubmitTaskDialog(final Context context,final Handler handler, boolean finish) {
		// The finish flag changes only the texts. Both modes post the same message from the same
		// button.
		if (dialog == null || !dialog.isShowing()) {
			
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_homework_tips, null);
			
			TextView tips = (TextView) layout.findViewById(R.id.textView_tips);
			Button confirm = (Button) layout.findViewById(R.id.button_confirm);
			Button cancel = (Button) layout.findViewById(R.id.button_cancel);
			
			// In both modes "confirm" only closes the dialog and "cancel" hands in, so each is
			// labelled by what it does.
			if (finish) {
				tips.setText("作业已全部完成，确定提交？");
				confirm.setText(R.string.exercise_cancel);
				cancel.setText(R.string.exercise_confirm);
			}else {
				tips.setText("作业还没完成哦，把剩下的题做完再提交吧！");
				confirm.setText("继续做题");
				cancel.setText("不，我要交卷");
			}
			
			confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dimissDialog();					
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// HOMEWORK_SUBMIT_TASK is sent with no arguments, so the handler must already
					// know which homework is being handed in.
					handler.sendEmptyMessage(Values.HOMEWORK_SUBMIT_TASK);
					dimissDialog();
				}
			});
			
				
			dialog.setContentView(layout);
		}		
	}
	
	/**
	 * Asks whether to submit a question whose sub-items are not all answered. Going back discards
	 * the question's student answer. Handing in locks the holder, and when type is 1 it shows the
	 * score and reports answerRecords to the handler.
	 */
	public static void createEnterAnswerDialog(final Context context,final Question question, final List<AnswerRecord> answerRecords,
			final Handler handler, final QuesBaseHolder holder, final int type) {
		if (dialog == null || !dialog.isShowing()) {
		
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_homework_tips, null);
			
			TextView tips = (TextView) layout.findViewById(R.id.textView_tips);
			Button confirm = (Button) layout.findViewById(R.id.button_confirm);
			Button cancel = (Button) layout.findViewById(R.id.button_cancel);
			
			tips.setText("未完成全部小题，确定要提交答案？");
			// "Cancel" hands in and "confirm" goes back, so each is labelled by what it does.
			confirm.setText(R.string.exercise_cancel);
			cancel.setText(R.string.exercise_confirm);
			
			confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Going back clears the stored student answer, so the question is treated as
					// unanswered again.
					question.setStuAnswer(null);
					dimissDialog();					
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The trimmed question type picks the holder class to cast to, so the caller
					// must pass the holder that matches the type. For every matched type,
					// answering is disabled and the holder's own confirm button is hidden. When
					// type is 1, the score shown comes from getStuAnswer(), which therefore must
					// be set.
					if(question.getQuestionType().trim().equals(QuestionTypes.T021.toString()) 
							|| question.getQuestionType().trim().equals(QuestionTypes.T023.toString())){
						((QuesType21Or23Holder)holder).getAdapter().setUserAnswerEnabled(false);
						((QuesType21Or23Holder)holder).getConfirm().setVisibility(View.GONE);
						if (type == 1) {	
							((QuesType21Or23Holder)holder).setResultDisplay(question.getStuAnswer().getStuScore());
						}
					}else if(question.getQuestionType().trim().equals(QuestionTypes.T024.toString())
							|| question.getQuestionType().trim().equals(QuestionTypes.T025.toString())
							|| question.getQuestionType().trim().equals(QuestionTypes.T026.toString())){
						((QuesType25Holder)holder).getAdapter().setUserAnswerEnabled(false);
						((QuesType25Holder)holder).getConfirm().setVisibility(View.GONE);
						if (type == 1) {	
							((QuesType25Holder)holder).setResultDisplay(question.getStuAnswer().getStuScore());
						}							
					}else if (question.getQuestionType().trim().equals(QuestionTypes.T006.toString())) {
						((QuesType6Holder)holder).getAdapter().setUserAnswerEnabled(false);
						((QuesType6Holder)holder).getConfirm().setVisibility(View.GONE);
						if (type == 1) {	
							((QuesType6Holder)holder).setResultDisplay(question.getStuAnswer().getStuScore());
						}						
					}else if (question.getQuestionType().trim().equals(QuestionTypes.T019.toString())) {
						((QuesType19Holder)holder).getAdapter().setUserAnswerEnabled(false);
						((QuesType19Holder)holder).getConfirm().setVisibility(View.GONE);
						if (type == 1) {	
							((QuesType19Holder)holder).setResultDisplay(question.getStuAnswer().getStuScore());
						}
					}
					// This part is independent of the question type. Any type, even one not listed
					// above, still posts FINISH_HOMEWORK_TASK_ADD with the answer records as obj
					// when type is 1.
					if (type == 1) {	
						Message msg = new Message();
						msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
						msg.obj = answerRecords;
						handler.sendMessage(msg);
					}
					
					dimissDialog();
				}
			});
			
				
			dialog.setContentView(layout);
		}		
		
	}
	
	/**
	 * Checking isShowing first makes extra calls harmless. cancel() fires any cancel listener,
	 * such as the keyboard toggle in the count dialog, and nulling the field lets the next create
	 * method build a new dialog.
	 */
	public static void dimissDialog(){
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

}
