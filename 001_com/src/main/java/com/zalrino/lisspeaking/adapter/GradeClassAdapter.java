/*
 * Lists a teacher's classes as single-choice rows, using the same layout, per-position caching and
 * touch colouring as the grade list. Tapping an ordinary class row moves the highlight to it and
 * stores its name in the static BinDingTeacherActivity.classname. The same tap relabels that
 * activity's static confirm button. Tapping a row whose text is one of two fixed labels instead
 * opens SelectGradeActivity, passing along the teacher id given to the constructor.
 */
package com.zalrino.lisspeaking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.BinDingTeacherActivity;
import com.zalrino.lisspeaking.activity.SelectGradeActivity;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GradeClassAdapter extends LisSpeakingBaseAdapter {
	private List<ClassInfo> class_list = new ArrayList<ClassInfo>();
	/**
	 * Teacher id sent as the "teacherid" extra when a label row opens SelectGradeActivity.
	 */
	private String teacherid="";
	private Context mcontext;
	WeakReference<BinDingTeacherActivity> mActivity;
	private LayoutInflater inflater;
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * Keeps one row per position for the adapter's life, so a highlighted row is still highlighted
	 * after scrolling; convertView is ignored.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();

	public GradeClassAdapter(BinDingTeacherActivity activity, List<ClassInfo> mclass_list,String tid) {
		// The application context is used both for inflating and for starting SelectGradeActivity.
		mcontext = activity.getApplicationContext();
		mActivity = new WeakReference<BinDingTeacherActivity>(activity);
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		class_list = mclass_list;
		teacherid=tid;
	}

	@Override
	public int getCount() {
		return class_list.size();
	}

	@Override
	public Object getItem(int position) {
		return class_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Currently highlighted row and its label; null before the first class is picked.
	 */
	private RelativeLayout mrl;
	private TextView mtv;
	private float xx;
	private float yy;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		GridHolder holder = null;
		if (imap.get(position) == null) {
			view = inflater.inflate(R.layout.item_grade, null);
			holder = new GridHolder();
			holder.classtv = (TextView) view.findViewById(R.id.classname_tv);
			holder.classname_rl = (RelativeLayout) view.findViewById(R.id.classname_rl);
			imap.put(position, view);
			holder.classtv.setText(class_list.get(position).getClassName());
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
					// A vertical move of more than 20 px from the down point, e.g. from y=40 to
					// y=15 (difference -25), resets the label to white.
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
				// Not consuming the touch lets the click listener below run after ACTION_UP, so
				// its highlight colour replaces the white set on lift.
				return false;
			}
		});
		holder.classname_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rows showing either fixed label are not real classes: they skip selection and
				// the button relabel and go to the else branch.
				if(!boundHolder.classtv.getText().equals("没有我的班级")&&!boundHolder.classtv.getText().equals("选择班级")){
					BinDingTeacherActivity.confirm_binding_bt.setText("确定");
				if (mrl == null) {
					mrl = boundHolder.classname_rl;
					mtv = boundHolder.classtv;
					mrl.setBackgroundResource(R.drawable.oval_hover);
					mtv.setTextColor(Color.parseColor("#2ECABF"));
					BinDingTeacherActivity.classname=boundHolder.classtv.getText().toString();

				} else {
					// Undo the previous row's highlight before recording the tapped one as
					// selected.
					mrl.setBackgroundResource(R.drawable.oval_line);
					mtv.setTextColor(Color.parseColor("#ffffff"));
					mrl = boundHolder.classname_rl;
					mtv = boundHolder.classtv;
					BinDingTeacherActivity.classname=boundHolder.classtv.getText().toString();
					mrl.setBackgroundResource(R.drawable.oval_hover);
					mtv.setTextColor(Color.parseColor("#2ECABF"));
				}
				}else{
					Intent intent=new Intent(mcontext,SelectGradeActivity.class);
					// Starting an activity from a non-activity context requires
					// FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("teacherid", teacherid);
					mcontext.startActivity(intent);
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
