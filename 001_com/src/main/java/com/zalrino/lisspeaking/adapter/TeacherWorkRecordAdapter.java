/*
 * Shows assignment reports as a timeline list in which each row gives the report's end date and
 * title. Tapping a row calls hind() on the owning activity and asks ViewPager_MainActivtiy to
 * switch to page 2 with that report's ID, title and unit ID. Rows are inflated, filled and wired
 * once per position and then served from imap, so later calls rebind nothing. The adapter holds
 * the activity through a WeakReference and inflates rows with the application context.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.TeacherWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.activity.WorkSituationActivity;
import com.zalrino.lisspeaking.data.WorkReportInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.widgets.AlwaysMarqueeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherWorkRecordAdapter extends LisSpeakingBaseAdapter {
	
    /**
     * Held weakly, so the adapter on its own does not keep the activity reachable; get() is called
     * only when a row is tapped.
     */
    WeakReference<TeacherWorkRecordaActivity> mActivity;
    
	private Context mcontext;
	private LayoutInflater inflater;
	private List<WorkReportInfo> workreportinfo_list=new ArrayList<WorkReportInfo>();
    private AutoAdapterPage aap = new AutoAdapterPage();
    HashMap<Integer,View> imap =new HashMap<Integer,View>();
    
	public TeacherWorkRecordAdapter(TeacherWorkRecordaActivity activity,List<WorkReportInfo> mworkreportinfo_list){
		mcontext=activity.getApplicationContext();
		mActivity = new WeakReference<TeacherWorkRecordaActivity>(activity);
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		workreportinfo_list=mworkreportinfo_list;
	}

	@Override
	public int getCount() {
		return workreportinfo_list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return workreportinfo_list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}


	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder gh = null;
		final View view;
		// Only the first call for a position builds the row. Later calls return the cached view
		// unchanged, so changes to the list do not appear in rows already built.
		if(null == imap.get(position)){
			view = inflater.inflate(R.layout.item_teacherworkrecord_timeline, null);
			gh = new GridHolder();
			// Fills each @ViewInject field of the holder from the view with the matching ID, so
			// the holder's fields are set before the lines below use them.
			ViewUtils.inject(gh, view);
			imap.put(position, view);
			view.setTag(gh);
			
			final WorkReportInfo wr = workreportinfo_list.get(position);
			// The label reads as the assignment deadline and is followed by the end date formatted
			// by Util.numToDate.
			gh.data_tv.setText("作业截止时间:"+Util.numToDate(wr.getTaskEndDate()));
			gh.unit_tv.setText(wr.getTaskTitle());
			// Only the first row hides view_1; every other row keeps it visible.
			if(position == 0){
				gh.view_1.setVisibility(View.INVISIBLE);
			}
			aap.SetViewAdapter(gh.view_2, 0.185f, 0f, false);
			aap.SetViewAdapter(gh.item_workrecord_rl, 0.185f, 0f, false);
		    
		    aap.SetTextSize(gh.data_tv, 40);
		    aap.SetTextSize(gh.unit_tv, 45);
			
		    gh.item_workrecord_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				    mActivity.get().hind();
					// wr is final, so each listener captures its own row's report. The call passes
					// page index 2, the tag "C", WorkSituationActivity and that report's ID, title
					// and unit ID.
					ViewPager_MainActivtiy.updatePage(2,"C",WorkSituationActivity.class,wr.getID(),wr.getTaskTitle(),wr.getUnitID());
					
				}
			});
		}else{
			view = imap.get(position);
			gh = (GridHolder) view.getTag();
		}
		
		return view;
	}
	
	private class GridHolder {
		@ViewInject(R.id.data_tv)
		TextView data_tv;
	    @ViewInject(R.id.unit_amtv)
		AlwaysMarqueeTextView unit_tv;
	    @ViewInject(R.id.view_1)
	    View view_1;
	    @ViewInject(R.id.view_2)
	    View view_2;
	    @ViewInject(R.id.item_workrecord_rl)
	    RelativeLayout item_workrecord_rl;
	}
}
