/*
 * Drives the password-recovery screen: it loads a captcha image, checks the entered account and
 * captcha, looks the account up on the server, then asks a helper to send a text message or an
 * email. Network replies reach the screen in two ways: the user lookup comes back through an
 * xUtils callback, and the captcha and send results come back as Handler messages posted by
 * ForGetPasswrodUtil. The typed captcha is stored in servicmcode and checked only on the server
 * side. A successful text message opens ResetpasswordActivity with the account and captcha. A
 * successful email shows a dialog that leads to EmailList_Activity.
 */
package com.zalrino.lisspeaking.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.ForGetPasswrodUtil;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.ResolutionUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "ForgetPasswordActivity";
	private EditText forget_password_et, code_et;
	private ImageView back_iv, code_iv;
	private Button forget_password_bt;
	private TextView code_tv, updatecode_tv, title_tv;
	/**
	 * Made in onCreate with mHandler, so every captcha and send result it produces reaches
	 * handleMessage below.
	 */
	private ForGetPasswrodUtil passwordRecoveryUtil = null;
	private ProgressBar progressBar;
	/**
	 * Holds the lowercased captcha once validate() passes; it is sent with the message request and
	 * handed on to the reset screen.
	 */
	private String servicmcode = "";
	/**
	 * Set true only when the lookup returned a non-null user ID; the text-message branch of the
	 * handler also requires it before moving to the reset screen.
	 */
	private boolean issuccess = false;
	/**
	 * Replaced by every Loading() call; disMissDialog() closes only the most recent one.
	 */
	private MyProgressDialog dialog;
	private RelativeLayout code_rlt,top_bg;
	/**
	 * Scale factor for heights and widths, 1 or 1.5, chosen in adaptivePage() and reused by
	 * Dialog().
	 */
	private float mdensity;
	/**
	 * Screen size in pixels read from ResolutionUtil, plus the base text size derived from the
	 * height.
	 */
	private int mwidth, mheight, textsize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		code_iv = (ImageView) findViewById(R.id.code_iv);
		code_tv = (TextView) findViewById(R.id.code_tv);
		forget_password_et = (EditText) findViewById(R.id.forget_password_et);
		code_et = (EditText) findViewById(R.id.code_et);
		forget_password_bt = (Button) findViewById(R.id.forget_password_bt);
		updatecode_tv = (TextView) findViewById(R.id.updatecode_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		top_bg=(RelativeLayout)findViewById(R.id.top_bg);
		code_rlt=(RelativeLayout)findViewById(R.id.code_rlt);
		back_iv.setOnClickListener(this);
		code_iv.setOnClickListener(this);
		forget_password_bt.setOnClickListener(this);
		progressBar.setVisibility(View.VISIBLE);
		// mHandler is a field initializer, so it already exists when onCreate runs and is not null
		// here.
		passwordRecoveryUtil = new ForGetPasswrodUtil(mHandler);
		// With no connection the captcha request is skipped, and code_tv is shown in place of the
		// image until the user taps refresh.
		if (!NetWorkHelper.IsHaveInternet(this)) {
			progressBar.setVisibility(View.INVISIBLE);
			code_iv.setVisibility(View.INVISIBLE);
			code_tv.setVisibility(View.VISIBLE);
		} else {
			code_tv.setVisibility(View.INVISIBLE);
			passwordRecoveryUtil.QueryApplyCode();
		}
		// Refresh starts on ACTION_DOWN, so every press asks for a new captcha, and the pressed
		// colour stays until ACTION_UP restores the background.
		updatecode_tv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
					v.setBackgroundColor(Color.parseColor("#D8D3D0"));
					if (!NetWorkHelper.IsHaveInternet(ForgetPasswordActivity.this)) {
						progressBar.setVisibility(View.INVISIBLE);
						code_iv.setVisibility(View.INVISIBLE);
						code_tv.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						code_iv.setVisibility(View.INVISIBLE);
						code_tv.setVisibility(View.INVISIBLE);
						passwordRecoveryUtil.QueryApplyCode();
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.et);
					
				}
				// Returning true consumes the press, which is what makes the matching ACTION_UP
				// arrive at this listener.
				return true;
			}
		});
		adaptivePage();
	}
	
	
	/**
	 * Sizes the views in pixels as fractions of the screen rather than from layout XML, so it
	 * needs ResolutionUtil filled in beforehand.
	 */
	private void adaptivePage() {
		mwidth=ResolutionUtil.screenWidth;
		mheight=ResolutionUtil.screenHeight;
		// Scales 40 px at a 1280 px height: 1280 gives 40 and 1920 gives 60, with the fraction cut
		// off by the int cast.
		textsize=	(int) ((40 * mheight) / 1280.0f);
		mdensity=0;
		// Screens above 6.0 keep the plain fractions; smaller ones enlarge the scaled heights and
		// widths by half.
		if (ResolutionUtil.Screen_size > 6.0) {
			mdensity = 1;
		}else {
			mdensity=1.5f;
		}
		android.widget.RelativeLayout.LayoutParams backiv_Params=(android.widget.RelativeLayout.LayoutParams) back_iv.getLayoutParams();
		backiv_Params.setMargins(  (int)(mwidth*0.0115),  (int)(mheight*0.00681), 0, 0);	
		// On a 720 px wide small screen: 720 × 0.05625 × 1.5 = 60.75, cut to a 60 px square icon.
		backiv_Params.height=	(int) (mwidth*0.05625*mdensity);
		backiv_Params.width=(int) (mwidth*0.05625*mdensity);
		back_iv.setLayoutParams(backiv_Params);
		LinearLayout.LayoutParams top_bg_Params=(LinearLayout.LayoutParams) top_bg.getLayoutParams();
		top_bg_Params.height=(int) (mheight*0.046875*mdensity);
		top_bg.setLayoutParams(top_bg_Params);
		LinearLayout.LayoutParams forget_password_et_Params=(LinearLayout.LayoutParams) forget_password_et.getLayoutParams();
		forget_password_et_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125),   (int)(mwidth*0.08375), 0);
		forget_password_et_Params.height=(int) (mheight*0.046875*mdensity);
		forget_password_et.setLayoutParams(forget_password_et_Params);
		LinearLayout.LayoutParams code_rlt_Params=(LinearLayout.LayoutParams) code_rlt.getLayoutParams();
		code_rlt_Params.setMargins(  (int)(mwidth*0.08375),  (int)(mheight*0.03125),   (int)(mwidth*0.08375), 0);
		code_rlt.setLayoutParams(code_rlt_Params);
		RelativeLayout.LayoutParams code_et_Params=(RelativeLayout.LayoutParams)code_et.getLayoutParams() ;
		code_et_Params.height= (int) (mheight*0.046875*mdensity);
		code_et_Params.width=(int) (mwidth*0.30);
		code_et.setLayoutParams(code_et_Params);
		RelativeLayout.LayoutParams code_iv_Params=(RelativeLayout.LayoutParams) code_iv.getLayoutParams() ;
		code_iv_Params.setMargins( (int)(mwidth*0.01875), 0, 0, 0);
		code_iv_Params.height=(int) (mheight*0.046875*mdensity);
		code_iv_Params.width=(int) (mwidth*0.225);
		code_iv.setLayoutParams(code_iv_Params);
		RelativeLayout.LayoutParams code_tv_Params=(RelativeLayout.LayoutParams) code_tv.getLayoutParams() ;
		code_tv_Params.setMargins( (int)(mwidth*0.01875), 0, 0, 0);
		code_tv_Params.height=(int) (mheight*0.046875*mdensity);
		code_tv_Params.width=(int) (mwidth*0.225);
		code_tv.setLayoutParams(code_tv_Params);
		RelativeLayout.LayoutParams updatecode_tv_Params=(RelativeLayout.LayoutParams) updatecode_tv.getLayoutParams() ;
		updatecode_tv_Params.setMargins((int)(mwidth*0.01875), 0, 0, 0);
		updatecode_tv_Params.height=(int) (mheight*0.046875*mdensity);
		updatecode_tv_Params.width=(int) (mwidth*0.35);
		updatecode_tv.setLayoutParams(updatecode_tv_Params);
		
		LinearLayout.LayoutParams forget_password_bt_Params=(LinearLayout.LayoutParams) forget_password_bt.getLayoutParams();
		forget_password_bt_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125),   (int)(mwidth*0.08375), 0);
		// The button height does not use mdensity, so it stays 6.8% of the screen height on every
		// device.
		forget_password_bt_Params.height=(int) (mheight*0.068f);
		forget_password_bt.setLayoutParams(forget_password_bt_Params);
		
		
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		forget_password_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		code_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		// The smaller captcha-side labels scale from 30 px, for example 30 at a 1280 px height.
		code_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((30 * mheight) / 1280.0f));
		forget_password_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		updatecode_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((30 * mheight) / 1280.0f));
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		// Tapping the image asks for a new captcha; the spinner stays up until handler case 0 or
		// -1 hides it.
		case R.id.code_iv:
			progressBar.setVisibility(View.VISIBLE);
			code_iv.setVisibility(View.INVISIBLE);
			code_tv.setVisibility(View.INVISIBLE);
			passwordRecoveryUtil.QueryApplyCode();
			break;
		case R.id.forget_password_bt:
			// Read before the network check but used only once validate() has also filled
			// servicmcode.
			String username = forget_password_et.getText().toString().trim();
			if (!NetWorkHelper.IsHaveInternet(this)) {
				Toast_Util.ToastString(this, "网络连接失败，请检查网络设置");
			} else {
				// validate() shows its own toast and returns false on bad input, so nothing is
				// sent in that case.
				if (validate()) {
					getuserinfo(username);
						
				} 
			}
			break;

		default:
			break;
		}

	}

	
	/**
	 * Sends the account name as a POST body field and passes the reply text on to jsonjiexi() on
	 * the callback thread.
	 */
	private void getuserinfo(final String username) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", username);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,Configure.GetUserInfoByName,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "aaaaaaaaaaaaaaaa=="+responseInfo.result);
						// Strips every backslash so escaped quotes become plain JSON; for example
						// {\"Success\":true} turns into {"Success":true}.
						String result = responseInfo.result
								.replaceAll("\\\\", "");
						Log.e(TAG, "result=="+result);
						jsonjiexi(result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "error=="+msg);
						// No progress dialog exists yet at lookup time, and the isShowing guard
						// makes this call do nothing in that case.
						disMissDialog();
					}
				});

	}

	/**
	 * On a true "Success" flag it reads the "data" object as a UserInfo and picks the channel. A
	 * user name that passes phoneFormat gets a text message; any other name gets an email. Both
	 * paths show a non-cancellable progress dialog that stays up until a handler result closes it.
	 */
	private void jsonjiexi(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("Success");
			if (success) {
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(jsonObject.getString("data"),
						UserInfo.class);
				// With a null user ID nothing is sent and issuccess keeps its previous value.
				if (userInfo.getUserID() != null) {
					issuccess = true;
					if (Verificat.phoneFormat(userInfo.getUserName())) {
						Loading("发送短信中...");
					
						passwordRecoveryUtil
								.Sendmessage(userInfo.getUserName(),
										servicmcode);
					} else {
						Loading("发送邮件中...");
						passwordRecoveryUtil
								.SendEmail(userInfo.getUserName(), servicmcode);
					}
					
				}
				Log.e(TAG, "userInfo.getUserID()="+SharedPreferencesUtil.GetUserID());
			} else {
				// On failure the server's "message" text is shown and issuccess is cleared, which
				// blocks a later move to the reset screen.
				issuccess = false;
				Toast_Util.ToastString(getApplicationContext(),
						jsonObject.getString("message"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 让账号输入框获得焦点
	 */
	private void property() {
		forget_password_et.setFocusable(true);
		forget_password_et.requestFocus();
	}

	/**
	 * Checks, in order, an empty account, then phone or email format, then an empty captcha. It
	 * returns true only when all pass, and stores the captcha as a side effect.
	 */
	private boolean validate() {
		boolean flag = false;
		int j = 1;
		String suername = forget_password_et.getText().toString().trim();
		String mcode = code_et.getText().toString().trim().toLowerCase();
		// The length test is redundant with equals(""); either one alone catches an empty entry
		// after trim.
		if (suername.equals("") || suername.length()==0) {
			property();
			Toast_Util.ToastString(getApplicationContext(), "请输入手机号码或邮箱账号");
		} else {
			// A phone number must have exactly 11 characters and begin with one of the
			// three-character prefixes in Configure.phone_nunber.
			if (Verificat.phoneFormat(suername)) {
				if (suername.length() != 11) {
					property();
					Toast_Util.ToastString(getApplicationContext(), "非法手机号码");
					return flag;
				}
				// j counts the prefixes tried, so the reject fires on the last one only if no
				// earlier one matched; with three prefixes and no match it fires when j reaches 3.
				// An empty prefix array skips the loop and accepts the number.
				for (int i = 0; i < Configure.phone_nunber.length; i++) {
					if (Configure.phone_nunber[i].equals(suername.substring(0, 3))) {
						break;
					}
					if (j == Configure.phone_nunber.length) {
						property();
						Toast_Util.ToastString(getApplicationContext(), "非法手机号码");
						return flag;
					}
					j++;
				}
			} else {
				// An email over 30 characters is rejected before the format check and, unlike the
				// other errors, does not move focus.
				if (suername.length() > 30) {
					Toast_Util.ToastString(getApplicationContext(), "输入邮箱账号过长,请输入小于30个字符");
					return flag;
				} else {
					if (!Verificat.emailFormat(suername)) {
						property();
						Toast_Util.ToastString(getApplicationContext(), "输入邮箱格式错误");
						return flag;
					}
				}
			}
			// The captcha was lowercased above, so the server gets the same text whatever case the
			// user typed.
			if (mcode.equals("") || mcode.length()==0) {
				code_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), "输入验证码");
			} else {
				// 验证码由服务端校验
				servicmcode = mcode;
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Builds the "check your email" dialog for the given account. Its button opens
	 * EmailList_Activity and closes both the dialog and this screen.
	 */
	private void Dialog(final String string) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown and would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_email);
		LinearLayout dialog_bg=(LinearLayout) window.findViewById(R.id.dialog_bg);
		LinearLayout titile_bg=(LinearLayout) window.findViewById(R.id.titile_bg);
		TextView textView_title=(TextView) window.findViewById(R.id.textView_title);
		RelativeLayout dialog_conten_rlt=(RelativeLayout) window.findViewById(R.id.dialog_conten_rlt);
		TextView conten_tv = (TextView) window.findViewById(R.id.conten_tv);
		Button ok_bt = (Button) window.findViewById(R.id.button_confirm);
		conten_tv.setText("请登录到您的注册邮箱 " + string + "上,进行密码修改。");
		ok_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EmailList_Activity.class);
				startActivity(intent);
				dlg.dismiss();
				ForgetPasswordActivity.this.finish();
			}
		});
		// Sizes scale like adaptivePage(); on a 720 px wide small screen the dialog is 720 ×
		// 0.5075 × 1.5 ≈ 548 px wide.
		LinearLayout.LayoutParams dialog_bg_Params=(LinearLayout.LayoutParams) dialog_bg.getLayoutParams();
		dialog_bg_Params.height=(int) (mheight*0.1953125*mdensity);
		dialog_bg_Params.width=(int) (mwidth*0.5075*mdensity);
		dialog_bg.setLayoutParams(dialog_bg_Params);
		
		LinearLayout.LayoutParams titile_bg_Params=(LinearLayout.LayoutParams) titile_bg.getLayoutParams();
		titile_bg_Params.height=(int) (mheight*0.05859375*mdensity);
		titile_bg_Params.width=(int) (mwidth*0.5075*mdensity);
		titile_bg.setLayoutParams(titile_bg_Params);
		LinearLayout.LayoutParams dialog_conten_rlt_Params=(LinearLayout.LayoutParams) dialog_conten_rlt.getLayoutParams();
		dialog_conten_rlt_Params.height=(int) (mheight*0.140625*mdensity);
		dialog_conten_rlt_Params.width=(int) (mwidth*0.5075*mdensity);
		dialog_conten_rlt.setLayoutParams(dialog_conten_rlt_Params);
		RelativeLayout.LayoutParams conten_tv_Params=(RelativeLayout.LayoutParams) conten_tv.getLayoutParams();
		conten_tv_Params.setMargins((int) (mwidth*0.03125), 0, (int) (mheight*0.0078125), 0);
		conten_tv.setLayoutParams(conten_tv_Params);
		RelativeLayout.LayoutParams ok_bt_Params=(RelativeLayout.LayoutParams) ok_bt.getLayoutParams();
		ok_bt_Params.setMargins(0, 0,0, (int) (mheight*0.0234375));
		ok_bt_Params.height=(int) (mheight*0.0328125*mdensity);
		ok_bt_Params.width=(int) (mwidth*0.195*mdensity);
		ok_bt.setLayoutParams(ok_bt_Params);
		ok_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((25 * mheight) / 1280.0f)*mdensity);
		conten_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((25 * mheight) / 1280.0f)*mdensity);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}

	/**
	 * Gets results from ForGetPasswrodUtil by msg.what: 0 is the captcha image, 1 the text-message
	 * result, 2 the email result and -1 an error. Payloads are read from the Bundle keys "json" or
	 * "json_error".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonstr = "";
			switch (msg.what) {
			case 0:
				// 验证码
				jsonstr = msg.getData().getString("json");
				// The spinner is hidden before parsing, so a JSON error leaves no spinner and no
				// image on screen.
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(jsonstr);
					JSONObject jsonObject2 = new JSONObject(jsonObject
							.getString("Data"));
					// 服务端只给验证码图片（PNG, Base64），用户输入的验证码交服务端校验
					byte[] png = Base64.decode(jsonObject2.getString("value"), Base64.DEFAULT);
					// The "Data" object's "value" is Base64 PNG bytes, decoded to a bitmap and
					// used as the image view's background.
					Drawable drawable = new BitmapDrawable(
							BitmapFactory.decodeByteArray(png, 0, png.length));

					code_iv.setBackgroundDrawable(drawable);
					code_iv.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// 邮件
				String json = msg.getData().getString("json");
			
				try {
					JSONObject jsonObject = new JSONObject(json);
					// The dialog shows the account as typed in the field now, not the user name
					// returned by the lookup.
					if (jsonObject.getBoolean("Success")) {
						Dialog(forget_password_et.getText().toString()
								.trim());

					} else {
						Toast_Util.ToastString(getApplicationContext(), "操作失败"
								+ jsonObject.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast_Util.ToastString(getApplicationContext(), "操作失败");
				}
				// Runs after both outcomes, so the sending dialog always closes once the email
				// result arrives.
				disMissDialog();
				
				break;
				
			case 1:
				// 短信
				String mjson = msg.getData().getString("json");
				Log.e("ForgetPasswordActivityeeeeeeeeeeeeeeeee","ddddddddddddd");
				try {
					JSONObject mjsons = new JSONObject(mjson);
					Log.e("ForgetPasswordActivityeeeeeeeeeeeeeeeee","-----------------"+mjsons.getString("ErrorMsg"));
					// Both the server's send flag and the earlier lookup flag must be true before
					// the reset screen opens; otherwise its "ErrorMsg" text is shown.
					if (mjsons.getBoolean("Success") && issuccess) {
						Intent intent = new Intent(getApplicationContext(),
								ResetpasswordActivity.class);
						intent.putExtra("username", forget_password_et
								.getText().toString().trim());
						// The reset screen gets the same captcha text that was sent with the
						// message request.
						intent.putExtra("servicmcode", servicmcode);
						ForgetPasswordActivity.this.startActivity(intent);
						ForgetPasswordActivity.this.finish();
					} else {
						Toast_Util.ToastString(getApplicationContext(), "操作失败"
								+ mjsons.getString("ErrorMsg"));
						disMissDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast_Util.ToastString(getApplicationContext(), "短信发送失败,请再重新发送。");
				}

				// Also runs after a success or a failure already closed the dialog; the isShowing
				// guard turns the repeat into a no-op.
				disMissDialog();
				break;
			case -1:
				// 出错
				jsonstr = msg.getData().getString("json_error");
				Log.e("ForgetPasswordActivity---------------",
						"--------------------》》》" + jsonstr);
				Toast_Util.ToastString(getApplicationContext(), jsonstr);
				// Any error swaps the captcha image for code_tv and hides the spinner, as in the
				// no-network case in onCreate.
				code_tv.setVisibility(View.VISIBLE);
				code_iv.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				disMissDialog();
				break;

			default:
				break;
			}

		};
	};

	/**
	 * 初始化Dialog
	 * 
	 * @param str
	 */
	private void Loading(String str) {
		Log.e(TAG, "======发送中。。。。============"+str);
		dialog = new MyProgressDialog(this, str);
		dialog.show();
		// Back cannot close this dialog; only disMissDialog() from a network result or a lookup
		// failure removes it.
		dialog.setCancelable(false);
	}

	/**
	 * 取消Dialog
	 */
	private void disMissDialog() {
		// The null check covers calls made before any Loading(), and isShowing avoids dismissing
		// twice.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
