/*
 * Checks a server for a newer app version and, when one exists, shows a dialog whose progress bar
 * starts downloading the update package. Check_APPVersion posts the request, and analysis_json
 * stores the URL, MD5 and forced-update flag. It then compares the server version with the
 * installed versionName and opens updatefd only when the server's is higher. A finished download
 * is checked against the expected MD5 and extracted by ZipExtractorTask, and mhandler then
 * launches the installer. Whenever no update goes ahead, the caller's handler receives
 * UPDATAVERSION, or a toast is shown if no handler was given.
 */
package com.zalrino.lisspeaking.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataVersionDialog {

	private String TAG = "UpdataVersionDialog";
	public String APK_Version,Description;
	/**
	 * Filled from the server's IsUpdate field; when true the dialog cannot be dismissed with back,
	 * and cancelling does not notify the launcher.
	 */
	private boolean IsUpdate;
	/**
	 * Replaced by the server's UpdateURL in analysis_json before the dialog is shown.
	 */
	public String download_url = "http://192.168.3.91:8080/test2.zip";// 下载URL
	/**
	 * Expected MD5 of the package, empty until analysis_json runs; the downloaded file is compared
	 * against it.
	 */
	public String apkupdateMD5 = "";
	public String SDPATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Downloads are saved as target plus the URL's last path segment, and the archive is extracted
	 * into the same directory.
	 */
	String target = SDPATH + "/zalriNo_Lisspeaking/app/";
	private AlertDialog dlg = null;
	private MyProgressDialog dialog;
	private AutoAdapterPage aap = new AutoAdapterPage();
	private MyProgressBar pb;
	private String zipfilename;
	private String filename = "";

	/**
	 * Receives ZIPFINISH from ZipExtractorTask with the extracted file name in the bundle;
	 * installApk prepends target to that name.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerStrings.ZIPFINISH:

				zipfilename = msg.getData().getString("filename");
				Log.e(TAG, "-------------filename-" + zipfilename);
				installApk(zipfilename);
				if(dlg !=null){
					dlg.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};private Handler launchhandler;
	private ArrayList<NameValuePair> nameValuePair;
	Activity mactivity;
	private String activityname;
	Session se;

	/**
	 * The AlertDialog is built once here and reused by updatefd; handler may be null, in which
	 * case outcomes are reported as toasts.
	 */
	public UpdataVersionDialog(String mactivityname,Activity activity,Handler handler) {
		mactivity = activity;
		dlg = new AlertDialog.Builder(activity).create();
		launchhandler = handler;
		activityname = mactivityname;
		se =  Session.getSession();
	}

	/**
	 * 更新提示窗口
	 */
	public void updatefd(String content) {
		dlg.show();
		Window window = dlg.getWindow();
		// In the forced case setCancelable(false) is applied after the touch-outside setting, so
		// the dialog stays non-cancelable.
		if(IsUpdate){
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(false);
		}else {
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(true);
		}
		window.setContentView(R.layout.dialog_updataversion);
		TextView upatecontent_tv = (TextView) window.findViewById(R.id.upatecontent_tv);
		pb = (MyProgressBar) window.findViewById(R.id.progressbar2);
		upatecontent_tv.setText(content);
		pb.setBitMap(R.drawable.input_bg0);
		pb.settextSize(aap.getextSize(30));
		pb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Takes the text after the last '/', e.g. "a/b/pkg.zip" gives "pkg.zip".
				filename = download_url.substring(
						download_url.lastIndexOf("/") + 1,
						download_url.length());
				Configure.http.download(download_url, target
						+ filename, true, true, new RequestCallBack<File>() {
							@Override
							public void onStart() {
								// A zero bar is raised to 1 so the bar shows the download has
								// begun.
								if (pb.getProgress() == 0) {
									pb.setProgress(1);
								}
								// Disabling the bar stops a second click from starting a parallel
								// download.
								pb.setEnabled(false);
								// Records which activity has a download in progress; success and
								// failure both clear it with null.
								SharedPreferencesUtil.saveversiondata_isdownload(activityname);
							}

							@Override
							public void onLoading(long total, long current,boolean isUploading) {
								// The multiplication is done in long, so large files don't
								// overflow, e.g. 500000 of 2000000 gives 25; an unknown or zero
								// total gives 0.
								int p = total > 0 ? (int) (100 * current / total) : 0;
								if(p>0){
									pb.setProgress(p);
									// Stored as a string so a later updatefd can restore the bar
									// and resume the download.
									se.put("Progress", p+"");
								}
							}

							// 下载文件成功的回调方法
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								Log.e(TAG, "开始解压");
								if(dlg !=null){
									dlg.dismiss();
								}
								// Cleared so that reopening the dialog starts from zero instead of
								// auto-resuming.
								se.put("Progress", null);

								File file = new File(target + filename);
								String md5 = "";
								try {
									// If reading the file fails, md5 stays empty and is still
									// passed to checkMD5.
									md5 = Util.getFileMD5String(file);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								Log.e(TAG, "============md5=" + md5);
								SharedPreferencesUtil.saveversiondata_isdownload(null);
								if (Util.checkMD5(md5,apkupdateMD5)) {
									Toast_Util.ToastString(mactivity.getApplicationContext(), "下载完成");
									// Extraction runs asynchronously; completion arrives at
									// mhandler as ZIPFINISH.
									ZipExtractorTask task = new ZipExtractorTask(target + filename, target, mactivity,mhandler);
									task.execute();
								} else {
									if (launchhandler != null) {
										Message msg = new Message();
										msg.what = HandlerStrings.UPDATAVERSION;
										launchhandler.sendMessage(msg);
									}
									// The corrupt file is deleted so the next attempt downloads
									// from scratch rather than resuming it.
									file.delete();

									Toast_Util.ToastString(mactivity.getApplicationContext(), "资源包数据不全,请重新下载。");
								}
							}

							@Override
							public void onFailure(HttpException error,String msg) {
								Log.e(TAG, "=============" + msg);
								pb.setEnabled(true);
								SharedPreferencesUtil.saveversiondata_isdownload(null);
								// This exact message deletes the partial file and clears the
								// stored progress, so a retry starts fresh.
								if (msg.equals("maybe the file has downloaded completely")) {
									File file = new File(target + filename);
									file.delete();
									se.put("Progress", null);
									Toast_Util.ToastString(mactivity.getApplicationContext(), "下载错误，请重新开始下载。");
								}else if(msg.indexOf("timed out") >0){
									if (launchhandler != null) {
										Message msg2 = new Message();
										msg2.what = HandlerStrings.UPDATAVERSION;
										launchhandler.sendMessage(msg2);
									}else{
										Toast_Util.ToastString(mactivity.getApplicationContext(), "连接网络失败。");
									}
								}else {
									Toast_Util.ToastString(mactivity.getApplicationContext(), "更新失败");
								}

								if(dlg !=null){
									dlg.dismiss();
								}if (launchhandler != null) {
									Message msg3 = new Message();
									msg3.what = HandlerStrings.UPDATAVERSION;
									launchhandler.sendMessage(msg3);
								}
							}
						});
			}
		});
		// A stored value means an earlier dialog was downloading; the bar is restored to it and
		// performClick restarts the download.
		String progress2 = (String)se.get("Progress");
		Log.e(TAG, "==========progress2==" + progress2);
		if(progress2 ==null){
			pb.setProgress(0);
		}else {
			pb.setProgress(Integer.parseInt(progress2));
			pb.performClick();
		}

		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// A forced update's cancellation is not reported, so the launcher keeps waiting.
				if (launchhandler != null && !IsUpdate) {
					Message msg = new Message();
					msg.what = HandlerStrings.UPDATAVERSION;
					launchhandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * isshow shows a blocking "checking" dialog, which is dismissed in both callbacks before the
	 * result is handled.
	 */
	public void Check_APPVersion(boolean isshow) {
		if(isshow){
			Loading();
		}
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();

		try {
			jsonObject.put("ID", "");
			jsonObject.put("Function", "GetNewAppVersion");
			jsonObject2.put("AppID", Configure.UPDATEVERSIONAPPID);
			// Data is the inner object serialized as a string, not a nested JSON object.
			jsonObject.put("Data", jsonObject2.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole request travels as one form field named "Form".
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		RequestParams params = new RequestParams();
		params.addBodyParameter(nameValuePair);
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				Configure.ServiceUrl, params,new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {

					}

					// 请求接口成功的回调方法
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG,"result=="+responseInfo.result);
						disMissDialog();
						analysis_json(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error,
										  String msg) {
						disMissDialog();
						// The socket timeout is matched exactly and the connect timeout by
						// substring; other failures get no toast, but the launcher is still
						// notified.
						if(msg.equals("java.net.SocketTimeoutException")){
							Toast_Util.ToastString(mactivity.getApplicationContext(), "网络连接超时");
						}else if(msg.indexOf("ConnectTimeoutException") >0){
							Toast_Util.ToastString(mactivity.getApplicationContext(), "连接服务器失败");
						}


						if (launchhandler != null) {
							Message msg2 = new Message();
							msg2.what = HandlerStrings.UPDATAVERSION;
							launchhandler.sendMessage(msg2);
						}
					}
				});
	}

	/**
	 * 解析更新版本
	 */
	private void analysis_json(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			String Success = jsonObject.getString("Success");
			// Success is compared as the string "true"; any other value is treated like "no
			// update".
			if(Success.equals("true")){
				String Data = jsonObject.getString("Data");
				JSONObject jsonObject2 = new JSONObject(Data);
				download_url = jsonObject2.getString("UpdateURL");
				APK_Version = jsonObject2.getString("Version");
				apkupdateMD5 = jsonObject2.getString("UpdateMD5");
				IsUpdate = jsonObject2.getBoolean("IsUpdate");
				// The first character of the server version is dropped, e.g. "V1.3" becomes 1.3;
				// the installed "1.2" parses to 1.2, and 1.2 < 1.3 opens the dialog.
				double v1 = Double.parseDouble(APK_Version.substring(1,APK_Version.length()));
				double version2 = Double.parseDouble(getVersion());
				Log.e("eeeeeeeee<<=" + APK_Version.substring(1,APK_Version.length()) + "=>>", "<<=" + (version2 < v1) + "=>>eeeeeeeee" + "version2="+version2+"===="+v1);

				if(version2 < v1) {
					Description = APK_Version +"\n"+ jsonObject2.getString("Description");
					updatefd(Description);
				}else{
					if (launchhandler != null) {
						Message msg = new Message();
						msg.what = HandlerStrings.UPDATAVERSION;
						launchhandler.sendMessage(msg);
					}else{
						Toast_Util.ToastString(mactivity, "当前已是最新版本。");
					}
				}
			}else{
				if (launchhandler != null) {
					Message msg = new Message();
					msg.what = HandlerStrings.UPDATAVERSION;
					launchhandler.sendMessage(msg);
				}else{
					Toast_Util.ToastString(mactivity, "当前已是最新版本。");
				}
			}
		} catch (Exception e) {
			// Any parse or number-format error lands here and lets the launcher continue.
			e.printStackTrace();
			if (launchhandler != null) {
				Message msg = new Message();
				msg.what = HandlerStrings.UPDATAVERSION;
				launchhandler.sendMessage(msg);
			}
		}
	}


	/**
	 * 获取当前版本号
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager packageManager = mactivity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					mactivity.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Used when the package lookup throws.
			version = "V1.0";
		}
		return version;
	}

	/**
	 * 安装文件
	 */
	private void installApk(String apk_name) {
		// apk_name is relative to target; the activity is finished right after the installer
		// intent is started.
		File file = new File(target + apk_name);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mactivity.startActivity(intent);
		mactivity.finish();
	}

	private void openApk(Context context) {
		String url = SDPATH + "/zalriNo_Lisspeaking/zalrino.apk";// 安装包存放路径
		PackageManager pm = context.getPackageManager();
		// Returns without launching when the archive at the fixed path can't be read as a package.
		PackageInfo info = pm.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
		if(info == null){
			return;
		}
		String pkgName = info.applicationInfo.packageName;
		Intent intent = pm.getLaunchIntentForPackage(pkgName);
		mactivity.startActivity(intent);
	}

	/**
	 * 显示正在加载对话框
     */
	private void Loading(){
		Log.e(TAG,"==============mactivity="+mactivity);
		dialog = new MyProgressDialog(mactivity,"正在检测版本更新...");
		dialog.show();
		// Non-cancelable, so it stays until disMissDialog runs from a request callback.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// Does nothing when Loading was never called or the dialog is already closed.
		if( dialog != null && dialog.isShowing() )
		{
			dialog.dismiss();
		}
	}


}
