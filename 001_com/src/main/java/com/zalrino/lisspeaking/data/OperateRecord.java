/*
 * Mutable record of one answering operation by a user: who and when, the task, question and
 * sub-question ids, question type, answer, score, attempt count and round. Each field has a plain
 * getter and setter, and toString prints every field, which suits logging. Objects are built empty
 * or partly filled by a constructor, then completed through the setters.
 */
package com.zalrino.lisspeaking.data;

public class OperateRecord {

	private String UserID;//用户id
	private int OperateType;//操作类型
	private String OperateDate;//操作时间
	private String Remark;//操作内容
	private String StudentTaskID;//任务ID
	private String QuestionID;//问题ID
	private String MinQuestionID;//小题ID
	private String QuestionType;//题目类型
	private String Answer;  //答案
	private float StuScore;  //得分
	private float AnswerTimes; //回答次数
	private int Round;//轮数

	/**
	 * Leaves every String null and every number zero until setters fill them.
	 */
	public OperateRecord() {

	}

	/**
	 * Sets only remark, question id, score and round; user, type, date, task, sub-question,
	 * question type, answer and attempt count stay null or zero.
	 */
	public OperateRecord(String remark, String questionID, float stuScore,
						 int round) {
		Remark = remark;
		QuestionID = questionID;
		StuScore = stuScore;
		Round = round;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public int getOperateType() {
		return OperateType;
	}

	public void setOperateType(int operateType) {
		OperateType = operateType;
	}

	public String getOperateDate() {
		return OperateDate;
	}

	public void setOperateDate(String operateDate) {
		OperateDate = operateDate;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getStudentTaskID() {
		return StudentTaskID;
	}

	public void setStudentTaskID(String studentTaskID) {
		StudentTaskID = studentTaskID;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getMinQuestionID() {
		return MinQuestionID;
	}

	public void setMinQuestionID(String minQuestionID) {
		MinQuestionID = minQuestionID;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		QuestionType = questionType;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public float getStuScore() {
		return StuScore;
	}

	public void setStuScore(float stuScore) {
		StuScore = stuScore;
	}

	public float getAnswerTimes() {
		return AnswerTimes;
	}

	public void setAnswerTimes(float answerTimes) {
		AnswerTimes = answerTimes;
	}

	public int getRound() {
		return Round;
	}

	public void setRound(int round) {
		Round = round;
	}

	/**
	 * Lists all twelve fields in declaration order, printing null for unset strings.
	 */
	@Override
	public String toString() {
		return "OperateRecord [UserID=" + UserID + ", OperateType="
				+ OperateType + ", OperateDate=" + OperateDate + ", Remark="
				+ Remark + ", StudentTaskID=" + StudentTaskID + ", QuestionID="
				+ QuestionID + ", MinQuestionID=" + MinQuestionID
				+ ", QuestionType=" + QuestionType + ", Answer=" + Answer
				+ ", StuScore=" + StuScore + ", AnswerTimes=" + AnswerTimes
				+ ", Round=" + Round + "]";
	}

}
