/*
 * Shows the teaching units available for the stored edition, grade and book reel so homework can
 * be assigned. At start, refreshinfo sends the user to SelectCourseActivity and finishes if no
 * grade is stored or reading it throws. Otherwise it posts those settings to Configure.GetUnitList
 * while the refresh icon spins. It then fills the list through SelectUnitAdapter, or shows hint_tv
 * when the request fails, the data is null or empty, or parsing throws. Tapping the refresh icon
 * repeats this, and manual select opens SelectClassActivity.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.SelectUnitAdapter;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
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

public class AssginHomeWorkActivity extends BaseActivity {

	private String TAG = "AssginHomeWorkActivity";
	/**
	 * Used in nint to scale the title bar, bottom bar, refresh icon and text sizes.
	 */
	private AutoAdapterPage aap = new AutoAdapterPage();
	private SelectUnitAdapter sua;
	private List<UnitInfo> unitlist = new ArrayList<UnitInfo>();
	// 标题部分
	@ViewInject(R.id.title_rl)
	RelativeLayout title_rl;
	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;
	@ViewInject(R.id.assgin_unit_tv)
	TextView assgin_unit_tv;

	// 单元部分
	@ViewInject(R.id.select_unit_lv)
	ListView select_unit_iv;
	@ViewInject(R.id.hint_tv)
	TextView hint_tv;

	// 底部部分
	@ViewInject(R.id.bottom_ll)
	LinearLayout bottom_ll;
	@ViewInject(R.id.automaticselect_tv)
	TextView automaticselect_tv;
	@ViewInject(R.id.manualselect_tv)
	TextView manualselect_tv;

	RotateAnimation rotateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assginhomework);
		// Loaded before nint runs, because refreshinfo starts this animation on refresh_iv when it
		// sends the request.
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh);
		// Injection must come before nint, which reads the injected views.
		ViewUtils.inject(this);
		nint();
	}

	private void nint() {
		refreshinfo();
		aap.SetSquareViewAdpater(refresh_iv, 0.0625f, true);
		
		aap.SetViewAdapter(title_rl, 0.09f, 0, false);
		aap.SetViewAdapter(bottom_ll, 0.078f, 0, false);
		
		aap.SetTextSize(assgin_unit_tv, 45);
		aap.SetTextSize(automaticselect_tv, 40);
		aap.SetTextSize(manualselect_tv, 40);
		aap.SetTextSize(hint_tv, 40);
	}

	// 未选年级时跳转选课，否则加载单元列表
	public void refreshinfo() {

		// Any exception while reading the stored grade is handled the same way as a missing grade:
		// the user is sent to choose a course.
		try {
			if (SharedPreferencesUtil.GetGrade() == null) {
				Intent intent = new Intent(this.getApplicationContext(), SelectCourseActivity.class);
				startActivity(intent);
				this.finish();
			} else
				getcoourseinfo();

		} catch (Exception e) {
			Intent intent = new Intent(this.getApplicationContext(), SelectCourseActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	@OnClick(R.id.refresh_iv)
	private void refresh(View v) {
		refreshinfo();
	}
	
	@OnClick(R.id.manualselect_tv)
	private void manualselect(View v) {
		Intent intent = new Intent(this.getApplicationContext(), SelectClassActivity.class);
		startActivity(intent);
	}
	
	

	// 获取单元列表
	public void getcoourseinfo() {
		refresh_iv.startAnimation(rotateAnimation);
		RequestParams params = new RequestParams();
		// With no stored edition, the ID of the first entry in Configure.EditionList is sent as a
		// string instead.
		if (null == SharedPreferencesUtil.getEditionID()) {
			params.addBodyParameter("EditionID",
					new StringBuilder(String.valueOf(Configure.EditionList.get(0).getID())).toString());
		} else {
			params.addBodyParameter("EditionID", SharedPreferencesUtil.getEditionID());
		}
		params.addBodyParameter("GradeID", SharedPreferencesUtil.GetGrade());
		params.addBodyParameter("BookReelID", SharedPreferencesUtil.GetBook_Reel());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetUnitList, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinning animation is cancelled on both success and failure, so the icon
				// stops once a reply arrives.
				if (null != rotateAnimation) {
					rotateAnimation.cancel();
				}
				Log.e(TAG, "result==" + responseInfo.result);
				analysis_json(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "error==" + msg);
				hint_tv.setVisibility(View.VISIBLE);
				if (null != rotateAnimation) {
					rotateAnimation.cancel();
				}
				// Timeouts are told apart by comparing the message text; every other failure gets
				// a general network message.
				if (msg.equals("java.net.SocketTimeoutException")) {
					Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
				} else {
					Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
				}
			}

		});
	}

	/**
	 * A missing "Success" or "data" key makes getString throw, and the catch shows the hint. A
	 * JSON null in "data" comes back from getString as the text "null", which the check below
	 * catches.
	 */
	private void analysis_json(String result) {
				
		try {
			JSONObject jobject = new JSONObject(result);
			if (jobject.getBoolean("Success")) {
				Gson g = new Gson();
				if(jobject.getString("data")== null || jobject.getString("data").equals("null")){
					hint_tv.setVisibility(View.VISIBLE);
					return;
				}
				
				unitlist = g.fromJson(jobject.getString("data"), new TypeToken<List<UnitInfo>>() {}.getType());
				if (null != unitlist && unitlist.size() != 0) {
					hint_tv.setVisibility(View.GONE);
					// A new adapter is built on every successful load, so refreshing replaces the
					// list instead of adding to it.
					sua = new SelectUnitAdapter(this,unitlist);
					select_unit_iv.setAdapter(sua);
					sua.notifyDataSetChanged();
				} else
					hint_tv.setVisibility(View.VISIBLE);

			} else {
				// Success false shows both the hint and a toast that there are no units to assign.
				hint_tv.setVisibility(View.VISIBLE);
				Toast_Util.ToastString(getApplicationContext(), "没有布置作业的单元");
			}

		} catch (Exception e) {
			hint_tv.setVisibility(View.VISIBLE);
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}

	}

}
