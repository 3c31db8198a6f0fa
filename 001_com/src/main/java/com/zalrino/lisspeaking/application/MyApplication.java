/*
 * Application that keeps a list of open activities, so that every open page of one class can be
 * finished at once.
 */
package com.zalrino.lisspeaking.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序类，保存打开的页面以便统一关闭
 */
public class MyApplication extends Application {

	/** 所有打开的页面 */
	public List<Activity> activities = new LinkedList<Activity>();

	/**
	 * 关闭并移除指定类的页面
	 */
	public void popOneActivity(Class<?> cls) {
		// Iterates over a copy so that removing from activities inside the loop is allowed, and
		// every instance of cls is finished, not only the first.
		for (Activity act : new LinkedList<Activity>(activities)) {
			if (act.getClass().equals(cls)) {
				act.finish();
				activities.remove(act);
			}
		}
	}
}
