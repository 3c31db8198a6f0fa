/*
 * Builds and drives the on-screen item for question type 22, where each sub-question has a title
 * and a button that shows the number chosen for it. After the constructor inflates the layout and
 * hides the voice, tips and result views, the caller must run initializeNumberList with the
 * sub-questions before any other numberButtons method, because that call creates the parallel
 * button and title arrays. Options come from a Type12Or22Adapter bound to the selects grid.
 * refreshNumberList and setNumberButtonsDisplay write answers into the buttons by index,
 * setNumberButtonsEnabled locks them, and setResultDisplay shows a right/wrong mark with either a
 * score or the correct answer.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type12Or22Adapter;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.percent.support.PercentLinearLayout;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Description:22题型的容器
 */
public class QuesType22Holder extends QuesBaseHolder{
    
    private ImageButton playVoice;
    private TextView voiceTimes;
    private ImageView voiceFinish;
    private GridView selects;
    /**
     * Parallel arrays: index i holds the button and the title of sub-question i. Both stay null
     * until initializeNumberList runs.
     */
    private Button[] numberButtons;
    private TextView[] numberTitle;
    private PercentLinearLayout numberList;
    private TextView inputTips;
    private LayoutInflater inflater;
    private Type12Or22Adapter adapter;
    private BitmapUtils utils;


    public QuesType22Holder(Context context){
        super();

        // The inflater and the context are set before initialize; setResultDisplay later reads its
        // colours through getContext().
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContext(context);
        utils = new BitmapUtils(context);

        initialize();
    }

    /**
     * 初始化容器
     */
    private void initialize(){
        setContainer(inflater.inflate(R.layout.item_homework_type22, null));
        setSubIndex((TextView)this.getContainer().findViewById(R.id.textView_sub_index));
        setResult((RelativeLayout)this.getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView)this.getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));
        playVoice = (ImageButton)this.getContainer().findViewById(R.id.imageButton_voice);
        voiceTimes = (TextView)this.getContainer().findViewById(R.id.textView_voice_times);
        voiceFinish = (ImageView)this.getContainer().findViewById(R.id.imageView_voice_times_finish);
        selects = (GridView)this.getContainer().findViewById(R.id.gridView_selects);
        numberList = (PercentLinearLayout)this.getContainer().findViewById(R.id.percentLinearLayout_number_list);
        inputTips = (TextView) this.getContainer().findViewById(R.id.textView_input_tips);

        playVoice.setVisibility(View.GONE);
        voiceTimes.setVisibility(View.GONE);
        voiceFinish.setVisibility(View.GONE);
        // The tips line and the result panel start hidden until the caller asks for them.
        setInputTipsVisibility(false);
        setResultVisibility(false);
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
     * 显示或隐藏提示文字
     * @param show
     */
    public void setInputTipsVisibility(boolean show){
        if (show){
            getInputTips().setVisibility(View.VISIBLE);
        }else {
            getInputTips().setVisibility(View.GONE);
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
     * 初始化填空列表
     * @param subs
     */
    public void initializeNumberList(List<Question> subs){
        // All three arrays are sized from subs, so an empty list gives empty arrays and adds no
        // rows.
        View[] views = new View[subs.size()];
        this.numberButtons = new Button[subs.size()];
        this.numberTitle = new TextView[subs.size()];
        for(int i=0;i<views.length;i++){
            // Each row is inflated from its own layout without a parent, then its button and title
            // are picked out and kept at the same index.
            views[i] = inflater.inflate(R.layout.item_homework_number_list2, null);
            this.numberButtons[i] = (Button) views[i].findViewById(R.id.button_number);
            this.numberTitle[i] = (TextView) views[i].findViewById(R.id.textView_title);
            this.numberTitle[i].setVisibility(View.VISIBLE);
            this.numberTitle[i].setText(subs.get(i).getQuestionsContent().trim());
            // Titles that wrap past two lines are aligned to the top left; shorter ones keep the
            // layout's gravity.
            if(this.numberTitle[i].getLineCount()>2) this.numberTitle[i].setGravity(Gravity.TOP | Gravity.LEFT);// 多行内容左上对齐
            // Rows are appended, so calling this method again adds further rows while the arrays
            // are replaced by the new ones.
            numberList.addView(views[i]);
        }
        // These are RelativeLayout params (wrap width, full height, centred), so the parent of
        // numberList in the layout has to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        numberList.setLayoutParams(layoutParams);
    }

    /**
     * 提交答案后禁用填空
     */
    public void setNumberButtonsEnabled(){
        // Needs initializeNumberList to have run first; it disables every button so answers can no
        // longer be changed.
        for(int i=0;i<this.numberButtons.length;i++){
            this.numberButtons[i].setEnabled(false);
        }
    }

    public void setNumberButtonsDisplay(List<Integer> userAnswers, boolean enabled){
        for(int i=0;i<this.numberButtons.length;i++){
            // userAnswers needs at least as many entries as there are buttons. Each value is shown
            // exactly as given, -1 included, and every button gets the same enabled state.
            this.numberButtons[i].setText(""+String.valueOf(userAnswers.get(i)));
            this.numberButtons[i].setEnabled(enabled);
        }
    }

    /**
     * 刷新填空列表
     * @param currentAnswers
     */
    public void refreshNumberList(List<Integer> currentAnswers){
        // Walks the answers, not the buttons, so more answers than buttons would index past the
        // array. For example, [3, -1, 1] shows "3", blank and "1", with -1 meaning no answer yet.
        for(int i=0;i<currentAnswers.size();i++){
            if(currentAnswers.get(i)!=-1) this.numberButtons[i].setText(""+String.valueOf(currentAnswers.get(i)));
            else this.numberButtons[i].setText("");
        }
    }

    /**
     * 显示答题结果
     * @param result
     * @param answerContent
     */
    public void setResultDisplay(float result, String answerContent, int totalPoint){
        // Any result above 0 counts as right. When totalPoint is 1 the truncated score is shown,
        // otherwise "正确", in the right colour. A wrong result shows the correct answer in the wrong
        // colour.
        setResultVisibility(true);
        // Examples: result 2.0 with totalPoint 3 shows "正确"; result 0.5 with totalPoint 1 shows
        // "0分" but still with the right mark; result 0 with answer "B" shows "正确答案：B".
        if(result>0f){
            if(totalPoint==1)getScore().setText(((int)result)+"分");
            else getScore().setText("正确");
            getEvaluate().setBackgroundResource(R.drawable.right);
            getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
        }else {
            getScore().setText("正确答案："+answerContent);
            getEvaluate().setBackgroundResource(R.drawable.wrong);
            getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
        }
        // The mark is made visible in both branches, so each call shows one of the two drawables.
        getEvaluate().setVisibility(View.VISIBLE);
    }

    public GridView getSelects() {
        return selects;
    }

    public void setSelects(GridView selects) {
        this.selects = selects;
    }

    public Button[] getNumberButtons() {
        return numberButtons;
    }

    public void setNumberButtons(Button[] numberButtons) {
        this.numberButtons = numberButtons;
    }

    public TextView getInputTips() {
        return inputTips;
    }

    public void setInputTips(TextView inputTips) {
        this.inputTips = inputTips;
    }

    public ImageButton getPlayVoice() {
        return playVoice;
    }

    public void setPlayVoice(ImageButton playVoice) {
        this.playVoice = playVoice;
    }

    public Type12Or22Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Type12Or22Adapter adapter) {
        this.adapter = adapter;
        // The adapter that supplies the options is bound to the selects grid found during
        // initialize.
        this.selects.setAdapter(this.adapter);
    }

}
