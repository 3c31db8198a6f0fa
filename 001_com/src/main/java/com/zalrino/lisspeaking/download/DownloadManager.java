/*
 * Keeps every download record in a list that mirrors the database, starts each transfer through
 * HttpUtils.download, and stops, resumes or removes tasks by record. Each transfer reports to a
 * ManagerCallBack, which records the state and progress on the record and then forwards the event
 * to the caller's callback. It does so only while the record is still listed and its handler still
 * points to that callback, so events from a replaced or removed transfer are dropped. The id is
 * the key, so adding a download for an id that already exists removes the old record first.
 */
package com.zalrino.lisspeaking.download;

import android.content.Context;

import com.zalrino.lisspeaking.dao.DataBaseConfig;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理文件下载：开始、停止、继续、删除，下载记录保存在数据库中。
 */
public class DownloadManager {

	private List<DownloadInfo> downloadInfoList;
	private DbUtils db;

	/**
	 * Package-private, because callers get the one shared instance through DownloadService.
	 */
	DownloadManager(Context appContext) {
		DataBaseConfig.getDataBaseConfig(appContext);
		db = DataBaseConfig.getdb();
		try {
			downloadInfoList = db.findAll(Selector.from(DownloadInfo.class));
		} catch (DbException e) {
			downloadInfoList = null;
		}
		// A read error and a null result both leave an empty list, so the rest of the class never
		// sees null.
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		// A download left unfinished by an earlier run has no handler any more: it can only be resumed.
		for (DownloadInfo info : downloadInfoList) {
			HttpHandler.State state = info.getState();
			if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
					|| state == HttpHandler.State.LOADING) {
				// This change is made in memory only; the database keeps the old state until the
				// record is saved again.
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	/** 根据键(单元ID)查找下载记录，没有时返回 null */
	public DownloadInfo getDownloadInfo(String id) {
		for (DownloadInfo info : downloadInfoList) {
			// Null ids never match, so getDownloadInfo(null) always returns null.
			if (info.getId() != null && info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	/** id 为记录的键；一个键只有一条记录，已有的先删除。 */
	public void addNewDownload(String url, String id, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		DownloadInfo old = getDownloadInfo(id);
		if (old != null) {
			// removeDownload cancels the old handler and drops the record from the list, so the
			// old callback's later events fail current() and are ignored.
			removeDownload(old);
		}
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setId(id);
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		downloadInfoList.add(downloadInfo);
		start(downloadInfo, callback);
	}

	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		start(downloadInfo, callback);
	}

	private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// Resetting to WAITING lets running() accept the new transfer's events even after a stop
		// had set CANCELLED.
		downloadInfo.setState(HttpHandler.State.WAITING);
		HttpUtils http = new HttpUtils();
		// Each start makes a new handler with a new ManagerCallBack, so the callback from an
		// earlier start no longer matches the handler and its events are dropped.
		HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// The save happens after the transfer has begun, so a DbException reaches the caller while
		// the download keeps running.
		db.saveOrUpdate(downloadInfo);
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		// A finished download is left as SUCCESS, and its handler is not cancelled.
		if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
			return;
		}
		// The state is set and saved before cancelling, so any callback that arrives during the
		// cancel sees CANCELLED. running() rejects such events, and only onCancelled gets through.
		downloadInfo.setState(HttpHandler.State.CANCELLED);
		db.saveOrUpdate(downloadInfo);
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {
			handler.cancel();
			// The transfer ended on its thread before it could be stopped: the stop still stands,
			// and its listeners hear of it as of any other.
			if (handler.getState() != HttpHandler.State.CANCELLED) {
				handler.getRequestCallBack().onCancelled();
			}
		}
	}

	public void stopAllDownload() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler.State state = downloadInfo.getState();
			// Only active records are stopped; finished, failed and already stopped records keep
			// their state.
			if (state != HttpHandler.State.SUCCESS && state != HttpHandler.State.FAILURE
					&& state != HttpHandler.State.CANCELLED) {
				stopDownload(downloadInfo);
			}
		}
	}

	/** 停止并删除下载记录；已下载的文件保留。 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {
			handler.cancel();
		}
		// Once the record is off the list, late callbacks from this handler fail current() and
		// cannot save the record again.
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	public void removeDownloadALL() throws DbException {
		// Iterates over a copy, because removeDownload removes each record from downloadInfoList.
		for (DownloadInfo downloadInfo : new ArrayList<DownloadInfo>(downloadInfoList)) {
			removeDownload(downloadInfo);
		}
	}

	/**
	 * 记下下载的状态和进度，再把每个回调交给 baseCallBack(若有)。
	 * userTag 也交给 baseCallBack，baseCallBack 读的是它自己的 userTag。
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
			// Hands the tag already held to a callback set later, so both callbacks carry the same
			// tag.
			if (baseCallBack != null && userTag != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		@Override
		public void setUserTag(Object userTag) {
			super.setUserTag(userTag);
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		/**
		 * 该任务已被删除或已换了新的 handler 时，旧 handler 的回调不再记录；
		 * 已停止的任务只再收 onCancelled。
		 */
		private boolean current() {
			return downloadInfoList.contains(downloadInfo) && downloadInfo.getHandler() != null
					&& downloadInfo.getHandler().getRequestCallBack() == this;
		}

		private boolean running() {
			// CANCELLED records are excluded here, while onCancelled checks current() alone so
			// that a stop still reaches the caller.
			return current() && downloadInfo.getState() != HttpHandler.State.CANCELLED;
		}

		private void save() {
			try {
				// Save errors are swallowed, so a database failure never stops the events from
				// being forwarded.
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
			}
		}

		@Override
		public void onStart() {
			if (!running()) {
				return;
			}
			downloadInfo.setState(HttpHandler.State.STARTED);
			save();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (!running()) {
				return;
			}
			// Progress is only kept in memory on each tick; it reaches the database at the next
			// save, on success, failure or a stop.
			downloadInfo.setState(HttpHandler.State.LOADING);
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (!running()) {
				return;
			}
			downloadInfo.setState(HttpHandler.State.SUCCESS);
			save();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (!running()) {
				return;
			}
			downloadInfo.setState(HttpHandler.State.FAILURE);
			save();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (!current()) {
				return;
			}
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			save();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
