/*
 * Builds the personal-center screen: the user's name, a rounded avatar and a menu list whose
 * titles depend on the stored role and on whether a relation ID is known. init reads the relation
 * from preferences when the stored self ID equals the user ID and a relation ID is saved.
 * Otherwise GetTeaRelation fetches it from the server, and each of its outcomes calls initdate,
 * which builds the list. Tapping the avatar opens a gallery-or-camera chooser, and the result is
 * cropped, written to head_path and shown. Those activities are started through getParent(), so
 * their results reach the parent activity; My_ActivityResult runs the pick, crop and save chain
 * from the codes it is given.
 */
package com.zalrino.lisspeaking.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.PersonalCenterAdapter;
import com.zalrino.lisspeaking.util.AutoAdapterPage;
import com.zalrino.lisspeaking.util.BitmapUtil;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {
	@ViewInject(R.id.personalCenterlist)ListView personalCenterlist;
	@ViewInject(R.id.head_image)ImageView head_image;
	@ViewInject(R.id.name_tv)TextView name_tv;
	@ViewInject(R.id.top_ll)LinearLayout top_ll;
	@ViewInject(R.id.body_rl)RelativeLayout body_rl;
	
	private List<String> titleList = new ArrayList<String>();
	private PersonalCenterAdapter pAdapter;
	/**
	 * Icons, titles and contents are matched by position. The five entries here fit the five
	 * titles built for role "12".
	 */
	private int image1[]={R.drawable.selet_textbook,R.drawable.exercise_record,R.drawable.account,
			R.drawable.feedback,R.drawable.setting_p};
	/**
	 * Six entries, matching the six titles built for the other roles: textbook, follow me, bind or
	 * unbind, account, feedback and settings.
	 */
	private int image2[]={R.drawable.selet_textbook,R.drawable.qr_code,R.drawable.exercise_record,
			R.drawable.account,R.drawable.feedback,R.drawable.setting_p};
	/**
	 * Index 0 is replaced with the stored grade name in onCreate; if that read throws, the default
	 * text stays.
	 */
	private String []content1={"三年级下册","","","",""};
	private String []content2={"三年级下册","","","","",""};
	private AutoAdapterPage aap = new AutoAdapterPage();
	FormatTools ft = new FormatTools();
	/**
	 * An empty value means no relation is known, and initdate then offers the bind entry instead
	 * of the unbind entry.
	 */
	private String RelationID="";
	//相机
	private static final int CAMERA_REQUEST_CODE = 1;
	//相册
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * The three request codes let My_ActivityResult tell a gallery pick, a camera shot and a
	 * finished crop apart.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	//拍照保存的文件名
	private static final String IMAGE_FILE_NAME = "pic.png";
	private String[] items = new String[] {"选择本地图片", "拍照"};
	/**
	 * Computed when the instance is constructed, so it uses the user ID stored at that moment.
	 * Each user gets their own PNG under DCIM.
	 */
	private String head_path=  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+
			"/"+ SharedPreferencesUtil.GetUserID()+".png";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitypersonalcenter);
		ViewUtils.inject(this);
		// Registers this instance under its class name so it can be looked up through Session by
		// that key.
		Session.getSession().put("PersonalCenterActivity", this);
		init();
		try{
			content1[0]=SharedPreferencesUtil.GetGradeName();
			content2[0]=SharedPreferencesUtil.GetGradeName();
		}catch (Exception e) {
		}
		Session.getSession().put("PersonalCenterActivity", this);	
	}
	
	/**
	 * Attaching a handler makes body_rl clickable, so taps on it are consumed even though nothing
	 * happens.
	 */
	@OnClick(R.id.body_rl)
	private void body_rl(View v){

	}
	
	public void Hidden(){
		body_rl.setVisibility(View.GONE);
	}
	
	private void init(){
		try {
			// Any exception while reading these preferences falls back to the server fetch, just
			// as a mismatch or an empty relation ID does.
			if(SharedPreferencesUtil.GetSelfID().equals(SharedPreferencesUtil.GetUserID())&&!SharedPreferencesUtil.GetRelationID().equals("")){
				RelationID=SharedPreferencesUtil.GetRelationID();
				initdate();
			}else {			
				GetTeaRelation();		
			}
		}catch (Exception e) {
			GetTeaRelation();
		}
	
			
	    name_tv.setText(SharedPreferencesUtil.GetTrueName());
	    // decodeFile returns null when no saved avatar exists, and the role then picks a built-in
	    // image.
	    Bitmap bitmap = BitmapFactory.decodeFile(head_path);
	    if(bitmap!=null){
	    	Drawable drawable= new BitmapDrawable(getResources(), bitmap) ;
	    	// The decoded bitmap is wrapped in a drawable and converted back before the
	    	// rounded-corner helper is applied.
	    	bitmap = FormatTools.drawableToBitmap(drawable);
	    	head_image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 2.0f));
	    }else
	    	if(SharedPreferencesUtil.GetUserRole().equals("12")) 
	    		head_image.setImageResource(R.drawable.teacher);
	    	else 
	    		head_image.setImageResource(R.drawable.student);
	    aap.SetSquareViewAdpater(head_image, 0.2f, true);
	    aap.SetViewAdapter(top_ll, 0.284f, 0, false);
	    aap.SetTextSize(name_tv, 40);
	}
	    
	private void initdate(){
			// Titles are added in the same order as the icon arrays, so moving an entry means
			// moving its icon and content too.
			titleList.add("课本选择");
		try{
			if(SharedPreferencesUtil.GetUserRole().equals("12")){
				titleList.add("布置作业记录");
			}else{
				titleList.add("关注我");
				if(RelationID.equals(""))
					titleList.add("绑定老师");
				else titleList.add("解除绑定老师");
			}
				titleList.add("账号管理");
				titleList.add("反馈意见");
				titleList.add("系统设置");
		if(SharedPreferencesUtil.GetUserRole().equals("12"))
			pAdapter=new PersonalCenterAdapter(PersonalCenterActivity.this,image1,titleList,content1);
		 else pAdapter=new PersonalCenterAdapter(PersonalCenterActivity.this,image2,titleList,content2);
		}catch (Exception e) {
				titleList.add("账号管理");
				titleList.add("反馈意见");
				titleList.add("当前版本");
				pAdapter=new PersonalCenterAdapter(PersonalCenterActivity.this,image2,titleList,content2);
				}
	
		personalCenterlist.setDivider(null);
		personalCenterlist.setAdapter(pAdapter);

	}
	
	public String getVersion(){
		// This default is returned when the package lookup fails.
		String versionName="1.0";
		try{
			PackageManager manager =getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	
	
	//获取老师关系
	private void GetTeaRelation(){
		// Role "12" needs no relation lookup, so the list is built at once without a request.
		if(SharedPreferencesUtil.GetUserRole().equals("12"))
			initdate();
		else{
		RequestParams params = new RequestParams();
		params.addBodyParameter("SelfID",SharedPreferencesUtil.GetUserID());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Configure.GetTeaRelation,
				params, 
				new RequestCallBack<String>() {
					@Override
					public void onStart() {}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("获取老师关系", "aaaaaaaaaaaaaaaa=="+responseInfo.result);
					
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String	data = jsonObject.getString("data");
							// The "data" string must itself be a JSON object. Its ID becomes
							// RelationID, and Message, OtherID and SelfID are saved alongside it.
							if(data!=null){
								JSONObject jsonObject2 = new JSONObject(data);
								RelationID = jsonObject2.getString("ID");
								Log.e("获取老师关系", "RelationID=="+RelationID);
								SharedPreferencesUtil.saveISRemoveRelation(jsonObject2.getString("Message"));
								SharedPreferencesUtil.saveRelationID(jsonObject2.getString("OtherID"),jsonObject2.getString("SelfID"),RelationID);
								// Every outcome here, including a parse error, ends in one
								// initdate call, so the list appears whether or not a relation was
								// found.
								initdate();
							}else initdate();
						} catch (Exception e) {
							Log.e("222222222222222", "--------------"+e);
							initdate();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						initdate();	
						// A timeout toast appears only when the message equals that exception's
						// class name; other failures are silent.
						if("java.net.SocketTimeoutException".equals(msg))
						Toast_Util.ToastString(getApplicationContext(), "网络连接超时");
					}
				});
		}
	}
	
	//更换头像
	@OnClick(R.id.head_image)
	private void head_image(View v){
		Dialog_Image();
	}
	
	
	private void Dialog_Image() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_PICK);
							// Started through the parent activity, so the parent receives the
							// IMAGE_REQUEST_CODE result.
							getParent().startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1: 
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 存储照片文件
							File path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							// The camera writes the full image to DCIM/pic.png, and the
							// CAMERA_REQUEST_CODE branch reads back that same path.
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
							getParent().startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	
	public void My_ActivityResult(int requestCode, int resultCode, Intent data){
		// Any cancelled step ends the chain without changing the avatar.
		if (resultCode != RESULT_CANCELED) {
		switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// A gallery pick returns its content URI in the intent data, which goes straight
				// to cropping.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				File file = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/"+IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(file));
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
		}
	 }
	}
	
	
	/**
	 * 剪切图片
	 * @param uri 要裁剪的图片，裁剪结果以Bitmap形式放在返回的extras中
	 */
	public void startPhotoZoom(Uri uri) {
		// This asks the system crop activity for a square crop scaled to 350 by 350. With
		// return-data set, the result arrives as a bitmap in the "data" extra under
		// RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// setup the aspect ratio of the crop
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// indicate output X and Y
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		//不使用人脸检测
		intent.putExtra("noFaceDetection", true);
		getParent().startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * 保存裁剪之后的图片数据
	 */
	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// This is the cropped bitmap placed in the result extras by the crop request.
			Bitmap photo = extras.getParcelable("data");			
			File tempFile =new File(head_path);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
				try {
					//压缩图片   
					photo.compress(Bitmap.CompressFormat.PNG, 80, bos);
					bos.flush();
				} finally {
					// The stream is closed even if compressing throws. Write errors are only
					// printed, and the in-memory bitmap is still shown below.
					bos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Drawable	drawable =  new BitmapDrawable(getResources(), photo);	
			Bitmap bitmap = FormatTools.drawableToBitmap(drawable);
			// The avatar on screen comes from the returned bitmap, not from the file just written.
			head_image.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 2.0f));
		}
	}
 
}
