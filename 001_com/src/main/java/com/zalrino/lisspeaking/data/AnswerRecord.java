/*
 * Holds one student's result for one question in a practice: the answer given, the score earned,
 * stars and attempt count, plus a remark. The two constructors fill different fields, and equality
 * goes by QuestionID alone, so lists of records match entries per question.
 */
package com.zalrino.lisspeaking.data;

public class AnswerRecord {
	private String QuestionID;// 题目ID
	private String Answer;// 学生答案
	private float Score;// 最终得分
	private float StuScore;// 学生在本次练习中该题的得分
	private int Stars;// 本次练习中该题获取的星星数量
	private float AnswerTimes;// 答题次数
	private String Remark;// 备注，口语有语音时填录音地址，笔试或听力如果选择题正确则填true，其他填false

	/**
	 * stuScore comes before score in these parameters; Remark stays null here.
	 */
	public AnswerRecord(String questionID, String answer, float stuScore,
			float score, int stars, float answerTimes) {
		super();
		QuestionID = questionID;
		Answer = answer;
		StuScore = stuScore;
		Score = score;
		Stars = stars;
		AnswerTimes = answerTimes;
	}

	/**
	 * Score is not taken here and stays 0f; Remark is set instead.
	 */
	public AnswerRecord(String questionID, String answer, float stuScore,
			int stars, float answerTimes, String remark) {
		super();
		QuestionID = questionID;
		Answer = answer;
		StuScore = stuScore;
		Stars = stars;
		AnswerTimes = answerTimes;
		Remark = remark;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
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

	public int getStars() {
		return Stars;
	}

	public void setStars(int stars) {
		Stars = stars;
	}

	public float getAnswerTimes() {
		return AnswerTimes;
	}

	public void setAnswerTimes(float answerTimes) {
		AnswerTimes = answerTimes;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	@Override
	public boolean equals(Object o) {
		// Compares QuestionID only, so List.contains or remove finds a record for the same
		// question whatever its answer or score; o must be a non-null AnswerRecord and QuestionID
		// non-null, or a ClassCastException or NullPointerException is thrown.
		return QuestionID.equals(((AnswerRecord) o).getQuestionID());
	}

	@Override
	public String toString() {
		return "AnswerRecord [QuestionID=" + QuestionID + ", Answer=" + Answer
				+ ", Score=" + Score + ", StuScore=" + StuScore + ", Stars="
				+ Stars + ", AnswerTimes=" + AnswerTimes + "]";
	}

}
