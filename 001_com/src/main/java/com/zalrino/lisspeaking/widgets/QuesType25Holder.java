/*
 * Builds and drives the on-screen item for question type 25: a passage in a transparent WebView, a
 * list of questions, voice controls, a confirm button and a result panel. The constructor inflates
 * the layout, registers the shared views through the base setters and hides the voice views and
 * the result panel. Callers toggle the passage and the voice button, attach a
 * Type19Or25ItemAdapter to fill the list, and call setResultDisplay at the end to show a
 * whole-number score.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type19Or25ItemAdapter;
import com.lidroid.xutils.BitmapUtils;

/**
 * Description:25题型的容器
 */
public class QuesType25Holder extends QuesBaseHolder{

    private WebView content;
    private ListView questions;
    private TextView voiceTimes;
    private ImageView voiceFinish;
    private ImageButton playVoice;
    private Button confirm;
    private LayoutInflater inflater;
    private Type19Or25ItemAdapter adapter;
    private BitmapUtils utils;

    public QuesType25Holder(Context context){
        super();

        // The inflater is obtained before initialize, since initialize inflates the layout with
        // it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        utils = new BitmapUtils(context);

        initialize();
    }

    /**
     * 初始化容器
     */
    private void initialize(){
        // The layout is inflated without a parent, so the root's layout_ attributes take effect
        // only after the caller adds getContainer() to a parent.
        setContainer(inflater.inflate(R.layout.item_homework_type25, null));
        setSubIndex((TextView)this.getContainer().findViewById(R.id.textView_sub_index));
        setResult((RelativeLayout)this.getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView)this.getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
        playVoice = (ImageButton)this.getContainer().findViewById(R.id.imageButton_voice);
        voiceTimes = (TextView)this.getContainer().findViewById(R.id.textView_voice_times);
        voiceFinish = (ImageView)this.getContainer().findViewById(R.id.imageView_voice_times_finish);
        content = (WebView) this.getContainer().findViewById(R.id.webView_content);
        // JavaScript is enabled so that scripts in the page loaded into content can run.
        content.getSettings().setJavaScriptEnabled(true);
        // Colour 0 plus background alpha 0 makes the WebView transparent, so the item background
        // shows through the passage.
        content.setBackgroundColor(0);// 设置背景色
        content.getBackground().setAlpha(0);
        questions = (ListView) this.getContainer().findViewById(R.id.listView_questions);
        confirm = (Button)this.getContainer().findViewById(R.id.button_confirm);

        // Unlike type 21/23, the play button also starts hidden here; setVoiceVisibility is the
        // way to bring it back.
        playVoice.setVisibility(View.GONE);
        voiceTimes.setVisibility(View.GONE);
        voiceFinish.setVisibility(View.GONE);
        setResultVisibility(false);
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
        // The score is truncated toward zero (72.9 becomes "72分"). The mark is set INVISIBLE
        // rather than GONE, so it keeps its space in the panel and the score does not shift.
        getResult().setVisibility(View.VISIBLE);
        // Only the text is set here; the score view keeps whatever visibility and colour the
        // layout gave it.
        getScore().setText(((int)result)+"分");
        getEvaluate().setVisibility(View.INVISIBLE);
    }

    public WebView getContent() {
        return content;
    }

    public void setContent(WebView content) {
        this.content = content;
    }

    public ListView getQuestions() {
        return questions;
    }

    public void setQuestions(ListView questions) {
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

    public Type19Or25ItemAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Type19Or25ItemAdapter adapter) {
        // Binds the adapter to the list found during initialize, or to the list set through
        // setQuestions if it was replaced.
        this.adapter = adapter;
        this.questions.setAdapter(this.adapter);
    }

}
