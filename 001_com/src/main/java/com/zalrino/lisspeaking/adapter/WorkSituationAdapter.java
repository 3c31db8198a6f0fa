/*
 * Lists students' score records for one task, one row each. A row shows the 1-based rank, the
 * name, the time used rounded up to whole seconds, and the score with its fractional part cut off.
 * Rows are inflated once per position and cached in imap. Clicking a row opens WorkReportActivity
 * with the record's ids plus the adapter's title, unit and task. It does so only when the record's
 * submit flag is "1", and shows a toast otherwise.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.WorkReportActivity;
import com.zalrino.lisspeaking.activity.WorkSituationActivity;
import com.zalrino.lisspeaking.data.ScoreInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkSituationAdapter extends LisSpeakingBaseAdapter {

	private List<ScoreInfo> scoreinfo_list = new ArrayList<ScoreInfo>();

	private Context mcontext;
	private AutoAdapterPage aap = new AutoAdapterPage();
	HashMap<Integer, View> imap = new HashMap<Integer, View>();
	private String mtitle = "";
	private String unitId = "";
	private String TaskID = "";
	private LayoutInflater inflater;
	
	WeakReference<WorkSituationActivity> mActivity;

	public WorkSituationAdapter(String mTaskID, String munitid,
			WorkSituationActivity activity, List<ScoreInfo> scoerinfo,
			String mttitle) {
		// The application context is used for inflating, resources and starting the report, which
		// is why the launch adds FLAG_ACTIVITY_NEW_TASK.
		this.mcontext = activity.getApplicationContext();
		mActivity = new WeakReference<WorkSituationActivity>(activity);
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scoreinfo_list = scoerinfo;
		mtitle = mttitle;
		unitId = munitid;
		TaskID = mTaskID;
	}

	@Override
	public int getCount() {
		return this.scoreinfo_list.size();
	}

	@Override
	public Object getItem(int index) {
		return this.scoreinfo_list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView = null;
		final ScoreInfo scoreInfo = this.scoreinfo_list.get(position);

		GridHolder gh;
		if (imap.get(position) == null) {
			cView = inflater.inflate(R.layout.item_worksituation, null);
			gh = new GridHolder();
			// Fills each holder field from the view with the id in its @ViewInject annotation.
			ViewUtils.inject(gh, cView);
			
			gh.sort_tv.setText((position + 1) + "");
			gh.name_tv.setText(scoreInfo.getTrueName());
			
		
			if (scoreInfo.getQuestionTimes() == null) {
				gh.usetime_tv.setText("0");
			} else {
				float fseconds = Float.parseFloat(scoreInfo.getQuestionTimes());
				
				
				// Rounds up any fractional time: "12.3" parses to 12.3, which is greater than 12,
				// so 13 is shown. "12.0" shows 12. A non-numeric string makes parseFloat throw
				// NumberFormatException.
				if (fseconds > (int) fseconds) {
					
					int seconds = (int) (1 + fseconds);
					gh.usetime_tv.setText(seconds + "");
				} else {
					int seconds = (int) fseconds;
					gh.usetime_tv.setText(seconds + "");
				}
				
			}
			
			 
			if (scoreInfo.getStuScore() == null) {
				gh.score_tv.setText("0");
			} else {
				String score = scoreInfo.getStuScore();
				// Cuts at the last dot without rounding: "87.5" shows "87", and "90" has no dot
				// and shows as is.
				int index=score.lastIndexOf(".");
				if(index<0){
					gh.score_tv.setText(score);
				}
				else{
					gh.score_tv.setText(score.substring(0, score.lastIndexOf(".")));
				}
			}
		
			gh.usetime_tv.setTextColor(mcontext.getResources().getColor(R.color.gray));
			gh.score_tv.setTextColor(mcontext.getResources().getColor(R.color.textcolor_red));
			

			
			cView.setTag(gh);
			
			// Position 0 gives row number 1, which is odd, so it gets the gray background;
			// position 1 gets white.
			if ((position + 1) % 2 != 0) {
				gh.score_ll.setBackgroundColor(Color.parseColor("#ededed"));
			} else {
				gh.score_ll.setBackgroundColor(Color.WHITE);
			}
			
			
			
			

			aap.SetTextSize(gh.sort_tv, 45);
			aap.SetTextSize(gh.name_tv, 45);
			aap.SetTextSize(gh.score_tv, 45);
			aap.SetTextSize(gh.usetime_tv, 45);
			
			
			

			// Replaces the score colour set above, so the score ends up as Color.RED.
			gh.score_tv.setTextColor(Color.RED);
			aap.SetViewAdapter(gh.sort_tv, 0.065f, 0, false);

		} else {

			cView = imap.get(position);
			gh = (GridHolder) cView.getTag();
		}

		// Rebuilt on every call so the click uses this position's scoreInfo. getIsSubmit() must be
		// non-null here, since equals is called on its result.
		cView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (scoreInfo.getIsSubmit().equals("1")) {

					Intent corrctreport = new Intent(mcontext,
							WorkReportActivity.class);
					// The report gets the record's StuTaskID under "ID", while the "StuTaskID"
					// extra carries the adapter's TaskID.
					corrctreport.putExtra("ID", scoreInfo.getStuTaskID());
					corrctreport.putExtra("UserID", scoreInfo.getUserID());
					corrctreport.putExtra("Title", mtitle);
					corrctreport.putExtra("unitId", unitId);
					corrctreport.putExtra("StuTaskID", TaskID);
					corrctreport.putExtra("QuestionTimes",
							scoreInfo.getQuestionTimes());
					corrctreport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(corrctreport);
				} else {
					Toast_Util.ToastString(mcontext, "该学生没有提交作业，无法查看报告！");
				}

			}
		});

		return cView;
	}

	private class GridHolder {
		@ViewInject(R.id.sort_tv)
		TextView sort_tv;
		@ViewInject(R.id.name_tv)
		TextView name_tv;
		@ViewInject(R.id.usetime_tv)
		TextView usetime_tv;
		@ViewInject(R.id.score_tv)
		TextView score_tv;
		@ViewInject(R.id.score_ll)
		LinearLayout score_ll;

	}

}
