/*
 * getType wraps valueOf: names must match a constant exactly; others throw.
 */
package com.zalrino.lisspeaking.data;

public enum PowerTypes {
	口语, 听力, 笔试;
	public static PowerTypes getType(String type) {
		return PowerTypes.valueOf(type);
	}
}
