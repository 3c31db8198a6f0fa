/*
 * Holds a course's ID, edition, book reel, grade, keyword and cover; fields start as empty strings
 * and Edition as 1, so getters return non-null values until a setter stores null.
 */
package com.zalrino.lisspeaking.data;

public class CourseInfo {
	private String ID = "";
	private int Edition = 1;
	private String BookReel = "";
	private String Grade = "";
	private String KeyWord = "";
	private String CourseCover = "";

	public CourseInfo() {
		super();
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * Edition defaults to 1 here, while Question's no-argument constructor leaves its Edition at 0
	 * until set.
	 */
	public int getEdition() {
		return Edition;
	}

	public void setEdition(int edition) {
		Edition = edition;
	}

	public String getBookReel() {
		return BookReel;
	}

	public void setBookReel(String bookReel) {
		BookReel = bookReel;
	}

	public String getGrade() {
		return Grade;
	}

	public void setGrade(String grade) {
		Grade = grade;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}

	public String getCourseCover() {
		return CourseCover;
	}

	public void setCourseCover(String courseCover) {
		this.CourseCover = courseCover;
	}
}
