/*
 * Tracks every TextWatcher added through it, so the no-argument removeTextChangedListener can
 * detach them all, for example when a list reuses the view.
 */
package com.zalrino.lisspeaking.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住自己添加过的 TextWatcher，以便列表复用时一次全部移除
 */
public class QuesEditText extends EditText {
	private List<TextWatcher> watchers = new ArrayList<TextWatcher>();

	public QuesEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// The field can still be null here if the TextView constructor adds a watcher, since field
		// initializers run only after super() returns.
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	public void removeTextChangedListener() {
		if (watchers != null) {
			for (TextWatcher watcher : watchers) {
				// super.removeTextChangedListener detaches by identity; the list is cleared
				// afterward so the same watchers are not removed again.
				super.removeTextChangedListener(watcher);
			}
			watchers.clear();
		}
	}
}
