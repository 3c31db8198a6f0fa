// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: starts requests and
// downloads on background threads (see HttpHandler); callbacks come on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	/**
	 * Unbounded here; xUtils runs requests on a pool of three threads by default.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	/** connTimeout: milliseconds allowed for connecting and for each read. */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return start(new HttpHandler<String>(method, url, params, null, false, false, timeout, callBack));
	}

	/**
	 * autoResume: a partly written target is continued with a Range request; autoRename: the file
	 * takes the name the server gives in Content-Disposition, when it gives one.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(HttpMethod.GET, url, null, new File(target), autoResume, autoRename,
				timeout, callBack));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}
}
