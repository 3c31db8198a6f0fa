/*
 * Read-only holder for one edition's ID, EditionName and ParentID, exposed only through getters.
 */
package com.zalrino.lisspeaking.data;

/**
 * 教材版本（GetEditionList 返回的一项）
 */
public class EditionData {
	private int ID;
	private String EditionName;
	private int ParentID;

	public int getID() {
		return ID;
	}

	public String getEditionName() {
		return EditionName;
	}

	public int getParentID() {
		return ParentID;
	}
}
