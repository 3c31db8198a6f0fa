/*
 * Builds and drives the on-screen item for question types 21 and 23: a passage shown in a
 * transparent WebView, a grid of questions, voice play controls, a confirm button and a result
 * panel. The constructor inflates the layout, registers the shared views (index, result panel,
 * evaluate mark, score text) through the base setters and keeps the rest in fields. Callers then
 * toggle the passage, voice button and result panel, attach a Type21Or23Adapter to fill the grid,
 * and finally call setResultDisplay to show a whole-number score.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type21Or23Adapter;
import com.lidroid.xutils.BitmapUtils;

/**
 * Description:21或者23题型的容器
 */
public class QuesType21Or23Holder extends QuesBaseHolder{

    private WebView content;
    private GridView questions;
    private TextView voiceTimes;
    private ImageView voiceFinish;
    private ImageButton playVoice;
    private Button confirm;
    private LayoutInflater inflater;
    private Type21Or23Adapter adapter;
    private BitmapUtils utils;

    /**
     * The inflater has to be obtained before initialize runs, because initialize inflates the
     * whole layout with it.
     */
    public QuesType21Or23Holder(Context context){
        super();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        utils = new BitmapUtils(context);

        initialize();
    }

    /**
     * 初始化容器
     */
    private void initialize(){
        // The layout is inflated without a parent, so its root element's layout_ attributes are
        // not applied here; the view picks up params when the caller adds getContainer() to a
        // parent.
        setContainer(inflater.inflate(R.layout.item_homework_type21or23, null));
        setSubIndex((TextView)this.getContainer().findViewById(R.id.textView_sub_index));
        setResult((RelativeLayout)this.getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView)this.getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
        playVoice = (ImageButton)this.getContainer().findViewById(R.id.imageButton_voice);
        voiceTimes = (TextView)this.getContainer().findViewById(R.id.textView_voice_times);
        voiceFinish = (ImageView)this.getContainer().findViewById(R.id.imageView_voice_times_finish);
        content = (WebView) this.getContainer().findViewById(R.id.webView_content);
        // JavaScript is turned on so that scripts in whatever page is later loaded into content
        // can run.
        content.getSettings().setJavaScriptEnabled(true);
        // A colour of 0 together with a background alpha of 0 makes the WebView transparent, so
        // the item's own background shows behind the passage.
        content.setBackgroundColor(0);// 设置背景色
        content.getBackground().setAlpha(0);
        questions = (GridView)this.getContainer().findViewById(R.id.gridView_questions);
        confirm = (Button)this.getContainer().findViewById(R.id.button_confirm);

        // Starting state: the voice count, the finished mark and the result panel are hidden, and
        // the play button keeps the visibility the layout gives it.
        voiceTimes.setVisibility(View.GONE);
        voiceFinish.setVisibility(View.GONE);
        getResult().setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏文章内容
     * @param show
     */
    public void setContentVisibility(boolean show){
        if (show){
            content.setVisibility(View.VISIBLE);
        }else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏声音播放图标
     * @param show
     */
    public void setVoiceVisibility(boolean show){
        if (show){
            playVoice.setVisibility(View.VISIBLE);
        }else {
            playVoice.setVisibility(View.GONE);
        }
    }

    /**
     * 显示正确答案和对错标识
     * @param show
     */
    public void setResultVisibility(boolean show){
        if(show){
            getResult().setVisibility(View.VISIBLE);
        }else {
            getResult().setVisibility(View.GONE);
        }
    }

    /**
     * 显示答题结果
     * @param result
     */
    public void setResultDisplay(float result){
        // Shows the panel and the score, truncated toward zero (87.6 becomes "87分"), and removes
        // the right/wrong mark with GONE so it takes no space.
        getResult().setVisibility(View.VISIBLE);
        getScore().setVisibility(View.VISIBLE);
        getScore().setText(((int)result)+"分");
        getEvaluate().setVisibility(View.GONE);
    }

    public WebView getContent() {
        return content;
    }

    public void setContent(WebView content) {
        this.content = content;
    }

    public GridView getQuestions() {
        return questions;
    }

    public void setQuestions(GridView questions) {
        this.questions = questions;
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

    public Button getConfirm() {
        return confirm;
    }

    public void setConfirm(Button confirm) {
        this.confirm = confirm;
    }

    public Type21Or23Adapter getAdapter() {
        return adapter;
    }

    /**
     * Binds the adapter to the grid found during initialize; if setQuestions has swapped the grid,
     * the new one receives it.
     */
    public void setAdapter(Type21Or23Adapter adapter) {
        this.adapter = adapter;
        this.questions.setAdapter(this.adapter);
    }
    
}
