/*
 * Unpacks a zip archive on an AsyncTask worker and reports back on the UI thread. doInBackground
 * runs unzip, which walks the entries in archive order: it makes directories and copies each file
 * entry under the output folder, unless the file exists and replacement is off. The first
 * exception is kept in error and ends the walk. onPostExecute first tells ZipExtractorList the
 * task is done, so a queued task can start, and then shows a failure toast or sends the completion
 * message.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip包：把 in 的全部条目解压到 out 目录下。
 * 完成后若有handler，发送 HandlerStrings.ZIPFINISH，Data 里 "filename" 为第一个解出的文件名。
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private final String TAG = "ZipExtractorTask";
	private final File mInput;
	private final File mOutput;
	private final Context mContext;
	private final Handler mHandler;
	/** true 时覆盖已存在的文件 */
	private final boolean mReplaceAll;
	/**
	 * Name of the first non-directory entry in archive order; it stays null for an empty archive
	 * or one holding only directories.
	 */
	private String firstFile;
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground has returned.
	 */
	private Exception error;

	/**
	 * With no handler, success sends no message; only a failure toast is possible.
	 */
	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		this(in, out, context, replaceAll, null);
	}

	/**
	 * This form always overwrites existing files.
	 */
	public ZipExtractorTask(String in, String out, Context context, Handler handler) {
		this(in, out, context, true, handler);
	}

	private ZipExtractorTask(String in, String out, Context context, boolean replaceAll, Handler handler) {
		mInput = new File(in);
		mOutput = new File(out);
		mContext = context;
		mReplaceAll = replaceAll;
		mHandler = handler;
	}

	@Override
	protected Long doInBackground(Void... params) {
		return unzip();
	}

	@Override
	protected void onPostExecute(Long result) {
		// Runs before the error check, so the queue moves on after a failure too; finished does
		// nothing for a task it did not start.
		ZipExtractorList.getZipExtractorList().finished(this);
		// On failure, the handler gets no message, and files already written stay in the output
		// folder.
		if (error != null) {
			Log.e(TAG, "解压失败=" + error);
			Toast_Util.ToastString(mContext, "解压失败,请重新下载。");
			return;
		}
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = HandlerStrings.ZIPFINISH;
			Bundle data = new Bundle();
			data.putString("filename", firstFile);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	private long unzip() {
		long extractedSize = 0L;
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			if (!mOutput.exists()) {
				mOutput.mkdirs();
			}
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File destination = new File(mOutput, entry.getName());
				if (entry.isDirectory()) {
					destination.mkdirs();
					continue;
				}
				// Recorded before the existence check, so a file skipped because it already exists
				// can still be the one reported.
				if (firstFile == null) {
					firstFile = entry.getName();
				}
				if (destination.exists() && !mReplaceAll) {
					continue;
				}
				// Parents are created for each file because the archive may list a file before, or
				// without, its directory entry.
				destination.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(destination);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						// Counts only bytes written in this run; skipped files add nothing.
						extractedSize += n;
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (Exception e) {
			// Any exception, including a failing copy, ends the loop over entries; the error is
			// reported later on the UI thread.
			error = e;
		} finally {
			try {
				if (zip != null) {
					// An exception on close is swallowed, so it cannot replace an error that was
					// already recorded.
					zip.close();
				}
			} catch (Exception e) {
			}
		}
		return extractedSize;
	}
}
