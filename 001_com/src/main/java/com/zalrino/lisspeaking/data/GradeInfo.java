/*
 * Holds a grade's display name, GradeName, with a getter and a setter.
 */
package com.zalrino.lisspeaking.data;

/**
 * 年级（GetGradeList 返回的一项）
 */
public class GradeInfo {
	private String GradeName;

	public String getGradeName() {
		return GradeName;
	}

	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}
}
