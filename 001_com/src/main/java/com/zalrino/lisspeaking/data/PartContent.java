/*
 * Pairs a part's name with its list of Question items; both are set once in the constructor and
 * returned as the same references.
 */
package com.zalrino.lisspeaking.data;

import java.util.List;

/**
 * 一个小节(Part)及其题目
 */
public class PartContent {

	private String part;
	private List<Question> list;

	public PartContent(String part, List<Question> list) {
		this.part = part;
		this.list = list;
	}

	public String getPart() {
		return part;
	}

	public List<Question> getList() {
		return list;
	}
}
