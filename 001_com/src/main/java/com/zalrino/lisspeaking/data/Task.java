/*
 * Holds one practice task with its ID, part, unit, question count and sort order. Equality and
 * hashing use the ID only, so sets and maps keep one Task per ID.
 */
package com.zalrino.lisspeaking.data;

import java.util.Objects;

public class Task {

	private String ID;
	private String Part;
	private int UnitID;
	private int Count;
	private int Sort;

	public Task(String iD, String part, int unitID, int count, int sort) {
		super();
		this.ID = iD;
		this.Part = part;
		this.UnitID = unitID;
		this.Count = count;
		this.Sort = sort;
	}

	public String getID() {
		return ID;
	}

	/**
	 * Changing the ID changes hashCode, so a Task stored in a HashSet or as a HashMap key can no
	 * longer be found after setID.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getPart() {
		return Part;
	}

	public void setPart(String part) {
		Part = part;
	}

	public int getUnitID() {
		return UnitID;
	}

	public void setUnitID(int unitID) {
		UnitID = unitID;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public int getSort() {
		return Sort;
	}

	public void setSort(int sort) {
		Sort = sort;
	}

	@Override
	public boolean equals(Object o) {
		// Anything but a Task is unequal; two null IDs are equal. hashCode follows the ID.
		if (!(o instanceof Task)) {
			return false;
		}
		return Objects.equals(this.getID(), ((Task) o).getID());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(ID);
	}

	@Override
	public String toString() {
		// Prints every field, unlike equals, which looks only at ID.
		return "Task [ID=" + ID + ", Part=" + Part + ", UnitID=" + UnitID
				+ ", Count=" + Count + ", Sort=" + Sort + "]";
	}

}
