/*
 * Settings screen that shows the app's version name and offers clearing downloaded data, checking
 * for an update and logging out. Clearing and logging out go through MyDialog, which shows a
 * confirm dialog and dispatches on its tag: "loginout" logs out, and any other tag runs center.
 * The update check and the logout both need a network connection first. The update check starts
 * only when no download is recorded or when the recorded one carries the "PersonalCenterAdapter"
 * tag.
 */
package com.zalrino.lisspeaking.activity;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.UpdataVersionDialog;
import com.zalrino.lisspeaking.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class SysSetingActivity extends BaseActivity {
	@ViewInject(R.id.back_iv)
	ImageView back_iv;
	
	@ViewInject(R.id.version_tv)
	TextView version_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置软键盘不主动获取焦点
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_sysseting);
		ViewUtils.inject(this);
		
		// getVersion falls back to 1.0 when the package lookup fails.
		version_tv.setText("V"+getVersion()); 
	}

	/**返回*/
	@OnClick(R.id.back_iv)
	private void back(View v) {
		finish();
	}
	
	/**清除数据 */
	@OnClick(R.id.centerdata_prl)
	private void centerdata_prl(View v) { 
		MyDialog("center","清除数据后已下载过的资源需要重新下载。");
	}
	
	/**检测版本更新*/
	@OnClick(R.id.updateversion_prl)
	private void updateversion_prl(View v) { 
		//获取当前网络状态
		if (!(NetWorkHelper.IsHaveInternet(getApplicationContext()))) { 
				//没有网络
				Toast_Util.ToastString(getApplicationContext(), R.string.no_network); 
			}else {
				//如果不是当前界面下载,且空闲  则 走这
				if(SharedPreferencesUtil.getversiondata_isdownload()==null){
					// No download is recorded, so a check starts under the PersonalCenterAdapter
					// tag.
					UpdataVersionDialog uvd = new UpdataVersionDialog("PersonalCenterAdapter", this,null);
					uvd.Check_APPVersion(true);
					//当前界面下载  走这
				}else if(SharedPreferencesUtil.getversiondata_isdownload().equals("PersonalCenterAdapter")){ 
					// The recorded download has this same tag, so checking again is allowed. A
					// download under any other tag only gets the toast below.
					UpdataVersionDialog uvd = new UpdataVersionDialog("PersonalCenterAdapter", this,null);
					uvd.Check_APPVersion(true);
					//如果不是当前界面在下载 , 走这	
				}else {
					Toast_Util.ToastString(getApplicationContext(), "正在下载更新,请稍后..."); 
				}
			} 		
	}
	
	/**退出登录 */
	@OnClick(R.id.loginout_prl)
	private void loginout_prl(View v) { 
		//获取当前网络状态
		if (!(NetWorkHelper.IsHaveInternet(getApplicationContext()))) { 
				//没有网络
				Toast_Util.ToastString(getApplicationContext(), R.string.no_network); 
			}else {
				MyDialog("loginout","你确定退出登录？");
			} 		
	 
	}

	// 设置点击时Dialog
	private void MyDialog(final String tag,String prompt_content) {
		// The custom layout is set on the window after show(), because the dialog installs its own
		// layout when first shown and would overwrite one set earlier.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow(); 
		// 设置显示的内容
		window.setContentView(R.layout.dialog_removebinding); 
		TextView textView_tips = (TextView) window.findViewById(R.id.textView_tips);
		Button button_confirm = (Button) window.findViewById(R.id.button_confirm);
		Button button_cancel = (Button) window.findViewById(R.id.button_cancel);
		
		// A null prompt keeps whatever text the layout already has.
		if(prompt_content!=null){
			textView_tips.setText(prompt_content);
		}

		// 确定的点击事件
		button_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				// Every tag other than loginout, including "center", clears data.
				if(tag.equals("loginout")){ 
					// Logout runs through a newly constructed BaseActivity, with this screen
					// passed as the second argument.
					BaseActivity ab = new BaseActivity(); 
					ab.loginout(true,SysSetingActivity.this); 
				}else {
					center();
				}
				  
				// The dialog closes after either action, including after center has shown its
				// toast.
				dlg.dismiss();
			}
		});
		// 取消的点击事件
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
	}
	
	private void center(){
		// Downloaded data sits in one fixed folder under external storage, and the whole folder is
		// deleted recursively.
		String SDPATH = Environment.getExternalStorageDirectory().toString();
		String frompath = SDPATH + "/zalriNo_Lisspeaking/";
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(SysSetingActivity.this);

		try {
			// Download records are removed first, then the shared media player is released and its
			// INSTANCE field set to null, then the files are deleted.
			downloadManager.removeDownloadALL();
			
			MediaPlayerUtil.getInstance().release();
			MediaPlayerUtil.INSTANCE = null;
			
			File file = new File(frompath);
			Util.RecursionDeleteFile(file);
		} catch (DbException e) {
			e.printStackTrace();
			Log.e("-------------", "-----------------" + e);
			Toast_Util.ToastString(getApplicationContext(), "清除数据失败");
			return;
		}
		
		// The toast appears only once the downloads were removed and the folder deleted.
		Toast_Util.ToastString(getApplicationContext(), "数据已清除"); 
	}

	/** 监听"返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/** 获取当前软件版本号*/
	public String getVersion() { 
	    // Returned unchanged if the package lookup throws.
	    String versionname = "1.0"; 
	    try { 
	         PackageManager pm = getPackageManager(); 
	         PackageInfo info = pm.getPackageInfo(getPackageName(),0); 
	         versionname = info.versionName;
	    } catch (Exception e) { 
	        e.printStackTrace();   
	    } 
	    return versionname; 
	}

}
