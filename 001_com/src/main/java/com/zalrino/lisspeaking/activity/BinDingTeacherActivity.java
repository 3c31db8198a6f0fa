/*
 * Lets the user look up a teacher by the ID typed into the field, pick one of that teacher's
 * classes and send a binding request. Searching posts the entered name, and getGson parses the
 * reply into teacherInfo, the static class_list and the grid adapter. Confirming needs a non-empty
 * classname and a teacherInfo that only a successful search sets. It sends the bind request, and
 * getbindingresult then navigates and starts GetTeaRelation, which stores the new relation through
 * SharedPreferencesUtil. The model extra decides where each exit goes. The public static fields
 * outlive the instance and can be read or written by other classes.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.GradeClassAdapter;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.Session;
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
 * 绑定老师界面
 * */

public class BinDingTeacherActivity extends BaseActivity {
	private final String TAG = "BinDingTeacherActivity"; 
	private GradeClassAdapter gcadapter;
	/**
	 * Name of the picked class; empty means none is picked, and confirm refuses to bind while it
	 * is empty. Each teacher found by getGson clears it again.
	 */
	public static String classname = "";
	/**
	 * Teacher's real name, copied in getGson and written into the personal-centre view after a
	 * successful bind.
	 */
	public static String truename = "";
	private MyProgressDialog dialog;
	/**
	 * Shared static list; a successful search clears it and then replaces it with the newly parsed
	 * list.
	 */
	public static List<ClassInfo> class_list = new ArrayList<ClassInfo>();
	/**
	 * Value of the "model" extra. Only "identity" selects the identity-flow navigation; null or
	 * any other value takes the personal-centre path.
	 */
	public static String model = null;
	@ViewInject(R.id.back_tv)
	TextView back_tv;// 返回
	@ViewInject(R.id.score_ll)
	LinearLayout score_ll;// 查询结果布局
	@ViewInject(R.id.teachernickname_et)
	EditText teachernickname_et;// 老师id
	@ViewInject(R.id.search_rl)
	RelativeLayout search_rl;
	@ViewInject(R.id.search_iv)
	ImageView search_iv;
	@ViewInject(R.id.teacherid_tv)
	TextView teacherid_tv;// 显示"老师ID"
	
	@ViewInject(R.id.teachername_tv)
	TextView teachername_tv;// 老师名字
	
	@ViewInject(R.id.grade_classs_gv)
	GridView grade_classs_gv;// 显示班级
	@ViewInject(R.id.noclass_tv)
	TextView noclass_tv;// 显示"没有查到班级"
	
	/**
	 * Being static, this field holds the button of whichever instance was injected last.
	 */
	@ViewInject(R.id.confirm_binding_bt)
	public static Button confirm_binding_bt;// 绑定按钮
	private UserInfo teacherInfo;

	AutoAdapterPage autoAdapterPage = new AutoAdapterPage();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though it has an input field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_bindingteacher);
		ViewUtils.inject(this);
		inti();
		model = getIntent().getStringExtra("model");
	}

	private void inti() {
		autoAdapterPage.SetSquareViewAdpater(back_tv, 1f / 16f, true);
		autoAdapterPage.SetViewAdapter(search_rl, 0.068f, 0, false);
		autoAdapterPage.SetSquareViewAdpater(search_iv, 0.1068f, false);
		autoAdapterPage.SetViewAdapter(confirm_binding_bt, 0.068f, 0, false);
		autoAdapterPage.SetTextSize(teacherid_tv, 50);
		autoAdapterPage.SetTextSize(teachernickname_et, 40);
		autoAdapterPage.SetTextSize(confirm_binding_bt, 40);
		autoAdapterPage.SetTextSize(teachername_tv, 45);
		autoAdapterPage.SetTextSize(noclass_tv, 45);
	}

	// 绑定老师
	@OnClick({ R.id.confirm_binding_bt })
	private void confirm_binding_bt(View v) {
		// The button's current label picks the action. The confirm label binds; any other label
		// just leaves the screen, first opening SelectCourseActivity in the identity flow.
		if(confirm_binding_bt.getText().toString().equals("确定")){
			if (NetWorkHelper.IsHaveInternet(BinDingTeacherActivity.this)) {
				if(classname.equals("")){
					Toast_Util.ToastString(getApplicationContext(),
							"请选择班级！");
				}else{
					bindingteacher();
				}
			} else {
				Toast_Util.ToastString(BinDingTeacherActivity.this,
			    		R.string.no_network);
			}
		}else{
			if(model != null && model.equals("identity")){
				Intent intent = new Intent(BinDingTeacherActivity.this, SelectCourseActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	// 返回
	@OnClick({ R.id.back_tv })
	private void back_tv(View v) {
		// In the identity flow, back returns to IdentityActivity with model "binding" rather than
		// simply closing.
		if(model != null && model.equals("identity")){
			Intent intent = new Intent(getApplicationContext(),
					IdentityActivity.class);
			intent.putExtra("model", "binding");
			startActivity(intent);
		}
		finish();
	}

	// 查询老师
	@OnClick( { R.id.search_iv })
	private void search_iv(View v) {
		if (NetWorkHelper.IsHaveInternet(BinDingTeacherActivity.this)) {
			getteacherinfobyname();
		} else {
			Toast_Util.ToastString(BinDingTeacherActivity.this,
		    		R.string.no_network);
		}
	}
	
	// 根据老师名查询老师
		private void getteacherinfobyname() {
			String tname = teachernickname_et.getText().toString();
			RequestParams params = new RequestParams();
			// Blank or whitespace-only input sends nothing and puts focus back on the field.
			// Otherwise the untrimmed text is sent as UserName.
			if(tname.trim().equals("")){
				Toast_Util.ToastString(getApplicationContext(),
						"请输入老师ID编号");
				teachernickname_et.setFocusable(true); // 让控件获取焦点
				teachernickname_et.requestFocus();
			}else{
				params.addBodyParameter("UserName", tname);
				String url = Configure.VerifyRelationUser;
				// 悬浮框加载
				Loading();
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
							}
	
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}
	
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Log.e(TAG, "aaaaaaaaaaaaaaaa==" + responseInfo.result);
								// The regex "\\\\" matches one backslash, so every backslash is
								// removed; for example {\"Success\":true} becomes {"Success":true}
								// before parsing.
								String result = responseInfo.result.replaceAll(
										"\\\\", "");
								Log.e(TAG, "result==" + result);
								getGson(result);
								disMissDialog();
							}
	
							@Override
							public void onFailure(HttpException error, String msg) {
								Log.e(TAG, "error==" + msg);
								disMissDialog();
								teachername_tv.setVisibility(View.INVISIBLE);
								noclass_tv.setVisibility(View.VISIBLE);
								grade_classs_gv.setVisibility(View.GONE);
								// Only the two timeout messages set a text. Any other failure
								// shows noclass_tv with whatever text it already had. indexOf > 0
								// also misses a match at position 0.
								if (msg.equals("java.net.SocketTimeoutException")) {
									noclass_tv.setText("网络连接超时，请重新查找！");
								} else if (msg
										.indexOf("ConnectTimeoutException") > 0) {
									noclass_tv.setText("网络连接失败，请重新查找！");
								}
							}
						});
			}
		}

	/**
	 * 返回老师信息解析
	 * result
	 */
	public void getGson(String result) {
		// Expected shape: a boolean Success, plus data holding a JSON string with UserInfo and
		// ClassList entries.
		if(result !=null && result.length() !=0){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("Success")) {
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
					Gson gson = new Gson();
					UserInfo userInfo = gson.fromJson(jsonObject2.getString("UserInfo"), UserInfo.class);
					// Only role 12 is treated as a teacher here. Any other role only shows a toast
					// and leaves the earlier result (teacher and picked class) in place.
					if(userInfo.getUserRoles() != 12){
						Toast_Util.ToastString(getApplicationContext(),
								"当前用户名不是老师，请重新查找！");
					}else{
						teacherInfo = userInfo;
						// Clears the pick so that a class chosen for an earlier teacher cannot be
						// sent with this one.
						classname ="";
						teachername_tv.setVisibility(View.VISIBLE);
						teachername_tv.setText("你的老师是:" + teacherInfo.getTrueName());
						truename = teacherInfo.getTrueName();
						if(class_list != null){
							class_list.clear();
						}
						// With org.json, getString on a JSON null returns the text "null", so that
						// text counts as "no classes" just like an empty list.
						if(jsonObject2.getString("ClassList") != null && !jsonObject2.getString("ClassList").equals("null")){
							class_list = gson.fromJson(jsonObject2.getString("ClassList"),new TypeToken<List<ClassInfo>>() {}.getType());
							if(class_list ==null || class_list.size() == 0){
								noclass_tv.setVisibility(View.VISIBLE);
								grade_classs_gv.setVisibility(View.GONE);
								noclass_tv.setText("该老师还没有添加班级,请老师先添加班级。");
							}else{
								grade_classs_gv.setVisibility(View.VISIBLE);
								noclass_tv.setVisibility(View.GONE);
								// The adapter receives the teacher's user ID along with the class
								// list.
								gcadapter = new GradeClassAdapter(this, class_list, teacherInfo.getUserID());
								grade_classs_gv.setAdapter(gcadapter);
							}
						}else{
							noclass_tv.setVisibility(View.VISIBLE);
							grade_classs_gv.setVisibility(View.GONE);
							noclass_tv.setText("该老师还没有添加班级,请老师先添加班级。");
						}
						
						// gcadapter may still be the one from an earlier search when this teacher
						// has no classes. It is refreshed anyway even though the grid is hidden.
						if(gcadapter != null){
							gcadapter.notifyDataSetChanged();
						}
					}
				} else {
					teachername_tv.setVisibility(View.INVISIBLE);
					noclass_tv.setVisibility(View.VISIBLE);
					grade_classs_gv.setVisibility(View.GONE);
					noclass_tv.setText("查找不到老师，请重新查找！");
				}
			}catch (Exception e) {
				teachername_tv.setVisibility(View.INVISIBLE);
				noclass_tv.setVisibility(View.VISIBLE);
				grade_classs_gv.setVisibility(View.GONE);
				noclass_tv.setText("查找不到老师，请重新查找！");
			}
		}else{
			Toast_Util.ToastString(getApplicationContext(),
					"网络连接错误");
		}
		
	}
	
	//绑定老师
	private void bindingteacher(){
		// Precondition: teacherInfo is non-null only after getGson accepted a teacher. The
		// classname check in the click handler is the only guard before this runs.
		Log.e(TAG, "GetUserID="+SharedPreferencesUtil.GetUserID());
		Log.e(TAG, "teacherInfo="+teacherInfo.getUserID());
		Log.e(TAG, "classname="+classname);
		RequestParams params = new RequestParams();
		params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("OtherID", teacherInfo.getUserID());
		params.addBodyParameter("Message", "");
		params.addBodyParameter("ClassID", "");
		// The class is identified by name only, with ClassID sent empty; IsNeedSure and
		// RelationType are fixed values.
		params.addBodyParameter("ClassName", classname);
		params.addBodyParameter("IsNeedSure", "on");
		params.addBodyParameter("RelationType", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.AddRelation, params,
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
						String result = responseInfo.result.replaceAll("\\\\", "");
 						Log.e(TAG, "result==" + result);
						getbindingresult(result);
						disMissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "error==" + msg);
						disMissDialog();
					}
				});
	}

	/**
	 * On success, it navigates and refreshes the stored relation. Opened from the personal centre
	 * (not "identity"), it also updates that screen's two views held in Session under "3_title"
	 * and "3_content".
	 */
	private void getbindingresult(String result) {
		try {
			// 当绑定成功是才调用获取老师关系方法
			JSONObject jsonObject = new JSONObject(result);
			
			// On success, navigation depends on model, then GetTeaRelation starts, the server's
			// data text is toasted and the screen closes.
			if (jsonObject.getBoolean("Success")) {
				if(model != null && model.equals("identity")){
					Intent intent = new Intent(BinDingTeacherActivity.this, SelectCourseActivity.class);
					startActivity(intent);
				}else{
					ViewPager_MainActivtiy.updatePage(2, "C", PersonalCenterActivity.class);
					Session session = Session.getSession();
					// Requires Session to hold TextViews under both keys. Otherwise the exception
					// reaches the catch below, which only logs, so the toast and finish are
					// skipped.
					TextView tView = (TextView) session.get("3_title");
					tView.setText("解除绑定老师");
					TextView tView2 = (TextView) session.get("3_content");
					tView2.setText(truename);
				}
				
				// Runs asynchronously; its callback fires after finish() and only writes
				// preferences, so it does not need this screen.
				GetTeaRelation();
				String message = jsonObject.getString("data");
				Toast_Util.ToastString(getApplicationContext(), message);

				finish();
			} else {
				String message = jsonObject.getString("message");
				// A failure message containing this phrase is handled like a completed bind: it
				// opens SelectCourseActivity and closes. Any other message is only toasted.
				if(message.indexOf("双方") != -1){
					Intent intent = new Intent(BinDingTeacherActivity.this, SelectCourseActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast_Util.ToastString(getApplicationContext(), message);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}
	}
	//悬浮框加载
		private void Loading() {
			// Each call creates a new dialog and overwrites the field, so disMissDialog only
			// reaches the latest one.
			dialog = new MyProgressDialog(this, "搜索中...");
			dialog.show();
			dialog.setCancelable(false);
		}

		private void disMissDialog() {
			// Does nothing when no dialog was ever created or it is already hidden.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		// 获取老师关系
		private void GetTeaRelation() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("SelfID", SharedPreferencesUtil.GetUserID());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Configure.GetTeaRelation,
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
							Log.e("获取老师关系", "aaaaaaaaaaaaaaaa==" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// getString runs before the isNull check. A missing key throws
								// into the catch, while a JSON null returns "null" and takes the
								// branch that clears the stored relation.
								String data = jsonObject.getString("data");
								if(!jsonObject.isNull("data")){
									JSONObject jsonObject2 = new JSONObject(data);
									SharedPreferencesUtil.saveISRemoveRelation(jsonObject2.getString("Message"));
									// Argument order is OtherID, SelfID, then ID; an empty triple
									// below means no relation.
									SharedPreferencesUtil.saveRelationID(jsonObject2.getString("OtherID"),jsonObject2.getString("SelfID"),jsonObject2.getString("ID"));
								}else{
									SharedPreferencesUtil.saveRelationID("", "", "");
								}
							} catch (Exception e) {
								Log.e("222222222222222","--------------"+e);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only a socket timeout is reported; other failures leave the stored
							// relation unchanged.
							if (msg.equals("java.net.SocketTimeoutException")) {
								Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
							}
						}
				});
			
		}
}
