/*
 * Builds one choice-question item view. The constructor inflates its layout, caches the title,
 * choice grid and voice views, and registers the shared result views with the base holder. It then
 * hides the voice counters and the result panel. Callers bind the choices with setAdapter and show
 * the outcome with setResultDisplay. For a right answer that gives a score or a fixed word; for a
 * wrong one it gives the right option as a letter.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.Type7Or8Or9Or16Adapter;
import com.lidroid.xutils.BitmapUtils;

/**标题和图为一体的ViewHolder
 */
public class QuesType7Or8Or9Or16Holder extends QuesBaseHolder {
    private BitmapUtils utils;
    private LayoutInflater inflater;
    private TextView title;
    private GridView selects;
    private ImageButton playVoice;
    private TextView voiceTimes;
    private ImageView voiceFinish;
    private Type7Or8Or9Or16Adapter  adapter;

    public QuesType7Or8Or9Or16Holder(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Context is stored before initialize so the later colour lookups in setResultDisplay can
        // reach resources through getContext().
        setContext(context);
        this.utils = new BitmapUtils(context);
        initialize();
    }

    private void initialize() {

        setContainer(inflater.inflate(R.layout.item_homework_type7or8or9or16, null));
        setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
        // These shared views must be registered before setResultVisibility(false) below, which
        // reaches the result panel through getResult().
        setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));
        playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
        voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
        voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);
        title = (TextView) getContainer().findViewById(R.id.textView_title);
        selects = (GridView) getContainer().findViewById(R.id.gridView_selects);

        voiceTimes.setVisibility(View.GONE);
        voiceFinish.setVisibility(View.GONE);

        setResultVisibility(false);
    }

    /**
     * Passing true shows the button. Passing false removes it from the layout.
     */
    public void setVoiceVisibility(boolean visibility) {
        if (visibility) {
            playVoice.setVisibility(View.VISIBLE);
        } else {
            playVoice.setVisibility(View.GONE);
        }
    }

    public void setTitleVisibility(boolean visibility) {
         if (visibility) {
            getTitle().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the title's space, unlike the GONE used by the description holder,
            // so the grid below does not move up.
            getTitle().setVisibility(View.INVISIBLE);
        }
    }

    public void setResultVisibility(boolean visibility) {
        if (visibility) {
            getResult().setVisibility(View.VISIBLE);
        } else {
            getResult().setVisibility(View.GONE);
        }
    }

    /**正确答案的UI
     * @param score 分数
     * @param rightAnswer 正确答案
     * @param type 为1时显示分数，否则显示"正确"
     */
    public void setResultDisplay(float score, String rightAnswer, int type) {
        setResultVisibility(true);
        // Any score above zero takes the right branch; zero or negative falls to the wrong branch.
        if (score > 0) {
            if(type==1){
                // Only type 1 shows the number, truncated by the cast, so 5.5 is shown as 5; other
                // types show the fixed word.
                getScore().setText((int) score + "分");
            }else{
                getScore().setText( "正确");
            }

            getEvaluate().setBackgroundResource(R.drawable.right);
            getScore().setTextColor(getContext().getResources().getColor(R.color.homework_score_textsize_right));
        } else {
            //得到选择正确答案"A,B,C"所对应的数字
            int answerNumber = Integer.parseInt(rightAnswer.trim());
            // parseInt throws on a non-integer rightAnswer. Adding 64 turns option 1 into 'A', so
            // "3" is shown as C.
            char c = (char) (answerNumber+64);
            getScore().setText("正确答案：" + c);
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

    /**
     * Only swaps the reference; an adapter bound earlier stays on the old grid until setAdapter is
     * called again.
     */
    public void setSelects(GridView selects) {
        this.selects = selects;
    }

    public ImageButton getPlayVoice() {
        return playVoice;
    }

    public void setPlayVoice(ImageButton playVoice) {
        this.playVoice = playVoice;
    }

    public  Type7Or8Or9Or16Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter( Type7Or8Or9Or16Adapter adapter) {
        this.adapter = adapter;
        // Binds the adapter to the grid held now. initialize fills selects, so this works straight
        // after construction.
        this.selects.setAdapter(adapter);
    }
}
