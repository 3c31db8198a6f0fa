/*
 * Shows a homework preview screen: a list of generated title rows plus a title bar and bottom bar
 * whose sizes and text sizes are set through AutoAdapterPage. xUtils binds the annotated view
 * fields in onCreate, which must come after setContentView and before init, since init uses those
 * fields. Tapping back finishes the screen, and tapping the class selector only shows a toast.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.WorkPreviewAdapter;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class WorkPreviewActivity extends BaseActivity {
	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.workpreview_tv)
	TextView workpreview_tv;
	@ViewInject(R.id.bottom_rl)
	RelativeLayout bottom_rl;
	@ViewInject(R.id.total_tv)
	TextView total_tv;
	@ViewInject(R.id.selectclass_tv)
	TextView selectclass_tv;
	@ViewInject(R.id.title_rl)
	RelativeLayout title_rl;
	@ViewInject(R.id.unit_tv)
	TextView unit_tv;
	@ViewInject(R.id.workpreview_lv)
	ListView workpreview_lv;
	private List<String> class_list = new ArrayList<String>();
	private WorkPreviewAdapter wpa;
	private AutoAdapterPage aap=new AutoAdapterPage(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workpreview);
		ViewUtils.inject(this);
		init();
	} 
	private void init(){
		// Builds 19 rows, "1-标题内容" through "19-标题内容", since i runs from 1 to 19.
		for(int i=1;i<20;i++){
			class_list.add(i+"-标题内容");
		}
		wpa = new WorkPreviewAdapter(getApplicationContext(), class_list);
		workpreview_lv.setAdapter(wpa);
		aap.SetSquareViewAdpater(back_iv, 0.0625f, true);//计算图片宽高比例
		aap.SetViewAdapter(title_rl, 0.09f, 0, false);
		aap.SetViewAdapter(bottom_rl, 0.078f, 0, false);
		aap.SetViewAdapter(unit_tv, 0.068f, 0, false);
		aap.SetTextSize(workpreview_tv, 45);
		aap.SetTextSize(total_tv, 35);
		aap.SetTextSize(selectclass_tv, 35);
		aap.SetTextSize(unit_tv, 45);
	}
	/**
	 * xUtils binds this private method to the back button's click through the annotation during
	 * inject.
	 */
	@OnClick({R.id.back_iv}) 
	private void back(View v){
		finish();
	}
	@OnClick({R.id.selectclass_tv}) 
	private void selectclass(View v){
		Toast_Util.ToastString(getApplicationContext(), "选择班级");
	}
}
