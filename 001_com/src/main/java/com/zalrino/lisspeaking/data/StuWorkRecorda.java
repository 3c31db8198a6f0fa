/*
 * Holds one student's assignment record: task and class identity, teacher, start, end, do and
 * submit dates, scores, stars, attempt count and title. No constructor is declared, so every
 * String starts null and Score, StuScore and UnitID start at 0 until set. Scores are floats and
 * UnitID an int, but flags, dates, attempts and stars are Strings for callers to parse.
 */
package com.zalrino.lisspeaking.data;

public class StuWorkRecorda {
	private String ID;
	private String StudentUserID;
	private String TaskID;
	private String ClassID;
	private String ClassName;
	/**
	 * Dates are plain strings; nothing here parses them or checks StartDate against EndDate.
	 */
	private String StartDate;
	private String EndDate;
	/**
	 * IsDo, IsTrial and IsSubmit are text flags rather than booleans, so their stored values are
	 * compared as strings.
	 */
	private String IsDo;
	private String TeacherID;
	/**
	 * Score and StuScore are floats, unlike the text fields around them, and default to 0f, so an
	 * unset score reads the same as a zero score.
	 */
	private float Score;
	private float StuScore;
	private String IsTrial;
	private String IsSubmit;
	private String SubmitDate;
	private String DoDate;
	private int UnitID;
	private String KeyWord;
	private String QuestionTimes;
	private String GetStars;
	private String TaskTitle;

	public String getTaskTitle() {
		return TaskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		TaskTitle = taskTitle;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getStudentUserID() {
		return StudentUserID;
	}

	public void setStudentUserID(String studentUserID) {
		StudentUserID = studentUserID;
	}

	public String getTaskID() {
		return TaskID;
	}

	public void setTaskID(String taskID) {
		TaskID = taskID;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		ClassID = classID;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getIsDo() {
		return IsDo;
	}

	public void setIsDo(String isDo) {
		IsDo = isDo;
	}

	public String getTeacherID() {
		return TeacherID;
	}

	public void setTeacherID(String teacherID) {
		TeacherID = teacherID;
	}

	public float getScore() {
		return Score;
	}

	public void setScore(float score) {
		Score = score;
	}

	public float getStuScore() {
		return StuScore;
	}

	public void setStuScore(float stuScore) {
		StuScore = stuScore;
	}

	public String getIsTrial() {
		return IsTrial;
	}

	public void setIsTrial(String isTrial) {
		IsTrial = isTrial;
	}

	public String getIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		IsSubmit = isSubmit;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}

	public String getDoDate() {
		return DoDate;
	}

	public void setDoDate(String doDate) {
		DoDate = doDate;
	}

	public int getUnitID() {
		return UnitID;
	}

	public void setUnitID(int unitID) {
		UnitID = unitID;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}

	public String getQuestionTimes() {
		return QuestionTimes;
	}

	public void setQuestionTimes(String questionTimes) {
		QuestionTimes = questionTimes;
	}

	/**
	 * Returns the star count as raw text; parse it before comparing, since as strings "10" sorts
	 * before "9".
	 */
	public String getGetStars() {
		return GetStars;
	}

	public void setGetStars(String getStars) {
		GetStars = getStars;
	}

}
