/*
 * Holds app-wide settings as public static fields: service endpoint URLs, local folder names, role
 * codes, mobile number prefixes, shared edition lists and one shared HttpUtils client. URLs are
 * built by string concatenation during class initialization, in declaration order, so each one
 * depends on the base fields declared before it.
 */
package com.zalrino.lisspeaking.util;

import com.zalrino.lisspeaking.data.EditionData;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * No field is final, so any code can reassign them; reassigning APIUrl or WebUrl afterwards does
 * not change URLs already built from them, and the two edition lists are shared mutable lists.
 */
public class Configure {

	public static String AppID = "YOUR_APP_ID";

	/**
	 * Base for the /Api/... endpoints below; GetUserInfoByID ends with a slash, so an ID is
	 * appended directly to it.
	 */
	public static String APIUrl = "http://homework.example/API";
	/**
	 * Base for page URLs rather than API routes; AppUploadAudio already carries a query string, so
	 * any further parameters must be added with an ampersand.
	 */
	public static String WebUrl = "http://homework.example";

	/** 登录接口 */
	public static String AppLogin = APIUrl + "/Api/Account/AppLogin";
	/** 根据ID获取用户信息接口 */
	public static String GetUserInfoByID = APIUrl
			+ "/Api/Account/GetUserInfoByID/";

	public static String GetTeaRelation = APIUrl
			+ "/Api/Account/GetTeaRelation";
	public static String RemoveRelation = APIUrl
			+ "/Api/Account/RemoveRelation";
	public static String AppRegister = APIUrl + "/Api/Account/AppRegister";

	public static String GetStuTaskReport = APIUrl
			+ "/Api/Task/GetStuTaskReport";

	/** 注销接口 */
	public static String AppLoginOut = APIUrl + "/Api/Account/AppLoginOut";

	/** 根据邮箱获取用户信息接口*/
	public static String GetUserInfoByEmail = APIUrl
			+ "/Api/Account/GetUserInfoByEmail";
	/** 根据真是姓名获取用户信息接口*/
	public static String GetUserInfoByName = APIUrl
			+ "/Api/Account/GetUserInfoByName";
	/** 根据手机号码获取用户信息接口*/
	public static String GetUserInfoByPhone = APIUrl
			+ "/Api/Account/GetUserInfoByPhone";
	
	/** 家长添加孩子接口*/
	public static String AddRelation = APIUrl+"/Api/Account/AddRelation";
	/** 家长确认孩子接口*/
	public static String SureRelation = APIUrl+"/Api/Account/SureRelation";
	/** 孩子获取家长列表接口*/
	public static String GetRelation = APIUrl+"/Api/Account/GetRelation";
	/** 家长修改孩子用户信息接口*/
	public static String UpadteUserInfo = APIUrl+"/Api/Account/UpadteUserInfo";
	/** 根据账号和密码验证孩子用户身份接口*/
	public static String VerifyRelationUser = APIUrl+"/Api/Account/VerifyRelationUser";
	
	
	/** 根据单元ID获取单元所有题目 */
	public static String GetQuestionByUnit = APIUrl
			+ "/Api/Question/GetQuestionByUnit";

	/** 根据考点ID获取题目信息 */
	public static String GetQuestionInfo = APIUrl
			+ "/Api/Question/GetQuestionInfo";

	/** 获取版本列表 */
	public static String GetEditionList = APIUrl
			+ "/Api/Question/GetEditionList";
	/** 版本全部数据 */
	public static List<EditionData> EditionList_All = new ArrayList<EditionData>();
	
	/** 版本全部数据 */
	public static List<EditionData> EditionList = new ArrayList<EditionData>();
	
	/**获取年级列表*/
	public static String GetGradeList = APIUrl
			+ "/Api/Question/GetGradeList";

	/** 意见反馈 */
	public static String FeedBack = APIUrl + "/Api/FeedBack/FeedBack";

	/** 添加作业 */
	public static String AddTask = APIUrl + "/Api/Task/AndroidAddTask";
	/** 获取用户作业列表 */
	public static String GetStuTaskList = APIUrl + "/Api/Task/GetStuTaskList";
	/** 获取用户作业列表 */
	public static String GetTeaTaskList = APIUrl + "/Api/Task/GetTeaTaskList";
	/** 获取作业详情列表 */
	public static String GetClassTaskDetails = APIUrl
			+ "/Api/Task/GetClassTaskDetails";

	/** 获版本下所有单元 */
	public static String GetUnitListByEdition = APIUrl
			+ "/Api/Question/GetUnitListByEdition";

	/** 获取所有单元 */
	public static String GetUnitList = APIUrl + "/Api/Question/GetUnitList";
	/** 下载文件处理页面 */
	public static String DownLoadFiles = WebUrl + "/DownLoadFiles.aspx";

	/** 上传录音文件页面 */
	public static String AppUploadAudio = WebUrl + "/AppUploadAudio.aspx?action=upload";

	/** 根据任务ID获取任务题目内容 */
	public static String GetQuestionListByTaskID = APIUrl
			+ "/Api/Task/GetQuestionListByTaskID";
	
	/** 录音保存接口 */
	public static String AndroidSaveQuestionAnswer  = APIUrl
			+ "/Api/Task/AndroidSaveQuestionAnswer";
	/** 提交录音 */
	public static String SubmitTask  = APIUrl + "/Api/Task/SubmitTask";
	
	/** 登录*/
	public static String USERLOGINURL = "http://login.example/WebService/LoginHandler.ashx";

	/**服务器版本判断*/
	public static String ServiceUrl = "http://apps.example/AppLibrary/Query.ashx";
	
	/** 自动更新应用版本ID */
	public static String UPDATEVERSIONAPPID = "YOUR_UPDATE_APP_ID";
	
	/** 目录名 */
	public static String APP_FOLDER = "/zalriNo_Lisspeaking/";

	/** 素材包文件目录名 */
	public static String MAIN_FOLDER_URL = Configure.APP_FOLDER
			+ "QuestionFiles/";

	/** 图片目录名 */
	public static String IMG_FOLDER = "/Img/";
	/** 音频文件目录名 */
	public static String MP3_FOLDER = "/Mp3/";

	/** 老师所属权限 */
	public static String TEACHER_ROLE = "12";

	/**
	 * Roles are kept as strings, while ParentID below is an int, so each comparison must use the
	 * matching type. The phone prefix array holds 35 three-digit prefixes in no sorted order, so
	 * matching one needs a full scan.
	 */
	public static String STUDENT_ROLE = "26";

	/**
	 * One client, built once at class load with 100000 passed to its constructor and shared by
	 * every caller that reads this field.
	 */
	public static HttpUtils http = new HttpUtils(100000);
	
	/**手机号段*/
	public static String [] phone_nunber = new String[]{"134","135","136","137","138","139","150","151","152","157","158","159","182","183","184","187","188","178","147","130","131","132","155","156","185","186","176","145","133","153","180","181","189","177","170"};
	
	/**家长角色*/
	public static int ParentID = 2;
}
