// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: a failed database operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
