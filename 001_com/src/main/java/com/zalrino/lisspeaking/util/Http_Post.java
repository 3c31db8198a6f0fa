package com.zalrino.lisspeaking.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class Http_Post {

	/**
	 * Opens the image at url with a GET and returns its stream, or null when the server does not
	 * answer 200.
	 */
	public static InputStream getImgetUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		// Any status other than 200, including other 2xx codes, gives null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		// The caller must close this stream; the connection stays open until then.
		return conn.getInputStream();
	}
}
