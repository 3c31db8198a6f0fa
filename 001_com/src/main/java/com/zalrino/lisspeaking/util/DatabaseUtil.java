package com.zalrino.lisspeaking.util;

/**
 * 数据库帮助类
 *
 */
public class DatabaseUtil {
}
