/*
 * One process-wide map from string keys to objects, shared by every caller, which cleanUpSession
 * empties.
 */
package com.zalrino.lisspeaking.util;

import java.util.HashMap;

/**
 * 页面之间共享的对象
 */
public class Session extends HashMap<String, Object> {

	private static Session session = new Session();

	public static Session getSession() {
		return session;
	}

	public void cleanUpSession() {
		clear();
	}
}
