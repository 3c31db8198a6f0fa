/*
 * Shows the help screen: it loads the layout, lets xUtils bind the annotated title view and click
 * handlers, and fills the list with the question texts from the shared HelpWord instance through
 * HelpAdapter. The back_rl header and the hardware back key both close the screen.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.HelpAdapter;
import com.zalrino.lisspeaking.util.HelpWord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HelpCenterActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    TextView title_tv;
    private ListView help_list;
    private HelpWord hw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Injection must come after setContentView so that title_tv and the @OnClick handlers can
        // find their views in the loaded layout.
        ViewUtils.inject(this);
        hw = HelpWord.getHelpword();
        help_list = (ListView) findViewById(R.id.help_list);
        help_list.setAdapter(new HelpAdapter(this, hw.asklist));

    }

    @OnClick(R.id.back_rl)
    private void back(View v) {
        finish();
    }
    @OnClick(R.id.back_iv)
    private void back2(View v) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the key-down of Back, then still passes the event on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
