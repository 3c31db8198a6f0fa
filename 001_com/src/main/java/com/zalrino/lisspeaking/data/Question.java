/*
 * Models one exercise question as loaded content (IDs, text, media URLs, answers, options,
 * attributes) plus the practice state built up while a student works on it: attempt counts,
 * current and best scores, the recording URL of the best score and a done flag. Questions nest
 * through subQuestions, each child being a full Question. The no-argument constructor sets the
 * practice defaults, while the full constructor fills only content fields. setHighScore is the one
 * method with logic over this state, keeping the best score and its URL together.
 */
package com.zalrino.lisspeaking.data;

import java.util.ArrayList;
import java.util.List;

public class Question {
	private String QuestionID;// 题目ID
	private String Title;// 题目标题
	private String TitleDescription;// 标题说明
	private String QuestionType;// 题目类型
	private String QuestionsContent;// 题目内容、选择题无音频时填写选择题题目
	private String ParentID;// 父级题目ID
	private int Type;// 类型 0非题，1单标题，2双标题
	private String KeyWord;
	private String Part;// 小节
	private int Sort;// 题目排序号
	private int TaskQuestionSort;// 专项练习里面的排序
	private String Mp3Url;// 题目音频URL
	private String ImgUrl;// 题目图片URL
	private String CreateDate;// 创建日期
	private int UnitID;// 单元ID
	private int Edition;// 0 剑桥，1人教，2外标
	private boolean select;
	private int doTimes;// 当前选择题目做过的次数
	private int QuestionTimes;// 选择题目需要做的次数
	private float score;// 当前分数，口语
	private float onceTimeScore;// 每次做完后的得分，口语 -1表示没做
	private boolean textColor;// 语音分数是否高亮
	private int curVoiceIndex;// 当前播放音频的索引
	/**
	 * Starts as an empty list in both constructors, so callers can add children without a null
	 * check unless setSubQuestions stores null.
	 */
	private List<Question> subQuestions = new ArrayList<Question>();// 子题目
	private AnswerRecord StuAnswer;// 学生本次回答的结果，选择题从开始做时填，其它从最后填
	private float totalScore;// 所有得分
	private float highScore;// 最高分
	private String url;// 最高分对应的语音
	private boolean isDone;// 是否已做
	private QuestionAttr QuestionAttr;// 题目属性
	/**
	 * Both lists start empty, but the full constructor and the setters replace them with whatever
	 * list is passed, null included.
	 */
	private List<Answer> AnswerList = new ArrayList<Answer>();// 答案列表
	private List<Selection> SelectList = new ArrayList<Selection>();// 选择题选项列表，为空时表示下面的GIF+配图

	public Question() {
		// Practice defaults: three required attempts, and -1 in score and onceTimeScore to mark
		// not yet scored as distinct from a real 0.
		QuestionTimes = 3;
		select = false;
		textColor = false;
		doTimes = 0;
		curVoiceIndex = 0;
		score = -1;
		onceTimeScore = -1;
		totalScore = 0;
		highScore = 0;
		isDone = false;
	}

	public Question(String questionID, String title, String questionType,
			String questionsContent, String parentID, int type, String part,
			int sort, String mp3Url, String imgUrl, String createDate,
			int unitID, int edition, List<Answer> answerList,
			List<Selection> selectList,
			com.zalrino.lisspeaking.data.QuestionAttr questionAttr) {
		// Fills content fields only; QuestionTimes, score and onceTimeScore keep Java's 0 instead
		// of the 3 and -1 set by the no-argument constructor, and TitleDescription and KeyWord
		// stay null.
		super();
		QuestionID = questionID;
		Title = title;
		QuestionType = questionType;
		QuestionsContent = questionsContent;
		ParentID = parentID;
		Type = type;
		Part = part;
		Sort = sort;
		Mp3Url = mp3Url;
		ImgUrl = imgUrl;
		CreateDate = createDate;
		UnitID = unitID;
		Edition = edition;
		AnswerList = answerList;
		SelectList = selectList;
		QuestionAttr = questionAttr;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitleDescription() {
		return TitleDescription;
	}

	public void setTitleDescription(String titleDescription) {
		TitleDescription = titleDescription;
	}

	public String getQuestionType() {
		return QuestionType;
	}

	public void setQuestionType(String questionType) {
		QuestionType = questionType;
	}

	/**
	 * Throws NullPointerException while QuestionsContent is null. The replacements run in order:
	 * the two-character sequences backslash-n and /n become newlines, then one pass halves pairs
	 * of newlines (three in a row become two), then runs of three or more spaces are removed
	 * outright rather than shrunk, then ends are trimmed; for example " A/nB   C " becomes "A",
	 * newline, "BC".
	 */
	public String getQuestionsContent() {
		// 把字面的 "\n" 和 "/n" 转成换行，合并空行并去掉连续空格
		return QuestionsContent.replace("\\n", "\n").replace("/n", "\n")
				.replace("\n\n", "\n").replaceAll("   +", "").trim();
	}

	public void setQuestionsContent(String questionsContent) {
		QuestionsContent = questionsContent;
	}

	public String getParentID() {
		return ParentID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}

	public String getPart() {
		return Part;
	}

	public void setPart(String part) {
		Part = part;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	public String getMp3Url() {
		return Mp3Url;
	}

	public void setMp3Url(String mp3Url) {
		Mp3Url = mp3Url;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getUnitID() {
		return UnitID;
	}

	public void setUnitID(int unitID) {
		UnitID = unitID;
	}

	public int getEdition() {
		return Edition;
	}

	public void setEdition(int edition) {
		Edition = edition;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getDoTimes() {
		return doTimes;
	}

	/**
	 * No bound between doTimes and QuestionTimes is kept by these setters, so callers compare
	 * them.
	 */
	public void setDoTimes(int doTimes) {
		this.doTimes = doTimes;
	}

	public int getQuestionTimes() {
		return QuestionTimes;
	}

	public void setQuestionTimes(int questionTimes) {
		QuestionTimes = questionTimes;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

	public int getTaskQuestionSort() {
		return TaskQuestionSort;
	}

	public void setTaskQuestionSort(int taskQuestionSort) {
		TaskQuestionSort = taskQuestionSort;
	}

	public AnswerRecord getStuAnswer() {
		return StuAnswer;
	}

	public void setStuAnswer(AnswerRecord stuAnswer) {
		StuAnswer = stuAnswer;
	}

	public boolean isTextColor() {
		return textColor;
	}

	public void setTextColor(boolean textColor) {
		this.textColor = textColor;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getOnceTimeScore() {
		return onceTimeScore;
	}

	public void setOnceTimeScore(float onceTimeScore) {
		this.onceTimeScore = onceTimeScore;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	public float getHighScore() {
		return highScore;
	}

	/**
	 * Keeps the best score together with its recording: a value at or above the current high
	 * replaces both, so a tie takes the newer URL, and lower values change nothing. Starting from
	 * 0, calls with 80 and then 75 leave 80 and the first URL, and any negative score is ignored.
	 */
	public void setHighScore(float highScore, String url) {
		if (highScore >= getHighScore()) {
			this.highScore = highScore;
			this.url = url;
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Sets the URL directly, without the score comparison that setHighScore applies.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public int getCurVoiceIndex() {
		return curVoiceIndex;
	}

	public void setCurVoiceIndex(int curVoiceIndex) {
		this.curVoiceIndex = curVoiceIndex;
	}

	public List<Answer> getAnswerList() {
		return AnswerList;
	}

	public void setAnswerList(List<Answer> answerList) {
		AnswerList = answerList;
	}

	public List<Selection> getSelectList() {
		return SelectList;
	}

	public void setSelectList(List<Selection> selectList) {
		SelectList = selectList;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this question's children.
	 */
	public List<Question> getSubQuestions() {
		return subQuestions;
	}

	public void setSubQuestions(List<Question> subQuestions) {
		this.subQuestions = subQuestions;
	}

	public QuestionAttr getQuestionAttr() {
		return QuestionAttr;
	}

	public void setQuestionAttr(QuestionAttr questionAttr) {
		QuestionAttr = questionAttr;
	}

	/**
	 * Prints subQuestions recursively through their own toString, and uses the raw
	 * QuestionsContent rather than the cleaned getter text.
	 */
	@Override
	public String toString() {
		return "Question [QuestionID=" + QuestionID + ", Title=" + Title
				+ ", TitleDescription=" + TitleDescription + ", QuestionType="
				+ QuestionType + ", QuestionsContent=" + QuestionsContent
				+ ", ParentID=" + ParentID + ", Type=" + Type + ", Part="
				+ Part + ", Sort=" + Sort + ", TaskQuestionSort="
				+ TaskQuestionSort + ", Mp3Url=" + Mp3Url + ", ImgUrl="
				+ ImgUrl + ", CreateDate=" + CreateDate + ", UnitID=" + UnitID
				+ ", Edition=" + Edition + ", select=" + select + ", doTimes="
				+ doTimes + ", QuestionTimes=" + QuestionTimes
				+ ", onceTimeScore=" + onceTimeScore + ", textColor="
				+ textColor + ", curVoiceIndex=" + curVoiceIndex
				+ ", StuAnswer=" + StuAnswer + ", AnswerList=" + AnswerList
				+ ", SelectList=" + SelectList + ", subQuestions="
				+ subQuestions + ", QuestionAttr=" + QuestionAttr + "]";
	}

}
