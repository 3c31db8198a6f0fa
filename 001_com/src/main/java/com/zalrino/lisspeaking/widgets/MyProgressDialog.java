/*
 * Sets the given message when built; showing and dismissing the dialog is left to the caller.
 */
package com.zalrino.lisspeaking.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的加载框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
