/*
 * File, digest and time helpers that share no state. The file helpers recurse: RecursionDeleteFile
 * removes children before their directory, and getFileNum sums regular files through every
 * subdirectory. getFileMD5String streams a file through MD5 into lowercase hex, which checkMD5
 * then compares without regard to case. The timestamp helpers convert between epoch milliseconds
 * held as decimal strings and formatted local-time text.
 */
package com.zalrino.lisspeaking.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具：文件、MD5、时间戳
 */
public class Util {

	/** 在应用目录下建立.nomedia，避免媒体扫描 */
	public static void createNomedia() {
		// The results of mkdirs and createNewFile are not checked: an existing .nomedia makes
		// createNewFile return false, and if the directory cannot be made, the IOException it
		// throws is swallowed below.
		File dir = new File(Environment.getExternalStorageDirectory() + Configure.APP_FOLDER);
		dir.mkdirs();
		try {
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
		}
	}

	/** 递归删除文件或目录 */
	public static void RecursionDeleteFile(File file) {
		// listFiles gives null for a plain file or an unreadable directory, which ends the
		// recursion at that node.
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				RecursionDeleteFile(f);
			}
		}
		// Runs after the loop because File.delete fails on a non-empty directory; a false result
		// from delete is ignored.
		file.delete();
	}

	/** 目录下文件数（含子目录），目录不存在为0 */
	public static int getFileNum(String path) {
		File[] children = new File(path).listFiles();
		int num = 0;
		if (children != null) {
			for (File f : children) {
				// Only regular files count; a directory adds what it contains, not itself. A
				// folder holding a.txt and sub/ with b.txt and c.txt gives 1 + 2 = 3, and an empty
				// subfolder adds 0.
				num += f.isDirectory() ? getFileNum(f.getPath()) : 1;
			}
		}
		return num;
	}

	/** 文件的MD5（小写十六进制） */
	public static String getFileMD5String(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of file, which ends the loop; each chunk of up to 8192 bytes
			// goes into the digest as it is read.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// The & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and not with
				// a minus sign; 16 digest bytes give 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is rethrown as IOException, so callers handle only one
			// checked exception.
			throw new IOException(e);
		}
	}

	/** 校验MD5是否一致 */
	public static boolean checkMD5(String md5, String MD5) {
		// A null on either side gives false, and the match ignores case, so "AB12" equals "ab12".
		return md5 != null && MD5 != null && md5.equalsIgnoreCase(MD5);
	}

	/** 当前时间戳（毫秒） */
	public static String getCurrentChuo() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 日期（yyyy-MM-dd HH:mm 或 yyyy-MM-dd）转时间戳（毫秒） */
	public static String getCurrentChuo(String date) {
		try {
			// The minute-precision pattern is tried first, and parse reads a leading match, so
			// trailing seconds are ignored; a value that is only yyyy-MM-dd fails this pattern and
			// is read as midnight by the second. Both use the default time zone.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime());
		} catch (ParseException e) {
			try {
				return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
			} catch (ParseException e1) {
				// Text matching neither pattern yields "0".
				return "0";
			}
		}
	}

	/** "/Date(毫秒)/" 转 yyyy-MM-dd HH:mm */
	public static String numToDate(String num) {
		// Takes the digits between the first "(" and the last ")": "/Date(1000)/" gives "1000",
		// which is formatted in the default time zone. Text with no parentheses makes substring
		// throw, and non-digits make parseLong throw.
		String ms = num.substring(num.indexOf("(") + 1, num.lastIndexOf(")"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(ms)));
	}
}
