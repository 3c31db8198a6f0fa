/*
 * Shows how one class did on one homework task. The task id, title and unit id arrive as intent
 * extras, and the class id comes from SharedPreferencesUtil. These are posted to the server, and
 * the reply fills the average score, average time, three counts and a student list held in
 * scoreinfo_list. The three filter views rebuild the adapter from that cached list, so they show
 * nothing until the response has arrived. The back view hides the body and passes control to
 * ViewPager_MainActivtiy with TeacherWorkRecordaActivity.
 */
package com.zalrino.lisspeaking.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.WorkSituationAdapter;
import com.zalrino.lisspeaking.data.ScoreInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.AlwaysMarqueeTextView;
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
import java.util.List;

import org.json.JSONObject;

public class WorkSituationActivity extends BaseActivity {
	@ViewInject(R.id.back_tv)
	TextView back_tv;

	@ViewInject(R.id.class_tv)
	TextView class_tv;

	@ViewInject(R.id.body)
	RelativeLayout body;

	@ViewInject(R.id.title_amtv)
	AlwaysMarqueeTextView title_tv;

	@ViewInject(R.id.time_tv)
	TextView time_tv;

	@ViewInject(R.id.averagescore_tv)
	TextView averagescore_tv;

	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;

	@ViewInject(R.id.name_tv)
	TextView name_tv;

	@ViewInject(R.id.score_tv)
	TextView score_tv;

	@ViewInject(R.id.usetime_tv)
	TextView usetime_tv;

	@ViewInject(R.id.class_rl)
	RelativeLayout class_rl;

	@ViewInject(R.id.sort_tv)
	TextView sort_tv;

	@ViewInject(R.id.complete_all_tv)
	TextView complete_all_tv;// 已交作业

	@ViewInject(R.id.all_stundent_tv)
	TextView all_stundent_tv;// 全部学生

	@ViewInject(R.id.unfinished_tv)
	TextView unfinished_tv;// 未交作业

	@ViewInject(R.id.score_list)
	ListView score_list;// 学分列表

	/**
	 * Replaced on every filter click and on each successful response, never reused, so it always
	 * wraps the list chosen at that moment.
	 */
	private WorkSituationAdapter adapter;

	private String TAG = "WorkSituationActivity";

	/**
	 * Holds every student from the last successful response; the two filters read it, and
	 * all_stundent shows it directly.
	 */
	private List<ScoreInfo> scoreinfo_list = new ArrayList<ScoreInfo>();

	private AutoAdapterPage aap = new AutoAdapterPage();

	private String TaskID = "";// 任务id

	private String Title = "";// 作业标题

	private String unitId = "";// 课件ID

	/**
	 * Shared by the submitted and unsubmitted filters; each clears and refills it before handing
	 * it to a new adapter.
	 */
	private List<ScoreInfo> temp_list = new ArrayList<ScoreInfo>();// 页面数据展示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worksituation);
		ViewUtils.inject(this);
		// The body and class name are made visible here because hind hides them when leaving
		// through the back view.
		body.setVisibility(View.VISIBLE);
		class_tv.setVisibility(View.VISIBLE);
		try {
			// getStringExtra returns null for a missing extra, and the null check below handles
			// that case as an illegal parameter.
			TaskID = getIntent().getStringExtra("TaskID");
			Log.e(TAG, "=================TaskID===" + TaskID);
			Title = getIntent().getStringExtra("Title");
			unitId = getIntent().getStringExtra("unitId");// 课件id
			title_tv.setText(Title);
			class_tv.setText(SharedPreferencesUtil.getClassname());
			// The request starts before the TaskID check below, so it is sent with whatever TaskID
			// holds at this point.
			getstusoreInfo(SharedPreferencesUtil.getClassID());
		} catch (Exception e) {// 非法参数
			TaskID = null;
		}

		if (TaskID == null) {// 非法参数
			Toast_Util.ToastString(getApplicationContext(), "非法参数");
			WorkSituationActivity.this.finish();
		}
		// finish does not end onCreate, so sizing still runs after an illegal-parameter finish.
		inti();
	}

	private void inti() {
		// Only sizes and text sizes are set here and no data is read, so this runs whether or not
		// the response has arrived.
		aap.SetViewAdapter(time_tv, 0.000f, 0.000f, false, 0.025f, 0.01625f, 0.000f, 0.000f);// 时间
		aap.SetViewAdapter(averagescore_tv, 0.000f, 0.000f, false, 0.0525f, 0.01625f, 0.025f, 0.000f);// 平均分
		aap.SetViewAdapter(all_stundent_tv, 0.045f, 0f, false);
		aap.SetViewAdapter(complete_all_tv, 0.045f, 0f, false);
		aap.SetViewAdapter(unfinished_tv, 0.045f, 0f, false);
		aap.SetViewAdapter(class_rl, 0.068f, 0f, false);
		aap.SetViewAdapter(sort_tv, 0.065f, 0f, false);
		aap.SetViewAdapter(top_rl, 0.09f, 0f, false);
		aap.SetSquareViewAdpater(back_tv, 0.0625f, true);
		aap.SetViewAdapter(class_tv, 0.000f, 0.568f, false);

		aap.SetTextSize(class_tv, 40);// 班级名称
		aap.SetTextSize(title_tv, 45);// 作业名称
		aap.SetTextSize(averagescore_tv, 43);
		aap.SetTextSize(time_tv, 43);
		aap.SetTextSize(sort_tv, 45);// 较序
		aap.SetTextSize(name_tv, 45);// 人名
		aap.SetTextSize(score_tv, 45);// 分数
		aap.SetTextSize(usetime_tv, 45);// 耗时
		aap.SetTextSize(complete_all_tv, 35);// 完成
		aap.SetTextSize(all_stundent_tv, 35);// 全班
		aap.SetTextSize(unfinished_tv, 35);// 未完成
	}

	@OnClick(R.id.back_tv)
	private void back(View view) {
		// Hiding first keeps the body and class name off screen while the pager switches to the
		// work-record page.
		hind();
		ViewPager_MainActivtiy.updatePage(2, "C",
				TeacherWorkRecordaActivity.class);
	}

	/**
	 * 修改页面布局显示
	 */
	public void hind() {
		body.setVisibility(View.GONE);
		class_tv.setVisibility(View.GONE);
	}

	@OnClick(R.id.complete_all_tv)
	private void complete_all(View view) {// 已交作业
		complete_all_tv.setBackgroundResource(R.drawable.et2);
		all_stundent_tv.setBackgroundResource(R.drawable.et);
		unfinished_tv.setBackgroundResource(R.drawable.et);
		complete_all_tv.setTextColor(Color.WHITE);
		unfinished_tv.setTextColor(Color.BLACK);
		all_stundent_tv.setTextColor(Color.BLACK);

		// Rebuilt from scratch on every click, so repeated clicks never duplicate rows. For
		// example, IsSubmit flags 1,0,1 keep only the first and third students.
		temp_list.clear();
		for (int i = 0; i < scoreinfo_list.size(); i++) {
			if (scoreinfo_list.get(i).getIsSubmit().equals("1")) {
				temp_list.add(scoreinfo_list.get(i));
			}
		}

		// The title passed is the text shown in title_tv at click time, not the Title field.
		adapter = new WorkSituationAdapter(TaskID, unitId,
				WorkSituationActivity.this, temp_list, title_tv.getText()
						.toString());
		score_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.all_stundent_tv)
	private void all_stundent(View view) {// 全部学生

		complete_all_tv.setBackgroundResource(R.drawable.et);
		all_stundent_tv.setBackgroundResource(R.drawable.et2);
		unfinished_tv.setBackgroundResource(R.drawable.et);

		all_stundent_tv.setTextColor(Color.WHITE);
		unfinished_tv.setTextColor(Color.BLACK);
		complete_all_tv.setTextColor(Color.BLACK);

		// Uses the full cached list itself, not a copy, so a later response that clears that list
		// also empties this adapter's rows.
		adapter = new WorkSituationAdapter(TaskID, unitId,
				WorkSituationActivity.this, scoreinfo_list, title_tv.getText()
						.toString());
		score_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.unfinished_tv)
	private void unfinished(View view) {// 未完成
		complete_all_tv.setBackgroundResource(R.drawable.et);
		all_stundent_tv.setBackgroundResource(R.drawable.et);
		unfinished_tv.setBackgroundResource(R.drawable.et2);
		unfinished_tv.setTextColor(Color.WHITE);
		complete_all_tv.setTextColor(Color.BLACK);
		all_stundent_tv.setTextColor(Color.BLACK);

		// Mirror of complete_all, keeping only students whose IsSubmit is "0".
		temp_list.clear();
		for (int i = 0; i < scoreinfo_list.size(); i++) {
			if (scoreinfo_list.get(i).getIsSubmit().equals("0")) {
				temp_list.add(scoreinfo_list.get(i));
			}
		}

		adapter = new WorkSituationAdapter(TaskID, unitId,
				WorkSituationActivity.this, temp_list,
				title_tv.getText().toString());
		score_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 根据任务id、班级id获取班级学生作业成绩情况
	 */
	private void getstusoreInfo(String ClassID) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("TaskID", TaskID);// 任务ID
		params.addBodyParameter("ClassID", ClassID);// 班级ID

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetClassTaskDetails, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e(TAG, "result==" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getBoolean throws if Success is absent, and that case lands in the
							// catch below, which only logs it.
							boolean Success = jsonObject.getBoolean("Success");
							if (Success) {
								JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
								Gson gson = new Gson();
								// Emptied before parsing so that stale students are not kept if
								// stuList is null in this reply.
								scoreinfo_list.clear();
								// A JSON null or missing averageScore shows 0; getString would turn
								// a JSON null into the text "null".
								if (jsonObject2.isNull("averageScore")) {
									averagescore_tv.setText("平均分:0分");
								} else {
									String score = jsonObject2.getString("averageScore");
									// The decimal part is cut, not rounded: "85.7" shows 85 and
									// "90" shows 90.
									if (score.lastIndexOf(".") < 0) {
										averagescore_tv.setText("平均分:" + score + "分");			
									} else {
										averagescore_tv.setText("平均分:" + score.substring(0, score.lastIndexOf(".")) + "分");			
									}
									
								}
								if (jsonObject2.isNull("averageTime")) {
									time_tv.setText("平均用时:0分钟");
								} else {
									float time = Float.parseFloat(jsonObject2.getString("averageTime"));
									// 不足一分钟的部分按一分钟计
									if (time > (int) time) {
										// Worked case: 3.2 minutes gives (int) 4.2, which is 4.
										// Exactly 3.0 fails the test above and shows 3.
										time_tv.setText("平均用时:" + (int) (1.0f + time) + "分钟");
									} else {
										time_tv.setText("平均用时:" + (int) time + "分钟");
									}
								}
								// The submitted count is the server's submitCnt, while the other
								// two counts are computed from stuList below, so the three need
								// not add up.
								complete_all_tv.setText(" 已交作业:"+ jsonObject2.getString("submitCnt") + "人 ");
								// getString turns a JSON null into the text "null", hence the
								// string comparison; a missing key throws instead and is caught
								// below.
								if (jsonObject2.getString("stuList") != null&& !jsonObject2.getString("stuList").equals("null")) {
									scoreinfo_list = gson.fromJson(jsonObject2.getString("stuList"),
											new TypeToken<List<ScoreInfo>>() {
											}.getType());
									// With an empty list, the all and unfinished counts keep their
									// earlier text and no new adapter is set.
									if (scoreinfo_list != null&& scoreinfo_list.size() != 0) {
										all_stundent_tv.setText(" 全部学生:"+ scoreinfo_list.size() + "人 ");
										int noCnt = 0;
										for (int i = 0; i < scoreinfo_list.size(); i++) {
											// Only an exact "0" counts as unfinished; any other
											// flag value counts toward neither filter.
											if (scoreinfo_list.get(i).getIsSubmit().equals("0")) {
												noCnt++;
											}
										}
										unfinished_tv.setText(" 未交作业:" + noCnt+ "人 ");
										adapter = new WorkSituationAdapter(TaskID,
												unitId, WorkSituationActivity.this,
												scoreinfo_list, title_tv.getText().toString());
										score_list.setAdapter(adapter);
									}
								}
							} else {
								// Success false is taken to mean no homework has been assigned,
								// and the screen keeps its default values.
								Toast_Util.ToastString(
										getApplicationContext(), "当前没有布置作业记录");
							}
						} catch (Exception e) {
							Log.e(TAG, "ssssssssssssssssssss=" + e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// A network failure is only logged; scoreinfo_list stays as it was, so the
						// filters show an empty list on first load.
						Log.e(TAG, "error==" + msg);
					}
				});
	}
	
}
