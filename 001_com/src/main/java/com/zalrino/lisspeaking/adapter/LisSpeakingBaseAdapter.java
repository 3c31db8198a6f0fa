package com.zalrino.lisspeaking.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器的基类
 */
public abstract class LisSpeakingBaseAdapter extends BaseAdapter {
}
