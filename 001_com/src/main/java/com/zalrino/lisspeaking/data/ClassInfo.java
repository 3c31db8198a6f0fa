/*
 * Plain holder for a class record: name, school, ID, a student-list flag and a date, all null or 0
 * until set.
 */
package com.zalrino.lisspeaking.data;

public class ClassInfo {
	private String ClassName;
	private String SchoolID;
	private String ID;
	private int HasStudentList;
	private String dateString;

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * The date accessors read and write the dateString field; nothing parses or checks its format.
	 */
	public String getDate() {
		return dateString;
	}

	public void setDate(String dateString) {
		this.dateString = dateString;
	}

	public int getHasStudentList() {
		return HasStudentList;
	}

	public void setHasStudentList(int hasStudentList) {
		HasStudentList = hasStudentList;
	}

}
