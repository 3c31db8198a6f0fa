/*
 * Shows grade names as a single-choice list of rows, each sized through AutoAdapterPage and built
 * only once per position. A touch listener turns the label white while a finger drags or lifts.
 * The click listener that follows moves the highlight from the previously chosen row to the tapped
 * one. The chosen name is written to the static SelectGradeActivity.grade, which is how the choice
 * leaves this adapter.
 */
package com.zalrino.lisspeaking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.SelectGradeActivity;
import com.zalrino.lisspeaking.data.GradeInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GradeAdapter extends LisSpeakingBaseAdapter {
	private List<GradeInfo> grade_list = new ArrayList<GradeInfo>();
	private Context mcontext;
	private LayoutInflater inflater;
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * Holds one inflated row per position for the adapter's lifetime; getView never reuses
	 * convertView, so a row keeps its highlight when scrolled away and back.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();

	public GradeAdapter(Context context, List<GradeInfo> mgrade_list) {
		mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		grade_list = mgrade_list;

	}

	@Override
	public int getCount() {
		return grade_list.size();
	}

	@Override
	public Object getItem(int position) {
		return grade_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row currently highlighted; null until the first click, which is why onClick has a branch
	 * that has no previous row to reset.
	 */
	private RelativeLayout mrl;
	private TextView mtv;
	private float xx;
	private float yy;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		GridHolder holder = null;
		// Text and sizes are applied only when the row is first built, so later calls return the
		// cached view exactly as it was left.
		if (imap.get(position) == null) {
			view = inflater.inflate(R.layout.item_grade, null);
			holder = new GridHolder();
			holder.classtv = (TextView) view.findViewById(R.id.classname_tv);
			holder.classname_rl = (RelativeLayout) view.findViewById(R.id.classname_rl);
			imap.put(position, view);
			holder.classtv.setText(grade_list.get(position).getGradeName());
			aap.SetTextSize(holder.classtv, 40);
			aap.SetViewAdapter(holder.classname_rl, 0.064f, 0.37f, false);
			aap.SetViewAdapter(holder.classtv, 0, 0, false, 0.025f, 0, 0.025f, 0);
			view.setTag(holder);
		} else {
			view = imap.get(position);
			holder = (GridHolder) view.getTag();
		}
		final GridHolder boundHolder = holder;
		holder.classname_rl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("NewApi")
			public boolean onTouch(View view, MotionEvent event) {
				event.getX();
				float y = event.getY();
				Log.e("!!!!!!!!!", "!!!!!!!!!!!!1=" + view.getX()
						+ "=======Y=" + view.getY());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xx = event.getX();
					yy = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// A vertical drift beyond 20 px from the down point counts as a drag: touching
					// at y=100 and moving to y=125 gives 25, so the label turns white.
					if ((y - yy > 20) || (y - yy < -20)) {
						boundHolder.classtv.setTextColor(Color.WHITE);
					}
					break;
				case MotionEvent.ACTION_UP:
					boundHolder.classtv.setTextColor(Color.WHITE);
					break;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the row's own click handling
				// still runs and onClick below fires after ACTION_UP, restoring the highlight
				// colour.
				return false;
			}
		});
		holder.classname_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mrl == null) {
					mrl = boundHolder.classname_rl;
					mtv = boundHolder.classtv;
					mrl.setBackgroundResource(R.drawable.oval_hover);
					mtv.setTextColor(Color.parseColor("#2ECABF"));
					SelectGradeActivity.grade =boundHolder.classtv.getText().toString();
				} else {
					mrl.setBackgroundResource(R.drawable.oval_line);
					mtv.setTextColor(Color.parseColor("#ffffff"));
					mrl = boundHolder.classname_rl;
					mtv = boundHolder.classtv;
					SelectGradeActivity.grade =boundHolder.classtv.getText().toString();
					mrl.setBackgroundResource(R.drawable.oval_hover);
					mtv.setTextColor(Color.parseColor("#2ECABF"));
				}

			}

		});
		return view;
	}

	private class GridHolder {
		TextView classtv;
		RelativeLayout classname_rl;
	}
}
