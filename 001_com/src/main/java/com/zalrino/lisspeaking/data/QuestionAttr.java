/*
 * Holds the attribute set of one question: report type, study model, attempt count and ability
 * ratings for words, sentences, speaking, listening and knowledge points. It has only the full
 * constructor, so every instance is built with all ten values, and toString prints all of them.
 */
package com.zalrino.lisspeaking.data;

public class QuestionAttr {
	private String ID;// ID
	private String QuestionID;// 题目ID
	private String ReportType;// 报告类型
	private String StudyModel;// 学习模式,与试题无关，作废
	private int WordPower;// 词汇基础
	private int SentencePower;// 句型基础
	private float Times;// 答题次数
	private int SpokenPower;// 口语基础
	private int ListenPower;// 听力情况
	private int KnowledgePoint;// 知识点

	/**
	 * Parameter order differs from field order: wordPower and sentencePower come right after iD,
	 * before questionID, so positional calls must follow this list, not the fields.
	 */
	public QuestionAttr(String iD, int wordPower, int sentencePower,
			String questionID, String reportType, String studyModel,
			float times, int spokenPower, int listenPower, int knowledgePoint) {
		super();
		ID = iD;
		WordPower = wordPower;
		SentencePower = sentencePower;
		QuestionID = questionID;
		ReportType = reportType;
		StudyModel = studyModel;
		// Times is a float while the ability ratings are ints, matching AnswerRecord's float
		// AnswerTimes.
		Times = times;
		SpokenPower = spokenPower;
		ListenPower = listenPower;
		KnowledgePoint = knowledgePoint;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getWordPower() {
		return WordPower;
	}

	public void setWordPower(int wordPower) {
		WordPower = wordPower;
	}

	public int getSentencePower() {
		return SentencePower;
	}

	public void setSentencePower(int sentencePower) {
		SentencePower = sentencePower;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getReportType() {
		return ReportType;
	}

	public void setReportType(String reportType) {
		ReportType = reportType;
	}

	public String getStudyModel() {
		return StudyModel;
	}

	public void setStudyModel(String studyModel) {
		StudyModel = studyModel;
	}

	public float getTimes() {
		return Times;
	}

	/**
	 * Accepts any float, fractional or negative, since nothing here validates counts.
	 */
	public void setTimes(float times) {
		Times = times;
	}

	public int getSpokenPower() {
		return SpokenPower;
	}

	public void setSpokenPower(int spokenPower) {
		SpokenPower = spokenPower;
	}

	public int getListenPower() {
		return ListenPower;
	}

	public void setListenPower(int listenPower) {
		ListenPower = listenPower;
	}

	public int getKnowledgePoint() {
		return KnowledgePoint;
	}

	/**
	 * Like the other rating setters, stores the int as given with no range check.
	 */
	public void setKnowledgePoint(int knowledgePoint) {
		KnowledgePoint = knowledgePoint;
	}

	@Override
	public String toString() {
		return "QuestionAttr [ID=" + ID + ", WordPower=" + WordPower
				+ ", SentencePower=" + SentencePower + ", QuestionID="
				+ QuestionID + ", ReportType=" + ReportType + ", StudyModel="
				+ StudyModel + ", Times=" + Times + ", SpokenPower="
				+ SpokenPower + ", ListenPower=" + ListenPower
				+ ", KnowledgePoint=" + KnowledgePoint + "]";
	}
}
