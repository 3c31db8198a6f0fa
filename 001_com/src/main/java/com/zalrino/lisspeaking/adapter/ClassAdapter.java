/*
 * Shows a list of classes that can be picked, with one date per class, and records the picks in
 * the shared static list SelectClassActivity.selsect_classinfo. Each row is inflated once per
 * position, bound to its ClassInfo and kept in imap, and later calls return that same view. A row
 * starts out selected if its ID is already in the shared list. Tapping the row adds or removes an
 * ID-and-date entry in that list. The date part opens a date picker, and the picked date updates
 * the row text and any matching entry.
 */
package com.zalrino.lisspeaking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.SelectClassActivity;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.lisspeaking.date.widgets.DateTimeSelectorDialogBuilder;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassAdapter extends LisSpeakingBaseAdapter {
	private Context mcontext; 
	private List<ClassInfo> class_list = new ArrayList<ClassInfo>();
	private LayoutInflater inflater; 
	private AutoAdapterPage aap = new AutoAdapterPage(); 
	/**
	 * Cache from position to its built row. Recycled convertViews are not used, so each position
	 * keeps its own row and holder state.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();
	public ClassAdapter(Context context, List<ClassInfo> mclass_list) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		class_list = mclass_list;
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view ;
		final GridHolder holder;
		// Views are set up and bound only the first time a position is seen. After that the cached
		// view and its holder are returned as they are.
		if (imap.get(position)==null) {
			view = inflater.inflate(R.layout.item_class, null);
			holder = new GridHolder();
			ViewUtils.inject(holder, view);
			imap.put(position, view);
			holder.classtv.setText(class_list.get(position).getClassName()); 
			holder.date_tv.setText(class_list.get(position).getDate() + " ");
			aap.SetTextSize(holder.classtv, 40);
			aap.SetTextSize(holder.date_tv, 35);
			holder.id = class_list.get(position).getID();
			aap.SetSquareViewAdpater(holder.date_iv, 0.0325f, true);
			aap.SetViewAdapter(holder.classname_rl, 0.064f, 0.37f,
					false);
			aap.SetViewAdapter(holder.date_rl, 0.064f, 0.37f,
					false);
			aap.SetViewAdapter(holder.classtv, 0, 0, false, 0.025f, 0,
					0.025f, 0);
			// Marks rows already in the shared selection as selected, and copies this row's shown
			// date into the matching entry so the two start out the same.
			for (int i = 0; i < SelectClassActivity.selsect_classinfo.size(); i++) {
				if (class_list.get(position).getID().equals(SelectClassActivity.selsect_classinfo.get(i).getID())){
					SelectClassActivity.selsect_classinfo.get(i).setDate(holder.date_tv.getText().toString());
					holder.classname_rl.setBackgroundResource(R.drawable.greendbutton_false);
					holder.isselect=true;
					holder.classtv.setTextColor(Color.WHITE);
				}
			} 
			view.setTag(holder);
		}else{
			view= imap.get(position);
			holder= (GridHolder) view.getTag();
		}
		// The listener is set again on every call, but it always captures the same position and
		// the cached holder, so the toggle state stays the same.
		holder.classname_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Classes with zero students, or a count below zero, can't be selected; a toast
				 // tells the user why.
				 if (class_list.get(position).getHasStudentList()<=0) {
					 Toast_Util.ToastString(mcontext, "该班级没有学生,请学生绑定该班级后再试!"); 
				}else {
					if (!holder.isselect) {
						v.setBackgroundResource(R.drawable.greendbutton_false);
						holder.isselect=true;
						// The entry added to the shared list carries only the ID and the current
						// date text. The picked date is later matched to it by ID.
						ClassInfo cif = new ClassInfo();
						cif.setID(class_list.get(position).getID());
						cif.setDate(holder.date_tv.getText().toString());
						SelectClassActivity.selsect_classinfo.add(cif);  
						holder.date_iv.setBackgroundResource(R.drawable.date2);
						holder.classtv.setTextColor(Color.WHITE);
					} else {
						v.setBackgroundResource(R.drawable.gray_ellipse_line);
						holder.date_iv.setBackgroundResource(R.drawable.date1);
						holder.classtv.setTextColor(Color.BLACK);
						holder.isselect = false;
						// Removes any entries whose ID matches this class, not just the first one.
						for (int i = 0; i < SelectClassActivity.selsect_classinfo.size(); i++) {
							if (class_list.get(position).getID().equals(SelectClassActivity.selsect_classinfo.get(i).getID()))
								SelectClassActivity.selsect_classinfo.remove(i);
						}
					}
				}
			}
		});
		return view;
	}

	/**
	 * Holds the injected row views and the selection flag. It also acts as the date dialog's save
	 * listener, so a saved date goes back to this row.
	 */
	private class GridHolder implements DateTimeSelectorDialogBuilder.OnSaveListener{ 
		boolean isselect = false;
		/**
		 * Matched against entry IDs in onSaveSelectedDate; getView sets it from the class's ID.
		 */
		private String id = "";
		@ViewInject(R.id.date_iv)
		ImageView date_iv;
		@ViewInject(R.id.classname_tv)
		TextView classtv;
		@ViewInject(R.id.date_tv)
		TextView date_tv;
		@ViewInject(R.id.classname_rl) 
		RelativeLayout classname_rl;
		@ViewInject(R.id.date_rl)
		RelativeLayout date_rl;
		DateTimeSelectorDialogBuilder dialogBuilder;
		@OnClick(R.id.date_rl)
		private void date(View v) {
			// The dialog is created lazily on the first tap and then reused for this row.
			if (dialogBuilder == null ) {
				dialogBuilder = DateTimeSelectorDialogBuilder.getInstance_2(mcontext); 
				dialogBuilder.setOnSaveListener(this);
			}
			dialogBuilder.show();
		}
		//时间选择保存回调 
		@Override
		public void onSaveSelectedDate(String selectedDate) {
			// Both times go through Util.getCurrentChuo and are parsed as long values. If either
			// string is not numeric, Long.parseLong throws.
			long d=Long.parseLong(Util.getCurrentChuo());
			long t=Long.parseLong(Util.getCurrentChuo(selectedDate));
				//选择日期时间是否大于当前日期时间
				if (t>=d) { 
					// A time equal to now is accepted. If the row is not selected, only its text
					// changes, and that text is copied into the entry when the row is next
					// selected.
					this.date_tv.setText(selectedDate + " ");
					for (int i = 0; i < SelectClassActivity.selsect_classinfo.size(); i++) {
						if (id.equals(SelectClassActivity.selsect_classinfo.get(i).getID()))
							SelectClassActivity.selsect_classinfo.get(i).setDate(selectedDate);
					} 
				} else {
					Toast_Util.ToastString(mcontext,"选择作业截止时间应大于或等于当天日期时间。");
				}
		}

	}

}
