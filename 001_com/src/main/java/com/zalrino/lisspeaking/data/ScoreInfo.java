/*
 * Carries one score-report row: question title, part and type, rate and scores, attempt count, and
 * the student's name, task, user, submit state and date. Every field is a String, numbers and
 * flags included, so callers parse values before doing arithmetic or comparisons, and each field
 * is null until its setter runs.
 */
package com.zalrino.lisspeaking.data;

public class ScoreInfo {
	private String Title;
	private String Part;
	private String QuestionType;
	/**
	 * Rate and score are kept as text; for example "9" sorts after "10" as a string, so convert
	 * before ranking.
	 */
	private String QuestionRate;
	private String QuestionScore;
	private String QuestionStuScore; // 该题最高分
	private String StuScore; // 本题练习总分(累积)
	private String QuestionTimes; // 该题已做次数
	private String TrueName;
	private String StuTaskID;
	/**
	 * IsSubmit is a text flag; no conversion to boolean happens in this class.
	 */
	private String IsSubmit;
	private String UserID;
	private String SubmitDate;
	private String MinScoreType; // 获取题目的最低星级 1..5

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getPart() {
		return Part;
	}

	public void setPart(String part) {
		Part = part;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		QuestionType = questionType;
	}

	public String getQuestionRate() {
		return QuestionRate;
	}

	public void setQuestionRate(String questionRate) {
		QuestionRate = questionRate;
	}

	public String getQuestionScore() {
		return QuestionScore;
	}

	public void setQuestionScore(String questionScore) {
		QuestionScore = questionScore;
	}

	public String getQuestionStuScore() {
		return QuestionStuScore;
	}

	public void setQuestionStuScore(String questionStuScore) {
		QuestionStuScore = questionStuScore;
	}

	public String getStuScore() {
		return StuScore;
	}

	public void setStuScore(String stuScore) {
		StuScore = stuScore;
	}

	public String getQuestionTimes() {
		return QuestionTimes;
	}

	public void setQuestionTimes(String questionTimes) {
		QuestionTimes = questionTimes;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getStuTaskID() {
		return StuTaskID;
	}

	public void setStuTaskID(String stuTaskID) {
		StuTaskID = stuTaskID;
	}

	public String getIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		IsSubmit = isSubmit;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}

	/**
	 * Returns the stored text as is; the 1 to 5 range in the field comment is not checked here, so
	 * parse and bound it when using it.
	 */
	public String getMinScoreType() {
		return MinScoreType;
	}

	public void setMinScoreType(String minScoreType) {
		MinScoreType = minScoreType;
	}
}
