/*
 * Binds each help question string to an item_help row, and a tap on the row text opens
 * AnswerActivity with the row position as the "item" extra. The tap throttle in exitTime is shared
 * by all rows of one adapter.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.AnswerActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter {
	/**
	 * Time in ms of the last accepted tap; starting at 0 lets the first tap through.
	 */
	long exitTime = 0;
	private List<String> mhelp_list = new ArrayList<String>();
	private Context mcontext;
	private LayoutInflater inflater;

	public HelpAdapter(Context context, List<String> help_list) {
		this.mcontext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mhelp_list = help_list;
	}

	@Override
	public int getCount() {
		return mhelp_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mhelp_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so the incoming convertView is replaced rather
		// than reused.
		convertView = inflater.inflate(R.layout.item_help, null);
		GridHolder holder = new GridHolder();
		holder.ask_tv = (TextView) convertView.findViewById(R.id.ask_tv);
		holder.ask_tv.setText(mhelp_list.get(position));
		convertView.setTag(holder);
		holder.ask_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 1500 ms of the last accepted one are dropped: accepted at 10000, a
				// tap at 11000 is ignored, a tap at 11600 is accepted.
				if ((System.currentTimeMillis() - exitTime) > 1500) {
					exitTime = System.currentTimeMillis();
					Intent it = new Intent(mcontext, AnswerActivity.class);
					// NEW_TASK lets startActivity work even when the context passed in is not an
					// Activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("item", position);
					mcontext.startActivity(it);
				}
			}
		});
		return convertView;
	}

	private class GridHolder {
		TextView ask_tv;
	}
}
