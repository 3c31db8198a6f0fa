/*
 * Downloads a QR-code image for the current user on a worker thread and either shows it or saves
 * it as ConcernMe.jpg in the public DCIM folder. The issave flag picks between the two, and
 * savathread decodes into the shared qrBitmap field. The thread then posts a what code to
 * mhandler, which updates the UI on the main thread and stops the refresh animation. Refresh
 * clears issave and fetches again. Save sets it and downloads again instead of reusing the bitmap
 * already shown.
 */
package com.zalrino.lisspeaking.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.HandlerStrings;
import com.zalrino.lisspeaking.util.Http_Post;
import com.zalrino.lisspeaking.util.NetWorkHelper;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConcernMe_Activity extends BaseActivity{

	@ViewInject(R.id.back_iv)
	ImageView back_iv;// 返回按钮
	@ViewInject(R.id.refresh_iv)
	ImageView refresh_iv;// 刷新图标
	RotateAnimation rotateAnimation;
	@ViewInject(R.id.qr_code_iv)
	ImageView qr_code_iv;// 二维码
	@ViewInject(R.id.saveimage_bt)
	Button saveimage_bt;// 保存图片
	/**
	 * Ends with "/" so the file name can be appended directly, giving DCIM/ConcernMe.jpg.
	 */
	private String savefile = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
	private Bitmap qrBitmap;
	/**
	 * Written on the main thread and read by savathread. Once a save sets it, it stays true until
	 * refresh clears it.
	 */
	private boolean issave = false;
	String url = "";
	public BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concern_me);
		ViewUtils.inject(this);//找xml
		// Built once from the stored user ID, so a change of user needs a new instance.
		url = "http://qr.example/TengxunImg.aspx?userid="+SharedPreferencesUtil.GetUserID();
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.refresh);
		getQR_code();
		
	}
	
	
	private void getQR_code() {
		Log.e("--------------", "-------------------");
		refresh_iv.startAnimation(rotateAnimation);
		FormatTools ft = new FormatTools();
		// The placeholder is set as the background; the image set by message 1 is drawn over it.
		qr_code_iv.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), R.drawable.defaultloading_qr_code));//显示正在请求
		if (NetWorkHelper.IsHaveInternet(ConcernMe_Activity.this)) {
			new savathread().start();
		} else {
			// Without a network no thread runs and no message arrives, so the animation is stopped
			// here instead.
			if(rotateAnimation !=null){
				rotateAnimation.cancel();
			}
			Toast_Util.ToastString(ConcernMe_Activity.this, R.string.no_network);
		}
	}
	/**
	 * Runs the network and file work off the main thread and reports back through mhandler. What 1
	 * means show, SAVEIMAGEFAILURE means failure, and SAVEIMAGESUCCES means saved.
	 */
	private class savathread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				InputStream inputStream = Http_Post.getImgetUrl(url);
				if (inputStream == null) {
					Message msg = new Message();// 消息对象
					msg.what = HandlerStrings.SAVEIMAGEFAILURE;
					mhandler.sendMessage(msg);// 发送消息，提示二维码获取失败
				} else {
					// decodeStream returns null for data it cannot decode, which is reported below
					// as failure.
					qrBitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

					if (qrBitmap == null) {
						Message msg = new Message();// 消息对象
						msg.what = HandlerStrings.SAVEIMAGEFAILURE;
						mhandler.sendMessage(msg);// 发送消息，提示二维码获取失败
					} else {
						if (!issave) {
							Message msg = new Message();// 消息对象
							msg.what = 1;
							mhandler.sendMessage(msg);// 发送消息，显示二维码图片

						} else {
							// The result of mkdirs is not checked. If the folder still cannot be
							// created, the FileOutputStream below throws an IOException, which
							// becomes the failure message.
							File dirFile = new File(savefile);
		                    if (!dirFile.exists()) { // 检查文件夹是否存在
		                    	dirFile.mkdirs();
		                    }
				            File myCaptureFile = new File(savefile+"ConcernMe.jpg");
				            FileOutputStream fileOutputStream;
				            fileOutputStream = new FileOutputStream(myCaptureFile);
				            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				            try {
				            	if (qrBitmap != null) {  
				            		// JPEG at quality 80 out of 100, written through the buffered
				            		// stream.
				            		qrBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				            	} 
				            	bos.flush();
				            } finally {
				            	bos.close();
				            	fileOutputStream.close();
				            }
				            
						    // 提示保存图片成功
						    Message msg = new Message();// 消息对象
							msg.what = HandlerStrings.SAVEIMAGESUCCES;
							mhandler.sendMessage(msg);// 发送消息，提示二维码保存成功
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				Message msg = new Message();// 消息对象
				msg.what = HandlerStrings.SAVEIMAGEFAILURE;
				mhandler.sendMessage(msg);// 发送消息，提示二维码获取失败
			}
		}
	}

	/**
	 * Every message stops the refresh animation first, so the per-case cancel calls repeat it. The
	 * failure text for SAVEIMAGEFAILURE talks about saving but is also shown for a failed display fetch.
	 */
	public Handler mhandler = new Handler() {//消息接收
		public void handleMessage(Message msg) {

			if (rotateAnimation != null) {
				rotateAnimation.cancel();
			}
			switch (msg.what) {
			case 0:
				if(rotateAnimation !=null){
					rotateAnimation.cancel();
				}
				break;

			case 1:
				if(rotateAnimation !=null){
					rotateAnimation.cancel();
				}
				// Shows the bitmap that the worker thread stored just before posting this message.
				qr_code_iv.setImageBitmap(qrBitmap);
				break;

			case HandlerStrings.SAVEIMAGEFAILURE:
				if(rotateAnimation !=null){
					rotateAnimation.cancel();
				}
				Toast_Util.ToastString(getApplicationContext(),
						"保存二维码失败,请重新保存。");
				break;

			case HandlerStrings.SAVEIMAGESUCCES:
				Toast_Util.ToastString(getApplicationContext(), "已保存到\n"
						+ savefile + "ConcernMe.jpg");
				break;
			}
			
		}
	};
	@OnClick(R.id.saveimage_bt)//进入点击事件
	private void saveimage(View v) {
		if (NetWorkHelper.IsHaveInternet(ConcernMe_Activity.this)) {
			// Saving downloads the image again, so it fails when the fetch fails even if a QR code
			// is already on screen.
			issave = true;
			new savathread().start();
		} else {
			Toast_Util.ToastString(ConcernMe_Activity.this, R.string.no_network);
		}
	}

	@OnClick(R.id.back_iv)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.refresh_iv)
	private void refresh(View v) {
		issave = false;
		getQR_code();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes here and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
