/*
 * Shows a teacher's task records for one class at a time. On creation it sizes the views and posts
 * the stored user name to fetch the teacher's classes. A non-empty class list fills a pop-up menu
 * and picks a class, either the saved selection or else the first one. That pick triggers a second
 * post for the class's task list, which is shown in the list view. Choosing a menu item saves that
 * class and reloads its tasks, and the refresh icon repeats the class fetch.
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
import com.zalrino.lisspeaking.adapter.TeacherWorkRecordAdapter;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.lisspeaking.data.WorkReportInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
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
import java.util.List;

import org.json.JSONObject;

/**
 * 老师作业记录页面
 * 
 */

public class TeacherWorkRecordaActivity extends BaseActivity {

	private String TAG = "TeacherWorkRecordaActivity";

	@ViewInject(R.id.workrecordlist)
	ListView workrecord_list;

	private TeacherWorkRecordAdapter wradapter;

	/**
	 * Replaced by each parsed task response rather than appended to, so it only holds the latest
	 * class's records.
	 */
	private List<WorkReportInfo> workreportinfo_list = new ArrayList<WorkReportInfo>();

	/**
	 * Filled from the class response in the same order as the pop-up menu items, so a menu index
	 * picks the matching class here.
	 */
	private List<ClassInfo> class_list = new ArrayList<ClassInfo>();

	private MyProgressDialog dialog;

	/**
	 * Recreated in each onCreate; its items are cleared and rebuilt on every successful class
	 * response.
	 */
	public static PopMenu versions;

	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;

	RotateAnimation rotateAnimation;

	@ViewInject(R.id.no_workrecorda)
	TextView no_workrecorda;

	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;

	@ViewInject(R.id.back_iv)
	ImageView back_iv;

	@ViewInject(R.id.spinner_rl)
	RelativeLayout spinner_rl;

	@ViewInject(R.id.spinner_rl2)
	RelativeLayout spinner_rl2;

	@ViewInject(R.id.spinner_tv)
	TextView spinner_tv;

	@ViewInject(R.id.down_arrow_iv)
	ImageView down_arrow_iv;

	@ViewInject(R.id.workrecorda_tv)
	TextView workrecorda_tv;

	RelativeLayout body;

	private AutoAdapterPage aap = new AutoAdapterPage();

	/**
	 * ID of the class whose tasks are shown; empty until a saved choice, the first class or a menu
	 * pick sets it.
	 */
	private String classid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherworkrecord);
		ViewUtils.inject(this);
		body = (RelativeLayout) findViewById(R.id.body);
		body.setVisibility(View.VISIBLE);
		// Stays hidden until the class response holds at least one class.
		spinner_rl.setVisibility(View.GONE);
		versions = new PopMenu();
		// Must be loaded before inti(), because inti() calls getclassinfo(), which starts this
		// animation on the refresh icon.
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh);
		inti();
		// The index refers to class_list, whose order matches the menu, so the chosen class is
		// shown, saved and its tasks requested.
		versions.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				spinner_tv.setText(class_list.get(index).getClassName());
				classid = class_list.get(index).getID();
				SharedPreferencesUtil.saveSelectClassInfo(class_list.get(index).getClassName(), classid);
				getworkinfo(classid);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void inti() {
		aap.SetSquareViewAdpater(down_arrow_iv, 0.0425f, true);
		aap.SetViewAdapter(top_rl, 0.09f, 0f, false);
		aap.SetSquareViewAdpater(refresh_iv, 0.0625f, true);
		aap.SetSquareViewAdpater(back_iv, 0.0625f, true);
		aap.SetViewAdapter(spinner_rl, 0.068f, 0f, false);
		aap.SetViewAdapter(spinner_tv, 0f, 0.568f, false);
		aap.SetViewAdapter(spinner_rl2, 0f, 0.568f, false);

		aap.SetTextSize(spinner_tv, 40);
		aap.SetTextSize(workrecorda_tv, 45);

		// The class fetch goes last, after every view has been sized.
		getclassinfo();
	}

	@SuppressWarnings("deprecation")
	private void getworkinfo(String classid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("ClassID", classid);
		// Loading() has an empty body, so only the refresh spin shows progress.
		Loading();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetTeaTaskList, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.e(TAG, "result==" + result);
				// The response is parsed before the spin is stopped; parse errors are caught
				// inside analysis_json.
				analysis_json(result);
				disMissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "error==" + msg);
				disMissDialog();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void getclassinfo() {
		// The spin is stopped by disMissDialog() in both the success and the failure callback.
		refresh_iv.startAnimation(rotateAnimation);
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", SharedPreferencesUtil.GetUserName());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.VerifyRelationUser, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.e(TAG, "result==" + result);
				analysis_json2(result);
				disMissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "error==" + msg);
				// Only the class selector is hidden on failure; any task list already shown stays
				// in place.
				spinner_rl.setVisibility(View.GONE);
				disMissDialog();
			}
		});
	}

	/**
	 * Expects Success plus a data value that parses as a JSON object holding ClassList, a JSON
	 * array of classes; a missing key throws and lands in the catch.
	 */
	private void analysis_json2(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("Success")) {
				JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
				Gson gson = new Gson();
				// Both are cleared first so the menu never keeps classes from an earlier response.
				class_list.clear();
				versions.clearItems();
				// JSONObject.getString returns the text "null" for a JSON null, so that string is
				// checked alongside Java null.
				if (jsonObject2.getString("ClassList") != null && !jsonObject2.getString("ClassList").equals("null")) {
					class_list = gson.fromJson(jsonObject2.getString("ClassList"),
							new TypeToken<List<ClassInfo>>() {
							}.getType());
					if (class_list != null && class_list.size() != 0) {
						no_workrecorda.setVisibility(View.GONE);
						spinner_rl.setVisibility(View.VISIBLE);
						// A saved class ID is used as it stands and is not looked up in
						// class_list.
						if(SharedPreferencesUtil.getClassID()!=null&&!SharedPreferencesUtil.getClassID().equals("")){
							spinner_tv.setText(SharedPreferencesUtil.getClassname());
							classid = SharedPreferencesUtil.getClassID();
							getworkinfo(classid);
						}else{
							spinner_tv.setText(class_list.get(0).getClassName());
							classid = class_list.get(0).getID();
							getworkinfo(classid);
							// Only this branch saves a selection, so later loads reuse the first
							// class until the user picks another.
							SharedPreferencesUtil.saveSelectClassInfo(class_list.get(0).getClassName(), classid);
						}
						// Added in list order, which keeps menu index equal to class_list index.
						for (int i = 0; i < class_list.size(); i++) {
							versions.addItem(class_list.get(i).getClassName());
						}
					} else {
						spinner_rl.setVisibility(View.GONE);
						no_workrecorda.setVisibility(View.VISIBLE);
					}
				} else {
					no_workrecorda.setVisibility(View.VISIBLE);
					spinner_rl.setVisibility(View.GONE);
				}

			} else {
				no_workrecorda.setVisibility(View.VISIBLE);
				spinner_rl.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any parse failure only logs, leaving the views as they were.
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}
	}

	/**
	 * Expects Success plus data holding a JSON array of task records; a JSON null or an empty
	 * array shows the no-records hint.
	 */
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("Success")) {
				Gson gson = new Gson();
				workreportinfo_list.clear();
				if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("null")) {
					workreportinfo_list = gson.fromJson(jsonObject.getString("data"),
							new TypeToken<List<WorkReportInfo>>() {
							}.getType());
					if (workreportinfo_list != null && workreportinfo_list.size() != 0) {
						// A new adapter is built for every non-empty response instead of updating
						// the old one.
						wradapter = new TeacherWorkRecordAdapter(TeacherWorkRecordaActivity.this,
								workreportinfo_list);
						workrecord_list.setDivider(null);
						workrecord_list.setAdapter(wradapter);
						no_workrecorda.setVisibility(View.GONE);
					} else {
						no_workrecorda.setVisibility(View.VISIBLE);
					}
				} else {
					no_workrecorda.setVisibility(View.VISIBLE);
				}
			} else {
				Log.e(TAG, "===========================");
				no_workrecorda.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}
	}

	@OnClick(R.id.spinner_rl)
	private void spinner(View v) {
		// The menu opens only while the selector is visible, which requires a non-empty class
		// list.
		if (v.getVisibility() == View.VISIBLE) {
			versions.showAsDropDown(v, getApplicationContext(), v.getWidth());
		}
	}

	@OnClick(R.id.refresh_iv)
	private void refresh_iv(View v) {
		getclassinfo();
	}

	@OnClick(R.id.back_iv)
	private void back_iv(View v) {
		hind();
		// Hides this page's content, then calls ViewPager_MainActivtiy.updatePage with page 2 and
		// PersonalCenterActivity.
		ViewPager_MainActivtiy.updatePage(2, "C", PersonalCenterActivity.class);
	}

	/**
	 * Hiding the spinner too keeps the class selector from showing once the body is gone.
	 */
	public void hind() {
		body.setVisibility(View.GONE);
		spinner_rl.setVisibility(View.GONE);
	}

	private void Loading() {
	}

	/**
	 * Stops the refresh spin and dismisses the dialog only when one exists and is showing, so
	 * repeated calls do nothing harmful.
	 */
	private void disMissDialog() {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}
