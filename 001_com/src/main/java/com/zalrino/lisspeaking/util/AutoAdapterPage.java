/*
 * Resizes views and text in proportion to the screen: sizes and margins are given as fractions of
 * the screen width or height, and text sizes are scaled against a 1280-pixel design height. Screen
 * values are copied from ResolutionUtil at construction, so later calls use that snapshot. Each
 * public layout method first treats the view's layout params as RelativeLayout params and, when
 * that throws, retries them as LinearLayout params.
 */
package com.zalrino.lisspeaking.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AutoAdapterPage {

	/* 设计参考分辨率高为1280 */
	/* 字体大小 */
	private int textsize;

	/**
	 * Design height that text sizes are scaled from: the size passed in is the one wanted on a
	 * 1280-pixel-high screen.
	 */
	private int height_reference = 1280;
	/* 需要获取分辨率参数 */
	private int mwidth, mheight;
	/* 密度 */
	private float mdensity;

	/***每一个设备都要适配*/
	public AutoAdapterPage(Activity activity){
		ResolutionUtil.getResolution(activity);
		this.mwidth = ResolutionUtil.screenWidth;
		this.mheight = ResolutionUtil.screenHeight;
		this.mdensity = ResolutionUtil.density;
		// Whatever ResolutionUtil.density held is thrown away here; the multiplier is 1 when
		// Screen_size exceeds 6 and 1.33 otherwise.
		mdensity= 0f;
		if (ResolutionUtil.Screen_size > 6) { // 平板
			mdensity = 1f;
		} else { // 手机或其他
			mdensity = 1.33f;
		}
	}
	
	/**
	 * Unlike the Activity constructor, this one does not call ResolutionUtil.getResolution, so it
	 * copies whatever values ResolutionUtil already holds.
	 */
	public AutoAdapterPage(){
		// 刚开始获取分辨率参数
		this.mwidth = ResolutionUtil.screenWidth;
		this.mheight = ResolutionUtil.screenHeight;
		this.mdensity = ResolutionUtil.density;
		// 判断分辨率
		mdensity= 0f;
		if (ResolutionUtil.Screen_size > 6) { // 平板
			mdensity = 1f;
		} else { // 手机或其他
			mdensity = 1.33f;
		}
	}

	/**
	 * Relative布局
	 * */
	private void RelativeLayout(View v, float height, float width,boolean isdensity) {
		// Sizes a child of a RelativeLayout; a fraction of 0 or less leaves that dimension
		// unchanged. On a 1920-pixel-high screen a height of 0.1 gives 192 px, or 255 px with
		// isdensity on a phone (1920 × 0.1 × 1.33 = 255.36, truncated).
		RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		if (height > 0) {
			if(isdensity){
				rlparams.height = (int) (this.mheight * height * mdensity);
			}else{
				rlparams.height = (int) (this.mheight * height );
			}
		}
		if (width > 0) {
			if(isdensity){
				rlparams.width = (int) (this.mwidth * width * mdensity);
			}else{
				rlparams.width = (int) (this.mwidth * width );
			}
		}
		v.setLayoutParams(rlparams);
	}

	/**
	 * LianearLayout布局
	 * */
	private void LinearLayout(View v, float height, float width,boolean isdensity) {
		// Same sizing as the RelativeLayout version; if the params are not LinearLayout params
		// either, this cast throws and the exception reaches the caller of the public method.
		LinearLayout.LayoutParams LLParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		if (height > 0) {
			if(isdensity){
				LLParams.height = (int) (this.mheight * height * mdensity);
			}else{
				LLParams.height = (int) (this.mheight * height );
			}
		}
		if (width > 0) {
			if(isdensity){
				LLParams.width = (int) (this.mwidth * width * mdensity);
			}else{
				LLParams.width = (int) (this.mwidth * width );
			}
		}
		v.setLayoutParams(LLParams);
	}
		
	/**
	 * Relative布局
	 * */
	private void RelativeLayout_square(View v, float width,boolean isdensity) {
		// Both sides come from the screen width, so the view stays square: 0.2 on a
		// 1080-pixel-wide screen gives 216 × 216 px. Nothing changes when width is 0 or less.
		RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		if (width > 0) {
			if(isdensity){
				rlparams.width = (int) (this.mwidth * width * mdensity);
				rlparams.height = (int) (this.mwidth * width * mdensity);
			}else{
				rlparams.width = (int) (this.mwidth * width );
				rlparams.height = (int) (this.mwidth * width );
			}
		}
		v.setLayoutParams(rlparams);
	}

	/**
	 * LianearLayout布局
	 * */
	private void LinearLayout_square(View v, float width,boolean isdensity) {
		LinearLayout.LayoutParams LLParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		if (width > 0) {
			if(isdensity){
				LLParams.width = (int) (this.mwidth * width * mdensity);
				LLParams.height = (int) (this.mwidth * width * mdensity);
			}else{
				LLParams.width = (int) (this.mwidth * width );
				LLParams.height = (int) (this.mwidth * width );
			}
		}
		v.setLayoutParams(LLParams);
	}
	
	
	/**
	 * Relative布局
	 * */
	private void RelativeLayout(View v, float height, float width,boolean isdensity, float margin_left,float margin_top, float margin_right,float margin_bottom) {
		// Margins are set on every call, so zero fractions overwrite any existing margins. Left
		// and right scale with width, top and bottom with height, and none of them uses the
		// density multiplier: a top margin of 0.05 on a 1920-pixel-high screen is 96 px.
		RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		if (height > 0) {
			if(isdensity){
				rlparams.height = (int) (this.mheight * height * mdensity);
			}else{
				rlparams.height = (int) (this.mheight * height );
			}
		}
		if (width > 0) {
			if(isdensity){
				rlparams.width = (int) (this.mwidth * width * mdensity);
			}else{
				rlparams.width = (int) (this.mwidth * width );
			}
		}
		rlparams.setMargins((int) (this.mwidth *margin_left), (int) (this.mheight*margin_top),
				            (int) (this.mwidth *margin_right), (int)(this.mheight*margin_bottom));
		v.setLayoutParams(rlparams);
	}

	/**
	 * LianearLayout布局
	 * */
	private void LinearLayout(View v, float height, float width,boolean isdensity, float margin_left,float margin_top, float margin_right,float margin_bottom) {
		LinearLayout.LayoutParams LLParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		// Only an exact zero skips the height here, whereas the other helpers skip every value of
		// 0 or less.
		if (height != 0) {
			if(isdensity){
				LLParams.height = (int) (this.mheight * height * mdensity);
			}else{
				LLParams.height = (int) (this.mheight * height );
			}
		}
		if (width > 0) {
			if(isdensity){
				LLParams.width = (int) (this.mwidth * width * mdensity);
			}else{
				LLParams.width = (int) (this.mwidth * width );
			}
		}
		LLParams.setMargins((int) (this.mwidth *margin_left), (int) (this.mheight*margin_top), 
				            (int) (this.mwidth*margin_right), (int) (this.mheight*margin_bottom));
		v.setLayoutParams(LLParams);
	}
	
	
	public void SetSquareViewAdpater(View v, float width,boolean isdensity){
		
		try {
			// Any exception from the RelativeLayout attempt, not only a failed cast, sends the
			// call on to the LinearLayout version.
			RelativeLayout_square(v, width, isdensity);
		} catch (Exception e) {
			LinearLayout_square(v, width, isdensity);
		}
	}
	/**
	 * adapter实现
	 * */
	public void SetViewAdapter(View v, float height, float width,boolean isdensity) {
		try {
			RelativeLayout(v, height, width, isdensity);
		} catch (Exception e) {
			LinearLayout(v, height, width, isdensity);
		}
	}
	
	/**
	 * adapter实现
	 * */
	public void SetViewAdapter(View v, float height, float width,boolean isdensity,
			                       float margin_left, float margin_top, float margin_right,float margin_bottom) {
		try {
			RelativeLayout(v, height, width, isdensity, margin_left, margin_top, margin_right, margin_bottom);
		} catch (Exception e) {
			LinearLayout(v, height, width, isdensity, margin_left, margin_top, margin_right, margin_bottom);
		}
	}

	/**
	 * 字体适配当前设备分辨率
	 * _textsize为原始分辨率
	 * */
	public void SetTextSize(TextView v,int _textsize) {
		// Stores the scaled size in the shared textsize field and applies it in pixels, so no
		// further system scaling happens: 30 on a 720-pixel-high screen gives 30 × 720 / 1280 =
		// 16.875, truncated to 16.
		textsize =(int) ( (float) _textsize * this.mheight / height_reference);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}

	/**
	 * 按钮字体适配当前设备分辨率
	 * _textsize为原始分辨率
	 * */
	public void SetTextSize(Button b,int _textsize) {
		textsize =(int) ( (float) _textsize * this.mheight / height_reference);
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}
	/**
	 * 根据参考分辨率，返回当前分辨率字体
	 * _textsize为原始分辨率
	 * */
	public int getextSize(int _textsixe){
		textsize =(int) ( (float) _textsixe * this.mheight / height_reference);
		return textsize;
	}

	/**
	 * edittext字体适配当前设备分辨率
	 * _textsize为原始分辨率
	 * */
	public void SetTextSize(EditText v,int _textsize) {
		textsize =(int) ( (float) _textsize * this.mheight / height_reference);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}
	
}
