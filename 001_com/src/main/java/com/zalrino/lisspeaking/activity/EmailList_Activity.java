/*
 * Shows a list of webmail services and lets the user leave with the back icon. The display names
 * are copied into a list and handed, together with the URL array, to EmailAdapter, which backs the
 * ListView. After the views are wired, the header height, back-icon size and margins, and title
 * text size are scaled from the screen size that ResolutionUtil provides. The name and URL arrays
 * line up entry by entry and both hold 19 items.
 */
package com.zalrino.lisspeaking.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.EmailAdapter;
import com.zalrino.lisspeaking.util.FormatTools;
import com.zalrino.lisspeaking.util.ResolutionUtil;

import java.util.ArrayList;
import java.util.List;

public class EmailList_Activity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emaillist);
		initUI();
	}
	private ListView emaillist;
	private List<String> email_list=new ArrayList<String>();
	private EmailAdapter emailAdapter;
	private LinearLayout register_bg;
	private ImageView backImageView;
	private RelativeLayout top_bg;
	/***
	 * 加载ui
	 */
	private void initUI() {
		emaillist=(ListView) findViewById(R.id.email_list);
		register_bg=(LinearLayout) findViewById(R.id.register_bg);
		backImageView=(ImageView) findViewById(R.id.back_iv);
		TextView title_tv =(TextView) findViewById(R.id.title_tv);
		top_bg=(RelativeLayout) findViewById(R.id.top_bg);
		// Field initializers run at construction, before onCreate, so emailname is already filled
		// here even though it is declared further down.
		for (int i = 0; i < emailname.length; i++) {
			email_list.add(emailname[i]);
		}
		emailAdapter=new EmailAdapter(EmailList_Activity.this, email_list,emailurl);
		emaillist.setAdapter(emailAdapter);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 按屏幕分辨率调整尺寸
		int mwidth = ResolutionUtil.screenWidth;
		int mheight = ResolutionUtil.screenHeight;
		// Text size scales with height against a 1280 px base; for example, a height of 1920 gives
		// 45*1920/1280 = 67 px.
		int textsize =(int)(45*mheight/1280f);
		float mdensity;
		// Screen_size above 6.0 keeps factor 1.0, and anything else enlarges the back icon by 1.5.
		if(ResolutionUtil.Screen_size > 6.0){
			mdensity = 1.0f;
		}else{
			mdensity = 1.5f;
		}
		
		// The cast assumes top_bg sits directly inside a LinearLayout in activity_emaillist; any
		// other parent throws ClassCastException.
		LinearLayout.LayoutParams top_bg_Params=(LinearLayout.LayoutParams)top_bg.getLayoutParams();
		// The header takes 9% of screen height, so 1280 gives 115 px.
		top_bg_Params.height=(int)(mheight*0.09);
		top_bg.setLayoutParams(top_bg_Params);
		
		RelativeLayout.LayoutParams backiv_Params=(RelativeLayout.LayoutParams) backImageView.getLayoutParams();
		backiv_Params.setMargins((int) (mwidth*0.0115), (int)(mheight*0.00681), 0, 0);
		// The icon stays square, so a width of 720 with factor 1.5 gives (int)(40.5*1.5) = 60 px
		// per side.
		backiv_Params.height=(int)(mwidth*0.05625*mdensity);
		backiv_Params.width=(int)(mwidth*0.05625*mdensity);
		backImageView.setLayoutParams(backiv_Params);
		
		// COMPLEX_UNIT_PX applies the computed value as raw pixels, so it is not scaled again by
		// display density.
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}
	
	private String[] emailname={"网易163邮箱","网易126邮箱","139手机邮箱","搜狐邮箱","QQ邮箱","189邮箱","Gmail","新浪邮箱","outlook邮箱","阿里云邮箱","TOM邮箱","搜狗邮箱","2980邮箱","21CN邮箱","188财富邮","网易Yeah邮箱","foxmail","联通手机邮箱","263邮箱"
	};
	private String[] emailurl={"http://mail.163.com/","http://www.126.com/","http://mail.10086.cn/","http://mail.sohu.com/","https://mail.qq.com/","http://mail.189.cn/"
			,"https://mail.google.com/","http://mail.sina.com.cn/","http://www.outlook.com/","http://mail.aliyun.com/","http://mail.tom.com/","http://mail.sogou.com/",
			"http://www.2980.com/","http://mail.21cn.com/","http://www.188.com/","http://www.yeah.net/","http://www.foxmail.com/","http://mail.wo.cn/","http://www.263.net/"};
	FormatTools	ft=new FormatTools();
}
