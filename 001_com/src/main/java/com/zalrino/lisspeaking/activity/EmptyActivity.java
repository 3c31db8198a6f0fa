package com.zalrino.lisspeaking.activity;

import android.app.Activity;

/**
 * 空的activity
 */
public class EmptyActivity extends Activity {
}
