/*
 * Runs the sign-in screen. On creation it skips straight to the main pager when a non-empty user
 * ID and true name are already stored; otherwise it shows the form. The login button checks the
 * network and the input, then posts the credentials with xUtils. The reply goes through
 * getresLogin and then getLoginGson, which save the user into SharedPreferencesUtil and post a
 * message to mHandler. mHandler then picks the next screen from the stored true name and role.
 * Every path shares the stored preferences and the single progress dialog field.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	public static Activity instance = null;
	private static final String TAG = "LoginActivity";
	/** 登录 */
	private EditText login_account_et, password_et;
	private Button login_bt;
	/** 忘记密码. */
	private TextView forget_password_tv,register_tx,quick_tv;
	/** 底部三方图标. */
	private ImageView head_iv,login_qq,login_sina;
	/** 进度条. */
	private MyProgressDialog dialog;
	private LinearLayout third_llt;
	private View quick_line;
	
	private AutoAdapterPage aap;

	/**
	 * Filled by getLoginGson from the reply's "data" field.
	 */
	UserInfo userInfo = null;
	/**
	 * Receives the outcomes of the login parsing. what 1 means success and role-based routing, 2
	 * goes straight to the main pager, and -1 shows the text stored under the Bundle key "error".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast_Util.ToastString(getApplicationContext(), R.string.login_ok);
				Log.e("登录成功", "登录成功=");
				SharedPreferencesUtil.saveLoginTime();
				//登录后清空用户选择的年级，教材，册数
				SharedPreferencesUtil.saveSelectClassInfo("","");
				String truename = SharedPreferencesUtil.GetTrueName();
				String role = SharedPreferencesUtil.GetUserRole();
				
				// Routing example: an empty true name, or a role such as "5", opens
				// IdentityActivity in "update" mode with both values attached. Only roles "12" and
				// "26" with a non-empty name go on to the course or main screens.
				if(truename == null || truename.equals("") ||(!role.equals("12") && !role.equals("26"))){
					Intent intent = new Intent(getApplicationContext(), IdentityActivity.class);
					intent.putExtra("model", "update");
					intent.putExtra("TRUENAME", truename);
					intent.putExtra("ROLE", role);
					startActivity(intent);
				}else{
					try {
						if(role.equals("26")){
							// Role "26" passes nulls for grade, book and reel, so no earlier
							// selection survives, and always goes to SelectCourseActivity.
							SharedPreferencesUtil.savegrade_bookreelToPreferences(null,null,null);
							Intent intent = new Intent(getApplicationContext(), SelectCourseActivity.class);
							startActivity(intent);
						}else{
							// Role "12" needs a stored grade to reach the main pager; with no
							// grade it must pick a course first.
							if(SharedPreferencesUtil.GetGrade() == null){
								Intent intent = new Intent(getApplicationContext(), SelectCourseActivity.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(getApplicationContext(), ViewPager_MainActivtiy.class);
								startActivity(intent);
							}
						}

					} catch (Exception e) {
						Log.e(TAG,"==================="+e);
						Intent intent = new Intent(getApplicationContext(), SelectCourseActivity.class);
						startActivity(intent);
					}
				}
				finish();
				disMissDialog();
				break;
			case 2:
				SharedPreferencesUtil.saveLoginTime();
				Toast_Util.ToastString(getApplicationContext(), R.string.login_ok);
				Intent intent2 = new Intent(getApplicationContext(),ViewPager_MainActivtiy.class);
				startActivity(intent2);
				finish();
				disMissDialog();
				break;
			case -1:
				// The dialog is closed before the toast so the error text is not hidden behind it.
				disMissDialog();
				Bundle b = msg.getData();
				String error = b.getString("error");
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_login2);
		
		aap=new AutoAdapterPage();
		// The form only appears when a stored ID or true name is missing or empty. For example, ID
		// "123" with an empty true name falls through to the form without clearing the class info.
		// If either value is null, the class info is cleared first.
		if(SharedPreferencesUtil.GetUserID()!=null && SharedPreferencesUtil.GetTrueName() !=null){
			if( !SharedPreferencesUtil.GetUserID().equals("")
					&& !SharedPreferencesUtil.GetTrueName().equals("")){
					Intent intent=new Intent(getApplicationContext(),
							ViewPager_MainActivtiy.class);
					startActivity(intent);
					finish();
					return;
			}
		}else{
			SharedPreferencesUtil.saveSelectClassInfo("","");
		}
		
		// Set only when the login form is actually shown, so the static reference stays null after
		// an auto-login redirect; cleared again when this screen is destroyed.
		instance = this;
		Initialization();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only if it still points here, so destroying an older LoginActivity
		// does not null out a newer one that has already set instance.
		if (instance == this) {
			instance = null;
		}
	}

	private void Initialization() {
		
		login_account_et=(EditText) findViewById(R.id.login_account_et);
		password_et=(EditText) findViewById(R.id.password_et);
		forget_password_tv=(TextView) findViewById(R.id.forget_password_tv);
		login_bt=(Button) findViewById(R.id.login_bt);
		register_tx=(TextView) findViewById(R.id.register_tx);
		login_qq=(ImageView) findViewById(R.id.login_qq);
		login_sina=(ImageView) findViewById(R.id.login_sina);
		head_iv=(ImageView) findViewById(R.id.head_iv);
		quick_tv=(TextView) findViewById(R.id.quick_tv);
		quick_line=findViewById(R.id.quick_line);
		third_llt=(LinearLayout) findViewById(R.id.third_llt);
		
		login_bt.setOnClickListener(this);
		login_qq.setOnClickListener(this);
		login_sina.setOnClickListener(this);
		register_tx.setOnClickListener(this);
		
		// Returning true consumes the whole gesture, so the screen change happens here on
		// ACTION_UP rather than through any click listener. ACTION_DOWN only greys the background
		// as press feedback.
		forget_password_tv.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//按下背景色为灰色
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#D8D3D0")); 
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent=new Intent(getApplicationContext(),ForgetPasswordActivity.class);
					startActivity(intent);
					v.setBackgroundColor(Color.parseColor("#00000000")); 
					forget_password_tv.setTextColor(Color.WHITE);
				}
				//将事件拦截
				return true;
			}
		});
		
		// Works the same way as the forgot-password handler, but also finishes this activity, so
		// going back from registration does not return here.
		register_tx.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//按下背景色为灰色
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#D8D3D0")); 
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent=new Intent(getApplicationContext(),RegisterAcitivty.class);
					startActivity(intent);
					v.setBackgroundColor(Color.parseColor("#00000000")); 
					register_tx.setTextColor(Color.WHITE);
					finish();
				}
				//将事件拦截
				return true;
			}
		});
		
		adaptivePage();
	}

	/**
	 * Must run after Initialization has looked up every view, because each call sizes a view
	 * reference found there.
	 */
	private void adaptivePage(){
		aap.SetSquareViewAdpater(head_iv, 0.25f, true);
		aap.SetViewAdapter(login_account_et, 0.068f, 0, false);
		aap.SetViewAdapter(password_et, 0.068f, 0, false);
		aap.SetViewAdapter(login_bt, 0.068f, 0, false);
		
		aap.SetSquareViewAdpater(login_qq, 0.15f, false);
		aap.SetSquareViewAdpater(login_sina, 0.15f, false);
		aap.SetViewAdapter(third_llt, 0, 0, false, 0, 0.032f, 0, 0.048f);
		
		aap.SetViewAdapter(quick_line, 0, 0, false, 0.031f, 0, 0.031f, 0.02f);
		
		aap.SetTextSize(register_tx,40);
		aap.SetTextSize(login_account_et,40);
		aap.SetTextSize(password_et,40);
		aap.SetTextSize(login_bt,40);
		aap.SetTextSize(forget_password_tv,40);
		aap.SetTextSize(quick_tv,40);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * The register and forgot-password cases open their screen and finish this one. The login case
	 * checks network availability before validation, so no input errors are shown while offline.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tx:
			Intent intent2 = new Intent(getApplicationContext(),RegisterAcitivty.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.register_bt:
			Intent intent = new Intent(getApplicationContext(),RegisterAcitivty.class);
			startActivity(intent);
			finish();
			break;
		case R.id.forget_password_tv:
			Intent intent1=new Intent(getApplicationContext(),ForgetPasswordActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.login_bt:
			Log.e("网络检查", ""+NetWorkHelper.IsHaveInternet(this));
			if (NetWorkHelper.IsHaveInternet(this)) {
				if (validate()) {
					// The raw field texts are sent without trimming. Later the saved password is
					// trimmed: " abc123 " is sent with its spaces but stored as "abc123".
					httplogin(login_account_et.getText().toString(),password_et.getText().toString());
				}
			} else {
				Toast_Util.ToastString(this, R.string.no_network);
			}
			break;
		case R.id.login_qq:
			if (NetWorkHelper.IsHaveInternet(this)) {
				
			} else {
				Toast_Util.ToastString(this, R.string.no_network);
			}
			break;
		case R.id.login_sina:
			if (NetWorkHelper.IsHaveInternet(this)) {
				
			} else {
				Toast_Util.ToastString(this, R.string.no_network);
			}
			break;

		}
	}

	/**
	 * Shows the non-cancelable dialog, then posts UserName, Password and the app ID to the login
	 * address. The callbacks close the dialog on both success and failure.
	 */
	private void httplogin(String username,String Password) {

		Loading();
		

		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName",username);
		params.addBodyParameter("Password",Password);
		params.addBodyParameter("appID",Configure.AppID);
		HttpUtils http = new HttpUtils();
		Log.e(TAG,"url===="+Configure.AppLogin);
		http.send(HttpRequest.HttpMethod.POST, Configure.AppLogin,params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 成功返回的结果

				String result = responseInfo.result;

				Log.e(TAG, "result received");
				
				// getLoginGson only queues handler messages, so routing happens after this
				// callback returns. Calling disMissDialog here and again in the handler is
				// harmless because of its isShowing guard.
				getLoginGson(result);	
				disMissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				Log.e(TAG + "===" + (msg.indexOf("ConnectTimeoutException")), "error==" + msg);
				disMissDialog();
				// The timeout text is chosen only when msg equals exactly
				// "java.net.SocketTimeoutException"; any other failure text gets the generic
				// message.
				if(msg.equals("java.net.SocketTimeoutException")){
					Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
				}else{
					Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
				}
				
			}

		});
	
	}

	
	private void logout(){

		dialog.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName",login_account_et.getText().toString());
		
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, Configure.GetUserInfoByName,params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				
				Log.e(TAG, "aaaa注销");
				disMissDialog();
				getLoginGson(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, "error==" + msg);
				disMissDialog();
				if(msg.equals("java.net.SocketTimeoutException")){
					Toast_Util.ToastString(getApplicationContext(), "连接网络超时");
				}else{
					Toast_Util.ToastString(getApplicationContext(), "连接网络失败");
				}

			}
		});
	}

	/**
	 * Does nothing unless getresLogin accepts the reply. Gson then maps the "data" field to
	 * UserInfo. If that mapping or anything after it throws, a -1 message with a generic failure
	 * text is queued.
	 */
	public void getLoginGson(String result) {
		if (getresLogin(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				Gson gson = new Gson();

				userInfo = gson.fromJson(jsonObject.getString("data"),UserInfo.class);
				// The message is queued rather than handled at once, so on the main thread
				// handleMessage runs after this method returns. By then the user data below has
				// been saved, which the routing in the handler reads back.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				
				Log.e(TAG, "getUserRoles==" + userInfo.getUserRoles());

				// The user is saved only when the reply carries a user ID. The password comes from
				// the field, not the reply.
				if (userInfo.getUserID() != null) {
					
					SharedPreferencesUtil.saveUserDataToPreferences(
							userInfo.getUserID(),
				            userInfo.getUserName(),
				            password_et.getText().toString().trim(),
							userInfo.getTrueName(),
							userInfo.getUserRoles());
					// Role 26 also starts the relation request. Nothing here waits for it, so the
					// handler may route before the relation data is stored.
					if(userInfo.getUserRoles() == 26){
						GetTeaRelation();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "ssssssssssssssssssss=" + e);
				Message msg = new Message();
				msg.what = -1;
                msg.getData().putString("error", "登录失败");
                mHandler.sendMessage(msg);
				}
		}
	}

	private boolean alreadyLogin(String result) {
		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("message").toString().indexOf("在线") != -1) {
				flag = true;
			}
		} catch (Exception e) {
			disMissDialog();
			Message msg = new Message();
			msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
		}
		return flag;
	}

	/**
	 * Returns true only when the reply's boolean "Success" is true. For example
	 * {"Success":false,"message":"x"} queues a -1 message with "x" and returns false. A body that
	 * is not JSON, or has no "Success" key, closes the dialog and queues the generic failure text.
	 */
	private boolean getresLogin(String result) {
		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("Success");
			Log.e(TAG + "=ggggggggggg", "ggggggggggg=" + success);
			if (success) {
				Log.e(TAG + "=ggggggggggg", "okokokokoko=" + success);
				flag = true;
			} else {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error", jsonObject.getString("message").toString());
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			disMissDialog();
			Message msg = new Message();
			msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
		}
		return flag;
	}

	// 验证用户输入
	private boolean validate() {
		boolean flag = false;
		String login_account = login_account_et.getText().toString();
		String password = password_et.getText().toString();
		if (!login_account.equals("") && login_account.length() != 0) {
			if (!password.equals("") && password.length() != 0) {
				if (password.length() < 6) {
					password_et.setFocusable(true);
					password_et.requestFocus();
					Toast_Util.ToastString(getApplicationContext(),R.string.password_length);
				} else {
					flag = true;
				}
			} else {
				password_et.setFocusable(true);
				password_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), R.string.input_password);
			}
		} else {
			login_account_et.setFocusable(true);
			login_account_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(),R.string.input_username);
		}
		return flag;
	}

	// 开启进度条
	private void Loading() {
		// A new dialog replaces the field on each call. setCancelable(false) means the back key
		// cannot close it, so only disMissDialog does.
		dialog = new MyProgressDialog(this, "登录中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	// 关闭进度条
	private void disMissDialog() {
		// The null check covers calls made before Loading ever ran. The isShowing check lets
		// several paths dismiss the same dialog safely.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * 获取老师绑定关系
	 */
	private void GetTeaRelation(){
		RequestParams params = new RequestParams();
		// Reads the user ID back from preferences, so it relies on getLoginGson saving the user
		// before calling this method.
		params.addBodyParameter("SelfID",SharedPreferencesUtil.GetUserID());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetTeaRelation, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e(TAG, "=========获取老师绑定关系========");
				try {
					// The "data" field holds a nested JSON object. Its "Message" value goes to
					// saveISRemoveRelation, and its OtherID, SelfID and ID go to saveRelationID.
					JSONObject obj = new JSONObject(responseInfo.result);
					String data = obj.getString("data");
					if(data != null){
						JSONObject jsonObject = new JSONObject(data);
						String RelationID =jsonObject.getString("ID");
						Log.e(TAG, "绑定关系=====RelationID="+RelationID);
						
						SharedPreferencesUtil.saveISRemoveRelation(jsonObject.getString("Message"));
						SharedPreferencesUtil.saveRelationID(jsonObject.getString("OtherID"),
								jsonObject.getString("SelfID"),RelationID);
					}else{
						SharedPreferencesUtil.saveRelationID("", "", "");
					}
				} catch (Exception e) {
					// Any parse error or missing key stores three empty strings, the same as a
					// network failure below, so later reads find empty values rather than data
					// from an earlier login.
					SharedPreferencesUtil.saveRelationID("", "", "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				SharedPreferencesUtil.saveRelationID("", "", "");;
			}

		});
	}
}
