/*
 * Registration screen that checks an account and a password pair and then posts them to a
 * registration endpoint. When the register button is clicked, onClick calls Verification, which
 * validates the input and sets the isphone field to "phone" or "email"; register then reads that
 * field, so Verification must run first. register shows a blocking progress dialog and sends the
 * POST. On success, AnalysisJson parses the reply, saves the returned user to preferences and
 * opens IdentityActivity, and both callbacks close the dialog. The back and login controls return
 * to LoginActivity and finish this screen.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Verificat;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class RegisterAcitivty extends Activity implements View.OnClickListener {

	private TextView back;
	private TextView login_tv;
	private ImageView head_image;
	private EditText username_et;
	private EditText register_pwd_et;
	private EditText register_pwd2_et;
	private Button register_bt;
	/**
	 * Holds "phone" or "email", as set by the latest Verification call; register uses it to decide
	 * whether the account goes into the phone or the email body field.
	 */
	private String isphone = "phone";
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * A new dialog is created for each submission in Loading and is closed by disMissDialog from
	 * both network callbacks.
	 */
	private MyProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView installs the layout,
		// because Android rejects window features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register2);
		Initialization();
	}
	/**
	 * Binds the layout views, attaches this activity as click listener and applies screen-relative
	 * sizing; it runs once from onCreate after the layout is set.
	 */
	private void Initialization(){
		back = (TextView)findViewById(R.id.back_tv);
		login_tv = (TextView)findViewById(R.id.login_tv);
		head_image = (ImageView)findViewById(R.id.head_image);
		username_et = (EditText)findViewById(R.id.username_et);
		register_pwd_et = (EditText)findViewById(R.id.register_pwd_et);
		register_pwd2_et = (EditText)findViewById(R.id.register_pwd2_et);
		register_bt = (Button)findViewById(R.id.register_bt);
		register_bt.setOnClickListener(this);
		back.setOnClickListener(this);
		login_tv.setOnClickListener(this);
		adaptivePage();
		// Because this listener returns true it consumes every touch on login_tv, so it tints the
		// view on press and does the navigation itself on release.
		login_tv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#D8D3D0"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					Intent intent2 = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent2);
					// Resets the pressed tint to fully transparent before the activity finishes.
					v.setBackgroundColor(Color.parseColor("#00000000"));
					login_tv.setTextColor(Color.WHITE);
					finish();
				}
				return true;
			}
		});
		
	}
	
	/**
	 * The float arguments are fractions that AutoAdapterPage scales against the screen, and the
	 * integer text sizes are passed to it as they are, so all fields keep the same proportions on
	 * any device.
	 */
	private void adaptivePage(){
		aap.SetSquareViewAdpater(head_image, 0.25f, true);
		aap.SetViewAdapter(register_bt, 0.068f, 0, false);
		aap.SetViewAdapter(username_et, 0.068f, 0, false);
		aap.SetViewAdapter(register_pwd_et, 0.068f, 0, false);
		aap.SetViewAdapter(register_pwd2_et, 0.068f, 0, false);
		
		aap.SetSquareViewAdpater(back, 0.0625f, true);
		aap.SetTextSize(login_tv, 40);
		aap.SetTextSize(register_bt, 40);
		aap.SetTextSize(username_et, 37);
		aap.SetTextSize(register_pwd_et, 37);
		aap.SetTextSize(register_pwd2_et, 37);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back_tv:
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivity(intent2);
			finish();
			break;
			//登陆
		case R.id.login_tv:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		//注册
		case R.id.register_bt:
			// Checks the network only after the input has passed validation, so a bad form shows
			// its own error even when offline.
			if(Verification()){
				boolean isInternet = NetWorkHelper.IsHaveInternet(this);
		        if(isInternet){
		        	// Verification has already required both password fields to be equal, so
		        	// reading the confirmation field gives the same value as the first field.
		        	String pwd = register_pwd2_et.getText().toString();
		        	String username = username_et.getText().toString();
		        	register(username, pwd);
		        }else{
		        	Toast_Util.ToastString(this, R.string.no_network);
		        }
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Returns true only when the account and both passwords pass. For the first failing rule it
	 * shows a toast and, in most cases, moves focus to the field at fault. As a side effect it
	 * sets isphone.
	 */
	private boolean Verification(){
		boolean valid = false;
		String account = username_et.getText().toString();
		String pwd = register_pwd_et.getText().toString();
		String pwd2 = register_pwd2_et.getText().toString();
		int count = 1;
		// Input that phoneFormat accepts takes the phone rules; any other input is treated as an
		// email address.
		if (Verificat.phoneFormat(account)) {
			isphone = "phone";
			if(account.equals("")||account.length() ==0){
				Toast_Util.ToastString(getApplicationContext(), R.string.input_phone_number);
				username_et.setFocusable(true);
				username_et.requestFocus();
				return valid;
			}else if(account.length() != 11){
				Toast_Util.ToastString(getApplicationContext(), R.string.illegal_phone_number);
				username_et.setFocusable(true);
				username_et.requestFocus();
				return valid;
			}else if(!Verificat.phoneFormat(account)){
				Toast_Util.ToastString(getApplicationContext(), R.string.illegal_phone_number);
				username_et.setFocusable(true);
				username_et.requestFocus();
				return valid;
			}else{
				// The first three digits must equal an entry in Configure.phone_nunber. count
				// rises once per mismatch and the check fails on the n-th mismatch, which means
				// none matched. Example with three entries where only the second matches: mismatch
				// at i=0 (1≠3, count becomes 2), the match at i=1 is skipped, mismatch at i=2
				// (2≠3, count becomes 3), so the check passes.
				for (int i = 0; i < Configure.phone_nunber.length; i++) {
					if(!Configure.phone_nunber[i].equals(account.substring(0, 3))){
						if(count == Configure.phone_nunber.length){
							Toast_Util.ToastString(getApplicationContext(), R.string.illegal_phone_number);
							username_et.setFocusable(true);
							username_et.requestFocus();
							return valid;
						}
						count++;
					}
				}
			}
		}else{
			isphone = "email";
			if(account.equals("") ||account.length() ==0){
				Toast_Util.ToastString(getApplicationContext(), R.string.input_username);
				username_et.setFocusable(true);
				username_et.requestFocus();
				return valid;
			}else if(account.length() > 30){
				Toast_Util.ToastString(getApplicationContext(), "");
				return valid;
			}else if(!Verificat.emailFormat(account)){
				Toast_Util.ToastString(getApplicationContext(), R.string.emailformat_error);
				username_et.setFocusable(true);
				username_et.requestFocus();
				return valid;
			}
		}
		
		
		// Only the first failing condition is reported. Each password must be 6 to 16 characters
		// inclusive, so 5 fails and 16 passes. The match check runs only after both lengths are
		// valid.
		if(pwd.equals("")){
			register_pwd_et.setFocusable(true);
			Toast_Util.ToastString(getApplicationContext(), R.string.inputpasswordisnull);
			register_pwd_et.requestFocus();
		}else if(pwd.length() <6 || pwd.length()>16){
			//密码长度有问题
			register_pwd_et.setFocusable(true);
			register_pwd_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.inputpasswordlength);
		}else if(pwd2.equals("")){
			register_pwd2_et.setFocusable(true);
			register_pwd2_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.inputpasswordisnull2);
		}else if(pwd2.length() <6 || pwd2.length()>16){
			register_pwd2_et.setFocusable(true);
			register_pwd2_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.inputpasswordlength2);
		}else if(!pwd.equals(pwd2)){
			register_pwd2_et.setFocusable(true);
			register_pwd2_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), R.string.passwordnomatch);
		}else{
			valid = true;
		}
		return valid;
	}
	/**
	 * The request is asynchronous, so this method returns right after dispatch. The dialog from
	 * Loading stays up until onSuccess or onFailure closes it.
	 */
	private void register(String username,final String pws){
		Loading();
		RequestParams params=new RequestParams();
		params.addBodyParameter("appID", Configure.AppID);
		params.addBodyParameter("UserName", username);
		params.addBodyParameter("Password", pws);
		// Exactly one of the email and phone fields carries the account; the other is sent as an
		// empty string.
		if(isphone.equals("phone")){
			Log.e("aaaaaaaaaaaaaaaa", "=========phone="+isphone);
			params.addBodyParameter("email", "");
			params.addBodyParameter("phone", username);
		}else{
			Log.e("aaaaaaaaaaaaaaaa", "=========email="+isphone);
			params.addBodyParameter("email", username);
			params.addBodyParameter("phone", "");
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.AppRegister,params, new RequestCallBack<String>() {
			
								@Override
								public void onStart() {
									
								}
							 
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									Log.e("??????????????", "upload: " + current + "/" + total);
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									
									Log.e("IdentityActivity", "aaaaaaaaaaaaaaaa=="+responseInfo.result);
									// Removes every backslash from the reply before parsing, so
									// escaped quotes such as \" become plain quotes that
									// JSONObject can read.
									String result = responseInfo.result.replaceAll("\\\\", "");
									Log.e("IdentityActivity", "result=="+result);
									// The reply is parsed and any navigation is started before the
									// dialog is dismissed.
									AnalysisJson(result,pws);
									disMissDialog();
								}
			
								@Override
								public void onFailure(HttpException error, String msg) {
									Log.e("IdentityActivity", "error=="+msg);
									disMissDialog();
										Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
								}
			});
	}


/**
 * Reads the "Success" flag as text. When it is "true", the "data" object is mapped to UserInfo
 * with Gson. Otherwise the server's "message" is shown. Returns whether the flag was true.
 */
private boolean AnalysisJson(String json,String pws){
	boolean success = false;
	try {
		JSONObject jsonObject = new JSONObject(json);
		if(jsonObject.getString("Success").toString().trim().equals("true")){
			Gson gson = new Gson();
			UserInfo userInfo = gson.fromJson(jsonObject.getString("data"),UserInfo.class);
			// The user is saved, together with the password typed on this screen, and
			// IdentityActivity is opened in "register" mode only when the server returned a user
			// ID.
			if (userInfo.getUserID() != null) {
				SharedPreferencesUtil.saveUserDataToPreferences(userInfo.getUserID(), userInfo.getUserName(), pws, userInfo.getTrueName(), userInfo.getUserRoles());
				Intent intent = new Intent(RegisterAcitivty.this,IdentityActivity.class);//进入选择身份页面
				intent.putExtra("model", "register");
				startActivity(intent);
				finish();
				

			}
			success = true;
		}else{
			String erro = jsonObject.getString("message").toString().trim();
			Toast_Util.ToastString(getApplicationContext(), "注册失败,"+erro);
		}
		
	} catch (Exception e) {
		Toast_Util.ToastString(getApplicationContext(), "注册失败");
	}
	return success;
}

private void Loading(){
	dialog = new MyProgressDialog(this,"提交数据....");
	dialog.show();
	// Making the dialog non-cancelable keeps the user from dismissing it while the request is in
	// flight.
	dialog.setCancelable(false);
}

private void disMissDialog(){
	// The null and isShowing checks let either callback call this even when no dialog was ever
	// shown or it is already closed.
	if(dialog != null&&dialog.isShowing()){
		dialog.dismiss();
	}
}
	
}
