/*
 * Account-name format checks with no state, each returning false for null.
 */
package com.zalrino.lisspeaking.util;

import java.util.regex.Pattern;

/**
 * 账号格式校验：手机号码与邮箱
 */
public class Verificat {

	/** 只由数字组成的账号按手机号码处理（长度和号段由调用者检查） */
	private static final Pattern PHONE = Pattern.compile("^[0-9]+$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 是否手机号码格式
	 */
	public static boolean phoneFormat(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/**
	 * 是否邮箱格式
	 */
	public static boolean emailFormat(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
