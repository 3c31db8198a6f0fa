/*
 * Binds a list of student homework records to timeline rows, picking status text, icons and score
 * colours for each record, and runs the per-unit resource download that must finish before the
 * exercise can open. Each row's GridHolder holds its views and the current DownloadInfo. A click
 * on the download bar calls geturl, which fetches the package URL and MD5, stores them through
 * UnitInfoDataProcess and queues the file with the shared DownloadManager. Progress events reach
 * refresh through DownloadRequestCallBack, which finds the holder by a weak reference kept as the
 * callback's user tag. Per-unit error flags live in the Session under "md5error_" plus the unit
 * ID.
 */
package com.zalrino.lisspeaking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.activity.StudentWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.activity.WorkReportActivity;
import com.zalrino.lisspeaking.dao.UnitInfoDataProcess;
import com.zalrino.lisspeaking.data.StuWorkRecorda;
import com.zalrino.lisspeaking.data.UnitInfo;
import com.zalrino.lisspeaking.download.DownloadInfo;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.util.ZipExtractorList;
import com.zalrino.lisspeaking.util.ZipExtractorTask;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class StuWorkRecordAdapter extends LisSpeakingBaseAdapter{
	private  String TAG ="StuWorkRecordAdapter";
	private Context mcontext;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's own list, so later changes to that list show
	 * up on the next notifyDataSetChanged.
	 */
	private List<StuWorkRecorda> workreportinfo_list = new ArrayList<StuWorkRecorda>();
	private AutoAdapterPage aap = new AutoAdapterPage();
	private UnitInfoDataProcess udp = null;
	private MyProgressDialog dialog;
	private String datetime = "";
	private DownloadManager downloadManager;
	/**
	 * Caches one inflated row per position and ignores convertView, so each row is built once and
	 * keeps its holder, flags and views for the adapter's lifetime.
	 */
	HashMap<Integer, View> imap = new HashMap<Integer, View>();
	private Session ss = Session.getSession();
	/**
	 * Held weakly so the adapter does not keep the activity alive; get() returns null once the
	 * activity has been collected.
	 */
	WeakReference<StudentWorkRecordaActivity> mActivity;
	/**
	 * Uses the application context for inflating and for starting activities, which is why the
	 * intents below add FLAG_ACTIVITY_NEW_TASK; only the dialog is built on the activity itself.
	 */
	public StuWorkRecordAdapter(StudentWorkRecordaActivity activity,
			List<StuWorkRecorda> mworkreportinfo_list, String datetime) {
		this.mcontext = activity.getApplicationContext();
		udp = new UnitInfoDataProcess(mcontext);
		dialog = new MyProgressDialog(activity, "获取下载数据中...");
		mActivity =new WeakReference<StudentWorkRecordaActivity>(activity);
		this.inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.workreportinfo_list = mworkreportinfo_list;
		this.downloadManager =DownloadService.getDownloadManager(mcontext);
		// Keeps the text between the last "(" and the last ")", so "x(1700)y" gives "1700", which
		// becomes tady. A string without both brackets makes substring or parseLong throw.
		this.datetime = datetime.substring(datetime.lastIndexOf("(")+1, datetime.lastIndexOf(")"));
		this.tady = Long.parseLong(this.datetime);
	}
	@Override
	public int getCount() {
		return workreportinfo_list.size();
	}

	@Override
	public Object getItem(int position) {
		return workreportinfo_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * The reference value each row's end date is compared with to choose between the active and
	 * expired states.
	 */
	private long tady;

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StuWorkRecorda wr = workreportinfo_list.get(position);
		// Looked up by the unit ID as a string, the same key geturl passes to addNewDownload; null
		// when no download was ever queued for this unit.
		final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(wr.getUnitID()+"");
		 
		View view = null;
		GridHolder gholder = null;
		// The status branches below run only when a position is first built; later calls reuse the
		// cached row and only reapply the download state.
		if (imap.get(position) == null) {
			view = inflater.inflate(R.layout.item_workrecord_timeline,
					null);
			gholder = new GridHolder();
			// The record must be set before update, because refresh reads mswr for its Session key
			// and UnitInfo lookup.
			gholder.getuintInfo(wr);
			ViewUtils.inject(gholder, view);
			gholder.downlaod_progressbar.setProgress(0);
			gholder.downlaod_progressbar.Settext("下载作业");
			gholder.downlaod_progressbar.setBitMap(R.drawable.dialog_tips_confirm_default);
			gholder.unit_tv.setText(wr.getTaskTitle());
			// A missing star count is shown as 0.
			if(wr.getGetStars()==null){
				gholder.sweet_tv.setText("0");
			}else{
				gholder.sweet_tv.setText(wr.getGetStars()+"");
			}
			String enddate1 =Util.numToDate(wr.getEndDate());
			gholder.releasedata_tv.setText("作业截止时间:"+enddate1);
			// The int cast drops any fractional part of the score before it is shown.
			gholder.score_tv.setText((int)wr.getStuScore()+"分");
			// The end date is parsed the same way as the constructor's date. For example "(150)"
			// gives 150, and with tady 200 the expired branch applies.
			String sd = wr.getEndDate().substring(wr.getEndDate().lastIndexOf("(")+1, wr.getEndDate().lastIndexOf(")"));
			long enddate = Long.parseLong(sd);
			
			// The download state is applied before the status branches, so the submitted and
			// expired branches can still hide the bar afterwards.
			if(downloadInfo!=null){
				gholder.update(downloadInfo);
			}
			if(position==0){
				gholder.view_1.setVisibility(View.INVISIBLE);
			}
			// The branches are checked in order. For example, isSubmit "0", isDo "1", tady 100 and
			// enddate 150 select the unfinished state. A record that matches none keeps the
			// layout's defaults.
			if(wr.getIsSubmit().equals("1")){//完成
				gholder.completion_tv.setVisibility(View.GONE);
				gholder.workfinish_tv.setVisibility(View.GONE);
				gholder.score_tv.setVisibility(View.VISIBLE);//成绩
				gholder.sweet_tv.setVisibility(View.VISIBLE);//甜豆
				gholder.sweet_iv.setVisibility(View.VISIBLE);//甜豆
				gholder.image.setBackgroundResource(R.drawable.graydot);
				// The button text doubles as state: the click handler reads it back to decide
				// which screen to open.
				gholder.dowork_bt.setText("作业报告");
				gholder.dowork_bt.setBackgroundResource(R.drawable.yellow_bg);
				
				gholder.downlaod_progressbar.setVisibility(View.GONE);
			}else if(tady<=enddate&&wr.getIsDo().equals("1")&&wr.getIsSubmit().equals("0")){//未完成
				gholder.completion_tv.setText("未完成");
				
				gholder.completion_tv.setTextColor(Color.parseColor("#FF6666"));
				gholder.workfinish_tv.setBackgroundResource(R.drawable.sadface);
				gholder.image.setBackgroundResource(R.drawable.red_circledot);
			}else if(wr.getIsDo().equals("0")&&tady<=enddate){
				gholder.completion_tv.setText("赶快去做作业吧！");
				gholder.completion_tv.setTextColor(Color.parseColor("#3D3C3C"));
				gholder.workfinish_tv.setBackgroundResource(R.drawable.happyfase);
				gholder.image.setBackgroundResource(R.drawable.greendot);
			}else if(tady > enddate&&wr.getIsSubmit().equals("0")){
				gholder.completion_tv.setText("作业已过期");
				gholder.image.setBackgroundResource(R.drawable.graydot);
				gholder.completion_tv.setTextColor(Color.parseColor("#cccccc"));
				gholder.workfinish_tv.setBackgroundResource(R.drawable.overdue);
				gholder.dowork_bt.setVisibility(View.GONE);
				gholder.downlaod_progressbar.setVisibility(View.GONE);
			}
			// Score colours by band: 90 and up, 70–89, 60–69, below 60. For example, 75 falls in
			// the 70–90 band and gets #05AFF6.
			if(wr.getStuScore()>=90){
				gholder.score_tv.setTextColor(Color.parseColor("#2ECABF"));
			}else if(wr.getStuScore()>=60&&wr.getStuScore()<70){
				gholder.score_tv.setTextColor(Color.parseColor("#F5BB1C"));
			}else if(wr.getStuScore()>=70&&wr.getStuScore()<90){
				gholder.score_tv.setTextColor(Color.parseColor("#05AFF6"));
			}else if(wr.getStuScore()<60){
				gholder.score_tv.setTextColor(Color.parseColor("#FF6666"));
			}
			
			aap.SetViewAdapter(gholder.dowork_bt, 0.052f, 0.27f,
					false);
			aap.SetViewAdapter(gholder.downlaod_progressbar, 0.052f, 0.27f,
					false);
			aap.SetSquareViewAdpater(gholder.workfinish_tv, 0.1f, true);
			aap.SetSquareViewAdpater(gholder.sweet_iv, 0.06f, true);
			aap.SetViewAdapter(gholder.item_workrecord_rl, 0.245f, 0.0f,true);
			aap.SetViewAdapter(gholder.view_2, 0.245f, 0.0f,true);

			aap.SetTextSize(gholder.dowork_bt, 40);
			aap.SetTextSize(gholder.releasedata_tv, 40);
			aap.SetTextSize(gholder.unit_tv, 40);
			aap.SetTextSize(gholder.score_tv, 55);
			aap.SetTextSize(gholder.sweet_tv, 55);
			aap.SetTextSize(gholder.completion_tv, 40);
			aap.SetTextSize(gholder.todaywork_tv, 40);
			gholder.downlaod_progressbar.settextSize(aap.getextSize(30));
		
			// The tag lets the cached branch recover the holder without another injection.
			view.setTag(gholder);
			imap.put(position, view);
		} else {
			view = imap.get(position);
			gholder = (GridHolder) view.getTag();
			if(downloadInfo!=null){
				gholder.update(downloadInfo);
			}
		}
		
		// A final copy so the anonymous listeners can capture it.
		final GridHolder holder = gholder;
		// Listeners are reattached on every bind and capture this call's wr and downloadInfo. A
		// click therefore sees the download record found at the row's latest bind.
		gholder.dowork_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, both button actions stop here with a toast.
				if (!NetWorkHelper.IsHaveInternet(mcontext)) {
					Toast_Util.ToastString(mcontext,
							R.string.no_network);
					return;
				}
					// The action is chosen by the current button text; any other text does
					// nothing.
					if(holder.dowork_bt.getText().toString().equals("作业报告")){
						Intent intent = new Intent(mcontext,WorkReportActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("SubmitDate", wr.getSubmitDate());
						intent.putExtra("QuestionTimes", wr.getQuestionTimes());
						intent.putExtra("ID", wr.getID());
						intent.putExtra("Title", wr.getTaskTitle());
						intent.putExtra("StuTaskID", wr.getTaskID());
						intent.putExtra("unitId", wr.getUnitID()+"");
						mcontext.startActivity(intent);
					}else if(holder.dowork_bt.getText().toString().equals("去做作业")){
						// A nonzero file count in the unit's local folder means the resources are
						// already extracted, so the exercise can open.
						String SDPATH = Environment.getExternalStorageDirectory().toString();// 存放文件夹;
						String topath = SDPATH+"/zalriNo_Lisspeaking/QuestionFiles/"+wr.getUnitID();
						int downloaf_file = Util.getFileNum(topath);
						if (downloaf_file > 0) {
							Intent intent = new Intent(mcontext, ExerciseActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("stuTaskId", wr.getTaskID());
							intent.putExtra("ID", wr.getID());
							intent.putExtra("unitId", wr.getUnitID()+"");
							intent.putExtra("IsSubmit", "0");

							mcontext.startActivity(intent);
							// After the exercise starts, both this activity and the pager activity
							// kept in the Session are finished, and the static isstopdownload flag
							// is reset to false.
							mActivity.get().finish();
							ViewPager_MainActivtiy.isstopdownload = false;
							ViewPager_MainActivtiy mainactivity = (ViewPager_MainActivtiy) ss
									.get("ViewPager_MainActivtiy");
							if (mainactivity != null) {
								mainactivity.finish();
							}
						}else{
						// With no local files, the old download record is removed and the flags
						// are cleared. The bar then replaces the button so the user downloads
						// again.
						try {
							if(downloadInfo!=null){
							downloadManager.removeDownload(downloadInfo);
							 }
							ss.put("md5error_"+ wr.getUnitID(), "false");
							holder.md5error = false;
							holder.isdownloadfinish = false;
							holder.downlaod_progressbar.setProgress(0);
							holder.downlaod_progressbar.Settext("下载作业");
							 holder.downlaod_progressbar.setVisibility(View.VISIBLE);
							 holder.dowork_bt.setVisibility(View.GONE);//隐藏
							
						} catch (DbException e) {
							e.printStackTrace();
							Log.e(TAG, "=ddddddddddddd=="+"下载失败22==="+e);
						}
							Toast_Util.ToastString(mcontext, "请先下载"+wr.getKeyWord()+"资源。");
							notifyDataSetChanged();
						}
					}
				
			}
		});
		
		gholder.downlaod_progressbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A flagged error, or a holder without a record, leads to a fresh URL request.
				// Otherwise start() toggles the existing download. With no record at all, the bar
				// also requests a URL.
				if(downloadInfo!=null){
					String md5error = (String) ss.get("md5error_" + wr.getUnitID());
					if (md5error !=null&&md5error.equals("true")) {
						ss.put("md5error_" + wr.getUnitID(), "false");
						holder.downloadInfo = downloadManager.getDownloadInfo(wr.getUnitID()+"");
						holder.md5error = false;
						holder.geturl(wr.getUnitID()+"");
					}else{
						if(holder.downloadInfo!=null){
							downloadInfo.setDownloadstate("1");
							holder.start();
						}else{
							ss.put("md5error_" + wr.getUnitID(), "false");
							holder.downloadInfo =downloadManager.getDownloadInfo(wr.getUnitID()+"");
							holder.md5error = false;
							holder.geturl(wr.getUnitID()+"");
						}
					}
				}else{
					holder.md5error = false;
					holder.geturl(wr.getUnitID()+"");
				}
				
			}
		});
		// When a download exists and its downloadstate is not "0", its running handler is tied to
		// this row. A DownloadRequestCallBack is added if the manager callback has none, and the
		// user tag is replaced by this holder, so later progress events refresh this row.
		if (downloadInfo!=null && !downloadInfo.getDownloadstate().equals("0")) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				callBack.setUserTag(new WeakReference<GridHolder>(gholder));
			}
		}
		return view;
	}

	private class GridHolder {
		@ViewInject(R.id.item_workrecord_rl)
		RelativeLayout item_workrecord_rl;
		@ViewInject(R.id.todayworkunit_tv)
		TextView unit_tv;
		@ViewInject(R.id.releasedata_tv)
		TextView releasedata_tv;//截止时间
		@ViewInject(R.id.score_tv)
		TextView score_tv;//成绩
		@ViewInject(R.id.sweet_tv)
		TextView sweet_tv;//甜豆数
		@ViewInject(R.id.completion_tv)
		TextView completion_tv;//完成
		@ViewInject(R.id.workfinish_tv)
		TextView workfinish_tv;//作业状态图标

		@ViewInject(R.id.view_1)
		View view_1;
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.view_2)
		View view_2;

		@ViewInject(R.id.todaywork_tv)
		TextView todaywork_tv;
		@ViewInject(R.id.downlaod_progressbar)
		MyProgressBar downlaod_progressbar;//下载按钮
		@ViewInject(R.id.sweet_iv)
		ImageView sweet_iv;//甜豆
		@ViewInject(R.id.dowork_bt)
		Button dowork_bt;
		
		StuWorkRecorda mswr;
		
		/**
		 * Filled by geturl from the server; refresh overwrites it with the MD5 stored in UnitInfo
		 * before comparing.
		 */
		String MD5 = "";
		String OperateDate = "";

		boolean isdownloadfinish = false;
		boolean md5error = false;
		
		public void getuintInfo(StuWorkRecorda swr) {
			this.mswr = swr;
		}
		
		/**
		 * Sets the bar to 3 and clears the flags, then POSTs UnitID to Configure.DownLoadFiles
		 * while the shared dialog is showing. On success the dialog stays up until the next
		 * refresh dismisses it.
		 */
		public void geturl(String uid) {
			Log.e("aaaaaaaaaa", "ddddddddd===="+uid);
			downlaod_progressbar.setProgress(3);
			ss.put("md5error_" + mswr.getUnitID(), "false");
			isdownloadfinish = false;
			RequestParams params = new RequestParams();
			params.addBodyParameter("UnitID", uid);
			Loading();
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Configure.DownLoadFiles,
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
							String result = responseInfo.result;
							Log.e(TAG, "获取下载路径result==" + result);
							try {
								// Reads the keys Success, ErrorMsg, Data, MD5 and OperateDate. A
								// missing key throws, which the outer catch logs before dismissing
								// the dialog.
								JSONObject jsonObject = new JSONObject(result);
								boolean success = jsonObject.getBoolean("Success");
								String ErrorMsg = jsonObject.getString("ErrorMsg");
								if (success) {

									String murl = jsonObject.getString("Data");
									MD5 = jsonObject.getString("MD5");
									OperateDate = jsonObject
											.getString("OperateDate");
									Log.e("ppppppppppppppppppp", "==murl=="
											+ murl);
									// The local path is frompath plus the URL's last segment, so
									// ".../a/u12.zip" gives frompath + "u12.zip".
									String topath = UnitDownloadAdapter.frompath
											+ murl.substring(
													murl.lastIndexOf("/") + 1,
													murl.length());
									// The path and MD5 are saved, through an insert or an update,
									// so refresh can find them after the download finishes, even
									// on a later bind.
									UnitInfo muInfo = udp.getUnitInfoById(mswr.getUnitID()+"");
									Log.e("ppppppppppppppppppp", "==muInfo=="
											+ muInfo);
									if (muInfo == null) {
										UnitInfo muInfo1 = new UnitInfo();
										muInfo1.setID(uid);
										muInfo1.setFilename(topath);
										muInfo1.setMd5(MD5);
										udp.AddUnitInfo(muInfo1);
									} else {
										muInfo.setFilename(topath);
										muInfo.setMd5(MD5);
										udp.updateUnitInfo(muInfo);
									}
									Log.e("ppppppppppppppppppp", "==topath=="
											+ topath);
									try {
										// The unit ID is the download key that getView later looks
										// up. The following notifyDataSetChanged rebinds the row
										// so that lookup finds the new record and wires its
										// callback.
										downloadManager.addNewDownload(murl,uid,
												topath, true, false, null);
									} catch (DbException e) {
										Log.e("================", "===========9999=下载错误=" + e);
									}
									notifyDataSetChanged();
								} else {
									Toast_Util.ToastString(mcontext, ErrorMsg);
									disMissDialog();
								}

							} catch (Exception e) {
								Log.e(TAG, "==========" + e);
								disMissDialog();
							}

						}

						@Override
						public void onFailure(HttpException error, String arg1) {
							Log.e(TAG, "获取下载路径error==" + arg1);
							downlaod_progressbar.setProgress(0);
							downlaod_progressbar.Settext("下载作业");
							// The failure message string is compared with the timeout exception's
							// class name to choose the toast text.
							if (arg1.equals("java.net.SocketTimeoutException")) {
								Toast_Util.ToastString(mcontext, "网络连接超时");
							} else {
								Toast_Util.ToastString(mcontext, "网络连接失败");
							}
							disMissDialog();
						}
					});

		}
		/**
		 * Toggles the holder's download according to its HttpHandler state; downloadInfo must be
		 * non-null.
		 */
		public void start() {
			

			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			// Having no break, WAITING and STARTED attach this row's callback and then continue
			// into LOADING, so stopDownload runs for them too.
			case WAITING:
			case STARTED:
				Log.e("ssssssssssssss", "EEEEEEEEEEEEEEEE开始下载=");
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
						}
					}
					callBack.setUserTag(new WeakReference<GridHolder>(this));
					notifyDataSetChanged();
					
				}
			case LOADING:
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
					Log.e("================", "============停止下载错误=" + e);
				}
				break;
			// A failed or cancelled download resumes with a new callback, which gets its user tag
			// on the next bind.
			case FAILURE:
			case CANCELLED:
				try {
					downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
					Log.e("================", "============下载错误=" + e);
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
		/**
		 * refresh sets this to null after a failure or an MD5 mismatch, so the next click goes
		 * through geturl.
		 */
		private DownloadInfo downloadInfo;
		/**
		 * Any downloadstate other than "0" is forced to "1" before the row is redrawn.
		 */
		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			if (!downloadInfo.getDownloadstate().equals("0")) {
				downloadInfo.setDownloadstate("1");
			}
			
			this.refresh();
		}
		
		/**
		 * Called from update and from every download callback event. It also dismisses the URL
		 * dialog.
		 */
		public void refresh() {
			disMissDialog();
			int progress = 0;
			// A missing Session flag counts as "false".
			String md5error2 = (String) ss.get("md5error_" + mswr.getUnitID());
			if (md5error2 == null) {
				md5error2 = "false";
			}
			
			if(md5error2.equals("false"))
			{
				if (downloadInfo.getFileLength() > 0) {
					// For example, 512 of 1024 bytes gives 51200 / 1024 = 50. Values up to 3 are
					// not shown, so geturl's initial 3 stays until real progress passes it. With
					// the flag "true", progress stays 0 and extraction cannot start.
					progress = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
					if (progress > 3) {
						downlaod_progressbar.setProgress(progress);
					}
				}
			}
			
			Log.e(TAG, "=====================progress=="+progress);
			Log.e(TAG, "=====================isdownloadfinish=="+isdownloadfinish);
			Log.e(TAG, "=====================md5error=="+md5error);
			// Runs once per download, because isdownloadfinish is set here and cleared only by
			// geturl or a failure.
			if (progress == 100 && !isdownloadfinish && !md5error) {
				downlaod_progressbar.setVisibility(View.GONE);
				dowork_bt.setVisibility(View.VISIBLE);
				isdownloadfinish = true;
				Log.e(TAG+"==mActivity="+mActivity, "准备开始解压=="+downloadInfo.getState().toString().equals("SUCCESS"));
				// The MD5 check and extraction run only when the state name is not SUCCESS.
				if(!downloadInfo.getState().toString().equals("SUCCESS")){
					// Extracts into a folder named after the unit ID under frompath, the same
					// naming the "去做作业" check counts files in.
					String topath = UnitDownloadAdapter.frompath + mswr.getUnitID() + "/";
					UnitInfo uf = udp.getUnitInfoById(mswr.getUnitID()+"");
					String from = uf.getFilename();// 设置路径
					File file = new File(uf.getFilename());
					String md5 = "";
					try {
						md5 = Util.getFileMD5String(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MD5 = uf.getMd5();
					// On a match, the zip goes to the shared ZipExtractorList queue. On a
					// mismatch, the file is deleted, the flag is set to "true", the bar is reset,
					// and the record is removed and nulled so the next click requests a fresh URL.
					if (Util.checkMD5(md5, MD5)) {
						
						md5error = false;
						ss.put("md5error_" + mswr.getUnitID(), "false");
						try {
							ZipExtractorTask task = new ZipExtractorTask(from , topath , mActivity.get() , true);
							
							ZipExtractorList zel  = ZipExtractorList.getZipExtractorList();
							zel.startzip(task);
						} catch (Exception e) {
							Log.e(TAG, "=========解压错误======"+ e);
						}

						
					} else {
						ss.put("md5error_" + mswr.getUnitID(), "true");
						file.delete();
						Toast_Util.ToastString(mActivity.get(), "资源包数据不全,请重新下载。");
						
						downlaod_progressbar.setProgress(0);
						downlaod_progressbar.setVisibility(View.VISIBLE);
						downlaod_progressbar.Settext("下载作业");
						Log.e("2222222222222222", "资源包数据不全,请重新下载---");
						dowork_bt.setVisibility(View.GONE);//隐藏
	
						md5error = true;
						isdownloadfinish = false;
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadInfo =null;
						} catch (DbException e) {
							e.printStackTrace();
							Log.e("2222222222222222", "wwwwwwwwwwwwwwwwwww---"+e);
						}
					}
				}
				
			
			}
			Log.d("================", "========md5error========="+md5error);
			// The list is redrawn only when no MD5 or download error is flagged.
			if(!md5error){
				notifyDataSetChanged();
			}		
			
			// The handler state sets the bar's pause look. FAILURE resets the row like an MD5
			// mismatch and flags it so the next click requests a fresh URL. CANCELLED shows "继续"
			// unless an error is flagged.
			if (downloadInfo != null) {
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case WAITING:
					Log.e("WAITINGWAITINGWAITINGWAITING", "下载状态=暂停=");
					downlaod_progressbar.setpause(false);
					
					break;
				case STARTED:
					Log.e("STARTEDSTARTEDSTARTED", "下载状态=暂停=");
					downlaod_progressbar.setpause(false);
					break;
				case LOADING:
					Log.e("LOADINGLOADINGLOADING", "下载状态=暂停=");
					downlaod_progressbar.setpause(false);
					break;
				case FAILURE:
					md5error = true;
					isdownloadfinish = false;
					dowork_bt.setVisibility(View.GONE);//隐藏
					downlaod_progressbar.setProgress(0);
					downlaod_progressbar.Settext("下载作业");
					downlaod_progressbar.setVisibility(View.VISIBLE);
					ss.put("md5error_" + mswr.getUnitID(), "true");
					Toast_Util.ToastString(mcontext, "下载失败,请重新下载！");
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
						Log.e(TAG, "=ddddddddddddd=="+"下载失败22==="+e);
					}
					downloadInfo =null;
					
					break;
				case CANCELLED:
					Log.e("CANCELLEDCANCELLED", "下载状态=继续=");
					if(!md5error){
					downlaod_progressbar.setpause(true);
					downlaod_progressbar.Settext("继续");
				}
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	/**
	 * Forwards every download event to the holder named in the user tag. A missing tag or a
	 * collected holder is ignored, and any exception is logged.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			try {
				if (userTag == null) {
					return;
				}

				WeakReference<GridHolder> tag = (WeakReference<GridHolder>) userTag;
				GridHolder holder = tag.get();
				if (holder != null) {
					holder.refresh();
				}
			} catch (Exception e) {
				Log.e(TAG, "=============%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%==========e="+e);
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
	/**
	 * Shows the shared dialog as not cancelable if it is not already showing; exceptions are
	 * swallowed.
	 */
	private void Loading() {
		try {
			if (!dialog.isShowing()) {
				dialog.show();
				dialog.setCancelable(false);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Safe to call when the dialog is already hidden; it then does nothing.
	 */
	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
