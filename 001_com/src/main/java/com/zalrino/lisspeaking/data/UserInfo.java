/*
 * Read-only holder for a user's ID, user name, real name, role number and star count, exposed
 * through getters only and with no setters.
 */
package com.zalrino.lisspeaking.data;

/**
 * 用户信息（接口返回的JSON）
 */
public class UserInfo {

	private String UserID;
	private String UserName;
	private String TrueName;
	private int UserRoles;
	private int StarNumber;

	public String getUserID() { return UserID; }

	public String getUserName() { return UserName; }

	public String getTrueName() { return TrueName; }

	public int getUserRoles() { return UserRoles; }

	public int getStarNumber() { return StarNumber; }
}
