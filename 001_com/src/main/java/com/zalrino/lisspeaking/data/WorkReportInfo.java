/*
 * Holds one task report record as private fields with getters and setters; the field names and
 * capitalization follow the keys in the sample record commented below, and nothing is parsed or
 * checked.
 */
package com.zalrino.lisspeaking.data;

public class WorkReportInfo {
	/*"ID":1,
		"TaskStartDate":"2004-06-16 13:13:13", 任务开始日期
		"TaskEndDate":"2004-06-16 13:13:13", 任务结束日期
		"TaskTitle":"测试标题", 任务标题
		"TaskTimes":"3", 任务次数
		"TaskQuestionsCount":2,    获取多少LS学习题
		"CreateUser":"某老师", 任务创建人
		"TaskRemark":"备注", 任务备注
		"CreateDate":"2014-04-28 11:29:15" 创建时间*/

	private String ID;
	/**
	 * Dates stay as strings in the sample's year-month-day hour:minute:second form and are never
	 * turned into date objects here; ID is also a string although the sample shows a number.
	 */
	private String TaskStartDate;
	private String TaskEndDate;
	private String TaskTitle ;
	/**
	 * Kept as a string although the sample value is a number, while the question count below is an
	 * int.
	 */
	private String TaskTimes;
	private int TaskQuestionsCount;
	private String CreateUser;
	private String TaskRemark ;
	private String CreateDate;
	/**
	 * Not present in the sample record above; it stays 0 until setUnitID is called.
	 */
	private int  UnitID;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	
	public String getTaskStartDate() {
		return TaskStartDate;
	}
	public void setTaskStartDate(String taskStartDate) {
		TaskStartDate = taskStartDate;
	}
	public String getTaskEndDate() {
		return TaskEndDate;
	}
	public void setTaskEndDate(String taskEndDate) {
		TaskEndDate = taskEndDate;
	}
	public String getTaskTitle() {
		return TaskTitle;
	}
	public void setTaskTitle(String taskTitle) {
		TaskTitle = taskTitle;
	}
	public String getTaskTimes() {
		return TaskTimes;
	}
	public void setTaskTimes(String taskTimes) {
		TaskTimes = taskTimes;
	}
	public int getTaskQuestionsCount() {
		return TaskQuestionsCount;
	}
	public void setTaskQuestionsCount(int taskQuestionsCount) {
		TaskQuestionsCount = taskQuestionsCount;
	}
	public String getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}
	public String getTaskRemark() {
		return TaskRemark;
	}
	public void setTaskRemark(String taskRemark) {
		TaskRemark = taskRemark;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public int getUnitID() {
		return UnitID;
	}
	public void setUnitID(int unitID) {
		UnitID = unitID;
	}

}
