// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: what a finished request hands back.
package com.lidroid.xutils.http;

/**
 * Only the result; xUtils also gives status code and headers.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
