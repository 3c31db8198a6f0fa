/*
 * Lists the supported question-type codes, so the backend code text maps straight to a constant.
 */
package com.zalrino.lisspeaking.data;

/**
 * 已开发的题型，名称即后台的 QuestionType 代码（如 "T001"）
 */
public enum QuestionTypes {
	T001, T002, T003, T004, T005, T006, T007, T008, T009, T010, T011, T012, T013, T014,
	T015, T016, T017, T018, T019, T021, T022, T023, T024, T025, T026, T027, T028;

	/**
	 * valueOf throws IllegalArgumentException for an unlisted code such as "T029", and
	 * NullPointerException on null.
	 */
	public static QuestionTypes getType(String type) {
		return valueOf(type);
	}
}
