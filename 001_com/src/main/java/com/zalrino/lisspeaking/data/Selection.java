/*
 * Holds one choice option: its text, its sort number, whether it is the correct answer, and an
 * image URL for picture options, all read through getters only.
 */
package com.zalrino.lisspeaking.data;

/**
 * 选择题选项
 */
public class Selection {
	private String SelectItem;// 选项内容
	private int Sort;// 选项排序号，1 对应 A
	private boolean IsAnswer;// 是否正确答案
	private String ImgUrl;// 图片选项的图片URL

	public String getSelectItem() {
		return SelectItem;
	}

	public int getSort() {
		return Sort;
	}

	public boolean isIsAnswer() {
		return IsAnswer;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	@Override
	public String toString() {
		// Prints all four fields, which helps when logging the parsed options.
		return "Selection [SelectItem=" + SelectItem + ", Sort=" + Sort + ", IsAnswer=" + IsAnswer + ", ImgUrl=" + ImgUrl + "]";
	}
}
