/*
 * Shows a student's homework records for one chosen month of the current year, and counts the
 * unfinished ones that are still open. onCreate builds a twelve-month PopMenu, computes today's
 * value into tady and the current month's range with getmonth, then inti sizes the views and calls
 * getworkinfo. getworkinfo posts the month start to Configure.GetStuTaskList. analysis_json turns
 * the reply into StuWorkRecorda items for the list adapter, and countnewwork writes the open-task
 * count into the static ViewPager_MainActivtiy.mcount. Picking a month runs getmonth and then
 * getworkinfo, so startdate is always set before each request.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.StuWorkRecordAdapter;
import com.zalrino.lisspeaking.data.StuWorkRecorda;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.lisspeaking.widgets.PopMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class StudentWorkRecordaActivity extends BaseActivity {     
	// 作业记录 页面
	private String TAG = "StudentWorkRecordaActivity";
    /**
     * Replaced by a new list from Gson on each successful parse, so the adapter is rebuilt each
     * time rather than notified of changes.
     */
    private List<StuWorkRecorda> stuworkrecor_list = new ArrayList<StuWorkRecorda>();

    // workrecord_list 当前作业
	private StuWorkRecordAdapter wradapter;
	private MyProgressDialog dialog;
	private AutoAdapterPage aap = new AutoAdapterPage();

	@ViewInject(R.id.workrecordlist)
	ListView workrecord_list; 

	@ViewInject(R.id.hint_tv)
	TextView hint_tv;

	@ViewInject(R.id.no_workrecorda)
	TextView no_workrecorda;

	@ViewInject(R.id.spinner_rl)
	RelativeLayout spinner_rl;

	@ViewInject(R.id.spinner_rl2)
	RelativeLayout spinner_rl2; 

	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;

	@ViewInject(R.id.down_arrow_iv)
	ImageView down_arrow_iv;

	@ViewInject(R.id.spinner_tv)
	TextView spinner_tv;

	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;

	@ViewInject(R.id.back_iv)
	ImageView back_iv;

	@ViewInject(R.id.workrecorda_tv)
	TextView workrecorda_tv;

	/**
	 * Static and recreated in every onCreate, so it holds the menu of the most recently created
	 * instance.
	 */
	public static PopMenu versions;
	RotateAnimation rotateAnimation;
	
	/**
	 * Filled by getmonth without zero padding, so month 3 starts as year-3-1. Only startdate is
	 * sent in the request.
	 */
	private String startdate = "";
	private String enddate = "";
	Calendar calendar;
	/**
	 * Today's value from Util.getCurrentChuo. countnewwork compares it with the number embedded in
	 * each record's end date.
	 */
	private Long tady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workrecord);
		ViewUtils.inject(this);
		
		versions = new PopMenu(); 

		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh);

		versions.setOnItemClickListener(new PopMenu.OnItemClickListener() {

			@Override
			public void onItemClick(int index) {

				// index is zero-based over the twelve items added in inti, so index 0 labels and
				// loads month 1.
				spinner_tv.setText(" " + (index + 1) + "月  ");

				// 刷新所选月份的作业数据
				getmonth(index + 1);
			    getworkinfo();
			}
		});
		
		calendar = Calendar.getInstance();
		spinner_tv.setText(" " + (calendar.get(Calendar.MONTH) + 1) + "月  ");
		
		// Built without zero padding, so month 3 day 7 gives year-3-7. tady is set before inti's
		// first request, so countnewwork never sees it unset.
		String td = calendar.get(Calendar.YEAR) +"-" + (calendar.get(Calendar.MONTH) +1) + "-" +
				calendar.get(Calendar.DATE);
		tady = Long.parseLong(Util.getCurrentChuo(td)); 
		
		// startdate has to be filled here, before inti, because inti's getworkinfo call sends it.
		getmonth(calendar.get(Calendar.MONTH)+1);
		inti();
	}

	private void inti(){
		// Adds the labels 1月 to 12月 in order, so the item position plus one is the month number
		// the click listener uses.
		for (int i = 1; i < 13; i++) {
			versions.addItem(i + "月");
		}

		back_iv.setVisibility(View.GONE);

		aap.SetSquareViewAdpater(down_arrow_iv, 0.0425f, true); // 控制投影的高度
		aap.SetViewAdapter(top_rl, 0.09f, 0, false);
		aap.SetSquareViewAdpater(refresh_iv, 0.0625f, true); // 控制投影的高度
		aap.SetSquareViewAdpater(back_iv, 0.0625f, true); // 控制投影的高度

		aap.SetViewAdapter(spinner_rl, 0.068f, 0, false);// 具有缩放功能的布局
		aap.SetViewAdapter(spinner_rl2, 0, 0.258f, false);// 具有缩放功能的布局
		aap.SetViewAdapter(spinner_tv, 0, 0.258f, false);// 具有缩放功能的布局
		aap.SetTextSize(spinner_tv, 40);
		aap.SetTextSize(workrecorda_tv, 45);
		aap.SetTextSize(no_workrecorda, 55);
		aap.SetTextSize(hint_tv, 40);

		getworkinfo();
	}
	
    /**
     * Fills startdate and enddate for the given month of the calendar's year. Months other than 1,
     * 3 to 12 fall into the default branch, which is handled like February.
     */
    private void getmonth(int Monthly){
    	
    	int year = calendar.get(Calendar.YEAR);
    	
    	startdate = year + "-" + Monthly + "-1"; 
		switch (Monthly) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			enddate = year + "-" + Monthly + "-31";
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			enddate = year + "-" + Monthly + "-30";
			break;
		default:
			// 能被4整除的年份按闰年处理
			if ( year % 4 == 0) {
				enddate = year + "-" + Monthly + "-29"; 
			} else {
				enddate = year + "-" + Monthly + "-28"; 
			}
			break;
		}
    }
    
    @OnClick(R.id.spinner_rl)
    private void spinner(View v) {
		versions.showAsDropDown(v, getApplicationContext(), v.getWidth());
	}

    @OnClick(R.id.refresh_iv)
    private void refresh_iv(View v) { 
    	getworkinfo();
	}

    @OnClick(R.id.back_iv)
    private void back_iv(View v) {
    	rotateAnimation.cancel();
	}

	// 当前作业
    private void getworkinfo() { 
    	// The shared count is zeroed before the request, so a failed or empty load leaves it at 0
    	// instead of an old value.
    	ViewPager_MainActivtiy.mcount = 0;
    	
		// The spin is stopped by disMissDialog on both success and failure.
		refresh_iv.startAnimation(rotateAnimation);
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("TaskStartDate", startdate + " 00:00:00");
		// Only the start date is sent; the end date is empty, and the request asks for at most 100
		// rows.
		params.addBodyParameter("TaskEndDate", "");
		params.addBodyParameter("PageSize", "100");

		Loading();

		http.send(HttpRequest.HttpMethod.POST, Configure.GetStuTaskList, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.e(TAG, "result==" + responseInfo.result);
				
				hint_tv.setVisibility(View.GONE);
				// hint_tv is hidden before parsing, and analysis_json then chooses between the
				// list and the empty message.
				analysis_json(responseInfo.result);
				disMissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				disMissDialog();

				hint_tv.setVisibility(View.VISIBLE);
				workrecord_list.setVisibility(View.GONE);

				// msg is compared with the exception class name as text to pick the timeout toast;
				// any other text gets the generic toast.
				if ("java.net.SocketTimeoutException".equals(msg)) {

					Toast_Util.ToastString(getApplicationContext(), "网络连接超时");

				} else {
					Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
				}
			}
		});
	}

    /** json 解析 */
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Expects a boolean Success and a data string that itself holds a JSON object with
			// Rows and datetime.
			if (jsonObject.getBoolean("Success") == true) {

				Gson gson = new Gson();
				stuworkrecor_list.clear();

				JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));

				// A JSON null in Rows comes back from getString as the text null, which this
				// catches. A missing key throws instead and ends in the catch below.
				if (jsonObject2.getString("Rows") == null || jsonObject2.getString("Rows").equals("null")) {

					no_workrecorda.setVisibility(View.VISIBLE);
					ViewPager_MainActivtiy.mcount = 0;
					
				} else {

					stuworkrecor_list = gson.fromJson(jsonObject2.getString("Rows"),
							new TypeToken<List<StuWorkRecorda>>() {
							}.getType());

					if (stuworkrecor_list == null || stuworkrecor_list.size() == 0) {

						no_workrecorda.setVisibility(View.VISIBLE);
						ViewPager_MainActivtiy.mcount = 0;

					} else {

						no_workrecorda.setVisibility(View.GONE);
						hint_tv.setVisibility(View.GONE);
						workrecord_list.setVisibility(View.VISIBLE);

						// The datetime string from the same data object is passed to the adapter
						// along with the rows.
						wradapter = new StuWorkRecordAdapter(this, stuworkrecor_list,
								jsonObject2.getString("datetime"));
						workrecord_list.setDivider(null);
						workrecord_list.setAdapter(wradapter);
						// Counting runs only when at least one row was parsed.
						countnewwork();
					}
				}
			} else { 
				Toast_Util.ToastString(getApplicationContext(), "没有作业信息");
				no_workrecorda.setVisibility(View.VISIBLE);
				ViewPager_MainActivtiy.mcount = 0;
			}
		} catch (Exception e) {
			// Any parse or missing-key error is only logged, and the views stay as they were
			// before this call.
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}

	} 
	
	/**
	 * Counts records whose IsDo is "0" and whose end value is not below tady, then publishes the
	 * count through ViewPager_MainActivtiy.updatecount.
	 */
	private void countnewwork(){
		int count = 0;
		ViewPager_MainActivtiy.mcount = 0;
		for (int i = 0; i < stuworkrecor_list.size(); i++) {
			
			String enddate = stuworkrecor_list.get(i).getEndDate();
			String isdo = stuworkrecor_list.get(i).getIsDo();
			
			// Takes the digits between the last '(' and the last ')' of EndDate, so text ending in
			// (123)/ yields 123. An EndDate without both brackets throws here, and analysis_json's
			// catch then skips updatecount with mcount left at 0.
			String sd = enddate.substring(enddate.lastIndexOf("(")+1, enddate.lastIndexOf(")"));
			Long lt = Long.parseLong(sd); 
			
			// Equal values count, so a task whose end value equals tady is still counted as open.
			if(isdo.equals("0") && tady <= lt){   
				count = count+1; 
			}
		}
		ViewPager_MainActivtiy.mcount = count;
		ViewPager_MainActivtiy.updatecount();
	}
	
	private void Loading() { 
	}

	private void disMissDialog() {
		// Cancels the refresh spin, then closes dialog only when it exists and is showing.
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
