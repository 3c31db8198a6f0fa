/*
 * Holds one question's answer text, read through getAnswer and shown by toString.
 */
package com.zalrino.lisspeaking.data;

/**
 * 题目答案
 */
public class Answer {
	private String Answer;// 答案内容

	public String getAnswer() {
		return Answer;
	}

	@Override
	public String toString() {
		return "Answer [Answer=" + Answer + "]";
	}
}
