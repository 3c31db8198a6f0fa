/*
 * Lets the user pick a student or teacher role and enter a real name, saves both to the server,
 * then moves on to teacher binding or course selection. onCreate reads the "model" extra to
 * prefill the name and role: "update" takes them from the intent, "binding" from stored
 * preferences, and otherwise the role stays empty until an image is tapped. The two action buttons
 * validate the input, set idbinding and call updateuserinfo. The asynchronous response is parsed
 * by AnalysisJson, which stores the returned user and uses idbinding to choose the next screen. A
 * progress dialog blocks the screen while the request runs.
 */
package com.zalrino.lisspeaking.activity;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.AnimatorUtil;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.lisspeaking.widgets.RoundImageView;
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

@SuppressLint("NewApi")
public class IdentityActivity extends BaseActivity {

	@ViewInject(R.id.back_tv)
	TextView back_tv;
	// 学生
	@ViewInject(R.id.student_image)
	ImageView student_image;
	@ViewInject(R.id.student_tv)
	TextView student_tv;
	@ViewInject(R.id.student_ll)
	LinearLayout student_ll;
	// 老师
	@ViewInject(R.id.teacher_image)
	RoundImageView teacher_image;
	@ViewInject(R.id.teacher_tv)
	TextView teacher_tv;
	@ViewInject(R.id.teacher_ll)
	LinearLayout teacher_ll;
	// 绑定老师
	@ViewInject(R.id.bindingteacter)
	Button bindingteacter;

	@ViewInject(R.id.nobinding)
	Button nobinding;
	@ViewInject(R.id.identity_tv)
	TextView identity_tv;
	@ViewInject(R.id.truename_et)
	EditText truename_et;
	private AutoAdapterPage aap = new AutoAdapterPage();
	/**
	 * Empty until a role is chosen or prefilled; "26" goes with the student image and "12" with
	 * the teacher image, and this value is posted as UserRole.
	 */
	private String role = "";

	private MyProgressDialog dialog;
	private String model;
	/**
	 * idbinding true  指进入绑定老师页面   false  指进入选课程页面
	 * */
	private boolean idbinding = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity);
		// Binds the @ViewInject fields and @OnClick methods from the layout, so it must follow
		// setContentView; every view access below depends on it.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		model = intent.getStringExtra("model");
		// With "update" or "binding" but an unmatched role value, both images stay enabled and
		// role stays empty, so the buttons refuse to save until one is tapped.
		if(model.equals("update")){
			String truename = intent.getStringExtra("TRUENAME");
			String mrole = intent.getStringExtra("ROLE");
			truename_et.setText(truename);
			if(mrole!=null&&mrole.equals("26")){//学生角色
				role = "26";
				teacher_ll.setVisibility(View.GONE);
				student_ll.setVisibility(View.VISIBLE);
				// Disabling both images locks the prefilled role, so the tap handlers that would
				// change it cannot run.
				student_image.setEnabled(false);
				teacher_image.setEnabled(false);
				nobinding.setVisibility(View.VISIBLE);
				nobinding.setText("跳过绑定老师");
				bindingteacter.setVisibility(View.VISIBLE);
			}else if(mrole!=null&&mrole.equals("12")){//老师角色
				role = "12";
				teacher_ll.setVisibility(View.VISIBLE);
				student_ll.setVisibility(View.GONE);
				student_image.setEnabled(false);
				teacher_image.setEnabled(false);
				nobinding.setVisibility(View.VISIBLE);
				// A teacher gets only this relabelled button, since the teacher-binding button is
				// not made visible for this role.
				nobinding.setText("开启移动教学时代");
			}
		}else if(model.equals("binding")){
			truename_et.setText(SharedPreferencesUtil.GetTrueName());
			if(SharedPreferencesUtil.GetUserRole().equals("26")){
				role = "26";
				teacher_ll.setVisibility(View.GONE);
				student_ll.setVisibility(View.VISIBLE);
				student_image.setEnabled(false);
				teacher_image.setEnabled(false);
				nobinding.setVisibility(View.VISIBLE);
				nobinding.setText("跳过绑定老师");
				bindingteacter.setVisibility(View.VISIBLE);
				
			}else if(SharedPreferencesUtil.GetUserRole().equals("12")){
				role = "12";
				teacher_ll.setVisibility(View.VISIBLE);
				student_ll.setVisibility(View.GONE);
				student_image.setEnabled(false);
				teacher_image.setEnabled(false);
				nobinding.setVisibility(View.VISIBLE);
				nobinding.setText("开启移动教学时代");
			}
		}
		// Runs after injection, so every view it sizes is already bound.
		adaptivePage();
	}

	/**
	 * 页面自适应
	 */
	private void adaptivePage() {
		aap.SetSquareViewAdpater(student_image, 0.25f, false);
		aap.SetSquareViewAdpater(teacher_image, 0.25f, false);
		aap.SetSquareViewAdpater(back_tv, 0.0625f, true);
		aap.SetViewAdapter(truename_et, 0.068f, 0.0f, false);
		aap.SetViewAdapter(teacher_ll, 0.0f, 0.0f, false,0.0f, 0.0f, 0.064f, 0.0f);
		aap.SetViewAdapter(bindingteacter, 0.068f, 0.0f, false);
		aap.SetViewAdapter(nobinding, 0.068f, 0.0f, false);
		aap.SetTextSize(identity_tv, 50);
		aap.SetTextSize(bindingteacter, 50);
		aap.SetTextSize(nobinding, 50);
		aap.SetTextSize(teacher_tv, 40);
		aap.SetTextSize(student_tv, 40);
		aap.SetTextSize(truename_et, 40);

	}

	// 选择学生
	@OnClick(R.id.student_image)
	private void student(View v) {
		role = "26";
		bindingteacter.setVisibility(View.VISIBLE);
		nobinding.setVisibility(View.VISIBLE);
		// The teacher column is animated with TranslationX_Scale while the student column is moved
		// by half the horizontal gap between the two columns; with x positions 100 and 500 that is
		// (500 - 100) / 2 = 200 px.
		AnimatorUtil.TranslationX_Scale(teacher_ll, 500, 0.0f, 0.0f);
		AnimatorUtil.TranslationX(500, student_ll, 0, (teacher_ll.getX() - student_ll
				.getX()) / 2f);
		identity_tv.setText("你的身份是学生");
		// Both images are disabled, so the role can be chosen only once per visit to this screen.
		v.setEnabled(false);
		teacher_image.setEnabled(false);
		Toast_Util.ToastString(getApplicationContext(), "你的身份是学生");
	}

	// 选择老师
	@OnClick(R.id.teacher_image)
	private void Teacher(View v) {
		role = "12";
		Toast_Util.ToastString(getApplicationContext(), "你的身份是老师");
		v.setEnabled(false);
		student_image.setEnabled(false);
		identity_tv.setText("你的身份是老师");
		nobinding.setVisibility(View.VISIBLE);
		nobinding.setText("开启移动教学时代");
		// Here the gap is taken the other way, so the teacher column moves left; with the same
		// positions it is (100 - 500) / 2 = -200 px.
		AnimatorUtil.TranslationX_Scale(student_ll, 500, 0.0f, 0.0f);
		AnimatorUtil.TranslationX(500, teacher_ll, 0, (student_ll.getX() - teacher_ll
				.getX()) / 2f);
		
		
	}

	// 绑定老师
	@OnClick(R.id.bindingteacter)
	private void bindingteacter(View v) {
		// Checks run in order: network, role, empty name, then name length. The first failure
		// shows its toast and stops. Only when all pass is idbinding set to true, so the response
		// handler opens teacher binding.
		if (NetWorkHelper.IsHaveInternet(this)) {
			String true_name = truename_et.getText().toString().trim();
			if (role.equals("")) {
				Toast_Util.ToastString(getApplicationContext(), "请选择身份。");
			} else if (true_name.equals("")) {
				Toast_Util.ToastString(getApplicationContext(), "请输入真实姓名");
			} else if (true_name.getBytes().length > 20) {
				Toast_Util.ToastString(getApplicationContext(), "输入真实姓名太长了");
			} else {
				idbinding = true;
				updateuserinfo();
			}
		} else {
			Toast_Util.ToastString(this, R.string.no_network);
		}

	}
	
	// 不绑定老师
	@OnClick(R.id.nobinding)
	private void nobinding(View v) {
		// Same checks as bindingteacter; only the false idbinding differs, which sends the user to
		// course selection after a successful save.
		if (NetWorkHelper.IsHaveInternet(this)) {
			String true_name = truename_et.getText().toString().trim();
			if (role.equals("")) {
				Toast_Util.ToastString(getApplicationContext(), "请选择身份。");
			} else if (true_name.equals("")) {
				Toast_Util.ToastString(getApplicationContext(), "请输入真实姓名");
			} else if (true_name.getBytes().length > 20) {
				Toast_Util.ToastString(getApplicationContext(), "输入真实姓名太长了");
			} else {
				idbinding  = false;
				updateuserinfo();
			}
		} else {
			Toast_Util.ToastString(this, R.string.no_network);
		}
		
	}

	// 返回
	@OnClick(R.id.back_tv)
	private void back(View v) {
		// LoginActivity is started and this screen finished, so going back from the login screen
		// does not return here.
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 缩放
	 */
	@SuppressLint("NewApi")
	public void scaleValueAnimator() {
		// Animates scaleX and scaleY values from 1 to 0 over 2000 ms; a repeat count of 3 with
		// REVERSE gives four passes (shrink, grow, shrink, grow), so the values end at 1.
		PropertyValuesHolder mPropertyValuesHolderScaleX = PropertyValuesHolder
				.ofFloat("scaleX", 1.0f, 0.0f);
		PropertyValuesHolder mPropertyValuesHolderScaleY = PropertyValuesHolder
				.ofFloat("scaleY", 1.0f, 0.0f);
		final ValueAnimator mAnimator = ValueAnimator.ofPropertyValuesHolder(
				mPropertyValuesHolderScaleX, mPropertyValuesHolderScaleY);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		mAnimator.setDuration(2000);
		mAnimator.setRepeatCount(3);
		mAnimator.setRepeatMode(ValueAnimator.REVERSE);
		mAnimator.setTarget(student_image);
		mAnimator.start();

	}
	/**
	 * Shows the blocking dialog, then posts appID, UserID, TrueName and UserRole to the update
	 * endpoint; the name is sent as typed, without the trim applied during validation.
	 */
	private void updateuserinfo() {
		Loading();
		RequestParams params = new RequestParams();
		params.addBodyParameter("appID", Configure.AppID);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("TrueName", truename_et.getText().toString());
		params.addBodyParameter("UserRole", role);
		HttpUtils http = new HttpUtils();
		// The callback runs after this method returns, so idbinding must already hold the button's
		// choice; both outcomes dismiss the dialog.
		http.send(HttpRequest.HttpMethod.POST, Configure.UpadteUserInfo, params,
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
						String result = responseInfo.result;
						// Every backslash is removed from the body before it is parsed.
						result = result.replaceAll("\\\\", "");
						Log.e("IdentityActivity", "修改用户信息==" + result);
						AnalysisJson(result);
						// Dismissal follows parsing, so the dialog stays up while the next screen
						// is being started.
						disMissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("IdentityActivity", "修改用户信息错误error==" + msg);
						disMissDialog();
					}
				});

	}

	/**
	 * Expects {"Success":bool,"data":"<UserInfo JSON>"} or {"Success":false,"message":...}. On a
	 * parse error the user stays on this screen and is told the save failed.
	 */
	private void AnalysisJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean success = jsonObject.getBoolean("Success");
			if (success) {
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(
						jsonObject.getString("data"), UserInfo.class);
				// A successful response without a user ID is passed over: nothing is saved, no
				// toast appears, and the user stays here once the dialog closes.
				if (userInfo.getUserID() != null) {
					// The stored user data is replaced with the server's copy, with an empty
					// string in the third slot, before the next screen reads it.
					SharedPreferencesUtil.saveUserDataToPreferences(
							userInfo.getUserID(), userInfo.getUserName(), "",
							userInfo.getTrueName(), userInfo.getUserRoles());
					// idbinding was set by whichever button started this request.
					if(idbinding){
						Intent intent = new Intent(IdentityActivity.this,BinDingTeacherActivity.class);
						intent.putExtra("model", "identity");
						startActivity(intent);
					}else{
						Intent intent = new Intent(IdentityActivity.this,SelectCourseActivity.class);
						startActivity(intent);
					}
					
					// Finishing removes this screen from the back stack on either path.
					finish();
				}
			} else {
				String erro = jsonObject.getString("message").toString()
						.trim();
				Toast_Util.ToastString(getApplicationContext(), "数据保存失败,"
						+ erro);
			}
		} catch (Exception e) {
			Toast_Util.ToastString(getApplicationContext(), "数据保存失败");
		}
	}
	private void Loading() {
		// 显示保存中对话框
		dialog = new MyProgressDialog(this, "保存数据....");
		dialog.show();
		// Not cancelable, so the back key cannot close the dialog while the request is pending.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// Guards against a dialog that was never created or is already closed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
