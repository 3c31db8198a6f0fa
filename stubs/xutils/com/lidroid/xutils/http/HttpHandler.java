// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: one request over
// HttpURLConnection, run on a background thread, reporting to its callback on the main looper. It reads
// the response into a String, or into a file for a download, and can be cancelled. A body shorter than
// its Content-Length is a failure.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;

	/** target is null for a request whose result is the response text. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, boolean autoRename, int timeout, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public State getState() {
		return state;
	}

	public void cancel() {
		if (finish(State.CANCELLED)) {
			main.post(callBack::onCancelled);
		}
	}

	/** Moves to a final state unless one was reached already; true when this call made the move. */
	private synchronized boolean finish(State end) {
		if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
			return false;
		}
		state = end;
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (state == State.CANCELLED) {
			return;
		}
		state = State.STARTED;
		main.post(callBack::onStart);
		HttpURLConnection conn = null;
		try {
			String form = params == null ? "" : params.toFormString();
			String u = url;
			if (method == HttpMethod.GET && form.length() > 0) {
				u += (u.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection) new URL(u).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			long have = 0;
			if (target != null && autoResume && target.isFile()) {
				have = target.length();
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage(), null);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				have = 0; // the whole body comes: start the file over
			}
			long total = conn.getContentLengthLong();
			if (total >= 0) {
				total += have;
			}
			state = State.LOADING;
			if (target != null && target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			OutputStream out = target != null ? new FileOutputStream(target, have > 0) : new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream(); OutputStream o = out) {
				byte[] buf = new byte[8192];
				long current = have;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (state == State.CANCELLED) {
						return;
					}
					o.write(buf, 0, n);
					current += n;
					final long t = total, c = current;
					// One onLoading post goes out for every chunk read, each up to 8192 bytes,
					// whereas xUtils 2 spaces its progress calls by the callback's rate.
					main.post(() -> callBack.onLoading(t, c, false));
				}
				if (total >= 0 && current < total) {
					throw new HttpException("body ended at " + current + " of " + total + " bytes", null);
				}
			}
			Object result;
			if (target != null) {
				File file = target;
				Matcher m = FILENAME.matcher(String.valueOf(conn.getHeaderField("Content-Disposition")));
				if (autoRename && m.find()) {
					File renamed = new File(target.getParentFile(), m.group(1).trim());
					if (target.renameTo(renamed)) {
						file = renamed;
					}
				}
				result = file;
			} else {
				Matcher m = CHARSET.matcher(String.valueOf(conn.getContentType()));
				result = new String(((ByteArrayOutputStream) out).toByteArray(), m.find() ? m.group(1).trim() : "UTF-8");
			}
			if (finish(State.SUCCESS)) {
				final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
				main.post(() -> callBack.onSuccess(info));
			}
		} catch (Exception e) {
			// xUtils 2 retries a failed request through its retry handler before it reports the
			// failure, but this stub passes the first failure straight to onFailure.
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e);
			if (finish(State.FAILURE)) {
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
