/*
 * Lets the signed-in user edit their real name and optionally change their password, with both
 * fields pre-filled from SharedPreferencesUtil. A save click checks the network, then calls
 * validate, then updateuserinfo, which shows a blocking progress dialog and sends an asynchronous
 * POST to Configure.UpadteUserInfo. The response goes to AnalysisJson, which updates the stored
 * user data and switches ViewPager_MainActivtiy back to the personal center page. Leaving by the
 * back icon or the back key hides the keyboard, makes the same page switch and hides body.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class UpdateUserInfo extends BaseActivity {
	private final String TAG="UpdateUserInfo";
	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.title_tv)
	TextView title_tv;
	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;
	@ViewInject(R.id.my_account1)
	TextView my_account1;
	@ViewInject(R.id.my_account)
	TextView my_account;

	@ViewInject(R.id.truename_tv)
	TextView truename_tv;
	@ViewInject(R.id.truename_ev)
	EditText truename_ev;

	@ViewInject(R.id.oldpassword_tv)
	TextView oldpassword_tv;
	@ViewInject(R.id.oldpassword_ev)
	EditText oldpassword_ev;

	@ViewInject(R.id.newpassword_tv)
	TextView newpassword_tv;
	@ViewInject(R.id.newpassword_ev)
	EditText newpassword_ev;

	@ViewInject(R.id.truepassword_tv)
	TextView truepassword_tv;
	@ViewInject(R.id.truepassword_ev)
	EditText truepassword_ev;

	@ViewInject(R.id.save_bt)
	Button save_bt;
	@ViewInject(R.id.body)
	RelativeLayout body;

	/**
	 * A new dialog is created by each Loading call and stays null until the first save, so
	 * disMissDialog only ever closes the latest one.
	 */
	private MyProgressDialog dialog;

	/**
	 * Used only in inti to size views and text through AutoAdapterPage.
	 */
	private AutoAdapterPage aap = new AutoAdapterPage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatesuerinfo);
		// Must run after setContentView so the @ViewInject fields and @OnClick handlers bind to
		// this layout; every later line uses those fields.
		ViewUtils.inject(this);

		my_account.setText(SharedPreferencesUtil.GetUserName());
		truename_ev.setText(SharedPreferencesUtil.GetTrueName());
		// back and onKeyDown set body to GONE, so it is made visible again each time the activity
		// is created.
		body.setVisibility(View.VISIBLE);
		inti();

	}

	private void inti() {
		// The fractions passed below are handed to AutoAdapterPage; here 1 / 16f gives 0.0625f for
		// a square back icon.
		aap.SetSquareViewAdpater(back_iv, 1 / 16f, true);
		aap.SetViewAdapter(back_iv, 0, 0, false, 0.025f, 0, 0, 0);
		aap.SetViewAdapter(top_rl, 0.09f, 0, false);
		aap.SetViewAdapter(truename_ev, 0.068f, 0, false);
		aap.SetViewAdapter(oldpassword_ev, 0.068f, 0, false);
		aap.SetViewAdapter(newpassword_ev, 0.068f, 0, false);
		aap.SetViewAdapter(truepassword_ev, 0.065f, 0, false);
		aap.SetViewAdapter(my_account1, 0.07f, 0, false);
		aap.SetViewAdapter(truename_tv, 0.07f, 0, false);
		aap.SetViewAdapter(oldpassword_tv, 0.07f, 0, false);
		aap.SetViewAdapter(newpassword_tv, 0.07f, 0, false);
		aap.SetViewAdapter(truepassword_tv, 0.07f, 0, false);
		aap.SetViewAdapter(save_bt, 0.07f, 0, false);

		// Title text gets 45 and all other labels, inputs and the button get 40, which keeps the
		// form uniform.
		aap.SetTextSize(title_tv, 45);
		aap.SetTextSize(my_account1, 40);
		aap.SetTextSize(my_account, 40);
		aap.SetTextSize(truename_tv, 40);
		aap.SetTextSize(truename_ev, 40);
		aap.SetTextSize(oldpassword_ev, 40);
		aap.SetTextSize(oldpassword_tv, 40);
		aap.SetTextSize(newpassword_tv, 40);
		aap.SetTextSize(newpassword_ev, 40);
		aap.SetTextSize(truepassword_tv, 40);
		aap.SetTextSize(truepassword_ev, 40);
		aap.SetTextSize(save_bt, 40);

	}

	@OnClick(R.id.body)
	private void body(View view) {
		// Tapping empty space in body closes the soft keyboard using body's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
	}

	@OnClick(R.id.back_iv)
	private void back(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
		// Same page switch used by the success path and the back key, so all three exits end on
		// page 2 with PersonalCenterActivity.
		ViewPager_MainActivtiy.updatePage(2, "C",
				PersonalCenterActivity.class);
		body.setVisibility(View.GONE);

	}

	@OnClick(R.id.save_bt)
	private void save(View view) {
		// The network is checked before validate, so no field-level toasts appear while offline.
		if (NetWorkHelper.IsHaveInternet(this)) {
			if (validate()) {
				updateuserinfo();
			}
		} else {
			Toast_Util.ToastString(this, R.string.no_network);
		}
	}

	/**
	 * Returns true only if the name is non-empty and at most 20 bytes, and either all three
	 * password fields are empty or the old password is filled, the new password is 6 to 16 chars
	 * and the confirmation matches it. Only the first failure is reported, with a toast and focus
	 * on the field concerned.
	 */
	private boolean validate() {

		String truename = truename_ev.getText().toString().trim();
		String newpassword = newpassword_ev.getText().toString().trim();
		String oldpassword = oldpassword_ev.getText().toString().trim();
		String truepassword = truepassword_ev.getText().toString().trim();
		SharedPreferencesUtil.GetPassword();
		boolean flag = false;

		if (truename.equals("")) {
			Toast_Util.ToastString(getApplicationContext(), "真实姓名不能为空！");
		}  else if (truename.getBytes().length > 20) {
			Toast_Util.ToastString(getApplicationContext(), "输入真实姓名太长了");
		} else {
			// All three empty means a name-only update with no password change.
			if (oldpassword.equals("")&&newpassword.equals("")&&truepassword.equals("")) {
				flag = true;
			
			} else {
				// Filling any password field requires the old one; for example, typing only a new
				// password falls to the old-password toast below.
				if (!oldpassword.equals("")) {
					if (newpassword.equals("")) {
						Toast_Util.ToastString(getApplicationContext(),
								R.string.inputpasswordisnull);
						newpassword_ev.setFocusable(true);
						newpassword_ev.requestFocus();
					} else {
						// Counts chars after trim: "abc12" (5) is rejected and "abc123" (6) is
						// accepted.
						if (newpassword.length() <= 16
								&& newpassword.length() >= 6) {
							if (truepassword.equals("")) {
								Toast_Util.ToastString(getApplicationContext(),
										R.string.inputpasswordisnull2);
								truepassword_ev.setFocusable(true);
								truepassword_ev.requestFocus();
							} else {
								if (truepassword.length() <= 16
										&& truepassword.length() >= 6) {
									// Reached only after both lengths pass, so a mismatch is the
									// last possible failure.
									if (truepassword.equals(newpassword)) {
										flag = true;
									} else {
										Toast_Util.ToastString(
												getApplicationContext(),
												R.string.passwordnomatch);
										truepassword_ev.setFocusable(true);
										truepassword_ev.requestFocus();
									}
								} else {
									Toast_Util.ToastString(
											getApplicationContext(),
											R.string.inputpasswordlength);
									truepassword_ev.setFocusable(true);
									truepassword_ev.requestFocus();
								}
							}

						} else {
							Toast_Util.ToastString(getApplicationContext(),
									R.string.inputpasswordlength);
							newpassword_ev.setFocusable(true);
							newpassword_ev.requestFocus();
						}
					}
				} else {
					Toast_Util.ToastString(getApplicationContext(), "请输入旧密码！");
					oldpassword_ev.setFocusable(true);
					oldpassword_ev.requestFocus();
					Log.e(TAG, "--------------请输入旧密码！----");
				}
			}

		}
		return flag;
	}

	/**
	 * Rereads the fields rather than taking values from validate, so it must only run right after
	 * validate returned true.
	 */
	private void updateuserinfo() {
		String newpassword = newpassword_ev.getText().toString().trim();
		String oldpassword = oldpassword_ev.getText().toString().trim();
		String truepassword = truepassword_ev.getText().toString().trim();

		Loading();
		RequestParams params = new RequestParams();

		params.addBodyParameter("appID", Configure.AppID);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("TrueName", truename_ev.getText().toString().trim());
		// Repeats validate's all-empty test; in that case Password and OldPassword are left out
		// and the server receives only the name. Otherwise Password comes from the confirmation
		// field, which validate has already checked equals the new one.
		if (oldpassword.equals("")&&newpassword.equals("")&&truepassword.equals("")) {
		
		} else {
			params.addBodyParameter("Password", truepassword_ev.getText()
					.toString().trim());
			params.addBodyParameter("OldPassword", oldpassword);
		}

		// The request runs asynchronously; the Loading dialog stays up until onSuccess or
		// onFailure calls disMissDialog.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.UpadteUserInfo,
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
						Log.e(TAG,"aaaaaaaaaaaaaaaa=="+responseInfo.result);
						String result = responseInfo.result;
						// Removes every backslash before parsing, so a body like
						// {\"Success\":true} becomes {"Success":true}.
						result = result.replaceAll("\\\\", "");						
						Log.e(TAG, "修改用户信息==" + result);
						AnalysisJson(result);
						// Closed after AnalysisJson, which may already have switched the page.
						disMissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "修改用户信息错误error==" + msg);
						Toast_Util.ToastString(getApplicationContext(), "修改用户信息失败");
						disMissDialog();
					}
				});
	}

	/**
	 * getString turns a JSON boolean true into "true", so both a boolean and a string value pass
	 * the check. Any exception, such as bad JSON, a missing key or a null data object, ends in the
	 * generic failure toast.
	 */
	private void AnalysisJson(String response) {

		try {
			JSONObject result = new JSONObject(response);
			String success = result.getString("Success").toString().trim();
			if (success.equals("true")) {
				Gson gson = new Gson();
				UserInfo userinfo = gson.fromJson(result.getString("data"),
						UserInfo.class);
				if (userinfo.getUserID() != null) {
					String truepassword = truepassword_ev.getText().toString()
							.trim();
					// An empty confirmation marks a name-only update, so only the true name is
					// saved. Otherwise the whole record is saved with the typed password, so the
					// stored password follows the change.
					if (truepassword.equals("")) {
						SharedPreferencesUtil.saveTruename(userinfo
								.getTrueName());
					} else {
						SharedPreferencesUtil.saveUserDataToPreferences(
								userinfo.getUserID(), userinfo.getUserName(),
								truepassword, userinfo.getTrueName(),
								userinfo.getUserRoles());
					}
				}
				Toast_Util.ToastString(getApplicationContext(), "修改成功。");
				ViewPager_MainActivtiy.updatePage(2, "C",
						PersonalCenterActivity.class);
			} else {
				// When Success is not "true", the server's message is shown and the screen stays
				// open.
				String erro = result.getString("message").toString().trim();
				Toast_Util.ToastString(getApplicationContext(), erro + "");
			}
		} catch (Exception e) {
			Toast_Util.ToastString(getApplicationContext(), "修改用户信息失败");
		}
	}

	private void Loading() {
		dialog = new MyProgressDialog(UpdateUserInfo.this, "保存数据....");
		dialog.show();
		// Not cancelable, so the user cannot dismiss the dialog while a request is running.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// The null check covers a call before any save has created a dialog; isShowing avoids
		// dismissing one that is already closed.
		if (dialog != null) {
			if (dialog.isShowing()) {

				dialog.dismiss();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is consumed; returning true stops the default back
		// handling, and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
			
			ViewPager_MainActivtiy.updatePage(2, "C",
					PersonalCenterActivity.class);
			body.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
