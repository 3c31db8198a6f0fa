/*
 * Shows the exercise-record list with a month picker and refresh and back icons. ViewUtils.inject
 * fills the @ViewInject fields and binds the @OnClick methods. It must run before inti, which
 * sizes those views through AutoAdapterPage and attaches the adapter. The PopMenu receives twelve
 * month labels, and picking one rewrites spinner_tv. The label starts at the current month. The
 * back icon calls ViewPager_MainActivtiy.updatePage before finishing.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.ExerciseRecordAdapter;
import com.zalrino.lisspeaking.data.WorkReportInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.widgets.PopMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 练习记录界面
 */
public class ExerciseRecordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exerciserecord);
		ViewUtils.inject(this);
		// The menu has to exist before inti, because inti adds the month items to it.
		versions= new PopMenu();
		inti();
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				ExerciseRecordActivity.this, R.anim.refresh);
		versions.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			
			@Override
			public void onItemClick(int index) {
				// Menu indexes are zero-based, so index 0 shows "1月".
				spinner_tv.setText(" "+(index+1)+"月"+"  ");
			}
		});
		Calendar calendar=Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March returns 2 and the label becomes " 3月 ".
		spinner_tv.setText(" "+(calendar.get(Calendar.MONTH)+1)+"月"+"  ");
	
	}
	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;
	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;
	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.spinner_tv)
	TextView spinner_tv;
	@ViewInject(R.id.spinner_rl)
	RelativeLayout spinner_rl;
	@ViewInject(R.id.workrecorda_tv)
	TextView workrecorda_tv;
	@ViewInject(R.id.workrecordlist)
	ListView workrecord_list;
	RotateAnimation rotateAnimation;
	private PopMenu versions;
	private ExerciseRecordAdapter wradapter;
	private  List<WorkReportInfo> workreportinfo_list=new ArrayList<WorkReportInfo>();
	private void inti(){
		wradapter=new ExerciseRecordAdapter(getApplicationContext(), workreportinfo_list);
		// A null divider removes the separator lines between rows.
		workrecord_list.setDivider(null);
		workrecord_list.setAdapter(wradapter);
		// Loop bounds 1 to 12 give twelve labels, matching the index+1 used in the item listener.
		for(int i=1;i<13;i++){
			versions.addItem(i+"月");
		}
		// aap is a field initializer, so it already exists here even though it is declared at the
		// end of the class.
		aap.SetViewAdapter(top_rl, 0.068f, 0, false);
		aap.SetSquareViewAdpater(refresh_iv, 0.0625f, true);
		aap.SetSquareViewAdpater(back_iv, 0.0625f, true);
		aap.SetViewAdapter(spinner_rl, 0.068f, 0, false);
		aap.SetTextSize(spinner_tv, 40);
		aap.SetTextSize(workrecorda_tv, 45);
	}
	@OnClick(R.id.spinner_rl)
	private void spinner(View v) {
		// The dropdown is anchored to the tapped spinner_rl, and its width is passed to PopMenu.
		versions.showAsDropDown(v, getApplicationContext(), v.getWidth());
	}
	@OnClick(R.id.refresh_iv)
	private void refresh_iv(View v){
		// The rotation animation loaded in onCreate is only played here; no data is reloaded.
		refresh_iv.startAnimation(rotateAnimation);
	}
	@OnClick(R.id.back_iv)
	private void back_iv(View v){
		ViewPager_MainActivtiy.updatePage(2, "C", PersonalCenterActivity.class);
		finish();
	}
	private AutoAdapterPage aap=new AutoAdapterPage();
	
}
