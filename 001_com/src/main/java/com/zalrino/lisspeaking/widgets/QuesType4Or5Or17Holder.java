/*
 * Builds and drives one question item view. The constructor inflates the layout, caches its child
 * views and registers the shared ones (sub index, result panel, evaluation icon, score text)
 * through the base holder's setters. It also hides the voice counters and the result panel.
 * Callers then fill the item: setTitleText shows the description collapsed to about one line and
 * turns its layout into an animated expand/collapse toggle. setType4Or5Adapter binds the choice
 * grid, and setResultDisplay reveals the verdict, using the context stored at construction for
 * colours.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type4Or5Or17Adapter;
import com.lidroid.xutils.BitmapUtils;

/** 要连的ViewHoder
 */
public class QuesType4Or5Or17Holder extends QuesBaseHolder {
    private LayoutInflater inflater;

    private LinearLayout titleLayout;

    private BitmapUtils utils;

    private TextView title;

    /**
     * Arrow that is shown only when the description runs past one line. Each expand or collapse
     * turns it through half a circle.
     */
    private View expandView;

    private GridView selects;

    private Type4Or5Or17Adapter type4Or5Adapter;

    private ImageButton playVoice;

    private TextView voiceTimes;

    private ImageView voiceFinish;

    /**
     * Heights are counted in lines: collapsed is defaultDescripLine plus tiny, and expanded is at
     * most maxDescripLine plus tiny. With a 40 px line height the collapsed box is (int)(40 *
     * 1.245) = 49 px, a little over one line.
     */
    int  defaultDescripLine=1;
    int maxDescripLine=12;
    float tiny = 0.245f;

    public QuesType4Or5Or17Holder(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be stored before any colour lookup in setTitleLayoutBg or
        // setResultDisplay, which read it through getContext().
        setContext(context);
        this.utils = new BitmapUtils(context);
        initialize();
    }

    private void initialize() {

        // The shared views registered below are what the base holder's getters return, so
        // getResult, getEvaluate and getScore only work after these calls.
        setContainer(inflater.inflate(R.layout.item_homework_type4or5or17, null));
        setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
        titleLayout = (LinearLayout) getContainer().findViewById(R.id.description_layout);
        title = (TextView) getContainer().findViewById(R.id.description_view);
        expandView = (ImageView) getContainer().findViewById(R.id.expand_view);
        selects = (GridView) getContainer().findViewById(R.id.gridView_selects);
        playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
        voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
        voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
        setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));


        // Voice counters and the result panel start hidden; setResultDisplay is what later reveals
        // the result panel.
        voiceTimes.setVisibility(View.GONE);
        voiceFinish.setVisibility(View.GONE);
        setResultVisibility(false);
    }

    /**设置容器的背景颜色
     * @param type 0为练习颜色，其他为作业颜色
     */
    public void setTitleLayoutBg(int type){
        if(type==0){
            titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.exercise_title_color));
        }else{
            titleLayout.setBackgroundColor(getContext().getResources().getColor(R.color.homework_title_color));
        }
    }

    public void setVoiceVisibility(boolean visiablity) {
        if (visiablity) {
            getPlayVoice().setVisibility(View.VISIBLE);
        } else {
            getPlayVoice().setVisibility(View.GONE);

        }
    }

    /**
     * Uses GONE, so a hidden title takes no room, unlike the INVISIBLE used by the title setters
     * of the other two holders.
     */
    public void setTitleVisibility(boolean visibility) {
        if (visibility) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String text) {
        // Null or empty text returns early, so the old text, height and click listener stay as
        // they were.
        if(text==null||text.equals("")){
            return;
        }
        title.setText(text);
        // The line count is read in a posted runnable because it is only known once the text has
        // been laid out. A count of 0 leaves the height untouched.
        title.post(new Runnable() {
            @Override
            public void run() {

                expandView.setVisibility(title.getLineCount() > defaultDescripLine? View.VISIBLE : View.GONE);
                if (title.getLineCount() == 0) {
                    return;
                }
                title.setHeight((int) (title.getLineHeight() * (defaultDescripLine+tiny)));
            }
        });
        // Each call installs a new listener on the description layout, replacing the previous one.
        // Because isExpand starts at false again, the first click after a call always expands.
        getContainer().findViewById(R.id.description_layout).setOnClickListener(new View.OnClickListener() {

            boolean isExpand;

            @Override
            public void onClick(View v) {

                isExpand = !isExpand;
                // Stopping a running height animation first makes startValue the height reached so
                // far, so a quick second click reverses from mid-way.
                title.clearAnimation();
                final int startValue = title.getHeight();

                final int duration = 350;
                final int deltaValue;
                if (isExpand) {
                    // Text over maxDescripLine lines is capped at that height and made scrollable.
                    // Shorter text grows to fit all its lines: 5 lines at 40 px from 49 px gives
                    // (int)(40 * 5.245 - 49) = 160 px.
                    if (title.getLineCount() > maxDescripLine) {
                        // deltaValue is the height change, not the final height. With a line
                        // height of 40 px, 20 lines and a start of 49 px, the change is
                        // (int)(40 * 12.245) - 49 = 440 px.
                        deltaValue = (int) ((title.getLineHeight() * (maxDescripLine+tiny)) - startValue);
                        title.setMovementMethod(ScrollingMovementMethod.getInstance());
                    } else{
                        deltaValue = (int) ((title.getLineHeight() * (title.getLineCount()+tiny)) - startValue);
                    }
                    // The arrow turns 180 degrees about its own centre. setFillAfter keeps it
                    // pointing the new way.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setDuration(duration);
                    rotateAnimation.setFillAfter(true);
                    expandView.startAnimation(rotateAnimation);
                } else {
                    // Collapsing returns to the same one-line height that setTitleText sets, so
                    // deltaValue is negative here.
                    deltaValue = (int) ((title.getLineHeight() * (defaultDescripLine+tiny)) - startValue);

                    RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setDuration(duration);
                    rotateAnimation.setFillAfter(true);
                    expandView.startAnimation(rotateAnimation);
                }
                // Height steps from startValue towards startValue + deltaValue as interpolatedTime
                // goes from 0 to 1, over the same 350 ms as the arrow turn.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        title.setHeight((int) (startValue + deltaValue * interpolatedTime));
                    }
                };

                animation.setDuration(duration);
                title.startAnimation(animation);
            }
        });
    }

    public void setResultVisibility(boolean visibility) {
        if (visibility) {
            getResult().setVisibility(View.VISIBLE);
        } else {
            getResult().setVisibility(View.GONE);
        }
    }

    /**设置答案所在ui
     * @param score 分数
     * @param rightAnswer 正确答案
     * @param type 为1时显示分数，否则显示"正确"
     */
    public void setResultDisplay(float score, String rightAnswer, int type) {
        // A score above zero counts as right; zero or below shows the right answer instead, as a
        // letter.
        setResultVisibility(true);
        if (score > 0) {
            //回答正确显示的分数
            if (type == 1) {
                // The cast truncates, so a score of 7.9 is shown as 7.
                getScore().setText((int) score + "分");
            } else {
                getScore().setText("正确");
            }
            getEvaluate().setBackgroundResource(R.drawable.right);
            getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
        } else {
            // 回答错误显示正确答案
            int answerNumber = Integer.parseInt(rightAnswer.trim());
            // rightAnswer must hold an integer option number, or parseInt throws. Adding 64 maps 1
            // to 'A' and 2 to 'B', so "2" is shown as B.
            getScore().setText("正确答案：" + (char) (answerNumber + 64));
            getEvaluate().setBackgroundResource(R.drawable.wrong);
            getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_wrong));
        }
        // The icon is made visible in both branches, after its drawable has been chosen.
        getEvaluate().setVisibility(View.VISIBLE);
    }
    public TextView getTitle() {

        return title;
    }

    public void setTitle(TextView title) {

        this.title = title;
    }

    public GridView getSelects() {

        return selects;
    }

    public void setSelects(GridView selects) {

        this.selects = selects;
    }

    public Type4Or5Or17Adapter getType4Or5Adapter() {
        return type4Or5Adapter;
    }

    public void setType4Or5Adapter(Type4Or5Or17Adapter type4Or5Adapter) {
        this.type4Or5Adapter = type4Or5Adapter;
        // Binds the adapter to whichever grid selects holds at call time. setSelects alone does
        // not move an adapter that is already bound.
        this.selects.setAdapter(type4Or5Adapter);
    }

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

    public ImageView getVoiceFinish() {
        return voiceFinish;
    }

    public void setVoiceFinish(ImageView voiceFinish) {
        this.voiceFinish = voiceFinish;
    }

}
