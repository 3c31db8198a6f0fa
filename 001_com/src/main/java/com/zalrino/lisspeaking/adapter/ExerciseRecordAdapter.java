/*
 * Builds timeline rows for a list of work reports. Each row is inflated once per position, its
 * views are injected into a holder by xUtils ViewUtils, and it is cached in imap. Later calls for
 * that position return the cached view. On the first build the row's layout and text sizes are set
 * through AutoAdapterPage, and the first row hides view_1.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.WorkReportInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExerciseRecordAdapter extends LisSpeakingBaseAdapter {

	private Context mcontext;
	private List<WorkReportInfo> workreportinfo_list = new ArrayList<WorkReportInfo>();
	private LayoutInflater inflater;

	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * Cache from position to its built row. It is never cleared, so a row built for a position
	 * stays in use for the adapter's whole life.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();

	public ExerciseRecordAdapter(Context context,
			List<WorkReportInfo> mworkreportinfo_list) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		workreportinfo_list = mworkreportinfo_list;
	}

	@Override
	public int getCount() {
		return workreportinfo_list.size();
	}

	@Override
	public Object getItem(int position) {
		return workreportinfo_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final GridHolder holder;
		// Only the first call for a position sets anything up. If the list changes later, rows
		// already cached are not rebuilt.
		if (imap.get(position) == null) {
			view = inflater.inflate(R.layout.item_exerciserecord_timeline,
					null);
			holder = new GridHolder();
			ViewUtils.inject(holder, view);
			imap.put(position, view);
			view.setTag(holder);
			// Only position 0 hides view_1; every other row shows it.
			if (position == 0) {
				holder.view_1.setVisibility(View.INVISIBLE);
			}
			// view_2 and the row container get the same arguments, so both get the same size from
			// AutoAdapterPage.
			aap.SetViewAdapter(holder.view_2, 0.245f, 0, false);
			aap.SetViewAdapter(holder.item_workrecord_rl, 0.245f, 0,
					false);
			// All seventeen text views get the same size, 40: the date and completion labels plus
			// five views for each of parts a, b and c.
			aap.SetTextSize(holder.exercisedata_tv, 40);
			aap.SetTextSize(holder.completion_tv, 40);
			aap.SetTextSize(holder.part_a_unit, 40);
			aap.SetTextSize(holder.part_a_listen, 40);
			aap.SetTextSize(holder.part_a_said, 40);
			aap.SetTextSize(holder.part_a_score_tv, 40);
			aap.SetTextSize(holder.part_a, 40);
			aap.SetTextSize(holder.part_b, 40);
			aap.SetTextSize(holder.part_b_unit, 40);
			aap.SetTextSize(holder.part_b_listen, 40);
			aap.SetTextSize(holder.part_b_said, 40);
			aap.SetTextSize(holder.part_b_score_tv, 40);
			aap.SetTextSize(holder.part_c, 40);
			aap.SetTextSize(holder.part_c_unit, 40);
			aap.SetTextSize(holder.part_c_listen, 40);
			aap.SetTextSize(holder.part_c_said, 40);
			aap.SetTextSize(holder.part_c_score_tv, 40);
		
		} else {
			view = imap.get(position);
			holder = (GridHolder) view.getTag();
		}
		return view;
	}

	private class GridHolder {
		@ViewInject(R.id.completion_tv)
		TextView completion_tv;
		@ViewInject(R.id.exercisedata_tv)
		TextView exercisedata_tv;
		@ViewInject(R.id.item_workrecord_rl)
		RelativeLayout item_workrecord_rl;
		@ViewInject(R.id.view_1)
		View view_1;
		@ViewInject(R.id.view_2)
		View view_2;
		@ViewInject(R.id.part_a_score_tv)
		TextView part_a_score_tv;
		@ViewInject(R.id.part_a)
		TextView part_a;
		@ViewInject(R.id.part_a_unit)
		TextView part_a_unit;
		@ViewInject(R.id.part_a_listen)
		TextView part_a_listen;
		@ViewInject(R.id.part_a_said)
		TextView part_a_said;
		@ViewInject(R.id.part_b)
		TextView part_b;
		@ViewInject(R.id.part_b_score_tv)
		TextView part_b_score_tv;
		@ViewInject(R.id.part_b_unit)
		TextView part_b_unit;
		@ViewInject(R.id.part_b_listen)
		TextView part_b_listen;
		@ViewInject(R.id.part_b_said)
		TextView part_b_said;
		@ViewInject(R.id.part_c_score_tv)
		TextView part_c_score_tv;
		@ViewInject(R.id.part_c)
		TextView part_c;
		@ViewInject(R.id.part_c_unit)
		TextView part_c_unit;
		@ViewInject(R.id.part_c_listen)
		TextView part_c_listen;
		@ViewInject(R.id.part_c_said)
		TextView part_c_said;
	}

}
