/*
 * Builds the view for question type 1: a single word with a picture, play, record and playback
 * buttons, counters and a score box. The constructor records the type as T001 and inflates
 * item_homework_type1. initialize looks up the views and hides the tips and the result box.
 * Callers then update the view as the learner works. setDoTimesDisplay writes one count to both
 * counters, and setFinishState swaps the counters for finish marks. The enable methods gate the
 * three buttons, setPicDisplay loads the picture, and setScoreDisplay fills in the current and
 * best scores.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.lidroid.xutils.BitmapUtils;

public class QuesType1Holder extends QuesBaseHolder {

	private LayoutInflater inflater;
	private BitmapUtils utils;
	private TextView word;
	private ImageView picture;
	private TextView currentScoreTitle;
	private ImageView recordFinish;
	private TextView recordTimes;
	private ImageButton record;
	private ImageButton playVoice;
	private ImageView voiceFinish;
	private TextView voiceTimes;
	private ImageButton playback;
	private TextView tips;
	private TextView currentScore;
	private TextView highScoreTitle;
	private TextView highScore;
	private View line;
	
	public QuesType1Holder(Context context) {
		setType(QuestionTypes.T001.toString());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.utils = new BitmapUtils(context);
		initialize();
	}
	
	private void initialize() {
		setContainer(inflater.inflate(R.layout.item_homework_type1, null));
		setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		record = (ImageButton) getContainer().findViewById(R.id.imageButton_record);
		recordTimes = (TextView) getContainer().findViewById(R.id.textView_record_times);
		recordFinish = (ImageView) getContainer().findViewById(R.id.imageView_record_times_finish);
		playback = (ImageButton) getContainer().findViewById(R.id.imageButton_playback);
		picture = (ImageView) getContainer().findViewById(R.id.imageView_pic);
		word = (TextView) getContainer().findViewById(R.id.textView_word);
		tips = (TextView) getContainer().findViewById(R.id.textView_evaluate_tips);
		tips.setVisibility(View.INVISIBLE);
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		currentScoreTitle = (TextView) getContainer().findViewById(R.id.textView_current_score_title);
		currentScore = (TextView) getContainer().findViewById(R.id.textView_current_score);
		line = getContainer().findViewById(R.id.view_line);
		highScoreTitle = (TextView) getContainer().findViewById(R.id.textView_high_score_title);
		highScore = (TextView) getContainer().findViewById(R.id.textView_high_score);
		// The result box starts GONE; setScoreDisplay makes it visible.
		getResult().setVisibility(View.GONE);
	}
	
	/*
	 * 外部方法
	 */
	//设置单词文字
	public void setWord(String content){
		word.setText(content);
	}
	
	//评测tips
	public void setTipsVisibility(boolean visibility){
		if(visibility){
			tips.setVisibility(View.VISIBLE);
		}else{
			//INVISIBLE的view仍占空间
			tips.setVisibility(View.INVISIBLE);
		}
	}
	
	//设置播放重录完成后的情况
	public void setFinishState(boolean isFinish){
		if(isFinish){
			this.getVoiceTimes().setVisibility(View.GONE);
			this.getRecordTimes().setVisibility(View.GONE);
			this.getVoiceFinish().setVisibility(View.VISIBLE);
			this.getRecordFinish().setVisibility(View.VISIBLE);
			// Finishing also disables the record button, but the false branch does not enable it
			// again; setRecordEnabled does that separately.
			this.getRecord().setEnabled(false);
		}else{
			this.getVoiceTimes().setVisibility(View.VISIBLE);
			this.getRecordTimes().setVisibility(View.VISIBLE);
			this.getVoiceFinish().setVisibility(View.GONE);
			this.getRecordFinish().setVisibility(View.GONE);
		}
	}
	
	//是否显示播放重录次数机图标
	public void setTimesVisibility(boolean visibility){
		// Only hiding happens here: passing true changes nothing, and the counters come back
		// through setFinishState(false).
		if(!visibility){
			this.getVoiceTimes().setVisibility(View.GONE);
			this.getVoiceFinish().setVisibility(View.GONE);
			this.getRecordTimes().setVisibility(View.GONE);
			this.getRecordFinish().setVisibility(View.GONE);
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
	
	//重录键的点击事件是否启用
	public void setRecordEnabled(boolean isEnabled){
		if(isEnabled){
			this.getRecord().setEnabled(true);
		}else{
			this.getRecord().setEnabled(false);
		}
	}
	
	//播放键的点击事件是否启用
	public void setVoiceEnabled(boolean isEnabled){
		if(isEnabled){
			this.getPlayVoice().setEnabled(true);
		}else{
			this.getPlayVoice().setEnabled(false);
		}
	}
	
	//回播键的点击事件是否启用
	public void setPlaybackEnabled(boolean isEnabled){
		if(isEnabled){
			this.getPlayback().setEnabled(true);
		}else{
			this.getPlayback().setEnabled(false);
		}
	}
	
	//重录键的点击颜色变化
	public void setRecordPressedBg(boolean isPressed){
		if(isPressed){
			// Swaps only the background drawable; whether the button responds is set separately by
			// setRecordEnabled.
			getRecord().setBackgroundResource(R.drawable.recording_pressed);
		}else{
			getRecord().setBackgroundResource(R.drawable.record_exercise);
		}
	}
	
	//回播键是否显示
	public void setPlaybackVisibility(boolean visibility){
		if(visibility){
			getPlayback().setVisibility(View.VISIBLE);
		}else{
			getPlayback().setVisibility(View.GONE);
		}
	}
	
	//设置图片地址显示图片
	public void setPicDisplay(String url){
		// Hands the url to the BitmapUtils made in the constructor, which loads the image into
		// picture.
		utils.display(getPicture(), url);
	}
	
	//设置得分的显示-当前成绩和最高成绩
	public void setScoreDisplay(float currentScoreValue, float highScoreValue,int doTimes, int qualityMode) {
		setResultVisibility(true);
		
		// There are three layouts. qualityMode 0 shows only the current score under 当前分. Any other
		// mode shows only the best score when doTimes is below 0, and otherwise both, titled by
		// attempt: doTimes 3 gives 第3遍：.
		if(qualityMode == 0){
			currentScoreTitle.setText("当前分：");
			// The cast drops the fraction, so 72.8 shows as 72分.
			currentScore.setText((int) currentScoreValue + "分");
			highScore.setVisibility(View.GONE);
			highScoreTitle.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			if(doTimes < 0){
				//最高成绩
				highScore.setText((int) highScoreValue + "分");
				// Views hidden in any branch are never set visible again by this method, so a
				// holder shown once in one mode keeps them hidden on later calls.
				currentScore.setVisibility(View.GONE);
				currentScoreTitle.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}else{
				//当前成绩，最高成绩
				currentScoreTitle.setText("第"+doTimes+"遍：");
				currentScore.setText((int) currentScoreValue + "分");
				highScore.setText((int) highScoreValue + "分");
			}
		}
		
		// Both scores are coloured in every mode, even a view hidden above. 60 is the pass line,
		// so 59.9 is coloured wrong and its text reads 59分.
		if(currentScoreValue >= 60){
			currentScore.setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
		}else{
			currentScore.setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		if(highScoreValue >= 60){
			highScore.setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
		}else{
			highScore.setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
	}
	
	//设置播放重录次数
	public void setDoTimesDisplay(int time){
		// The voice and record counters always show the same number.
		getVoiceTimes().setText(String.valueOf(time));
		getRecordTimes().setText(String.valueOf(time));
	}
	
	//set-get方法
	public ImageButton getPlayVoice() {
		return playVoice;
	}
	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}
	public TextView getVoiceTimes() {
		return voiceTimes;
	}
	public void setVoiceTimes(TextView voiceTimes) {
		this.voiceTimes = voiceTimes;
	}
	public ImageButton getRecord() {
		return record;
	}
	public void setRecord(ImageButton record) {
		this.record = record;
	}
	public TextView getRecordTimes() {
		return recordTimes;
	}
	public void setRecordTimes(TextView recordTimes) {
		this.recordTimes = recordTimes;
	}
	public ImageView getVoiceFinish() {
		return voiceFinish;
	}
	public void setVoiceFinish(ImageView voiceFinish) {
		this.voiceFinish = voiceFinish;
	}
	public ImageView getRecordFinish() {
		return recordFinish;
	}
	public void setRecordFinish(ImageView recordFinish) {
		this.recordFinish = recordFinish;
	}
	public ImageButton getPlayback() {
		return playback;
	}
	public void setPlayback(ImageButton playback) {
		this.playback = playback;
	}
	public ImageView getPicture() {
		return picture;
	}
	public void setPicture(ImageView picture) {
		this.picture = picture;
	}
	public TextView getWord() {
		return word;
	}
	public void setWord(TextView word) {
		this.word = word;
	}
	public TextView getTips() {
		return tips;
	}
	public void setTips(TextView tips) {
		this.tips = tips;
	}
	
}
