/*
 * Holds one playable sentence item with its text, sentence, sound URL and score, plus two display
 * flags for highlighting the text and showing the score; both flags start false.
 */
package com.zalrino.lisspeaking.data;

public class ItemOfType2 {

	private String text;
	private String sentence;
	private String soundUrl;
	private double score;
	private boolean textColor = false;
	private boolean scoreVisiable = false;

	/**
	 * score is taken as an int and widened to double, so a fractional score must be set afterwards
	 * through setScore.
	 */
	public ItemOfType2(String text, String sentence, String soundUrl, int score) {
		super();
		this.text = text;
		this.sentence = sentence;
		this.soundUrl = soundUrl;
		this.score = score;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public boolean isTextColor() {
		return textColor;
	}

	public void setTextColor(boolean textColor) {
		this.textColor = textColor;
	}

	public boolean isScoreVisiable() {
		return scoreVisiable;
	}

	/**
	 * Only flips the flag; the score value itself is unchanged whether it is shown or not.
	 */
	public void setScoreVisiable(boolean scoreVisiable) {
		this.scoreVisiable = scoreVisiable;
	}

	@Override
	public String toString() {
		return "ItemOfType2 [text=" + text + ", sentence=" + sentence
				+ ", soundUrl=" + soundUrl + ", score=" + score
				+ ", textColor=" + textColor + ", scoreVisiable="
				+ scoreVisiable + "]";
	}

}
