/*
 * Shows the questions of one unit, grouped into parts and paged in a ViewPager. The unit ID and
 * title come from the launching intent's extras, and the ID is posted to the question endpoint. On
 * success the JSON "data" array is parsed into Question objects, grouped and sorted by
 * QuestionUtil, and handed to MoudleAdapter together with a Handler. The adapter can close this
 * activity by sending FINISH_MODULE_ACTIVITY through that Handler. Network or parse failures show
 * a failure layout whose refresh button repeats the same request.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.MoudleAdapter;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModuleActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private Handler handler;
	private MyProgressDialog dialog;	
	private ViewPager moudles;
	private MoudleAdapter adapter;	
	private RelativeLayout loadLayout;
	private TextView loadFailed;
	private Button refresh;
	
	private final String TAG="ModuleActivity";
	private List<Question> questionList = new ArrayList<Question>();
	/**
	 * Filled only by getGson, which passes it to the grouping helper, replaces it with the sorted
	 * result and gives it to a new adapter.
	 */
	private List<PartContent> contents = new ArrayList<PartContent>();		//分好类的List
	/**
	 * Both stay empty when the extras lack their keys; the request then posts an empty UnitID and
	 * the title shows only its suffix.
	 */
	private String unitId = "";
	private String unitTitle = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moudle);
		// Order matters: receiveData fills unitTitle before initialize sets the title, and unitId
		// before the request sends it; the request also needs the views that initialize looks up.
		receiveData();
		initialize();	//初始化控件获取实例
		getQuestionByUnit(unitId);
	}

	//初始化控件获取实例
	private void initialize() {
		back = (ImageButton) findViewById(R.id.imageButton_back);
		title = (TextView) findViewById(R.id.textView_title);
		moudles = (ViewPager) findViewById(R.id.viewpager_moudle);
		loadLayout = (RelativeLayout) findViewById(R.id.relativeLayout_load_failed);
		loadFailed = (TextView) findViewById(R.id.textView_load_failed);
		refresh = (Button) findViewById(R.id.button_refresh);
		
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		
		
		// If the role matches neither constant, the title keeps whatever text the layout gives it.
		if(SharedPreferencesUtil.GetUserRole().equals(Configure.TEACHER_ROLE)){
			title.setText(unitTitle + " 题库浏览");
		} else if(SharedPreferencesUtil.GetUserRole().equals(Configure.STUDENT_ROLE)){
			title.setText(unitTitle + " 练习模式");
		}
		
		createHandler();
	}
	
	public void receiveData() {
		Intent in = getIntent();
		Bundle bn = in.getExtras();
		if (bn != null) {
			if (bn.containsKey("unitId")) {
				Log.e("Bundle", "接收activity发送的UnitId");
				unitId = bn.getString("unitId");
				Log.e(TAG, "unitId:"+unitId);
			}
			if (bn.containsKey("unit_title")) {
				Log.e("Bundle", "接收activity发送的unit_title");
				unitTitle = bn.getString("unit_title");
				Log.e(TAG, "unitTitle:"+unitTitle);
			}
		}
	}
	
	private void createHandler() {
		// The Handler is handed to the adapter, so FINISH_MODULE_ACTIVITY sent from there closes
		// this activity; any other message code is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Values.FINISH_MODULE_ACTIVITY:
					finish();
					break;
				}
			}
		};
	}
	
	private void getQuestionByUnit(String unitId) {
		// Each call builds a new dialog; disMissDialog can only close the most recent one.
		Loading();
		Log.e("ModuleActivity", "getQuestionByUnit");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UnitID", unitId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.GetQuestionByUnit, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.e(TAG, "getQuestionByUnit----onLoading");
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.e(TAG, "getQuestionByUnit----onStart");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// loadFailed dismisses the dialog again, but the isShowing check makes the second
				// call do nothing.
				disMissDialog();
				Log.e(TAG, "getQuestionByUnit----onFailure" + error);
				loadFailed();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "result: " + responseInfo.result);
				// The failure layout is hidden before parsing; an empty body then shows no retry
				// button, while an unusable one shows the failure layout again.
				loadLayout.setVisibility(View.GONE);
				getGson(responseInfo.result);
				disMissDialog();
			}
		});
	}
	
	//获取Gson
	public void getGson(String result){
		// A null or empty body only raises a toast; the dialog is closed by onSuccess after this
		// returns.
		if(result==null||result.length()==0){
			Toast_Util.ToastString(getApplicationContext(), "网络连接错误");
		}else
		try {
			JSONObject jsonObject = new JSONObject(result); 
			// A missing "Success" key or a non-boolean value throws, so it ends in the catch block
			// like malformed JSON.
			boolean success = jsonObject.getBoolean("Success");
			if(success){
				Gson gson = new Gson();
				// The "data" value must be a JSON array string; Gson maps each element to a
				// Question.
				questionList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<Question>>() {}.getType());
				Log.d(TAG, "QuestionsByUnit:"+questionList.size());
				Log.d(TAG, "QuestionsByUnit:"+questionList.toString());
				contents = QuestionUtil.questionByPart(questionList, contents);
				Log.e(TAG, "questionByPart:"+contents.size());
				Log.e(TAG, "questionByPart:"+contents.toString());
				contents = QuestionUtil.sortByPart(contents);
				Log.e(TAG, "sortByPart:"+contents.size());
				Log.e(TAG, "sortByPart:"+contents.toString());
				// A new adapter is built on every successful load, so a retry replaces the pages
				// instead of adding to them.
				adapter = new MoudleAdapter(getApplicationContext(), handler, contents, unitId, unitTitle);
				moudles.setAdapter(adapter);
			}else{
				// When Success is false, only the server's message is shown; the failure layout
				// stays hidden, so no retry button appears.
				Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Parse and key errors show the failure layout with its retry button.
			Log.e(TAG, "ssssssssssssssssssss=" + e);
			loadFailed();
		}
	}
	
	//显示加载对话框
	private void Loading() {
		dialog = new MyProgressDialog(ModuleActivity.this, "数据加载中...");
		dialog.show();
		// Because the dialog cannot be cancelled, the back key cannot close it; only the success
		// or failure paths do.
		dialog.setCancelable(false);
	}
	
	//关闭加载对话框
	private void disMissDialog(){
		// The null check covers calls made before Loading has ever run.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	//加载失败，重新加载
	private void loadFailed() {
		disMissDialog();
		loadLayout.setVisibility(View.VISIBLE);
	}
	
	//刷新
	private void refresh() {
		loadLayout.setVisibility(View.GONE);
		getQuestionByUnit(unitId);
	}
	
	//点击事件回调
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_back:
				// Back opens the main pager activity explicitly and then finishes this one.
				Intent intent = new Intent(getApplicationContext(), ViewPager_MainActivtiy.class);
				startActivity(intent);
				finish();
			break;
		case R.id.button_refresh:
			refresh();
			break;
		}
	}
}
