/*
 * Collects a feedback message and at least one contact value (qq or phone), checks them when the
 * submit button is pressed, and posts them with the app version and stored user name to
 * Configure.FeedBack through xUtils HttpUtils. While the request runs, a progress dialog that
 * cannot be cancelled stays on screen. The success callback passes the raw response to mHandler,
 * which parses the JSON and clears the form when Success is "true". Both the back arrow and the
 * hardware back key hide the keyboard and the layout, then ask ViewPager_MainActivtiy to show
 * PersonalCenterActivity.
 */
package com.zalrino.lisspeaking.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.HandlerStrings;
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

import java.util.regex.Pattern;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private Button submit_bt;
	private EditText feedback_phone_et, feedback_qq_et, feedback_et;
	private ImageView back_iv;
	private MyProgressDialog dialog;
	private final String TAG = "FeedBackActivity";
	private TextView title_tv, feedback_hint_tv;
	private LinearLayout feedback_bg;
	private RelativeLayout feedback_top_bg;
	FormatTools ft = new FormatTools();
	private AutoAdapterPage aap = new AutoAdapterPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		submit_bt = (Button) findViewById(R.id.submit_bt);
		feedback_bg = (LinearLayout) findViewById(R.id.feedback_bg);// 页面布局
		feedback_phone_et = (EditText) findViewById(R.id.feedback_phone_et);
		feedback_qq_et = (EditText) findViewById(R.id.feedback_qq_et);
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		feedback_hint_tv = (TextView) findViewById(R.id.feedback_hint_tv);
		feedback_top_bg = (RelativeLayout) findViewById(R.id.feedback_top_bg);
		feedback_bg.setVisibility(View.VISIBLE);
		submit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All checks run only when a connection exists; otherwise only the no_network
				// toast appears.
				if (NetWorkHelper.IsHaveInternet(FeedBackActivity.this)) {
					String conten = feedback_et.getText().toString();
					// filter removes every space, so "123 456" becomes "123456"; the content is
					// left as typed and only trimmed for the checks below.
					String qq = filter(feedback_qq_et.getText().toString());
					String phone = filter(feedback_phone_et.getText()
							.toString());
					// j counts mismatched phone prefixes in the prefix loop below.
					int j = 1;
					if (conten.trim().equals("")) {
						Toast_Util.ToastString(FeedBackActivity.this,
								R.string.please_write_feedback);
						feedback_et.setText("");
					} else if (conten.trim().length() > 300) {
						Toast_Util.ToastString(FeedBackActivity.this, "输入的内容过多，请控制在300个字以内。");
					} else if (qq.trim().equals("") && phone.trim().equals("")) {
						Toast_Util.ToastString(FeedBackActivity.this,
								R.string.please_write_contact);
					} else if (qq.indexOf("0") == 0) {
						Toast_Util.ToastString(FeedBackActivity.this,
								"非法QQ号码，QQ号码不能以0开头");
					} else if (((!qq.trim().equals(""))
							&& (qq.trim().length() < 5) || qq.trim()
							.length() > 15)) {
						Toast_Util.ToastString(FeedBackActivity.this, "非法的QQ号码");
					} else if ((isNumeric(qq.trim()) == false)) {
						Toast_Util
								.ToastString(FeedBackActivity.this, "请输入纯数字,QQ号码有非法字符");
					} else {
						if (!qq.trim().equals("")) {
							try {
								// Values below 10001 are rejected, so "10000" fails and "10001"
								// passes; a parse failure shows the same toast. Either return
								// leaves onClick without submitting.
								float qqNumber = Float.parseFloat(qq);
								if (qqNumber < 10001) {
									Toast_Util
											.ToastString(FeedBackActivity.this,
													"非法的QQ号码");
									return;
								}
							} catch (Exception e) {
								Toast_Util.ToastString(FeedBackActivity.this,
										"非法的QQ号码");
								return;
							}
						}
						if (phone.indexOf(" ") >= 0) {
							Toast_Util.ToastString(FeedBackActivity.this,
									"手机号码不能包含空格");
						} else if (((!phone.trim().equals("")) && (isNumeric(phone
								.trim()) == false))) {
							Toast_Util
									.ToastString(FeedBackActivity.this,
											"请输入11位纯数字,手机号码有非法字符");
						} else if (((!phone.trim().equals("")) && (phone.trim()
								.length() != 11))) {
							Toast_Util
									.ToastString(FeedBackActivity.this,
											R.string.illegal_phone_number);
						} else if (!phone.trim().equals("")
								&& phone.trim().length() == 11) {
							// 号码前三位须在号段列表中
							for (int i = 0; i < Configure.phone_nunber.length; i++) {
								// On a match the loop breaks and submission follows. Each mismatch
								// raises j until it equals the array length on the last entry,
								// which toasts and returns. With 3 prefixes and none matching, j
								// goes 1→2→3 and the check fails on i=2. An empty array skips the
								// loop and submits.
								if (Configure.phone_nunber[i].equals(phone
										.substring(0, 3))) {
									break;
								} else {
									if (j == Configure.phone_nunber.length) {
										Toast_Util.ToastString(
												getApplicationContext(),
												R.string.illegal_phone_number);
										return;
									} else {
										j++;
									}
								}
							}
							submitfeedback(conten, qq, phone);
						} else {
							// Reached when phone is empty, so only the qq value was given.
							submitfeedback(conten, qq, phone);
						}
					}

				} else {
					Toast_Util.ToastString(FeedBackActivity.this,
							R.string.no_network);
				}
			}
		});
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses feedback_bg's window token to hide the soft keyboard before the layout is
				// hidden and the pager page changes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(feedback_bg.getWindowToken(), 0);
				feedback_bg.setVisibility(View.GONE);
				ViewPager_MainActivtiy.updatePage(2, "C",
						PersonalCenterActivity.class);
			}
		});
		adaptivePage();
		// Tapping the page background only dismisses the keyboard.
		feedback_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(feedback_bg.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Handler 中转线程数据
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// FEEDBACK_THREAD carries the server reply and 589874 only closes the dialog; these values must
			// match what the senders put in msg.what.
			switch (msg.what) {
			case HandlerStrings.FEEDBACK_THREAD:// 提交返回结果
				disMissDialog();
				// "json" is the key onSuccess stores the response body under.
				String jsonstr = msg.getData().getString("json");
				try {
					JSONObject jsonObject = new JSONObject(jsonstr);
					// getString throws if "Success" or "message" is missing, which drops into the
					// feedback_submit_fail toast even if the submission itself worked.
					String Success = jsonObject.getString("Success");
					String ErrorMsg = jsonObject.getString("message");

					if (Success.equals("true")) {
						feedback_phone_et.setText("");
						feedback_qq_et.setText("");
						feedback_et.setText("");
						// After the fields are cleared, focus returns to the content box for a new
						// entry.
						feedback_et.setFocusable(true);
						feedback_et.requestFocus();
						Toast_Util.ToastString(getApplicationContext(),
								R.string.feedback_submit_succeed);
					} else {
						Toast_Util.ToastString(getApplicationContext(),
								"提交失败," + ErrorMsg);
					}
				} catch (Exception e) {
					Toast_Util.ToastString(getApplicationContext(),
							R.string.feedback_submit_fail);
				}
				break;
			case 589874:
				disMissDialog();
				break;
			}
		};
	};

	/*
	 * 判断是不是一个数字
	 */
	public static boolean isNumeric(String str) {
		// With matches(), the whole string must be digits; "" matches and "12a" does not. The
		// pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		Log.e("===============", "--------纯数字---" + pattern.matcher(str).matches());

		return pattern.matcher(str).matches();
	}

	/* 过滤QQ号和手机号空格 */
	private String filter(String qqnuber) {
		// Only the space character is removed; tabs and other whitespace stay.
		if (qqnuber.indexOf(" ") != -1) {
			qqnuber = qqnuber.replaceAll(" ", "");
		}
		return qqnuber;
	}

	/**
	 * Called once from onCreate, after every view it sizes has been bound.
	 */
	private void adaptivePage() {// 页面设置自适应属性
		aap.SetSquareViewAdpater(back_iv, 1f / 16f, true);
		aap.SetViewAdapter(back_iv, 0, 0, false, 0.025f, 0f, 0f, 0);
		aap.SetViewAdapter(feedback_top_bg, 0.09f, 0f, false);
		aap.SetViewAdapter(submit_bt, 0.068f, 0, false, 0.025f, 0.06125f,
				0.025f, 0);
		aap.SetViewAdapter(feedback_phone_et, 0.065f, 0, false, 0.025f, 0.048f,
				0.025f, 0);
		aap.SetViewAdapter(feedback_qq_et, 0.065f, 0, false, 0.025f, 0.032f,
				0.025f, 0);
		aap.SetViewAdapter(feedback_et, 0f, 0, false, 0.025f, 0.032f, 0.025f, 0);
		aap.SetTextSize(title_tv, 45);
		aap.SetTextSize(feedback_hint_tv, 40);
		aap.SetTextSize(submit_bt, 40);
		aap.SetTextSize(feedback_phone_et, 40);
		aap.SetTextSize(feedback_qq_et, 40);
		aap.SetTextSize(feedback_et, 40);
	}

	private void submitfeedback(String conten, String qq, String phone) {
		// qq and phone are each sent with one trailing space added; Content goes as typed.
		// UserName comes from SharedPreferencesUtil.GetTrueName.
		RequestParams params = new RequestParams();
		// QQ
		params.addBodyParameter("QQ", qq + " ");
		// 手机号码
		params.addBodyParameter("Phone", phone + " ");
		// 内容
		params.addBodyParameter("Content", conten);
		// 版本号
		params.addBodyParameter("AppVersion", getVersion());
		// 用户名
		params.addBodyParameter("UserName", SharedPreferencesUtil.GetTrueName());

		// The dialog is shown before send so it covers the whole request; both callbacks dismiss
		// it.
		Loading();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.FeedBack, params,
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
						// The response is handed to mHandler instead of being parsed here, so the
						// form updates happen in handleMessage.
						Message msg = new Message();
						msg.what = HandlerStrings.FEEDBACK_THREAD;
						msg.getData().putString("json", responseInfo.result);
						mHandler.sendMessage(msg);
						disMissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the form keeps its input so the user can retry.
						Log.e(TAG, "error==" + msg);
						disMissDialog();
						Toast_Util.ToastString(getApplicationContext(),
								R.string.feedback_submit_fail);
					}
				});
	}

	private void Loading() {
		// A new dialog is made on each call. setCancelable(false) stops the back key from closing
		// it while the request runs.
		dialog = new MyProgressDialog(this, "提交中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// The null check covers a dismiss before Loading was ever called. Any exception from
		// dismissing is ignored.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is handled. Returning true consumes it, so the
		// default back behaviour does not run and the same steps as the back arrow happen instead.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(feedback_bg.getWindowToken(), 0);
			feedback_bg.setVisibility(View.GONE);
			ViewPager_MainActivtiy.updatePage(2, "C",
					PersonalCenterActivity.class);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 取得版本号
	public String getVersion() {
		// Provides the installed versionName for AppVersion and falls back to "V1.0" on any
		// exception.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "V1.0";
		}
	}
}
