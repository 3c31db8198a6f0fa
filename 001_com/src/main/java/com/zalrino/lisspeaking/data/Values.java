/*
 * Collects app-wide constants: integer codes written in hex, plus one record-folder path string;
 * the class holds no state and has no methods.
 */
package com.zalrino.lisspeaking.data;

public class Values {
	//本地音频和评测音频的播放和停止	
	public static final int VOICE_PLAY_EXERCISE_TYPE1=0x1111110;
	/**
	 * Every integer code in this class has its own distinct value, but they are not declared in
	 * numeric order, so a new code must take a value that none of them already uses to stay
	 * distinguishable.
	 */
	public static final int VOICE_EVALUATE_EXERCISE_TYPE1=0x1111112;
	public static final int VOICE_PLAYBACK_EXERCISE_TYPE1=0x1111113;
	
	//评测
	public static final int STOP_EVALUATE_EXERCISE=0x1111114;
	public static final int START_EVALUATE_EXERCISE_TYPE2=0x1111115;
	
	public static final int VOICE_PLAY_EXERCISE_TYPE2=0x1111116;
	
	public static final int CURRENT_INDEX_EXERCISE=0x1111118;
	//提交题目数量：答错重做，自动提交单个题目作业
	public static final String RECORD_FOLDER="/Record/";
	public static final int ARRANGE_QUESTION_COUNT=0x1111120;
	public static final int FINISH_MODULE_ACTIVITY=0x1111121;
	public static final int GET_QUESTIONS_BY_ID=0x1111122;
	public static final int GET_QUESTIONS_BY_TASK_ID=0x1111124;
	public static final int HOMEWORK_SAVE_STATE=0x1111123; 
	public static final int HOMEWORK_SUBMIT_TASK=0x1111125;
	public static final int ARRANGE_HOMEWORK_TASK_ADD=0x1111126;//作业留时间自动加1
	public static final int FINISH_HOMEWORK_TASK_ADD=0x1111128;//作业完成时间自动加1
	public static final int HOMEWORK_SAVE_STATE_SUCCESS=0x1111129;//保存作业状态成功
	public static final int HOMEWORK_SUBMIT_TASK_SUCCESS=0x1111130;//提交作业成功
	public static final int HOMEWORK_GET_USER_STARS=0x1111131;//获取用户星级
	public static final int HOMEWORK_GET_USER_STARS_SUCCESS=0x1111132;//获取用户星级成功
	public static final int HOMEWORK_LOADING_DIALOG=0x1111134;//加载提示窗口
	public static final int HOMEWORK_DISMISS_DIALOG=0x1111135;//作业关闭提示窗口
	public static final int VOICE_PLAY_EXERCISE_TALK=0x1111133;//对话时自动播放
	public static final int ARRANGE_HOMEWORK_TASK_PLUS=0x1111127;//作业留时间自动减1
	
}
