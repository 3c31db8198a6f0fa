/*
 * Lists the units offered for the stored edition, grade and book reel. onCreate loads the refresh
 * animation, then init() either opens SelectCourseActivity and finishes when no grade is stored,
 * or requests the unit list and shows the edition and grade in the title. The refresh button
 * repeats the request. A successful non-empty response sets a new list adapter, while a failed,
 * empty or unparsable one shows the hint text.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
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
 * 单元下载页面
 * 
 */
public class UnitDownloadActivity extends BaseActivity{

	private String TAG = "UnitDownloadActivity";

	private MyProgressDialog dialog;

	@ViewInject(R.id.unitdownload_list)
	ListView unitdownload_list;

	@ViewInject(R.id.refresh_tv)
	TextView refresh_tv;

	@ViewInject(R.id.hint_tv)
	TextView hint_tv;

	private List<UnitInfo> unitlist=new ArrayList<UnitInfo>();

	private UnitDownloadAdapter adapter;

	RotateAnimation rotateAnimation;

	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;

	@ViewInject(R.id.top_tv)
	public TextView top_tv;

	private AutoAdapterPage aap = new AutoAdapterPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uintdownload);
		ViewUtils.inject(this);

		// Built here, but Loading() never shows it, so disMissDialog() finds it hidden and leaves
		// it.
		dialog = new MyProgressDialog(this, "加载中...");

		// Must exist before init(), since getcoourseinfo() starts this animation on the refresh
		// view.
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.refresh);
		// Sizing below still runs even when init() has already called finish() for a redirect.
		init();
		aap.SetViewAdapter(top_rl, 0.09f, 0f, false);
		aap.SetSquareViewAdpater(refresh_tv, 0.0625f, true);
		aap.SetTextSize(top_tv, 45);
		aap.SetTextSize(hint_tv, 40);
		Log.e(TAG, "=========<<<<<<<>>>>>>>>=========");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		// Any exception here, including one thrown while building the request, also redirects to
		// course selection.
		try {
			if (SharedPreferencesUtil.GetGrade() == null) { // 年级为空的时候需要重新确定年级
				Intent intent = new Intent(getApplicationContext(), SelectCourseActivity.class);
				startActivity(intent);
				finish();
			} else {
				getcoourseinfo();
				// Set right after the request is sent; the response arrives later on its callback.
				top_tv.setText(SharedPreferencesUtil.getEditionName() + "[" + SharedPreferencesUtil.GetGradeName() + "]");
			}
		} catch (Exception e) {
			Log.e(TAG, "===================" + e);
			Intent intent = new Intent(getApplicationContext(), SelectCourseActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "关闭页面。。。。");
	}

	@OnClick(R.id.refresh_tv)
	private void refresh(View v) {
		getcoourseinfo();
	}

	@SuppressWarnings("deprecation")
	public void getcoourseinfo() {
		refresh_tv.startAnimation(rotateAnimation);
		RequestParams params = new RequestParams();
		// Without a saved edition, the ID of the first entry in Configure.EditionList is sent, and
		// the + "" turns it into a string.
		if (SharedPreferencesUtil.getEditionID() == null) {
			params.addBodyParameter("EditionID", Configure.EditionList.get(0).getID() + "");
		} else {
			params.addBodyParameter("EditionID", SharedPreferencesUtil.getEditionID());
		}
		// Grade and book reel come straight from saved preferences; grade is known to be non-null
		// when reached from init().
		params.addBodyParameter("GradeID", SharedPreferencesUtil.GetGrade());
		params.addBodyParameter("BookReelID", SharedPreferencesUtil.GetBook_Reel());
		Loading();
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
				Log.e(TAG, "result==" + responseInfo.result);
				analysis_json(responseInfo.result);
				disMissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "error==" + msg);
				hint_tv.setVisibility(View.VISIBLE);
				// A timeout is recognised only by this exact message text; every other failure
				// gets the generic network-failure toast.
				if (msg.equals("java.net.SocketTimeoutException")) {
					Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
				} else {
					Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
				}
				disMissDialog();
			}
		});
	}

	/**
	 * Expects Success plus data holding a JSON array of units; a JSON null arrives as the string
	 * "null" and shows the hint.
	 */
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("Success")) {
				Gson gson = new Gson();
				if (jsonObject.getString("data") != null && !jsonObject.getString("data").equals("null")) {
					unitlist = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<UnitInfo>>() {
					}.getType());
					if (unitlist != null && unitlist.size() != 0) {
						hint_tv.setVisibility(View.GONE);
						// A fresh adapter replaces the old one on each non-empty response.
						adapter = new UnitDownloadAdapter(UnitDownloadActivity.this, unitlist);
						unitdownload_list.setDivider(null);
						unitdownload_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						hint_tv.setVisibility(View.VISIBLE);
					}
				} else {
					hint_tv.setVisibility(View.VISIBLE);
				}
			} else {
				hint_tv.setVisibility(View.VISIBLE);
				Toast_Util.ToastString(getApplicationContext(), "没有下载的单元");
			}
		} catch (Exception e) {
			hint_tv.setVisibility(View.VISIBLE);
		}
	}

	private void Loading() {
	}

	/**
	 * Stops the refresh spin, and dismisses the dialog only if it is showing.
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
