package com.zalrino.lisspeaking.util;

import java.util.LinkedList;

/**
 * 解压队列：一次只解压一个包，前一个完成后再开始下一个。
 */
public class ZipExtractorList {

	private static ZipExtractorList zipExtractorList;
	private final LinkedList<ZipExtractorTask> tasks = new LinkedList<ZipExtractorTask>();
	private ZipExtractorTask running;

	public static synchronized ZipExtractorList getZipExtractorList() {
		if (zipExtractorList == null) {
			zipExtractorList = new ZipExtractorList();
		}
		return zipExtractorList;
	}

	/**
	 * Call on the main thread, since next() may run AsyncTask.execute; queuing the same task twice
	 * makes execute throw.
	 */
	public synchronized void startzip(ZipExtractorTask task) {
		tasks.add(task);
		next();
	}

	/** Called by a task when it ends; tasks started with execute() alone are not in the queue. */
	synchronized void finished(ZipExtractorTask task) {
		if (running == task) {
			running = null;
			next();
		}
	}

	/**
	 * Tasks start in the order they were queued.
	 */
	private void next() {
		if (running == null && !tasks.isEmpty()) {
			running = tasks.removeFirst();
			running.execute();
		}
	}
}
