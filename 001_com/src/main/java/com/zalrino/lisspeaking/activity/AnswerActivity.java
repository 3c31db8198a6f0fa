/*
 * Shows one help question with its answer. onCreate reads the "item" extra, which is 0 when
 * absent, and takes the question and the answer at that same position from the shared HelpWord. It
 * writes them into the two injected text views, and tapping the back area finishes the screen.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.HelpWord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Answer of one help question; the "item" extra is the question's position in HelpWord.
 */
public class AnswerActivity extends BaseActivity {

    @ViewInject(R.id.ask_tv)
    TextView ask_tv;
    @ViewInject(R.id.answer_tv)
    TextView answer_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // Injection has to follow setContentView, because the annotated views are looked up in the
        // layout that was just set.
        ViewUtils.inject(this);
        int item = getIntent().getIntExtra("item", 0);
        HelpWord hw = HelpWord.getHelpword();
        ask_tv.setText(hw.asklist.get(item));
        answer_tv.setText(hw.answerlist.get(item));
    }

    @OnClick(R.id.back_rl)
    private void back(View v) {
        finish();
    }
}
