/*
 * Builds and drives the on-screen item for question type 2, a read-aloud exercise with a content
 * list, a record button, a scoring tip and a panel that shows the current and best scores. The
 * constructor tags the holder with the T002 type, inflates the layout and hides the result panel.
 * While recording, callers enable or disable the record button and swap its pressed background.
 * After scoring they call setScoreDisplay, which picks which scores to show from the times and
 * doTimes values and colours each one against a threshold of 60.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type2Adapter;
import com.zalrino.lisspeaking.data.QuestionTypes;

/**
 * Description:2题型的容器
 */
public class QuesType2Holder extends QuesBaseHolder{

    private ListView content;
    private ImageButton record;
    private TextView tips;
    private TextView currentScoreTitle;
    private TextView currentScore;
    private TextView highScoreTitle;
    private TextView highScore;
    private View line;
    private LayoutInflater inflater;
    private Type2Adapter adapter;

    public QuesType2Holder(Context context){
        super();
        // Records this holder's type tag with the base class before any views exist.
        super.setType(QuestionTypes.T002.toString());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context has to be set here, since setScoreDisplay reads its colours through
        // getContext().
        setContext(context);

        initialize();
    }

    /**
     * 初始化容器
     */
    private void initialize(){
        // The layout is inflated without a parent, so the root's layout_ attributes apply only
        // once the caller adds getContainer() to a parent.
        setContainer(inflater.inflate(R.layout.item_homework_type2, null));
        setSubIndex((TextView)this.getContainer().findViewById(R.id.textView_sub_index));
        content = (ListView)this.getContainer().findViewById(R.id.listView_content);
        record = (ImageButton)this.getContainer().findViewById(R.id.imageButton_record);
        tips = (TextView)this.getContainer().findViewById(R.id.textView_evaluate_tips);
        setResult((RelativeLayout)this.getContainer().findViewById(R.id.relativeLayout_result));
        currentScoreTitle = (TextView)this.getContainer().findViewById(R.id.textView_current_score_title);
        currentScore = (TextView) this.getContainer().findViewById(R.id.textView_current_score);
        line = this.getContainer().findViewById(R.id.view_line);
        highScoreTitle = (TextView)this.getContainer().findViewById(R.id.textView_high_score_title);
        highScore = (TextView) this.getContainer().findViewById(R.id.textView_high_score);

        // The score panel starts hidden until setResultVisibility(true) is called.
        getResult().setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏评分标准提示
     * @param show
     */
    public void setTipsVisibility(boolean show){
        if (show){
            tips.setVisibility(View.VISIBLE);
        }else {
            // Hidden with INVISIBLE rather than GONE, so the tip keeps its space and the views
            // around it do not move.
            tips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示分数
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
     * 启用或禁用录音控件
     * @param enable
     */
    public void setRecordEnabled(boolean enable){
        if (enable){
            getRecord().setEnabled(true);
        }else {
            getRecord().setEnabled(false);
        }
    }

    /**
     * 录音时间长按状态切换
     * @param enable
     */
    public void setRecordPressedBg(boolean enable){
        if (enable){
            // Swaps between the pressed drawable and the normal drawable.
            getRecord().setBackgroundResource(R.drawable.recording_pressed);
        }else {
            getRecord().setBackgroundResource(R.drawable.record_exercise);
        }
    }

    /**
     * 刷新显示的分数
     * @param currentScore
     * @param highScore
     * @param doTimes
     * @param times
     */
    public void setScoreDisplay(float currentScore, float highScore, int doTimes, int times){
        // A times value of 0 shows only the current score, such as "当前分：85分". This branch hides
        // the best score, its title and the divider.
        if(times==0){
            this.currentScoreTitle.setText("当前分：");
            this.currentScore.setText(((int)currentScore)+"分");
            this.highScore.setVisibility(View.GONE);
            this.highScoreTitle.setVisibility(View.GONE);
            this.line.setVisibility(View.GONE);
        }else {
            // A doTimes value of -1 shows only the best score and hides the current score, its
            // title and the divider.
            if(doTimes==-1){
                this.highScore.setText(((int)highScore)+"分");
                this.currentScore.setVisibility(View.GONE);
                this.currentScoreTitle.setVisibility(View.GONE);
                this.line.setVisibility(View.GONE);
            }else {
                // Otherwise both scores are shown, with the attempt number in the label. For
                // example, doTimes 2 with scores 74.5 and 88 gives "第2遍：74分" and "88分".
                this.currentScoreTitle.setText("第"+doTimes+"遍：");
                this.currentScore.setText(((int)currentScore)+"分");
                this.highScore.setText(((int)highScore)+"分");
            }
        }
        // The threshold compares the float and not the truncated text: 59.9 shows "59分" in the
        // wrong colour, while 60 shows in the right colour. Colours are also applied to views that
        // were hidden above.
        if (currentScore >= 60f) {
            this.currentScore.setTextColor(getContext().getResources().getColor(
                    R.color.homework_score_textsize_right));
        }else {
            this.currentScore.setTextColor(getContext().getResources().getColor(
                    R.color.homework_score_textsize_wrong));
        }
        if (highScore >= 60f) {
            this.highScore.setTextColor(getContext().getResources().getColor(
                    R.color.homework_score_textsize_right));
        }else {
            this.highScore.setTextColor(getContext().getResources().getColor(
                    R.color.homework_score_textsize_wrong));
        }
    }

    public ListView getContent() {
        return content;
    }

    public void setContent(ListView content) {
        this.content = content;
    }

    public Type2Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Type2Adapter adapter) {
        // Binds the adapter to the content list found during initialize.
        this.adapter = adapter;
        this.content.setAdapter(this.adapter);
    }

    public ImageButton getRecord() {
        return record;
    }

    public void setRecord(ImageButton record) {
        this.record = record;
    }

    public TextView getTips() {
        return tips;
    }

    public void setTips(TextView tips) {
        this.tips = tips;
    }
    
}
