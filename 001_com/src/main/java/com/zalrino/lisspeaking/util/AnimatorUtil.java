/*
 * Runs one-shot property animations on a view: shrinking it to nothing, sliding it sideways, or
 * both at once. Each call builds a new AnimatorSet and adds each animator with its own play call,
 * so they start together and share the set's duration in milliseconds.
 */
package com.zalrino.lisspeaking.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.view.View;

/***
 * 动画管理器
 * 
 */
@TargetApi(11)
public class AnimatorUtil {
	/**
	 * 缩放
	 * 
	 * time:毫秒
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	public static void Scale(View v, int time) {
		// Both axes go from full size to 0, so the view is invisible when the animation ends and
		// stays at scale 0 until something resets it.
		ObjectAnimator moveIn = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
		ObjectAnimator moveInY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(moveIn);
		animSet.play(moveInY);
		animSet.setDuration(time);
		animSet.start();
	}
	/**
	 * 
	 *主要是TranslationX，参数args(v,time,offset1,offset2)
	 *tiem为毫秒数
	 *offset1,offset2分别为起始和移动位置与默认原点的偏移量
	 */
	
	public static void TranslationX_Scale(View v, int tiem, float start, float end) {
		
		ObjectAnimator moveInx = ObjectAnimator.ofFloat(v, "translationX", start, end);
		ObjectAnimator moveIn = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
		ObjectAnimator moveInY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0f);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(moveIn);
		animSet.play(moveInY);
		animSet.play(moveInx);
		animSet.setDuration(tiem);
		animSet.start();
	}
		
		
	/**
	 * 图片水平偏移（v,time,offset1,offset2）
	 * 
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	public static void TranslationX(int time, View v, float start, float end) {

		// Start and end are translationX offsets in pixels from the view's laid-out position; here
		// the time comes first, but it comes second in the other methods.
		ObjectAnimator moveInx = ObjectAnimator.ofFloat(v, "translationX", start, end);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(moveInx);
		animSet.setDuration(time);
		animSet.start();
	}
	
}
