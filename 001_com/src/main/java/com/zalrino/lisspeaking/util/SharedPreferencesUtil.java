/*
 * Static wrapper around the private preference file "lisspeaking". It holds the login, the chosen
 * edition, grade and book, the selected class, the binding IDs and a few flags, all stored as
 * strings. initPreferences must run first, or sp is null and every other call throws
 * NullPointerException. Every save uses commit, which writes synchronously and returns once the
 * data is stored.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息、选择的教材年级班级、绑定关系等
 */
public class SharedPreferencesUtil {

	private static SharedPreferences sp;

	public static void initPreferences(Context context) {
		// Uses the application context, so the static field holds no activity.
		sp = context.getApplicationContext().getSharedPreferences("lisspeaking", Context.MODE_PRIVATE);
	}

	private static String get(String key, String def) {
		// Defaults depend on the key: the user, class and binding getters fall back to an empty
		// string, while the edition, grade, book and update getters fall back to null, so callers
		// must check for the right one.
		return sp.getString(key, def);
	}

	private static void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void saveUserDataToPreferences(String userID, String userName, String password,
			String trueName, int userRoles) {
		// All five values go into one edit and are committed together; the role number is stored
		// as text, so 2 is stored as "2".
		sp.edit().putString("UserID", userID).putString("UserName", userName)
				.putString("Password", password).putString("TrueName", trueName)
				.putString("UserRoles", String.valueOf(userRoles)).commit();
	}

	public static String GetUserID() { return get("UserID", ""); }

	public static String GetUserName() { return get("UserName", ""); }

	public static String GetPassword() { return get("Password", ""); }

	public static String GetTrueName() { return get("TrueName", ""); }

	/**
	 * Returns the role as the stored text rather than an int, or an empty string when no user has
	 * been saved.
	 */
	public static String GetUserRole() { return get("UserRoles", ""); }

	public static void saveTruename(String trueName) { put("TrueName", trueName); }

	/**
	 * Stores the current time as milliseconds since the epoch, written as text.
	 */
	public static void saveLoginTime() { put("LoginTime", String.valueOf(System.currentTimeMillis())); }

	public static void saveIntroductory() { put("Introductory", "true"); }

	/**
	 * True only when exactly "true" was saved; a missing key gives null, and calling equals on the
	 * literal handles that.
	 */
	public static boolean getIntroductory() { return "true".equals(get("Introductory", null)); }

	/**
	 * The edition ID and name are committed together, so they are updated as a pair.
	 */
	public static void saveEditionToPreferences(String editionID, String editionName) {
		sp.edit().putString("EditionID", editionID).putString("EditionName", editionName).commit();
	}

	public static String getEditionID() { return get("EditionID", null); }

	public static String getEditionName() { return get("EditionName", null); }

	/**
	 * The grade, book volume and grade name are written in one edit, so the three stay in step.
	 */
	public static void savegrade_bookreelToPreferences(String grade, String bookReel, String gradeName) {
		sp.edit().putString("Grade", grade).putString("Book_Reel", bookReel)
				.putString("GradeName", gradeName).commit();
	}

	public static String GetGrade() { return get("Grade", null); }

	public static String GetBook_Reel() { return get("Book_Reel", null); }

	public static String GetGradeName() { return get("GradeName", null); }

	public static void saveSelectClassInfo(String className, String classID) {
		sp.edit().putString("ClassName", className).putString("ClassID", classID).commit();
	}

	public static String getClassname() { return get("ClassName", ""); }

	public static String getClassID() { return get("ClassID", ""); }

	/** 保存绑定关系：对方ID、自己ID、关系ID */
	public static void saveRelationID(String otherID, String selfID, String relationID) {
		sp.edit().putString("OtherID", otherID).putString("SelfID", selfID)
				.putString("RelationID", relationID).commit();
	}

	/**
	 * Returns the OtherID value that saveRelationID stored as the other party's ID.
	 */
	public static String GetBindingTeacherID() { return get("OtherID", ""); }

	public static String GetSelfID() { return get("SelfID", ""); }

	public static String GetRelationID() { return get("RelationID", ""); }

	public static void saveISRemoveRelation(String message) { put("ISRemoveRelation", message); }

	public static String getISRemoveRelation() { return get("ISRemoveRelation", ""); }

	/** 正在下载更新包的页面名，null为没有下载 */
	public static void saveversiondata_isdownload(String activityname) { put("versiondata_isdownload", activityname); }

	/**
	 * Returns the activity name that saveversiondata_isdownload stored, or null when nothing has
	 * been saved under that key.
	 */
	public static String getversiondata_isdownload() { return get("versiondata_isdownload", null); }
}
