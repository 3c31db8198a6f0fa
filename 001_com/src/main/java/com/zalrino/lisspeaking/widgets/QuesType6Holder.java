/*
 * Builds one picture-question item view. The constructor inflates its layout, caches the title,
 * picture, choice list, confirm button and voice views, and registers the shared result views with
 * the base holder. It then hides the voice counters and the result panel. Callers bind the choices
 * with setAdapter and report a score with setResultDisplay.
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

/**选择图片的ViewHolder
 */
public class QuesType6Holder extends QuesBaseHolder {

    private BitmapUtils utils;

    private LayoutInflater inflater;

    private TextView title;

    private ImageView pic;

    private ListView  selects;

    private Button confirm;

    private ImageButton playVoice;

    private Type19Or25ItemAdapter  adapter;

    private TextView voiceTimes;

    private ImageView voiceFinish;


    public QuesType6Holder(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater is fetched and the context stored before initialize, which inflates with
        // the one and leaves the other for colour lookups through getContext().
        setContext(context);
        this.utils = new BitmapUtils(context);
        initialize();
    }

    private void initialize() {

        setContainer(inflater.inflate(R.layout.item_homework_type6, null));
        setSubIndex((TextView) getContainer().findViewById(R.id.textView_sub_index));
        // The shared views must be registered before setResultVisibility(false) below, which
        // reaches the result panel through getResult().
        setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
        setEvaluate((ImageView) getContainer().findViewById(R.id.imageView_right_or_wrong));
        setScore((TextView) getContainer().findViewById(R.id.textView_right_answer));

        playVoice = (ImageButton) getContainer().findViewById(R.id.imageButton_voice);
        voiceTimes = (TextView) getContainer().findViewById(R.id.textView_voice_times);
        voiceFinish = (ImageView) getContainer().findViewById(R.id.imageView_voice_times_finish);

        title = (TextView) getContainer().findViewById(R.id.textView_title);
        selects = (ListView) getContainer().findViewById(R.id.listView_selects);
        pic = (ImageView) getContainer().findViewById(R.id.imageView_pic);
        confirm = (Button) getContainer().findViewById(R.id.button_confirm);

        voiceTimes.setVisibility(View.GONE);
        voiceFinish.setVisibility(View.GONE);

        setResultVisibility(false);
    }

    public void setPicVisibility(boolean visibility) {
        if (visibility) {
            pic.setVisibility(View.VISIBLE);
        } else {
            pic.setVisibility(View.GONE);
        }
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
            // INVISIBLE keeps the title's space, so hiding it does not shift the views laid out
            // around it.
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
    /**
     * Shows only the truncated whole score (8.6 becomes 8) and hides the right-or-wrong icon.
     * Unlike the other holders, it neither parses an answer nor sets a text colour.
     */
    public void setResultDisplay(float score) {
        getResult().setVisibility(View.VISIBLE);
        getEvaluate().setVisibility(View.GONE);
        getScore().setText((int) score + "分");
    }


    public TextView getTitle() {
        return title;
    }

    /**
     * Replacing the reference does not swap the view inside the container; later calls such as
     * setTitleVisibility act on the new view.
     */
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
        // Only swaps the reference; an adapter bound earlier stays on the old list until
        // setAdapter is called again.
        this.selects = selects;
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
        this.adapter = adapter;
        // Binds the adapter to the list held at call time, and keeps it in the field that
        // getAdapter returns.
        this.selects.setAdapter(adapter);
    }
}
