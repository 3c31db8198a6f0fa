/*
 * Builds and drives the on-screen item for question type 3, where the learner types an answer into
 * an EditText, with a play button, an input tip and a result panel. The constructor tags the
 * holder with the T003 type, inflates the layout and hides the result panel and the right/wrong
 * mark. After answering, setUserAnswerDisplay turns the input into read-only text, and
 * setResultDisplay shows the mark with either a score or the correct answer.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.QuestionTypes;

/**
 * Description:3题型的容器
 */
public class QuesType3Holder extends QuesBaseHolder{
    
    private ImageButton playVoice;
    private EditText userAnswer;
    private TextView inputTips;

    private LayoutInflater inflater;

    public QuesType3Holder(Context context){
        super();
        // Records this holder's type tag with the base class before any views exist.
        super.setType(QuestionTypes.T003.toString());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context has to be set before use, since setUserAnswerDisplay and setResultDisplay
        // read colours through getContext().
        setContext(context);

        initialize();
    }

    /**
     * 初始化容器
     */
    private void initialize(){
        // The layout is inflated without a parent, so the root's layout_ attributes apply only
        // after the caller adds getContainer() to a parent.
        setContainer(inflater.inflate(R.layout.item_homework_type3, null));
        setSubIndex((TextView)this.getContainer().findViewById(R.id.textView_sub_index));
        playVoice = (ImageButton)this.getContainer().findViewById(R.id.imageButton_voice);
        userAnswer = (EditText)this.getContainer().findViewById(R.id.editText_user_answer);
        inputTips = (TextView) this.getContainer().findViewById(R.id.textView_input_tips);
        setResult((RelativeLayout)this.getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView)this.getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) this.getContainer().findViewById(R.id.textView_right_answer));

        // The panel and the mark both start hidden, and setResultDisplay shows them together.
        getResult().setVisibility(View.GONE);
        getEvaluate().setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏TIPS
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
     * 显示用户答案
     * @param answers
     */
    public void setUserAnswerDisplay(String answers){
        // Disabling the field and clearing both focus flags stops the keyboard from opening. The
        // transparent background makes the input read as plain text, and the given answer then
        // replaces whatever was typed.
        getUserAnswer().setEnabled(false);
        getUserAnswer().setFocusable(false);
        getUserAnswer().setFocusableInTouchMode(false);
        getUserAnswer().setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        getUserAnswer().setText(answers);
    }

    /**
     * 显示或隐藏正确答案和对错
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
     * 显示结果和正确答案
     * @param result
     * @param answerContent
     */
    public void setResultDisplay(float result, String answerContent, int totalPoint){
        // Any result above 0 counts as right. A totalPoint of 1 shows the truncated score,
        // otherwise "正确", in the right colour. A wrong result shows the correct answer in the wrong
        // colour.
        setResultVisibility(true);
        // Examples: result 1.0 with totalPoint 1 shows "1分"; result 3.0 with totalPoint 5 shows
        // "正确"; result 0 with answer "went" shows "正确答案：went".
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
        // Shown after both branches, so the mark that initialize hid appears with whichever
        // drawable was chosen.
        getEvaluate().setVisibility(View.VISIBLE);
    }

    public ImageButton getPlayVoice() {
        return playVoice;
    }

    public void setPlayVoice(ImageButton playVoice) {
        this.playVoice = playVoice;
    }

    public EditText getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(EditText userAnswer) {
        this.userAnswer = userAnswer;
    }

    public TextView getInputTips() {
        return inputTips;
    }

    public void setInputTips(TextView inputTips) {
        this.inputTips = inputTips;
    }
    
}
