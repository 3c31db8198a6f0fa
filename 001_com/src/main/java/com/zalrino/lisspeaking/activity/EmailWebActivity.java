/*
 * Opens the mail site named by the "URL" and "mailname" Intent extras in a full-screen WebView
 * with zoom and JavaScript enabled, and keeps link navigation inside the view. A non-cancelable
 * progress dialog is shown when the first page starts and again after each history step back. The
 * chrome client dismisses it once progress reaches 100. The back key walks WebView history first;
 * once history is empty, it needs a second press within 2 seconds to close. A text button jumps to
 * LoginActivity and closes this screen, and header sizes are scaled from ResolutionUtil.
 */
package com.zalrino.lisspeaking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.ResolutionUtil;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;

public class EmailWebActivity extends Activity{
	private WebView webView;
	private MyProgressDialog dialog;
	private ImageView back_iv;
	private RelativeLayout web_top_bg;
	private TextView backlogin_tv,title_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity上面的状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_emailweb);
		back_iv=(ImageView) findViewById(R.id.back_iv);
		web_top_bg=(RelativeLayout) findViewById(R.id.web_top_bg);
		backlogin_tv=(TextView) findViewById(R.id.backlogin_tv);
		title_tv=(TextView) findViewById(R.id.title_tv);
		Intent intent = getIntent();
		final String url=intent.getStringExtra("URL");
		String mailname=intent.getStringExtra("mailname");
		title_tv.setText(mailname);
		webView = (WebView) findViewById(R.id.webview);
		//设置WebView属性，能够执行Javascript脚本  
	     WebSettings webSettings = webView.getSettings();  
	     webSettings.setSupportZoom(true);          //支持缩放  
	     webView.getSettings().setBuiltInZoomControls(true);  
	     webView.getSettings().setJavaScriptEnabled(true);
	     webView.getSettings().setUseWideViewPort(true);  
	     webView.getSettings().setLoadWithOverviewMode(true);
	     // The dialog is raised before loadUrl so it covers the first load, and
	     // setCancelable(false) keeps the user from dismissing it early.
	     Loading();
	     Log.e("666666666666666", "==========="+url);
	    webView.loadUrl(url);
	    //不用打开系统浏览器
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links in this WebView
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
			
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Intermediate progress values are ignored; only the completed state closes the
				// dialog.
				if (newProgress == 100)
					disMissDialog();
			}
		});
		//返回登录界面
		backlogin_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// LoginActivity is started first and then finish removes this screen from the back
				// stack.
				Intent   intent =new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//退出页面
		back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 按屏幕分辨率调整尺寸
		int mwidth = ResolutionUtil.screenWidth;
		int mheight = ResolutionUtil.screenHeight;
		// Title and button text use a 40 px base per 1280 px of height, so 1920 gives 60 px.
		int textsize =(int)(40*mheight/1280f);
		float mdensity;
		if(ResolutionUtil.Screen_size > 6.0){
			mdensity = 1.0f;
		}else{
			mdensity = 1.5f;
		}
		
		RelativeLayout.LayoutParams top_bg_Params=(RelativeLayout.LayoutParams)web_top_bg.getLayoutParams();
		// With factor 1.5 on screens of 6.0 or less, a 1280 px height gives 1280*0.046875*1.5 = 90
		// px.
		top_bg_Params.height=(int)(mheight*0.046875 * mdensity);
		web_top_bg.setLayoutParams(top_bg_Params);
		
		RelativeLayout.LayoutParams backiv_Params=(RelativeLayout.LayoutParams) back_iv.getLayoutParams();
		backiv_Params.setMargins((int) (mwidth*0.0115), (int)(mheight*0.00681), 0, 0);
		backiv_Params.height=(int)(mwidth*0.05625*mdensity);
		backiv_Params.width=(int)(mwidth*0.05625*mdensity);
		back_iv.setLayoutParams(backiv_Params);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		backlogin_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}
    /**
     * Starting at 0 makes the first back press with empty history always show the toast, because
     * the current time minus 0 exceeds 2000.
     */
    private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Returning true consumes the back key so the default finish does not run; other keys
		// return false.
		if((keyCoder==KeyEvent.KEYCODE_BACK)){
			if(webView.canGoBack()){
				webView.goBack();
				// Each step back starts a new load, so a fresh dialog is shown, and the next 100%
				// progress hides it.
				Loading();
			}else{
				// For example, pressing again 1500 ms after the toast finishes; waiting 2500 ms
				// shows the toast again and restarts the timer.
				if((System.currentTimeMillis()-exitTime)>2000){
					Toast.makeText(getApplicationContext(),"再按一次退出程序", Toast.LENGTH_SHORT).show();    
					exitTime=System.currentTimeMillis();
				}else{
					finish();
				}
			}
			return true;    
        }     
		return false;
	}
	
	FormatTools	ft=new FormatTools();
	private void Loading(){
		// Each call replaces the field with a new dialog, so disMissDialog acts on the most
		// recently shown one.
		dialog=new MyProgressDialog(this,"网页加载中....");
		dialog.show();
		dialog.setCancelable(false);
	}
	private void disMissDialog(){
		// The null check covers progress callbacks that arrive before any dialog exists.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
