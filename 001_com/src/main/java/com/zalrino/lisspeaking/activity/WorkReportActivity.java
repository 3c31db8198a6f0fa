/*
 * Shows a student's report for one homework task and can fetch the task's question files when they
 * are not on the device. onCreate reads the task and unit ids from the Intent and shows the time
 * used. It then posts the user and task ids to the report service and fills the score list, total
 * score and date from the reply. The details button opens ExerciseActivity when the unit's
 * question folder has files. Otherwise geturl asks the server for a package URL and checksum, and
 * downlaod saves the package, checks it against that checksum and unzips it. The checksum is kept
 * in the shared MD5 field, so downlaod only works after geturl has stored it.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.ScoreAdapter;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.dao.UnitInfoDataProcess;
import com.zalrino.lisspeaking.data.ScoreInfo;
import com.zalrino.lisspeaking.download.DownloadInfo;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.util.ZipExtractorTask;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorkReportActivity extends BaseActivity {
	@ViewInject(R.id.title_tv)
	TextView title_tv;
	@ViewInject(R.id.word_details)
	TextView word_details;
	@ViewInject(R.id.score_list)
	ListView score_list;
	@ViewInject(R.id.totalscore_iv)
	ImageView totalscore_iv;
	@ViewInject(R.id.totalscore_ll)
	LinearLayout totalscore_ll;
	@ViewInject(R.id.totalscore_tv)
	TextView totalscore_tv;
	@ViewInject(R.id.top_rl)
	RelativeLayout top_rl;
	@ViewInject(R.id.date_tv)
	TextView date_tv;
	@ViewInject(R.id.time_tv)
	TextView time_tv;
	@ViewInject(R.id.back_tv)
	TextView back_tv;
	MyProgressBar downlaod_progressbar;

	@ViewInject(R.id.total_tv)
	TextView total_tv;
	@ViewInject(R.id.correct_tv)
	TextView correct_tv;
	@ViewInject(R.id.part_tv)
	TextView part_tv;
	@ViewInject(R.id.score_tv)
	TextView score_tv;
	@ViewInject(R.id.percentage_tv)
	TextView percentage_tv;
	private String TAG = "WorkReportActivity";
	/**
	 * Unit id from the Intent; it names the local question folder, the unzip folder and the
	 * download-manager lookup key.
	 */
	private String unitId = "";
	private Intent intent;
	/**
	 * Passed on to ExerciseActivity only; the report request uses ID instead.
	 */
	private String StuTaskID = "";
	private String ID = "";
	/**
	 * Expected package checksum; empty until a download-path reply succeeds, then read when the
	 * download finishes.
	 */
	private String MD5 = "";
	/**
	 * Replaced by the parsed reply in analysis_json, so the adapter is always built from the
	 * newest list.
	 */
	private List<ScoreInfo> scoreinfo_list = new ArrayList<ScoreInfo>();
	private ScoreAdapter adapter;
	private MyProgressDialog dialog;
	private AutoAdapterPage aap = new AutoAdapterPage();
	private String UserID = "";
	private DownloadManager downloadManager;
	DownloadInfo downloadInfo;
	UnitInfoDataProcess udp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_workreport);
		// Must follow setContentView so the annotated views can be found and bound; inti() and the
		// click handlers depend on them.
		ViewUtils.inject(this);
		udp = new UnitInfoDataProcess(this);
		// Looked up before inti() because inti() also sizes this bar.
		downlaod_progressbar = (MyProgressBar) findViewById(R.id.word_details_progressbar);
		downlaod_progressbar.setProgress(0);
		downlaod_progressbar.Settext("作业详情");
		downlaod_progressbar.settextSize(30);
		downlaod_progressbar.setBitMap(R.drawable.dialog_tips_confirm_default);
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		inti();
		intent = getIntent();
		StuTaskID = intent.getStringExtra("StuTaskID");
		ID = intent.getStringExtra("ID");
		Log.e(TAG, "==========================StuTaskID==" + StuTaskID);
		Log.e(TAG, "==========================ID==" + ID);
		unitId = intent.getStringExtra("unitId");
		String QuestionTimes = intent.getStringExtra("QuestionTimes");
		String title = intent.getStringExtra("Title");
		UserID = intent.getStringExtra("UserID");
		// Falls back to the stored user id when the caller passes none or an empty one.
		if (UserID == null || UserID.equals("")) {
			UserID = SharedPreferencesUtil.GetUserID();
		}
		if (QuestionTimes == null) {
			time_tv.setText("用时:0分钟");
		} else {
			// Rounds any fraction up to a whole minute, e.g. "2.3" gives 3 minutes and "4.0" gives
			// 4; a non-numeric value makes parseFloat throw.
			float time = Float.parseFloat(QuestionTimes);
			if (time > (int) time) {
				int t = (int) (time + 1);
				time_tv.setText("用时:" + t + "分钟");
			} else {
				int t = (int) time;
				time_tv.setText("用时:" + t + "分钟");
			}
		}
		downloadInfo = downloadManager.getDownloadInfo(unitId);
		title_tv.setText(title);
		// Sends ID, not StuTaskID, as the task to report on.
		GetStuTaskReport(ID);
	}

	/**
	 * Passes each view with fixed fractional layout values and text sizes to AutoAdapterPage;
	 * every view used here must already be bound.
	 */
	private void inti() {
		word_details.setVisibility(View.VISIBLE);
		aap.SetViewAdapter(word_details, 0.045f, 0.22f, false, 0.0f, 0.01625f,
				0.06625f, 0.01625f);
		aap.SetViewAdapter(downlaod_progressbar, 0.045f, 0.22f, false, 0.0f,
				0.01625f, 0.06625f, 0.01625f);
		aap.SetViewAdapter(time_tv, 0.0f, 0.0f, false, 0.025f, 0.01625f, 0.0f,
				0.01625f);
		aap.SetViewAdapter(totalscore_ll, 0.07f, 0.45f, false, 0.0f, 0.008f,
				0.0f, 0.0f);
		aap.SetViewAdapter(date_tv, 0.065f, 0.0f, false);
		aap.SetViewAdapter(top_rl, 0.09f, 0.0f, false);
		aap.SetViewAdapter(totalscore_iv, 0.07f, 0.45f, false, 0.0f, 0.015f,
				0.0f, 0.015f);

		aap.SetSquareViewAdpater(back_tv, 0.0625f, true);

		aap.SetTextSize(word_details, 35);
		aap.SetTextSize(date_tv, 40);
		aap.SetTextSize(title_tv, 45);
		aap.SetTextSize(totalscore_tv, 55);
		aap.SetTextSize(time_tv, 40);

		aap.SetTextSize(total_tv, 40);
		aap.SetTextSize(correct_tv, 35);
		aap.SetTextSize(part_tv, 35);
		aap.SetTextSize(score_tv, 35);
		aap.SetTextSize(percentage_tv, 35);
	}

	@OnClick(R.id.back_tv)
	private void back(View v) {
		// intent is set in onCreate, so this closes the screen whenever onCreate has run.
		if (intent != null) {
			finish();
		}
	}

	// 作业详细判断文件是否存在
	@OnClick(R.id.word_details)
	private void word_details(View v) {
		String SDPATH = Environment.getExternalStorageDirectory().toString();
		String topath = SDPATH + "/zalriNo_Lisspeaking/QuestionFiles/"
				+ unitId;
		// A count above zero counts as the unit already being on the device; an empty or missing
		// folder leads to a download.
		int downloaf_file = Util.getFileNum(topath);
		if (downloaf_file > 0) {
			Intent intent = new Intent(getApplicationContext(),
					ExerciseActivity.class);
			intent.putExtra("stuTaskId", StuTaskID);
			intent.putExtra("ID", ID);
			intent.putExtra("unitId", unitId);
			intent.putExtra("stuId", UserID);
			intent.putExtra("isSubmit", 1);
			startActivity(intent);
		} else {
			// Without a connection only a message is shown and nothing is downloaded.
			if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.no_network);
			} else {
				Toast_Util.ToastString(getApplicationContext(), "没有找到作业资源,需要重新下载。");
				geturl(unitId);
			}
		}
	}

	// 获取下载路径
	public void geturl(String uid) {

		Log.e("aaaaaaaaaa", "ddddddddd====" + uid);

		// Swaps the button for the progress bar; both callbacks below swap them back when they
		// end.
		word_details.setVisibility(View.GONE);
		downlaod_progressbar.setVisibility(View.VISIBLE);
		// Starts at 3, not 0, so the download's onStart keeps this value instead of setting 1.
		downlaod_progressbar.setProgress(3);
		RequestParams params = new RequestParams();
		params.addBodyParameter("UnitID", uid);
		Loading();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.DownLoadFiles, params,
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
						Log.e(TAG, "获取下载路径result==" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Missing keys or invalid JSON throw and land in the catch below.
							boolean success = jsonObject.getBoolean("Success");
							String ErrorMsg = jsonObject.getString("ErrorMsg");
							if (success) {
								String murl = jsonObject.getString("Data");
								// Stored in the field so the download's onSuccess can compare the
								// saved file against it.
								MD5 = jsonObject.getString("MD5");
								Log.e("ppppppppppppppppppp", "==murl==" + murl);
								// Saves under frompath with the URL's last path segment as the
								// name, e.g. ".../pkg/u12.zip" becomes frompath + "u12.zip".
								String topath = UnitDownloadAdapter.frompath
										+ murl.substring(murl.lastIndexOf("/") + 1,
												murl.length());
								Log.e("ppppppppppppppppppp", "==topath==" + topath);
								word_details.setVisibility(View.GONE);
								downlaod_progressbar.setVisibility(View.VISIBLE);
								downlaod(murl, topath);

							} else {
								downlaod_progressbar.setVisibility(View.GONE);
								word_details.setVisibility(View.VISIBLE);
								Toast_Util.ToastString(getApplicationContext(),
										ErrorMsg);
								disMissDialog();
							}
						} catch (Exception e) {
							Toast_Util.ToastString(getApplicationContext(), "Json解析错误");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "获取下载路径error==" + msg);
						downlaod_progressbar.setProgress(0);
						downlaod_progressbar.setVisibility(View.GONE);
						word_details.setVisibility(View.VISIBLE);
						// Only this exact message counts as a timeout; any other failure text gets
						// the general network message.
						if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接超时");
						} else {
							Toast_Util.ToastString(getApplicationContext(),
									"网络连接失败");
						}
					}

				});

	}

	/**
	 * Downloads the package to target, then checks it and unpacks it. Completion is handled in
	 * onSuccess, once the whole file has been written.
	 */
	private void downlaod(String download_url, String target) {
		// Uses the shared Configure.http client; the result is read back from target, not from the
		// callback's file.
		Configure.http.download(download_url, target,
				true, true, new RequestCallBack<File>() {
					@Override
					public void onStart() {
						// Moves a bar still at 0 to 1; a bar already set by geturl keeps its
						// value.
						if (downlaod_progressbar.getProgress() == 0) {
							downlaod_progressbar.setProgress(1);
						}
						downlaod_progressbar.setEnabled(false);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// This is the integer percent, for example 512 of 2048 bytes gives 25. An
						// unknown total gives 0. Values of 0 are skipped so the starting value stays
						// on the bar.
						int p = total > 0 ? (int) (current * 100 / total) : 0;
						if (p > 0) {
							downlaod_progressbar.setProgress(p);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The checksum is taken over the file at target, where the download was
						// written.
						File file = new File(target);
						String md5 = "";
						try {
							// If reading fails, md5 stays empty and is still passed to the check
							// below.
							md5 = Util.getFileMD5String(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.e(TAG, "============md5=" + md5);
						SharedPreferencesUtil.saveversiondata_isdownload(null);
						// Compares against the checksum stored by geturl's reply.
						if (Util.checkMD5(md5, MD5)) {
							String topath2 = UnitDownloadAdapter.frompath
									+ unitId + "/";
							Toast_Util.ToastString(getApplicationContext(),
									"下载完成");
							// Unzips into a folder named after unitId under frompath; the task is
							// started with execute and the bar is hidden below without waiting for
							// it.
							ZipExtractorTask task = new ZipExtractorTask(target,
									topath2, WorkReportActivity.this,
									null);
							task.execute();

						} else {
							// A mismatched file is deleted so the next attempt does not reuse it.
							file.delete();
							Toast_Util.ToastString(getApplicationContext(), "资源包数据不全,请重新下载。");
						}

						// Runs on both branches, so the button returns whether or not the check
						// passed.
						downlaod_progressbar.setVisibility(View.GONE);
						word_details.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "=============" + msg);
						downlaod_progressbar.setVisibility(View.GONE);
						word_details.setVisibility(View.VISIBLE);
						// For this exact message the saved file is deleted so the next attempt
						// starts from scratch.
						if (msg.equals("maybe the file has downloaded completely")) {
							File file = new File(target);
							file.delete();
							Toast_Util.ToastString(getApplicationContext(),
									"下载失败，请重新开始下载。");
						} else {
							Toast_Util.ToastString(getApplicationContext(),
									"连接网络失败。");
						}
					}
				});

	}

	/**
	 * Both callbacks dismiss the dialog, so a failed request leaves the screen open with empty
	 * views.
	 */
	private void GetStuTaskReport(String ID) {
		Loading();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", UserID);
		params.addBodyParameter("StuTaskID", ID);
		Log.e(TAG, "=============StuTaskID===" + ID);
		Log.e(TAG, "=============UserID===" + UserID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetStuTaskReport, params,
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
						Log.e(TAG, "result==" + responseInfo.result);
						// Runs before the dialog is dismissed; it may call finish() when there is
						// no report.
						analysis_json(responseInfo.result);
						disMissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, "error>>>>>>>>>>>==" + msg);
						disMissDialog();
					}
				});

	}

	/**
	 * Expects a Success flag and a "data" array of ScoreInfo; the first entry provides the total
	 * score and the submit date.
	 */
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("Success");
			if (success) {
				Gson gson = new Gson();
				scoreinfo_list.clear();
				// Gson gives null for a JSON null, which leads to the no-report branch below.
				scoreinfo_list = gson.fromJson(jsonObject.getString("data"),
						new TypeToken<List<ScoreInfo>>() {
						}.getType());
				if (scoreinfo_list != null && scoreinfo_list.size() != 0) {
					String score = scoreinfo_list.get(0).getStuScore();
					// Cuts the text at the last dot without rounding, e.g. "87.5" shows 87 and
					// "90" stays 90.
					if (score.lastIndexOf(".") < 0) {
						totalscore_tv.setText(score);
					} else {
						totalscore_tv.setText(score.substring(0,
								score.lastIndexOf(".")));
					}
					date_tv.setText("完成日期："
							+ Util.numToDate(scoreinfo_list.get(0)
									.getSubmitDate()));
					adapter = new ScoreAdapter(getApplicationContext(),
							scoreinfo_list);
					score_list.setAdapter(adapter);
				} else {
					// An empty list and a false Success both show the same message and close the
					// screen.
					Toast_Util.ToastString(getApplicationContext(), "当前没有作业报告");
					finish();
				}
			} else {
				Toast_Util.ToastString(getApplicationContext(), "当前没有作业报告");
				finish();
			}
		} catch (Exception e) {
			Log.e(TAG, "ssssssssssssssssssss=" + e);
		}

	}

	private void Loading() {
	}

	private void disMissDialog() {
		// Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the back key on press and closes the screen; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
