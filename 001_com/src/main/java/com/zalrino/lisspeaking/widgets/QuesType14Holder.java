/*
 * Builds and drives one question view for question type 14. The constructor inflates
 * item_homework_type14. initialize then looks up the child views and hands the shared ones (sub
 * index, result box, right/wrong image, score text) to QuesBaseHolder through its setters, and
 * hides the title, play-count text, finish mark and result box. Callers toggle parts with the
 * visibility methods, attach a Type14Adapter to fill the options list, and call setResultDisplay
 * once the answer is judged.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type14Adapter;
import com.lidroid.xutils.BitmapUtils;

public class QuesType14Holder extends QuesBaseHolder {

	/**
	 * Fetched in the constructor before initialize runs, because initialize inflates the layout
	 * with it.
	 */
	private LayoutInflater inflater;
	private BitmapUtils utils;
	private TextView title;
	private ImageView pic;
	private ListView selects;
	private ImageButton playVoice;
	private TextView voiceTimes;
	private ImageView voiceFinish;
	private Type14Adapter adapter;
	
	public QuesType14Holder(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.utils = new BitmapUtils(context);
		initialize();
	}

	private void initialize() {
		// Inflated with a null parent, so the container is a standalone view; every findViewById
		// below depends on it being set first.
		setContainer(inflater.inflate(R.layout.item_homework_type14, null));
		setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
		setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
		playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
		voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
		voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
		title = (TextView) getContainer().findViewById(R.id.textView_title);
		selects = (ListView) getContainer().findViewById(R.id.listView_selects);
		pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
		//设置不显示
		title.setVisibility(View.GONE);
		voiceTimes.setVisibility(View.GONE);
		voiceFinish.setVisibility(View.GONE);
		// Works on the result view passed to setResult above, so that call must come first.
		setResultVisibility(false);
	}
	
	/*
	 * 外部方法
	 */
	//设置图片是否显示
	public void setPicVisibility(boolean visibility){
		if(visibility){
			pic.setVisibility(View.VISIBLE);
		}else{
			pic.setVisibility(View.GONE);
		}
	}
	
	//喇叭是否显示
	public void setVoiceVisibility(boolean visibility){
		if(visibility){
			playVoice.setVisibility(View.VISIBLE);
		}else{
			playVoice.setVisibility(View.GONE);
		}
	}
	
	//设置标题是否显示
	public void setTitleVisibility(boolean visibility){
		if(visibility){
			getTitle().setVisibility(View.VISIBLE);
		}else{
			// Unlike the other toggles, a hidden title is made INVISIBLE and keeps its space in
			// the layout.
			getTitle().setVisibility(View.INVISIBLE);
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
	public void setResultDisplay(float score, String rightAnswer,int qualityMode){
		setResultVisibility(true);
		// Any positive score counts as right. Zero or a negative score shows the correct option
		// instead.
		if(score > 0){
			if(qualityMode == 1){
				getScore().setText((int)score + "分");
			}else{
				getScore().setText("正确");
			}
			getEvaluate().setBackgroundResource(R.drawable.right);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
		}else{
			// rightAnswer must hold an integer, with or without surrounding spaces; otherwise
			// parseInt throws NumberFormatException. Adding 64 maps 1 to 'A' and 2 to 'B', so " 3
			// " shows C.
			int index = Integer.parseInt(rightAnswer.trim());
			getScore().setText("正确答案：" + (char)(index+64));
			getEvaluate().setBackgroundResource(R.drawable.wrong);
			getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
		}
		getEvaluate().setVisibility(View.VISIBLE);
	}
	
	//set-get方法
	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public ImageView getPic() {
		return pic;
	}

	public void setPic(ImageView pic) {
		this.pic = pic;
	}

	public ListView getSelects() {
		return selects;
	}

	public void setSelects(ListView selects) {
		this.selects = selects;
	}

	public ImageButton getPlayVoice() {
		return playVoice;
	}

	public void setPlayVoice(ImageButton playVoice) {
		this.playVoice = playVoice;
	}

	public Type14Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Type14Adapter adapter) {
		this.adapter = adapter;
		// Binds the adapter to whichever ListView selects holds now; a later setSelects does not
		// move the adapter across.
		this.selects.setAdapter(adapter);
	}
	
}
