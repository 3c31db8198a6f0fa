/*
 * Lists question-bank parts, with each row showing a "Part N" heading above a non-scrolling grid
 * of that part's items. Each row gets its own PartModuleAdapter over the part's list, and the
 * Handler given here is passed through to it unchanged.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.widgets.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库浏览 Adapter
 */
public class QueSelectAdapter extends LisSpeakingBaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PartContent> contents = new ArrayList<PartContent>();
	private Handler handler;
	private AutoAdapterPage aap = new AutoAdapterPage();

	private class ViewHolder {
		public TextView partTitle;
		public GridView parts;
	}

	public QueSelectAdapter(Context context, Handler handler,
                            List<PartContent> contents) {
		this.context = context;
		this.handler = handler;
		this.contents = contents;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("QueSelectAdapter", "init");
		ViewHolder hoder;
		// Rows are recycled through convertView; the holder, the AutoAdapterPage sizing and the
		// title text size are set up only on first inflation.
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_arrange, null);
			hoder.partTitle = (TextView) convertView
					.findViewById(R.id.textView_part_title);
			hoder.parts = (NoScrollGridView) convertView
					.findViewById(R.id.gridView_parts);
			convertView.setTag(hoder);
			aap.SetViewAdapter(hoder.partTitle, 0, 0, false, 0,
					0.0125F, 0,
					0.0125F);
			aap.SetViewAdapter(hoder.parts, 0, 0, false,
					0.02F, 0,
					0.02F, 0);
			aap.SetTextSize(hoder.partTitle, 50);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// Heading and grid are rebound on every call because a recycled row may now show a
		// different part.
		hoder.partTitle.setText("Part " + contents.get(position).getPart());
		// A new grid adapter is built each time from the list of the part at this position.
		PartModuleAdapter adapter = new PartModuleAdapter(context, handler,
				contents.get(position).getList());
		hoder.parts.setAdapter(adapter);
		return convertView;
	}

}
