/*
 * Shows one grid row per UnitInfo and lets a tap either open a unit whose package is already
 * unpacked or fetch and download that package. When a row is not finished, a tap POSTs the unit ID
 * to Configure.DownLoadFiles and reads the package URL and MD5 from the JSON reply. It stores the
 * target path and MD5 in the unit record, then hands the download to the shared DownloadManager.
 * Each download's DownloadRequestCallBack holds a WeakReference to the row's GridHolder and calls
 * refresh on every event. refresh draws progress and, at 100%, checks the file's MD5: a match
 * queues unzipping into QuestionFiles/<unitId>/, and a mismatch deletes the file and records
 * "md5error_<unitId>" as "true". Tap handling and refresh both read that "md5error_<unitId>" entry
 * to decide whether to restart from a fresh URL.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.activity.ModuleActivity;
import com.zalrino.lisspeaking.activity.UnitDownloadActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.dao.UnitInfoDataProcess;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UnitDownloadAdapter extends LisSpeakingBaseAdapter
{
	/**
	 * Taken from DownloadService in the constructor; download records are looked up in it by the
	 * unit ID as a string.
	 */
	private DownloadManager downloadManager;
	private Context mcontext;
	/**
	 * The constructor replaces this with the caller's list reference, so getCount and getItem
	 * follow that list as it stands.
	 */
	private List<UnitInfo> unitdownload_list = new ArrayList<UnitInfo>();
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * Downloaded packages are saved here under the last segment of their URL, and each unit is
	 * unzipped into frompath + unitId + "/".
	 */
	public static String frompath = SDPATH
			+ "/zalriNo_Lisspeaking/QuestionFiles/";
	private String TAG = "UnitDownloadAdapter";
	private LayoutInflater inflater;
	private AutoAdapterPage aap = new AutoAdapterPage();
	private UnitInfoDataProcess udp=null;
	private UnitDownloadActivity mActivity;
	/**
	 * Holds one inflated row per position for the adapter's lifetime; getView returns the cached
	 * row and does not use the view passed in.
	 */
	HashMap<Integer, View> imap=new HashMap<Integer, View>();
	private Session ss=Session.getSession();
	/**
	 * Inflating, starting activities and toasts use the application context; the activity itself
	 * is kept to finish it and to pass to ZipExtractorTask.
	 */
	public UnitDownloadAdapter(UnitDownloadActivity udactivity,List<UnitInfo> munitdownload_list)
	{
		mActivity=udactivity;
		mcontext=this.mActivity.getApplicationContext();
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.unitdownload_list=munitdownload_list;
		downloadManager = DownloadService.getDownloadManager(mcontext);
		udp=new UnitInfoDataProcess(mcontext);
	
	}
	@Override
	public int getCount()
	{
		return unitdownload_list.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return unitdownload_list.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2)
	{
		// Null when the manager has no record for this unit, meaning it was never downloaded or
		// its record was removed.
		final DownloadInfo downloadInfo = downloadManager.getDownloadInfo(unitdownload_list.get(position).getID()+"");
		View grid_item = null;
		final GridHolder clickHolder;
		
		// The first request for a position builds and caches its row; later requests only push the
		// latest DownloadInfo into the existing holder.
		if (imap.get(position) == null)
		{
			clickHolder = new GridHolder();
			clickHolder.getuintInfo(unitdownload_list.get(position));
			grid_item = inflater.inflate(R.layout.item_unitdownload, null);
			clickHolder.unit_rl = (RelativeLayout) grid_item.findViewById(R.id.unit_rl);
			clickHolder.view_bg = grid_item.findViewById(R.id.view_bg);
			clickHolder.unitname_tv = (TextView) grid_item.findViewById(R.id.unitname_tv);
			clickHolder.unitpage_tv = (TextView) grid_item.findViewById(R.id.unitpage_tv);
			clickHolder.progressBar=(ProgressBar) grid_item.findViewById(R.id.download_pb);
			clickHolder.pause_iv=(ImageView) grid_item.findViewById(R.id.pause_iv);
			clickHolder.unitname_tv.setText(unitdownload_list.get(position).getKeyWord()+"  "+unitdownload_list.get(position).getUnitName());
			imap.put(position, grid_item);
			grid_item.setTag(clickHolder);
			// update stores the info, resets downloadstate to "0" unless it is "1", and redraws
			// through refresh.
			if (downloadInfo != null) {

				clickHolder.update(downloadInfo);
			}
			aap.SetViewAdapter(clickHolder.unit_rl,0.151f,0, false);
			aap.SetSquareViewAdpater(clickHolder.pause_iv, 0.12f, true);
			aap.SetTextSize(clickHolder.unitname_tv, 40);
			aap.SetTextSize(clickHolder.unitpage_tv, 40);
			
		}
		else
		{
			grid_item = imap.get(position);
			clickHolder = (GridHolder) grid_item.getTag();
			if (downloadInfo != null) {
				clickHolder.update(downloadInfo);
			}
		}
		// The listener is attached on every getView call, so it captures the downloadInfo looked
		// up in this call.
		clickHolder.unit_rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				clickHolder.pause_iv.setVisibility(View.GONE);
				// There are three cases: a finished row opens or resets the unit, an offline
				// device gets a toast, and anything else starts, pauses or restarts the download.
				if(clickHolder.isdownloadfinish)
				{
					// isonclick is set before ModuleActivity starts, so a second tap on the same
					// holder does nothing.
					if(!clickHolder.isonclick)
					{
						// 查看单元是否有数据包，没有就弹出提示下载。
						String SDPATH = Environment.getExternalStorageDirectory().toString();
						String topath = SDPATH
								+ "/zalriNo_Lisspeaking/QuestionFiles/"
								+ unitdownload_list.get(position).getID();
						// A file count above zero in the unit's unzip folder is taken to mean the
						// package was unpacked.
						int filesum=Util.getFileNum(topath);
						if(filesum>0)
						{
							//跳转到activity
							clickHolder.isonclick=true;
							Intent intent = new Intent(mcontext, ModuleActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is needed because mcontext is the application
							// context, not an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("unitId", unitdownload_list.get(position).getID());
							intent.putExtra("unit_title", unitdownload_list.get(position).getKeyWord());
							mcontext.startActivity(intent);
							// The download screen is closed, and the main pager activity is closed
							// too if it is registered under "ViewPager_MainActivtiy".
							mActivity.finish();
							ViewPager_MainActivtiy.isstopdownload=false;
							ViewPager_MainActivtiy mainactivity=(ViewPager_MainActivtiy) ss.get("ViewPager_MainActivtiy");
							if(null!=mainactivity)
							mainactivity.finish();
						}
						else
						{
							try
							{
								if(downloadInfo!=null)
								downloadManager.removeDownload(downloadInfo);
								ss.put("md5error_"+unitdownload_list.get(position).getID(), "false");
								clickHolder.md5error=false;
								clickHolder.isdownloadfinish=false;
								clickHolder.unitname_tv.setTextColor(Color.BLACK);
								clickHolder.unitpage_tv.setTextColor(Color.BLACK);
								clickHolder.view_bg.setVisibility(View.GONE);
							}
							catch (DbException e)
							{
								e.printStackTrace();
								Log.e(TAG, "=ddddddddddddd=="+"下载失败"+"22==="+e);
							}
							Toast_Util.ToastString(mcontext,"请先下载"+unitdownload_list.get(position).getKeyWord()+"资源。");
						}
					}
				}
				else if (!NetWorkHelper.IsHaveInternet(mcontext))
				{
					Toast_Util.ToastString(mcontext, R.string.no_network);
					return;
				}
				else
				{
					clickHolder.progressBar.setVisibility(View.VISIBLE);
					if (downloadInfo != null)
					{
						// "true" here was written by refresh after an MD5 mismatch or a failed
						// download. The record was removed then, so the unit is re-added and its
						// URL fetched again.
						String md5errors = (String) ss.get("md5error_"+unitdownload_list.get(position).getID());
						if(md5errors!=null&&md5errors.equals("true"))
						{
							ss.put("md5error_"+unitdownload_list.get(position).getID(), "false");
							clickHolder.downloadInfo=downloadManager.getDownloadInfo(unitdownload_list.get(position).getID());
							clickHolder.md5error=false;
							udp.AddUnitInfo(clickHolder.muInfo);
							clickHolder.geturl(clickHolder.muInfo.getID());
						}
						else if(clickHolder.downloadInfo!=null)
						{
							downloadInfo.setDownloadstate("0");
							clickHolder.start();
						}
						else
						{
							ss.put("md5error_"+unitdownload_list.get(position).getID(), "false");
							clickHolder.downloadInfo=downloadManager.getDownloadInfo(unitdownload_list.get(position).getID());
							clickHolder.md5error=false;
							udp.AddUnitInfo(clickHolder.muInfo);
							clickHolder.geturl(clickHolder.muInfo.getID());
						}
					}	
					else if (downloadInfo == null)
					{
						clickHolder.md5error=false;
						// 获取数据包路径
						udp.AddUnitInfo(clickHolder.muInfo);
						clickHolder.geturl(clickHolder.muInfo.getID());
					}
				}
			}
		});
		// 设置手动绑定
		if (downloadInfo != null && !downloadInfo.getDownloadstate().equals("1"))
		{
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null)
			{
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack)
				{
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null)
					{
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				callBack.setUserTag(new WeakReference<GridHolder>(clickHolder));
			}
		}
		return grid_item;
	}

	/**
	 * Per-row state holds the views, the UnitInfo, the MD5 and OperateDate from the server, and
	 * three flags: isdownloadfinish, md5error and isonclick (which guards against a repeated
	 * open).
	 */
	private class GridHolder
	{
		RelativeLayout unit_rl;
		View view_bg;
		TextView unitname_tv,unitpage_tv;
		ProgressBar progressBar;
		String MD5="";
		UnitInfo muInfo;
		String OperateDate="";
		ImageView pause_iv;
		boolean isdownloadfinish=false;
		boolean md5error=false;
		boolean isonclick=false;
		private DownloadInfo downloadInfo;
		
		public void getuintInfo(UnitInfo uInfo)
		{
			this.muInfo=uInfo;
		}
		/**
		 * The reply JSON must hold Success and ErrorMsg, plus Data (the URL), MD5 and OperateDate
		 * on success. A missing key throws and ends in the catch that hides the spinner.
		 */
		public void geturl(String uid)
		{
			Log.e("aaaaaaaaaa", "ddddddddd===="+uid);
			RequestParams params = new RequestParams();
			params.addBodyParameter("UnitID", uid+"");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Configure.DownLoadFiles, params,
			        new RequestCallBack<String>() {
			            @Override
			            public void onStart() {
			            }
			            @Override
			            public void onLoading(long total, long current, boolean isUploading) {
			                
			            }
			            @Override
			            public void onSuccess(ResponseInfo<String> responseInfo) {
			            	String result=responseInfo.result;
			            	String murl,errormsg;
			            	boolean issuccess;
			            	Log.e(TAG, "获取下载路径result=="+result);
			            	try {
			            		JSONObject jsonObject = new JSONObject(result);
			            		issuccess = jsonObject.getBoolean("Success");
			            		errormsg = jsonObject.getString("ErrorMsg");
								if(issuccess)
								{
									murl=jsonObject.getString("Data");
									MD5 = jsonObject.getString("MD5");
									OperateDate = jsonObject.getString("OperateDate");
									Log.e("ppppppppppppppppppp", "==murl=="+murl);
									Log.e("ppppppppppppppppppp", "==MD5=="+MD5);
									Log.e("ppppppppppppppppppp", "==OperateDate=="+OperateDate);
									// For example, Data ".../files/u12.zip" gives frompath +
									// "u12.zip"; a URL with no "/" keeps the whole string, because
									// lastIndexOf returns -1.
									String target=frompath+murl.substring(murl.lastIndexOf("/")+1, murl.length());
									Log.e("ppppppppppppppppppp"+muInfo.getID(), "==target=="+target);
									muInfo.setFilename(target);
									muInfo.setMd5(MD5);
									// The target path and expected MD5 are saved to the unit
									// record because refresh later reads them back through
									// getUnitInfoById.
									udp.updateUnitInfo(muInfo);
									try
									{
										DownloadRequestCallBack callBack = new DownloadRequestCallBack();
										// The callback is tagged with this holder so download
										// events redraw this row without keeping it from being
										// collected.
										callBack.setUserTag(new WeakReference<GridHolder>(GridHolder.this));
										downloadManager.addNewDownload(murl, uid, target, true, false, callBack);
									}
									catch (DbException e)
									{
										LogUtils.e(e.getMessage(), e);
										Log.e("================", "===========9999=下载错误="+e);
									}
									// Redrawing calls getView again, which rebinds the handler
									// callback to the cached holder.
									notifyDataSetChanged();
								}
								else
								{
									Toast_Util.ToastString(mcontext, errormsg);
									progressBar.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								progressBar.setVisibility(View.GONE);
							}
			            }
			
			            @Override
			            public void onFailure(HttpException error, String msg) {
			            	Log.e(TAG, "获取下载路径error=="+msg);
			            	progressBar.setVisibility(View.GONE);
			            	// The timeout toast is chosen by comparing the failure message text
			            	// with the exception class name.
			            	if (msg.equals("java.net.SocketTimeoutException")) {
							Toast_Util.ToastString(mcontext, "网络连接超时");
						} else {
							Toast_Util.ToastString(mcontext, "连接服务器失败");
						}
			            }
			        });
		}
		/**
		 * Acts on the current HttpHandler state. Waiting or started downloads get their refresh
		 * callback re-bound and then fall through to be stopped like loading ones, since their row
		 * shows them as downloading; failed or cancelled ones are resumed with a new refresh
		 * callback.
		 */
		public void start()
		{
			HttpHandler.State state = downloadInfo.getState();
			Log.e(TAG, "==================state=="+state);
			switch (state)
			{
				case WAITING:
				case STARTED:
				{
					Log.e("ssssssssssssss", "EEEEEEEEEEEEEEEE开始下载=");
					HttpHandler<File> handler = downloadInfo.getHandler();
					if (handler != null)
					{
						RequestCallBack<File> callback = handler.getRequestCallBack();
						if (callback instanceof DownloadManager.ManagerCallBack) {
							DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callback;
							if (managerCallBack.getBaseCallBack() == null) {
								managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
							}
						}
						callback.setUserTag(new WeakReference<GridHolder>(this));
						
						notifyDataSetChanged();
					}
				}
				case LOADING:
					try {
	                        downloadManager.stopDownload(downloadInfo);
	                    } catch (DbException e) {
	                        LogUtils.e(e.getMessage(), e);
							Log.e("================", "============停止下载错误="+e);
	                    }
					break;
				case FAILURE:
				case CANCELLED:
				{
					progressBar.setVisibility(View.GONE);
					try
					{
						downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
					}
					catch (DbException e)
					{
						LogUtils.e(e.getMessage(), e);
						Log.e("================", "============下载错误="+e);
					}
					notifyDataSetChanged();
					break;
				}
				default:
					break;
			}
		}
		/**
		 * Called from getView each time with the manager's current record, so the holder always
		 * acts on the latest DownloadInfo.
		 */
		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			if (!downloadInfo.getDownloadstate().equals("1")) {
				downloadInfo.setDownloadstate("0");
			}
				refresh();
				
		}
		/**
		 * Computes the percent and fill width, verifies the package once at 100%, then sets the
		 * pause icon and spinner from the handler state.
		 */
		public void refresh() {
			 Log.e(TAG, "==========getState="+downloadInfo.getState());
			 Log.e(TAG, "==========getFileLength="+downloadInfo.getFileLength());
				int procent=0;
				
				// With an unknown or zero file length, the percent stays 0 and the fill is left
				// untouched.
				if (downloadInfo.getFileLength() > 0) 
				{
					progressBar.setVisibility(View.GONE);
					if(md5error)
					{
						aap.SetViewAdapter(view_bg, 0,0.0000001f, false);
					}
					else
					{
					view_bg.setVisibility(View.VISIBLE);
					float prog=(float)downloadInfo.getProgress()/downloadInfo.getFileLength();
					Log.e(TAG, "============progprog=="+prog);
					 // The fill has a floor of 0.034 so early progress stays visible; for example,
					 // 20 of 1000 bytes gives 0.02, which is drawn as 0.034.
					 if(prog>0.034)
						 aap.SetViewAdapter(view_bg, 0,(float)downloadInfo.getProgress()/downloadInfo.getFileLength(), false);
					 else
						 aap.SetViewAdapter(view_bg, 0,0.034f, false);
					}
					// This uses long integer division, so 999 of 1000 gives 99, and the 100%
					// branch runs only when progress equals the file length.
					procent=(int) ((downloadInfo.getProgress()*100)/downloadInfo.getFileLength());
				}
				Log.e(TAG, muInfo.getKeyWord()+"===================progressBar="+procent);
				
				// isdownloadfinish becomes true here, so verification runs once per holder unless
				// a mismatch or failure resets it.
				if(procent==100&&!isdownloadfinish&&!md5error)
				{
					unitname_tv.setTextColor(Color.WHITE);
					unitpage_tv.setTextColor(Color.WHITE);
					view_bg.setVisibility(View.VISIBLE);
					isdownloadfinish=true;
					Log.e(TAG, "=========1111111111111111111111111111111=");
					// Verification and unzipping run only while the handler state name is not
					// "SUCCESS".
					if(!downloadInfo.getState().toString().equals("SUCCESS"))
					{
						Log.e(TAG, "=========22222222222222222222222222221=");
						String unzipDir = frompath +muInfo.getID().trim() +"/";
						UnitInfo unitInfo=udp.getUnitInfoById(muInfo.getID());
						Log.e(TAG, "aaaaaaaaaaaa=="+unitInfo.getFilename());
						// This strips the directory and extension, so ".../u12.zip" gives "u12";
						// the result is only logged.
						String filename=unitInfo.getFilename().substring(unitInfo.getFilename().lastIndexOf('/')+1,unitInfo.getFilename().lastIndexOf('.'));
						Log.e(TAG, "filename=="+filename);
						File file=new File(unitInfo.getFilename());
						String md5="";
						try {
							md5 = Util.getFileMD5String(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.e("ttttttttttttttttttttt", "MD5==="+md5);
						 MD5=unitInfo.getMd5();
						Log.e(TAG, "========MD5=="+MD5);
						// On a match, the md5error_ entry is cleared and a ZipExtractorTask
						// unpacks into the folder that the tap handler later counts.
						if(Util.checkMD5(md5, MD5))
						{
							md5error=false;
							ss.put("md5error_"+muInfo.getID(), "false");
							// 解压缩
							try
							{
								ZipExtractorTask task = new ZipExtractorTask(unitInfo.getFilename(),unzipDir,mActivity, true);
								ZipExtractorList zipExtractorList = ZipExtractorList.getZipExtractorList();
								zipExtractorList.startzip(task);
							}
							catch (Exception e)
							{
								Log.e(TAG, "=========解压失败="+e);
							}
						}
						else
						{
							//弹出提示，删除已下载文件，修改状态，重新下载。
							ss.put("md5error_"+muInfo.getID(), "true");
							// On a mismatch, the file is deleted and the row reset. The record is
							// removed and downloadInfo nulled, so the state switch below is
							// skipped and the next tap refetches the URL.
							file.delete();
							Toast_Util.ToastString(mActivity, "资源包数据不全,请重新下载。");
							unitname_tv.setTextColor(Color.BLACK);
							unitpage_tv.setTextColor(Color.BLACK);
							view_bg.setVisibility(View.GONE);
							md5error=true;
							isdownloadfinish=false;
							try
							{
								downloadManager.removeDownload(downloadInfo);
								downloadInfo=null;
								
							}
							catch (DbException e)
							{
								e.printStackTrace();
								Log.e("2222222222222222", "wwwwwwwwwwwwwwwwwww---"+e);
							}
							Log.e("2222222222222222", "数据包不全---"+muInfo.getKeyWord());
						}
						
					}
				}
				
				// When md5error is set, no redraw is requested, so getView does not push the
				// removed record back into this holder.
				if(!md5error)
				notifyDataSetChanged();	
			if(downloadInfo!=null)
			{
				HttpHandler.State state = downloadInfo.getState();
				switch (state)
				{
					case WAITING:
						Log.e("WAITINGWAITINGWAITINGWAITING", "下载状态=等待=");
						pause_iv.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						break;
					case STARTED:
						Log.e("STARTEDSTARTEDSTARTED", "下载状态=开始=");
						pause_iv.setVisibility(View.GONE);
						break;
					case LOADING:
						Log.e("LOADINGLOADINGLOADING", "下载状态=加载中=");
						pause_iv.setVisibility(View.GONE);
						break;
					// A failed download's record is removed and the md5error_ entry is set to
					// "true", so the next tap restarts from a new URL instead of resuming.
					case FAILURE:
						isdownloadfinish=false;
						progressBar.setVisibility(View.GONE);
						pause_iv.setVisibility(View.VISIBLE);
						Log.e("FAILUREFAILUREFAILUREFAILURE", "下载失败,请重新下载=");
						Toast_Util.ToastString(mcontext, "下载失败,请重新下载！");
						try
						{
							downloadManager.removeDownload(downloadInfo);
						}
						catch (DbException e)
						{
							e.printStackTrace();
							Log.e(TAG, "=ddddddddddddd=="+"下载失败"+"22==="+e);
						}
						
							ss.put("md5error_"+muInfo.getID(), "true");
						downloadInfo=null;
						md5error=true;
						break;
					// A cancelled (paused) download shows the pause icon unless its md5error_
					// entry is "true".
					case CANCELLED:
						Log.e("CANCELLED", "下载状态=继续=");
						String md5error = (String) ss.get("md5error_"+muInfo.getID());
						Log.e("CANCELLED", "md5e继续="+md5error);
						progressBar.setVisibility(View.GONE);
						if(md5error!=null&&md5error.equals("true"))
						{
							pause_iv.setVisibility(View.GONE);
							
						}
						else
						pause_iv.setVisibility(View.VISIBLE);
						break;
					case SUCCESS:
						Log.e("SUCCESSSUCCESSSUCCESS", "下载状态=完成=");
						pause_iv.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
		}
	
		
	}
	
	/**
	 * CallBack加载滚动列表
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		/**
		 * userTag is expected to be a WeakReference<GridHolder>. A missing tag or a collected
		 * holder does nothing, and any exception from refresh is logged and dropped.
		 */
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
				Log.e(TAG,
						"=============￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥=========e="+e);
			}
		}

		/**
		 * Every download event only redraws the tagged row; refresh reads all the state it needs
		 * from the holder's DownloadInfo.
		 */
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
}
