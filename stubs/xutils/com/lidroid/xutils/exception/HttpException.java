// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: a failed request.
package com.lidroid.xutils.exception;

/**
 * No exception code here; xUtils's HttpException carries one.
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
