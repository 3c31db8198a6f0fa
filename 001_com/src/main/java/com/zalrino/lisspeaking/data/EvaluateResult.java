package com.zalrino.lisspeaking.data;

import java.util.List;

/**
 * An evaluation result as VoiceEvaluate.parseJsonResult reads it: the result's version and its lines.
 */
public class EvaluateResult {
	private String version;
	private List<LineResult> lines;

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns null until setLines is called, so check the list before iterating it.
	 */
	public List<LineResult> getLines() {
		return lines;
	}

	public void setLines(List<LineResult> lines) {
		this.lines = lines;
	}
}
