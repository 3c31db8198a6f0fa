package com.zalrino.lisspeaking.data;

/**
 * One line of an evaluation result, filled by Gson from the result's "lines"; callers read its score.
 */
public class LineResult {
	/**
	 * Stays 0 when a line carries no score.
	 */
	private float score;

	public float getScore() {
		return score;
	}
}
