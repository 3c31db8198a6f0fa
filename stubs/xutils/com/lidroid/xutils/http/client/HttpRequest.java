// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: the request methods the app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST; xUtils also has PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
