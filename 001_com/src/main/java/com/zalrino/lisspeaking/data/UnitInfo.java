/*
 * Holds one unit's record, plus a download flag, a file name and the MD5 of the unit's zip
 * package, as private fields each with a getter and setter; nothing is checked or computed.
 */
package com.zalrino.lisspeaking.data;

public class UnitInfo {

	private String ID;//单元id
	private int Edition;//版本id
	private int Grade;//年级id
	private String BookReel;//册别
	private String UnitName;//单元名称
	private String IsRemove;//是否删除,默认为否
	private String KeyWord;//单元关键字
	/**
	 * Its getter is named isIsdownload because the boolean "is" prefix is added to a field name
	 * that already starts with "is".
	 */
	private boolean isdownload;
	private String filename;
    //zip包的md5
	private String md5;
	
	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public int getEdition() {
		return Edition;
	}
	/**
	 * The parameter differs from the field only in letter case, so a plain assignment reaches the
	 * field without "this.".
	 */
	public void setEdition(int edition) {
		Edition = edition;
	}
	public int getGrade() {
		return Grade;
	}
	public void setGrade(int grade) {
		Grade = grade;
	}
	public String getBookReel() {
		return BookReel;
	}
	public void setBookReel(String bookReel) {
		BookReel = bookReel;
	}
	public String getUnitName() {
		return UnitName;
	}
	public void setUnitName(String unitName) {
		UnitName = unitName;
	}
	public String getIsRemove() {
		return IsRemove;
	}
	public void setIsRemove(String isRemove) {
		IsRemove = isRemove;
	}
	public String getKeyWord() {
		return KeyWord;
	}
	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}
	public boolean isIsdownload() {
		return isdownload;
	}
	public void setIsdownload(boolean isdownload) {
		this.isdownload = isdownload;
	}
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	
}
