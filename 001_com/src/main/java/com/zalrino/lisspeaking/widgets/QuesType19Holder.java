/*
 * Builds the view for question type 19: a list of sub-questions fed by a Type19Or25ItemAdapter, a
 * confirm button and a play button. The constructor inflates item_homework_type19. initialize
 * hands the shared result views to QuesBaseHolder and hides the play counter, the finish mark and
 * the result box. Callers reach the buttons through the getters, bind the adapter with setAdapter
 * and show the total with setResultDisplay.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type19Or25ItemAdapter;
import com.lidroid.xutils.BitmapUtils;

public class QuesType19Holder extends QuesBaseHolder {

	private LayoutInflater inflater;
	private BitmapUtils utils;
	private ListView questions;
	private Button confirm;
	private ImageButton playVoice;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private Type19Or25ItemAdapter adapter;
	
	public QuesType19Holder(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.utils = new BitmapUtils(context);
		initialize();
	}

	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type19, null));
		setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		questions = (ListView) getContainer().findViewById(R.id.listView_questions);
		confirm = (Button) getContainer().findViewById(R.id.button_confirm);
		//设置不显示
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		// Uses the result view passed to setResult above, so that order must be kept.
		setResultVisibility(false);
	}
	
	/*
	 * 外部方法
	 */
	//喇叭是否显示
	public void setVoiceVisibility(boolean visibility){
		if(visibility){
			playVoice.setVisibility(View.VISIBLE);
		}else{
			playVoice.setVisibility(View.GONE);
		}
	}
	
	//结果框是否显示
	public void setResultVisibility(boolean visibility){
		if(visibility){
			getResult().setVisibility(View.VISIBLE);
		}else{
			getResult().setVisibility(View.GONE);
		}
	}
	
	//设置结果框信息
	public void setResultDisplay(float score){
		// Shows only a numeric mark. The float is cast down, so 87.9 reads 87分, and there is no
		// right/wrong branch or colour change here.
		getResult().setVisibility(View.VISIBLE);
		getScore().setText((int)score + "分");
		// INVISIBLE rather than GONE hides the right/wrong icon while keeping its space in the
		// result box.
		getEvaluate().setVisibility(View.INVISIBLE);
	}
	
	//set-get方法
	public ListView getQuestions() {
		return questions;
	}

	public void setQuestions(ListView questions) {
		this.questions = questions;
	}

	public Button getConfirm() {
		return confirm;
	}

	public void setConfirm(Button confirm) {
		this.confirm = confirm;
	}

	public TextView getVoiceTimes() {
		return voiceTimes;
	}

	public void setVoiceTimes(TextView voiceTimes) {
		this.voiceTimes = voiceTimes;
	}

	public ImageView getVoiceFinish() {
		return voiceFinish;
	}

	public void setVoiceFinish(ImageView voiceFinish) {
		this.voiceFinish = voiceFinish;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}

	public Type19Or25ItemAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type19Or25ItemAdapter adapter) {
		this.adapter = adapter;
		// Binds to the ListView held now; a later setQuestions does not carry the adapter over.
		this.questions.setAdapter(adapter);
	}
	
}
