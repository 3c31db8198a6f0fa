/*
 * Record of one download task: its key, URL, target path, progress and length, resume and rename
 * flags, state, and a marker set by the list that uses it. The state is kept as the
 * HttpHandler.State name, so it is stored as text and turned back into the enum each time it is
 * read. The handler field is transient and refers to the running transfer, which
 * DownloadManager.start sets.
 */
package com.zalrino.lisspeaking.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载任务的记录，保存在数据库里；id 为调用者给的键(单元ID)。
 */
public class DownloadInfo {

	/** 调用者给的键，例如单元ID */
	private String id;
	private String downloadUrl;
	private String fileSavePath;
	/**
	 * progress and fileLength hold the current and total values that ManagerCallBack.onLoading
	 * reports.
	 */
	private long progress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;
	/** HttpHandler.State 的名字 */
	private String state = HttpHandler.State.WAITING.name();
	/** 由使用该下载的列表设置的标记("0"、"1")，新任务为空串 */
	private String downloadstate = "";

	private transient HttpHandler<File> handler;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public HttpHandler.State getState() {
		// Throws IllegalArgumentException if the stored name is not a State constant.
		return HttpHandler.State.valueOf(state);
	}

	public void setState(HttpHandler.State state) {
		// Stores only the constant's name; passing null throws NullPointerException.
		this.state = state.name();
	}

	public String getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(String downloadstate) {
		this.downloadstate = downloadstate;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
