/*
 * Base for the app's screens. onCreate makes the window full screen with no title, runs shared
 * setup helpers, and adds the activity to MyApplication.activities; onDestroy removes it.
 * exitApplication and exitactivity finish activities from that list. Pressing back twice within
 * two seconds clears the Session and the ViewPager page list, sends a logout without going to the
 * login screen, and finishes every registered activity. loginout posts the stored UserID to
 * Configure.AppLoginOut. When tologin is set and the reply reports success, it finishes all
 * activities, blanks the stored user data and opens LoginActivity.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalrino.lisspeaking.application.MyApplication;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.ResolutionUtil;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.StrictModeWrapper;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class BaseActivity extends Activity {

	private final String TAG = "BaseActivity";

	private MyProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestWindowFeature has to run before setContentView, which is why subclasses call
		 // super.onCreate first.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Util.createNomedia(); // create nomedia to avoid scanner scan
		SharedPreferencesUtil.initPreferences(this);// 获取用户信息初始化
		ResolutionUtil.getResolution(this); // 获取分辨率
		new AutoAdapterPage();
		StrictModeWrapper.init(this);

		MyApplication app = (MyApplication) getApplication();
		// Every created activity is added here so that exitApplication and exitactivity can finish
		// them. onDestroy removes it again.
		app.activities.add(this);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MyApplication) getApplication()).activities.remove(this);
	}



	/**
	 * Starting at zero means the first back press always shows the reminder toast instead of
	 * exiting.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at time t shows the toast; a second press at t+1500 ms exits, but
			// one at t+2500 ms shows the toast again and restarts the two-second window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
	        } else {
				Session ss = Session.getSession();
				ss.cleanUpSession();
				if(null!=ViewPager_MainActivtiy.listViews&&ViewPager_MainActivtiy.listViews.size()>0) {
					ViewPager_MainActivtiy.listViews.remove();
					ViewPager_MainActivtiy.listViews.clear();
				}
				// With tologin false, no dialog is shown and a successful reply is only logged
				// before every activity is finished.
				loginout(false,null);
				exitApplication();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出应用
	 */
	public void exitApplication() {
		MyApplication app = (MyApplication) this.getApplication();
		if (null != app) {
			// Every registered activity is finished, including the caller.
			for (Activity act : app.activities) {
				act.finish();
			}
		}
	}

	/**
	 * 关闭除指定页面外的所有页面
	 */
	public void exitactivity(String activityname) {
		// Keeps each activity whose class string contains activityname and finishes the rest.
		// Because this is a substring match, passing "LoginActivity" keeps any class whose name
		// includes that text.
		MyApplication app = (MyApplication) this.getApplication();
		if (null != app) {
			for (Activity act : app.activities) {
				Log.e(TAG, "===========getClass==" + act.getClass());
				Log.e(TAG, "===========222222222222==" + act.getClass().toString().indexOf(activityname));
				if (act.getClass().toString().indexOf(activityname) < 0) {
					Log.e(TAG, "关闭==" + act.getClass());
					act.finish();
				}
			}
		}
	}



	/**
	 * The dialog is owned by the activity passed in, which may not be this one.
	 */
	private void Loading(Activity activity) {

		dialog = new MyProgressDialog(activity, "正在退出登录...");
		dialog.show();
		dialog.setCancelable(false);
	}


	private void disMissDialog() {
		if(null != dialog && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * 调用登出命令
	 */

	public void loginout(final boolean tologin, final Activity activity){
		try {
			Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			if(tologin)
				Loading(activity);

			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("UserID",SharedPreferencesUtil.GetUserID());
			// The HttpUtils client is built with a timeout of 125000 ms for the logout request.
			HttpUtils http = new HttpUtils(125000);
			http.send(HttpRequest.HttpMethod.POST, Configure.AppLoginOut,
					params, new RequestCallBack<String>() {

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
							disMissDialog();
							if(tologin){
								try {
									JSONObject jobject = new JSONObject(responseInfo.result);
									// Success is read as a string, so a JSON boolean true also
									// matches "true".
									if(jobject.getString("Success").equals("true")) {
											MyApplication app = (MyApplication) activity.getApplication();
											if (null != app) {
												for (Activity act : app.activities) {
													Log.e(TAG, "===========" + act);
													act.finish();
												}
											}

											// Stored user fields are overwritten with empty
											// strings and zero before LoginActivity is opened, so
											// the next screen starts with no user.
											SharedPreferencesUtil.saveUserDataToPreferences("", "", "", "", 0);
											Intent intent = new Intent(activity, LoginActivity.class);
											activity.startActivity(intent);
											activity.finish();
										}else {
											Toast_Util.ToastString(activity, "退出登录失败！");
										}

								} catch (Exception e) {
									Log.e(TAG, "aaaaaaaaaaaaaaaaaaaaaaa==" + e);

								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							Log.e(TAG, "注销失败");
							disMissDialog();
							Toast_Util.ToastString(activity, "退出登录失败！");
						}


					});
		} catch (Exception e) {
			Log.e(TAG, "注销失败=="+e);
			disMissDialog();
			Toast_Util.ToastString(activity, "退出登录失败！");
		}
	}

	/**
	 * 启动服务
	 */
	private void startLogService() {
		// The service is found by its action name, and setPackage limits the match to this app's
		// own package.
		Intent intent = new Intent("android.intent.action.log");
		intent.setPackage(getPackageName());
		startService(intent);
	}

	/**
	 * 关闭服务
	 */
	private void stopLogService() {
		Intent intent = new Intent("android.intent.action.log");
		intent.setPackage(getPackageName());
		stopService(intent);
	}



}
