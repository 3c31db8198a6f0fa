package com.zalrino.lisspeaking.util;

/**
 * handler数字变量
 */
public class HandlerStrings {
	
	/**作业文件zip解压完成*/
	public static final int ZIPFINISH = 2;  
	/**更新版本*/
	public static final int  UPDATAVERSION = 3;
	
	/**红色按钮绘制*/
	public static final int  DRAW_RED_CIRCLE = 589825;
	/**去掉红色按钮*/		
	public static final int  REMOVE_RED_CIRCLE = 589826;
	/**开始关卡*/			
	public static final int  GAME_LEVEL_START = 589827;	
	/**暂停关卡*/	
	public static final int  GAME_LEVEL_PAUSE = 589828;	
	/**继续关卡*/
	public static final int  GAME_LEVEL_CONTINUE = 589829;
	/**领取奖励*/
	public static final int  GAME_COLLECT_GIFT = 589830;
	/**结束此关卡*/
	public static final int  GAME_LEVEL_FINISH = 589832;
	/**领取结果*/
	public static final int  GAME_ROUND_RWSULT = 589831;
	/**下一判断*/
	public static final int  GAME_NEXT_JUDGE = 589833;	
	/**倒计时开始*/
	public static final int  GAME_COUNT_DOWN = 589840;	
	/**倒计时过程*/
	public static final int  GAME_COUNTDOWN_PROGRESS = 589841;		
	/**停止倒计时*/	
	public static final int  GAME_STOP_COUNTDOWN = 589842;	
	/**开始dialog*/	
	public static final int  GAME_START_DIALOG = 589843;
	/**暂停关卡,321开始倒计时*/
	public static final int  GAME_321_COUNTDOWN = 589844;	
	/**继续关卡倒计时*/
	public static final int  GAME_CONTINUE_COUNT_DOWN = 589845;			
	/**当前副页下标*/	
	public static final int  GAME_ROUND_INDEX = 589846;	
	/**终止游戏*/
	public static final int  GAME_STOP_COLLECT_TASK = 589847;
	/**返回关卡*/
	public static final int  BACK_TO_LEVEL= 589848;
	/**开始采集任务*/
	public static final int  GAME_START_COLLECT_TASK = 589849;
	/**绘制粒子动画*/
	public static final int  DRAW_PARTICLE_EFFECT = 589872;
	/**关闭课程表listview页面*/
	public static final int  COURSES_CLOSEACTIVITY = 589873;
	/**关闭版本列表界面*/
	public static final int  EDITION_CLOSE_ACTIVITY = 589874;	
	/**還回书架*/
	public static final int  GAME_BACK_TO_SHELF = 589876;
	/**帖图回收*/
	public static final int  RECYLE_PAGE_BITMAP = 589875;
	/**显示Loadding对话框*/
	public static final int  SHOW_LOAD_DIALOG = 589878;
	/**取消Loadding对话框*/
	public static final int  DISMISS_LOAD_DIALOG = 589879;
	/**GameScreen View clickable = false */
	public static final int  GAMESCREEN_CLICKABLE_FALSE = 589880;	
	/**停止语音评测sdk*/
	public static final int  GAME_STOP_VOICE_LISTENER = 589881;
	/**获取每一关结束的信息*/	
	public static final int  GAME_LEVEL_FINISH_DIALOG = 589857;
	/**离线状态*/	
	public static final int  GAME_OFF_LINE = 589856;
	/**下一关*/	
	public static final int  GAME_NEXT_LEVEL = 589858;
	/**切换到家长学习界面*/	
	public static final int  GAME_SWITCH_TO_STUDY = 589859;
	/**申请数据解析并操作桌面*/	
	public static final int  COURSESINFO = 589877;	
	/**获取作业正确答案*/	
	public static final int  CHECK_ANSWER = 8388609;

	/**播放语音*/	
	public static final int  GAME_PLAY_VOICE = 8388610;
	/**获取作业下一条语音*/	
	public static final int  GAME_NEXT_VOICE = 8388611;	
	/**获取每题时长*/	
	public static final int  GAME_GET_ROUND_DURATION = 589860;
	/**开始扫描语音*/	
	public static final int  GAME_SCAN_AUDIO = 589861;
	/**扫描结束*/	
	public static final int  GAME_SCAN_FINISHED = 589862;
	/**获取每关题目数据*/	
	public static final int  GAME_GET_LEVELS_DATA = 589863;
	/**获取状态*/	
	public static final int  GAME_GET_ROUNDS_DATA = 589864;
	/**获取每题的播放语音*/	
	public static final int  GAME_ROUND_SOUND = 589865;
	/**跟读页返回上一页*/
	public static final int  FEEDBACK_THREAD = 589890;
	/**存储图片失败*/
	public static final int  SAVEIMAGEFAILURE = 589888;
	/**存储图片成功*/
	public static final int  SAVEIMAGESUCCES = 589889;
}
