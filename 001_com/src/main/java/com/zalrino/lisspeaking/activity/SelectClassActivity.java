/*
 * Lets a teacher pick classes and a deadline, then publish homework to each chosen class. onCreate
 * takes the task list from the Session and records the start time. It then fills date_tv with
 * tomorrow's date and calls init, which posts the user name to load the teacher's classes; getGson
 * turns the reply into class_list and the grid. Publishing reads the static selsect_classinfo list
 * and sends one AddTask request per class, each carrying the shared question array built by timu.
 * Every request shows the one MyProgressDialog and spins refresh_iv until disMissDialog runs.
 */
package com.zalrino.lisspeaking.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.ClassAdapter;
import com.zalrino.lisspeaking.application.MyApplication;
import com.zalrino.lisspeaking.data.ClassInfo;
import com.zalrino.lisspeaking.data.Task;
import com.zalrino.lisspeaking.date.widgets.DateTimeSelectorDialogBuilder;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassActivity extends BaseActivity implements
		DateTimeSelectorDialogBuilder.OnSaveListener {

	private String TAG = "SelectClassActivity";

	@ViewInject(R.id.Internet_Failed_tv)
	TextView Internet_Failed_tv;

	@ViewInject(R.id.class_gv)
	GridView class_gv;

	@ViewInject(R.id.selectclass_tv)
	TextView selectclass_tv;

	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;
	/**
	 * Loaded from R.anim.refresh in onCreate, started on every class fetch and stopped in
	 * disMissDialog.
	 */
	RotateAnimation rotateAnimation;
	@ViewInject(R.id.title_rl)
	RelativeLayout title_rl;

	@ViewInject(R.id.publish_tv)
	TextView publish_tv;

	@ViewInject(R.id.deadline_tv)
	TextView deadline_tv;

	@ViewInject(R.id.noclass_tv)
	TextView noclass_tv;

	TextView date_tv;

	/**
	 * Classes shown in the grid; replaced wholesale by each successful parse in getGson.
	 */
	List<ClassInfo> class_list = new ArrayList<ClassInfo>();

	private MyProgressDialog dialog;

	DateTimeSelectorDialogBuilder dialogBuilder;

	private ClassAdapter gcadapter;

	private AutoAdapterPage aap = new AutoAdapterPage();

	@SuppressLint("SimpleDateFormat")
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	RelativeLayout activity_dialog_rl;

	/**
	 * Start time of the assignment, captured once in onCreate and sent as TaskStartDate for every
	 * class published from this screen.
	 */
	private String tady_date = "";

	/**
	 * Filled once by timu from tasks_list and reused as the Questions field of every AddTask
	 * request.
	 */
	JSONArray jsonArray = new JSONArray();

	Session session = Session.getSession();
	private List<Task> tasks_list = new ArrayList<Task>();

	Calendar calendar;
	/**
	 * Public and static, so it can be read and changed from outside this instance; onCreate and
	 * refresh clear it, and publishwork sends one request per entry.
	 */
	static public List<ClassInfo> selsect_classinfo = new ArrayList<ClassInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectclass);
		ViewUtils.inject(this);

		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.refresh);

		// Clearing here keeps selections made in an earlier instance of this screen from being
		// published again.
		selsect_classinfo.clear();

		// The tasks to assign are handed over through the shared Session under "Tasks" and removed
		// after reading; timu turns them into the Questions array.
		tasks_list = (List<Task>) session.get("Tasks");
		session.remove("Tasks");

		date_tv = (TextView) this.findViewById(R.id.date_tv);

		activity_dialog_rl = (RelativeLayout) this
				.findViewById(R.id.activity_dialog);

		calendar = Calendar.getInstance();

		// Fields are not zero-padded, so 9:05:03 on March 5, 2024 gives "2024-3-5 9:5:3".
		tady_date = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH) + " "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE) + ":"
				+ calendar.get(Calendar.SECOND);

		initdate();
		init();
	}

	private void initdate() {

		String tady_date2 = "";

		// Builds tomorrow's date as the default deadline by hand. On the last day of a month it
		// moves to day 1 of the next month, and on December 31 to January 1 of the next year.
		// Month values are not zero-padded, so the result looks like "2024-3-1", not "2024-03-01".
		switch (calendar.get(Calendar.MONTH) + 1) {

		// Months with 31 days.
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:

			if (calendar.get(Calendar.DAY_OF_MONTH) == 31) {
				// On December 31 the month wraps to 1 and the year moves on.
				tady_date2 = (calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) / 12) + "-"
						+ ((calendar.get(Calendar.MONTH) + 1) % 12 + 1) + "-" + 1;
			} else {
				tady_date2 = calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ (calendar.get(Calendar.DAY_OF_MONTH) + 1);
			}

			break;
		// February: the last day is 29 in a leap year and 28 otherwise.
		case 2:
			if (isLeapYear(calendar.get(Calendar.YEAR) + "")) {
				if (calendar.get(Calendar.DAY_OF_MONTH) == 29) {
					tady_date2 = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 2) + "-" + 1;
				} else {
					tady_date2 = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ (calendar.get(Calendar.DAY_OF_MONTH) + 1);
				}

			} else {
				if (calendar.get(Calendar.DAY_OF_MONTH) == 28) {
					tady_date2 = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 2) + "-" + 1;
				} else {
					tady_date2 = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ (calendar.get(Calendar.DAY_OF_MONTH) + 1);
				}

			}
			break;
		// April, June, September and November, whose last day is 30; for example April 30 (MONTH
		// 3) becomes "Y-5-1".
		default:
			if (calendar.get(Calendar.DAY_OF_MONTH) == 30) {
				tady_date2 = calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 2) + "-" + 1;
			} else {
				tady_date2 = calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ (calendar.get(Calendar.DAY_OF_MONTH) + 1);
			}
			break;
		}

		// The trailing space stays in the text, and getGson and onSaveSelectedDate copy this text
		// as each class's deadline.
		date_tv.setText(tady_date2 + " ");

	}

	/**
	 * Gregorian rule: divisible by 4, except century years unless divisible by 400, so 2024 and
	 * 2000 are leap years and 1900 is not.
	 */
	private boolean isLeapYear(String year) {
		int temp = Integer.parseInt(year);

		return temp % 4 == 0 && (temp % 100 != 0 || temp % 400 == 0);
	}

	private void init() {

		// The class request goes out first, and sizing and timu run while it is pending; jsonArray
		// is ready before any publish click can use it.
		getteacherinfobyname();
		aap.SetSquareViewAdpater(back_iv, 0.0625f, true);// 返回键

		aap.SetSquareViewAdpater(refresh_iv, 0.0625f, true);
		aap.SetViewAdapter(title_rl, 0.09f, 0, false);
		aap.SetViewAdapter(publish_tv, 0.078f, 0, false);

		aap.SetTextSize(selectclass_tv, 45);
		aap.SetTextSize(date_tv, 35);

		aap.SetTextSize(deadline_tv, 35);
		aap.SetTextSize(publish_tv, 45);
		aap.SetTextSize(Internet_Failed_tv, 45);
		aap.SetTextSize(noclass_tv, 50);
		timu();

	}

	@OnClick(R.id.back_iv)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.publish_tv)
	private void publishwork(View v) {

		if (NetWorkHelper.IsHaveInternet(this)) {
			if (selsect_classinfo.size() == 0) {
				Toast_Util.ToastString(getApplicationContext(), "请选择班级");
			} else {

				for (int i = 0; i < selsect_classinfo.size(); i++) {
					String mclassid = selsect_classinfo.get(i).getID();
					String enddate = selsect_classinfo.get(i).getDate();
					AssginHomeWork(mclassid, enddate, selsect_classinfo.get(i)
							.getClassName());
				}
			}

		} else {
			Toast_Util.ToastString(this, R.string.no_network);
		}

	}

	@OnClick(R.id.deadline_tv)
	private void date(View v) {

		// The picker is built on first use and reused afterwards, so the save listener is
		// registered only once.
		if (dialogBuilder == null) {
			dialogBuilder = DateTimeSelectorDialogBuilder
					.getInstance_2(SelectClassActivity.this);
			dialogBuilder.setOnSaveListener(SelectClassActivity.this);
			dialogBuilder.show();
		} else {
			dialogBuilder.show();
		}

	}

	@Override
	public void onSaveSelectedDate(String selectedDate) {
		// Both values come from Util.getCurrentChuo, for now and for the picked date. A pick is
		// accepted only when its number is not smaller, which matches the message about being on
		// or after today.
		long d = Long.parseLong(Util.getCurrentChuo());

		long t = Long.parseLong(Util.getCurrentChuo(selectedDate));

		if (t >= d) {
			date_tv.setText(selectedDate + " ");

			// A new deadline applies to every listed class, not only the selected ones.
			for (int i = 0; i < class_list.size(); i++) {
				class_list.get(i).setDate(date_tv.getText().toString());
			}
			// Selected entries are matched to class_list by position: entry i gets the new date
			// only when its ID equals the ID of class_list entry i.
			for (int i = 0; i < selsect_classinfo.size(); i++) {
				if (class_list.get(i).getID()
						.equals(selsect_classinfo.get(i).getID())) {
					selsect_classinfo.get(i).setDate(selectedDate);
				}
			}

			// A fresh adapter is built over class_list so the grid redraws with the new dates.
			gcadapter = new ClassAdapter(SelectClassActivity.this, class_list);
			class_gv.setAdapter(gcadapter);
			gcadapter.notifyDataSetChanged();

		} else {
			Toast_Util.ToastString(getApplicationContext(), "选择作业截止时间应大于或等于当天日期时间。");
		}

	}

	@OnClick(R.id.refresh_iv)
	private void refresh(View v) {

		if (NetWorkHelper.IsHaveInternet(this)) {
			// Selections are dropped before reloading because getGson replaces class_list with new
			// objects.
			selsect_classinfo.clear();
			getteacherinfobyname();
		} else {
			Toast_Util.ToastString(this, R.string.no_network);
		}
	}

	/** 根据名字获取教师信息 */
	private void getteacherinfobyname() {

		// The spin started here and the dialog shown by Loading are both ended by disMissDialog in
		// either callback.
		refresh_iv.startAnimation(rotateAnimation);
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", SharedPreferencesUtil.GetUserName());
		final String url = Configure.VerifyRelationUser;

		// Every request shows the same progress dialog, so overlapping requests leave no earlier
		// dialog on screen; the first response to arrive closes it.
		Loading();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, // 请求方式
				url, // 请求地址
				params, // 请求参数
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "a>>>>>>>==" + responseInfo.result);
						String result = responseInfo.result;
						Log.e(TAG, "result==" + result);
						Internet_Failed_tv.setVisibility(View.GONE);
						getGson(result);
						disMissDialog();

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.e(TAG, "error==" + msg);
						Internet_Failed_tv.setVisibility(View.VISIBLE);
						// The toast text depends on whether the failure message names a socket
						// timeout; either way Internet_Failed_tv is shown until a later fetch
						// succeeds.
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接超时,刷新试试！");

						} else {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接失败,刷新试试！");

						}
						disMissDialog();
					}
				});

	}

	/**
	 * Expects an object with a boolean "Success" and a "data" value that is read as text and
	 * parsed again. Inside, "ClassList" is a JSON list of ClassInfo and "HasStudentList" is an
	 * integer array. A false Success, a missing or "null" ClassList, an empty list or any parse
	 * error only shows noclass_tv.
	 */
	public void getGson(String result) {

		if (result == null || result.length() == 0) {

			Toast_Util.ToastString(getApplicationContext(), "网络连接失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray dataarray = new JSONArray();

				if (jsonObject.getBoolean("Success")) {
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getString("data"));
					Gson gson = new Gson();
					class_list.clear();
					JSONArray jaArray = jsonObject2
							.getJSONArray("HasStudentList");

					if (jsonObject2.getString("ClassList") == null
							|| jaArray == null
							|| jsonObject2.getString("ClassList").equals(
									"null")) {
						noclass_tv.setVisibility(View.VISIBLE);

					} else {
						// Gson builds a new list here, so the clear above affects only the
						// previous list object.
						class_list = gson.fromJson(
								jsonObject2.getString("ClassList"),
								new TypeToken<List<ClassInfo>>() {
								}.getType());

						if (class_list == null || class_list.size() == 0) {
							noclass_tv.setVisibility(View.VISIBLE);
						} else {

							for (int i = 0; i < class_list.size(); i++) {
								class_list.get(i).setDate(
										date_tv.getText().toString());
								// Student counts are paired with classes by index: ClassList [A,
								// B] with HasStudentList [30, 0] gives A 30 and B 0. A shorter
								// count array throws, and the catch below shows noclass_tv.
								class_list.get(i).setHasStudentList(
										jaArray.getInt(i));
							}

							gcadapter = new ClassAdapter(
									SelectClassActivity.this, class_list);
							class_gv.setAdapter(gcadapter);
							gcadapter.notifyDataSetChanged();
						}
					}

				} else {
					noclass_tv.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				Log.e(TAG, "ssssssssssssssssssss=" + e);
				noclass_tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Copies ID, Part, UnitID, Count and Sort of each task into jsonArray. Any exception is
	 * discarded, leaving jsonArray with whatever entries were added before it, empty if tasks_list
	 * is null.
	 */
	private void timu() {
		try {
			for (int i = 0; i < tasks_list.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ID", tasks_list.get(i).getID());
				jsonObj.put("Part", tasks_list.get(i).getPart());
				jsonObj.put("UnitID", tasks_list.get(i).getUnitID());
				jsonObj.put("Count", tasks_list.get(i).getCount());
				jsonObj.put("Sort", tasks_list.get(i).getSort());
				jsonArray.put(jsonObj);
			}
			Log.e(TAG, "=======jsonArray==" + jsonArray);
		} catch (Exception e) {
		}
	}

	/**
	 * Posts a single form field "FormData" holding the JSON built here. Each call sends one class
	 * ID, and the deadline gets the fixed time 23:59 appended.
	 */
	private void AssginHomeWork(String classids, String enddate,
			final String classname) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", SharedPreferencesUtil.GetUserID());
			jsonObject.put("ClassIDs", classids);

			jsonObject.put("TaskStartDate", tady_date);

			jsonObject.put("TaskEndDate", enddate + " " + "23:59");
			jsonObject.put("Questions", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject
				.toString()));
		Log.e(TAG, ">>>>>>>>>>><<<<<<<<<<<<<<<<jsonObject.toString()="
				+ jsonObject.toString());

		Loading();

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, // 请求方式
				Configure.AddTask, // 请求地址
				params, // 请求参数
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Every backslash is stripped before parsing, so an escaped reply such as
						// {\"Success\":true} becomes {"Success":true}.
						String result = responseInfo.result.replaceAll("\\\\", "");
						Log.e(TAG, "result==" + result);
						disMissDialog();
						try {

							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getBoolean("Success")) {

								Toast_Util.ToastString(getApplicationContext(),
										"发布作业已成功！");

								// On success the application is asked to pop ArrangeActivity, and
								// this screen then finishes.
								MyApplication MyApp = (MyApplication) getApplication();
								MyApp.popOneActivity(new ArrangeActivity()
										.getClass());
								finish();

							} else {
								Toast_Util.ToastString(getApplicationContext(),
										"发布" + classname + "作业失败或该班级没有学生,请重新发布！");

							}

						} catch (Exception e) {
							Toast_Util.ToastString(getApplicationContext(),
									"发布" + classname + "作业失败或该班级没有学生,请重新发布！");

						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.e(TAG, "error==" + msg);
						disMissDialog();
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接超时,请重新发布！");

						} else {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接失败,请重新发布！");

						}
					}
				});

	}

	/**
	 * One dialog is created lazily and reused. It is made non-cancelable so the back key cannot
	 * hide it while a request runs.
	 */
	private void Loading() {
		if (dialog == null) {
			dialog = new MyProgressDialog(SelectClassActivity.this, "加载中...");
		}
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Called from every success and failure path. It ends the refresh spin and hides the dialog
	 * only if it is showing, so extra calls do nothing.
	 */
	private void disMissDialog() {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
