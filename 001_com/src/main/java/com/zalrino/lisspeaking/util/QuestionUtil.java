/*
 * Utilities for a homework question screen: they group and order downloaded questions, assign
 * scores and stars, send answers and recordings to the server, and provide small UI helpers. Task
 * questions are first rebuilt into parent and sub trees by reorganizeTaskQuestions.
 * sortSubQuestions then either flattens each tree into its subs or keeps the parent, while
 * questionByPart groups flat lists into PartContent blocks. The network methods post through
 * xUtils HttpUtils and report back by sending Values codes to the caller's Handler from their
 * callbacks. The ordering helpers share one convention: -1 marks an empty slot.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.PowerTypes;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Selection;
import com.zalrino.lisspeaking.data.UserInfo;
import com.zalrino.lisspeaking.data.Values;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUtil {

    /**
     * Static, so one timestamp is shared by every caller of isFastDoubleClick across the app. It
     * starts at 0, so the first check always passes for any realistic tick.
     */
    private static long lastClickTime;//上次点击时间
	/**
	 * Inclusive bounds that setRegion clamps typed marks to.
	 */
	private final static int MIN_MARK = 1;
	private final static int MAX_MARK = 9;
	
	/**
	 * Consumes the input list. Each pass takes the first remaining question, then pulls out every
	 * later question with the same trimmed part, so the questions of one part need not be
	 * adjacent. Example: parts A,B,A gives [A,A] on the first pass and [B] on the second. The
	 * group is sorted, wrapped in a PartContent and appended, and the method recurses on what is
	 * left. When it returns, questions is empty and partContent is the same list that was passed
	 * in.
	 */
	public static List<PartContent> questionByPart(List<Question> questions, List<PartContent> partContent){
		if (null != questions && 0 < questions.size()) {
			List<Question> temp = new ArrayList<Question>();
			for (int i = 0; i < questions.size(); i++) {
				if (0 == temp.size()) {
					temp.add(questions.get(i));
					// Stepping back after the removal keeps the element that shifted into index i
					// from being skipped.
					questions.remove(i);
					i--;
				} else {
					if (temp.get(temp.size() - 1).getPart().trim().equals(questions.get(i).getPart().trim())) {
						temp.add(questions.get(i));
						questions.remove(i);
						i--;
					} 
				}
			}
			
			sortBySortNum(temp);

			Log.e("questionByPart", "temp: " + temp.toString());
			// A group with a blank part is not added, but its questions are still removed from the
			// input, so they vanish from the result.
			if (temp.get(0).getPart().trim() != null && !temp.get(0).getPart().trim().equals("")) {
				PartContent content = new PartContent(temp.get(0).getPart(), temp);
				partContent.add(content);
			}
			// The return value is not needed because partContent is filled in place; recursion
			// depth equals the number of distinct parts.
			questionByPart(questions, partContent);
		} else {
			return partContent;
		}
		
		return partContent;
		
	}

	/**
	 * Sorts each question's selections first, then bubble-sorts the questions in place by
	 * ascending sort number. Swaps happen only on a strict greater-than, so equal sort numbers
	 * keep their input order.
	 */
	public static List<Question> sortBySortNum(List<Question> questions) {
		sortSelectsFromQuestions(questions);
		for (int i = 0; i < questions.size(); i++) {
			for (int j = 0; j < questions.size() - i - 1; j++) {
				if (questions.get(j).getSort() > questions.get(j + 1).getSort()) {
					Question temp = questions.get(j);
					questions.set(j, questions.get(j + 1));
					questions.set(j + 1, temp);
				}
			}
		}
		return questions;
	}

	/**
	 * Exchange sort that compares only the first character of each trimmed part, so "1b" and "1a"
	 * count as equal and are not swapped. Index 0 is read, so every part must contain a non-space
	 * character.
	 */
	public static List<PartContent> sortByPart(List<PartContent> partContent){
		for (int i = 0; i < partContent.size() - 1; i++) {
			for (int j = i + 1; j < partContent.size(); j++) {
				if (partContent.get(i).getPart().trim().toCharArray()[0] > partContent.get(j).getPart().trim().toCharArray()[0]) {
					PartContent temp = partContent.get(i);
					partContent.set(i, partContent.get(j));
					partContent.set(j, temp);
				}
			}
		}
		return partContent;
	}
	
	/**
	 * Question types that are not QuestionTypes constants are dropped from the result. For the
	 * others, the parent gets 100 points and its subs share 100 equally. The eleven listed types
	 * stay whole; any other known type is replaced by its subs, which first inherit the parent's
	 * type. When type is 1, the subs also inherit the parent's task sort.
	 */
	public static List<Question> sortSubQuestions(List<Question> questions, int type) {
		List<Question> resortQuestions = new ArrayList<Question>();
		for (int i = 0; i < questions.size(); i++) {
			// Matching is against each constant's toString, and the list is rebuilt on every
			// iteration.
			if (getAllDevelopedQuesTypes().contains(questions.get(i).getQuestionType().trim())) {
				//设置母题的满分为100分
				setQuestionScore(questions.get(i));
				//设置子题的满分为（100/子题个数）分
				setSubsScore(questions.get(i).getSubQuestions());
				
				 if (!questions.get(i).getQuestionType().trim().equals(QuestionTypes.T002.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T006.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T012.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T013.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T019.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T021.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T022.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T023.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T024.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T025.toString())
                         && !questions.get(i).getQuestionType().trim().equals(QuestionTypes.T026.toString())) {
					setQuestionTypeToSubs(questions.get(i));
					if (1 == type) {
						setTaskSortToSubs(questions.get(i));
					}
					resortQuestions.addAll(questions.get(i).getSubQuestions());
				} else {
					// The kept parent carries its subs inside it, so the subs are not added
					// separately.
					resortQuestions.add(questions.get(i));

					//判断大题做题情况
					if (!questions.get(i).getQuestionType().trim().equals(QuestionTypes.T002.toString()) && 
							!questions.get(i).getQuestionType().trim().equals(QuestionTypes.T012.toString()) &&
							!questions.get(i).getQuestionType().trim().equals(QuestionTypes.T013.toString()) &&
							!questions.get(i).getQuestionType().trim().equals(QuestionTypes.T022.toString())) {
						largeQuesFinishOrNot(questions.get(i));
					}
				}
			}
		}
		return resortQuestions;
	}
	
	private static List<String> getAllDevelopedQuesTypes() {
		List<String> types = new ArrayList<String>();
		for (QuestionTypes q : QuestionTypes.values()) {
			types.add(q.toString());
		}
		return types;
	}

	/**
	 * Gives every sub the parent's task sort so flattened subs still order with their task.
	 */
	private static void setTaskSortToSubs(Question question) {
		for (int i = 0; i < question.getSubQuestions().size(); i++) {
			question.getSubQuestions().get(i).setTaskQuestionSort(question.getTaskQuestionSort());
		}
	}

	private static void setQuestionTypeToSubs(Question question) {
		for (int i = 0; i < question.getSubQuestions().size(); i++) {
			question.getSubQuestions().get(i).setQuestionType(question.getQuestionType());
		}
	}
	
	public static void sortSelectsFromQuestions(List<Question> questions) {
		for (int i = 0; i < questions.size(); i++) {
			if (null != questions.get(i).getSelectList() && 0 < questions.get(i).getSelectList().size()) {
				sortSelects(questions.get(i).getSelectList());
			}
		}
	}
	
	private static void sortSelects(List<Selection> slects) {
		for (int i = 0; i < slects.size(); i++) {
			for (int j = 0; j < slects.size() - i - 1; j++) {
				if (slects.get(j).getSort() > slects.get(j + 1).getSort()) {
					Selection temp = slects.get(j);
					slects.set(j, slects.get(j + 1));
					slects.set(j + 1, temp);
				}
			}
		}
	}
	
	private static void setQuestionScore(Question question) {
		question.setScore(100);
	}
	
	/**
	 * Float division spreads 100 points evenly, e.g. 3 subs get 33.333334 each instead of a
	 * truncated 33. A null or empty list changes nothing.
	 */
	private static void setSubsScore(List<Question> subQuestions) {
		if (null != subQuestions && 0 < subQuestions.size()) {
			float score = 100 / (float)subQuestions.size();
			for (int i = 0; i < subQuestions.size(); i++) {
				subQuestions.get(i).setScore(score);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Questions with a null parent ID are moved out of the input and ordered by task sort. Every
	 * remaining question whose parent ID string matches a parent's question ID becomes that
	 * parent's sub, inherits its questionTimes and is ordered by sort number. Questions that match
	 * no parent stay in the input list and are not returned. An empty input returns null.
	 */
	public static List<Question> reorganizeTaskQuestions(List<Question> questions) {
		sortSelectsFromQuestions(questions);
		if (null != questions && 0 < questions.size()) {
			List<Question> parent = new ArrayList<Question>();
			
			int i;
			for (i = 0; i < questions.size(); i++) {
				if (null == questions.get(i).getParentID()) {
					parent.add(questions.get(i));
					questions.remove(i);
					i--;
				}
			}
			sortByTaskSortNum(parent);
			for (i = 0; i < parent.size(); i++) {
				List<Question> sub = new ArrayList<Question>();
				for (int j = 0; j < questions.size(); j++) {
					// Only questions with a parent ID remain in the list at this point, so
					// getParentID is not null here. Each parent scans the whole remaining list,
					// which costs parents × subs comparisons.
					if (parent.get(i).getQuestionID().toString().trim().equals(questions.get(j).getParentID().toString().trim())) {
						questions.get(j).setQuestionTimes(parent.get(i).getQuestionTimes());
						sub.add(questions.get(j));
					}
				}
				sub = sortBySortNum(sub);
				parent.get(i).setSubQuestions(sub);
			}
			Log.e("reorganizeTaskQuestions: ", "parent: " + parent.toString());
			return parent;
		} else {
			return null;
		}
	}
	
	/**
	 * Same in-place, order-keeping bubble sort as sortBySortNum, but by task sort and without
	 * sorting selections.
	 */
	public static List<Question> sortByTaskSortNum(List<Question> questions) {
		for (int i = 0; i < questions.size(); i++) {
			for (int j = 0; j < questions.size() - i - 1; j++) {
				if (questions.get(j).getTaskQuestionSort() > questions.get(j + 1).getTaskQuestionSort()) {
					Question temp = questions.get(j);
					questions.set(j, questions.get(j + 1));
					questions.set(j + 1, temp);
				}
			}
		}
		return questions;
	}
	
	/**
	 * If several selections are marked as answers, the last one wins. Returns 0 for a null list or
	 * when none is marked.
	 */
	public static int getCorrectSelectSort(List<Selection> selects) {
		int correct = 0;
		if (null == selects) {
			return correct;
		} else {
			for (int i = 0; i < selects.size(); i++) {
				if (selects.get(i).isIsAnswer()) {
					correct = selects.get(i).getSort();
				}
			}
			return correct;
		}
	}
	
	/**
	 * Same last-marked-wins rule as getCorrectSelectSort; returns "" when none is marked.
	 */
	public static String getCorrectSelectItem(List<Selection> selects) {
		String item = "";
		for (int i = 0; i < selects.size(); i++) {
			if (selects.get(i).isIsAnswer()) {
				item = selects.get(i).getSelectItem();
			}
		}
		return item;
	}
	
	//调用接口，上传录音文件
	public static void getAppUploadAudioUrl(Context context, final Handler handler, final Question question) {
		RequestParams params = new RequestParams();
		String quesIds = "";
		String audioUrl = "";
		// T001 sends one ID and one URL. T002 joins its subs' IDs and URLs with "@", e.g. subs
		// q1,q2 give "q1@q2". Any other type sends two empty strings.
		if (question.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
			quesIds = question.getQuestionID();
			audioUrl = question.getUrl();
		} else if (question.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				if (i == question.getSubQuestions().size() - 1) {
					quesIds = quesIds + question.getSubQuestions().get(i).getQuestionID();
					audioUrl = audioUrl + question.getSubQuestions().get(i).getUrl();
				} else {
					quesIds = quesIds + question.getSubQuestions().get(i).getQuestionID() + "@";
					audioUrl = audioUrl + question.getSubQuestions().get(i).getUrl() + "@";
				}
			}
		}
		params.addBodyParameter("QuestionID", quesIds);
		params.addBodyParameter("AudioUrl", audioUrl);
		Log.e("getAppUploadAudioUrl", "QuestionID: " + quesIds);
		Log.e("getAppUploadAudioUrl", "AudioUrl: " + audioUrl);
		
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());
		HttpUtils httpUtils = new HttpUtils();
		// On failure only a log is written, so the handler gets no message.
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.AppUploadAudio, params,
				new RequestCallBack<String>() {
					// 加载失败
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("getAppUploadAudioUrl", "连接失败！");
					}

					// 加载成功
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							if (null != result) {
								Log.e("getAppUploadAudioUrl", "result: " + result);
								Log.d("getAppUploadAudioUrl", "获取录音文件播放地址成功！");
								if (question.getQuestionType().trim().equals(QuestionTypes.T001.toString())) {
									//设置返回的服务器录音文件保存地址
									int stars = calculateStarsNum(question.getQuestionType().trim(), question.getHighScore(), question.getQuestionTimes());
									question.setStuAnswer(new AnswerRecord(question.getQuestionID(), null,
											question.getHighScore(), stars, DateDiff.getMinutes(), result));
									Message msg = new Message();
									msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
									msg.obj = question.getStuAnswer();
									handler.sendMessage(msg);
								} else if (question.getQuestionType().trim().equals(QuestionTypes.T002.toString())) {
									//设置返回的服务器录音文件保存地址
									List<AnswerRecord> temp = new ArrayList<AnswerRecord>();
									// The server reply is split on "@" and matched to subs by
									// position, so it must list URLs in the same order as the
									// request. Every sub must already hold an answer record. A
									// shorter reply throws, and the catch below logs it, so no
									// message is sent.
									String[] urls = result.trim().split("@");
									for (int i = 0; i < question.getSubQuestions().size(); i++) {
										question.getSubQuestions().get(i).getStuAnswer().setRemark(urls[i].trim());
										temp.add(question.getSubQuestions().get(i).getStuAnswer());
									}
									// The parent's own record is added last, so the receiver gets
									// every sub record first and the parent record at the end.
									temp.add(question.getStuAnswer());
									Message msg = new Message();
									msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
									msg.obj = temp;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception ex) {
							Log.e("getAppUploadAudioUrl", "录音文件地址处理失败：" + ex);
						}
					}
		});
	}
	
	//保存作业做题进度
	public static void saveTaskProgressState(Context context, final Handler handler, 
			List<AnswerRecord> answers, String Id) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < answers.size(); i++) {
			JSONObject object = new JSONObject();
			object.put("QuestionID", answers.get(i).getQuestionID());
			object.put("Answer", answers.get(i).getAnswer());
			object.put("StuScore", answers.get(i).getStuScore());
			object.put("Score", answers.get(i).getScore());
			object.put("Stars", answers.get(i).getStars());
			object.put("AnswerTimes", answers.get(i).getAnswerTimes());
			object.put("Remark", answers.get(i).getRemark());
			
			array.put(object);
		}
		
		jsonObject.put("UserID", SharedPreferencesUtil.GetUserID());
		jsonObject.put("StuTaskID", Id);
		jsonObject.put("AnswerList", array);
		
		RequestParams params = new RequestParams();
		// The whole JSON document travels as a single form field named FormData, not as separate
		// parameters.
		params.addBodyParameter(new BasicNameValuePair("FormData", jsonObject.toString()));
		Log.e("saveTaskProgressState", "jsonObject: " + jsonObject.toString());
		Log.e("saveTaskProgressState", "params: " + params.toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.AndroidSaveQuestionAnswer, params,
				new RequestCallBack<String>() {
					// 加载失败
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("saveTaskProgressState", "连接失败！");
						Log.d("saveTaskProgressState", String.valueOf(arg0.getMessage()));
						Log.d("saveTaskProgressState", String.valueOf(arg1));
					}

					// 加载成功
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							Log.e("saveTaskProgressState", jsonObject.toString());
							// A confirmed save triggers HOMEWORK_GET_USER_STARS so the caller can
							// refresh the star count. A false Success or an unparseable reply only
							// logs.
							if (jsonObject.getBoolean("Success")) {
								Log.d("saveTaskProgressState", "保存作业记录成功！");
								handler.sendEmptyMessage(Values.HOMEWORK_GET_USER_STARS);
							} else {
								Log.d("saveTaskProgressState", "保存作业记录失败，请重试！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}
	
	/**
	 * A network failure sends HOMEWORK_DISMISS_DIALOG and shows a toast. A reply with Success true
	 * sends HOMEWORK_SUBMIT_TASK_SUCCESS. A reply with Success false or invalid JSON only logs,
	 * and in that case no message reaches the handler.
	 */
	public static void submitTask(final Context context, final Handler handler, String Id) {
		Log.e("submitTask", "submitTask");
		RequestParams params = new RequestParams();
		Log.e("StuTaskID", Id);
		Log.e("UserID", SharedPreferencesUtil.GetUserID());
		params.addBodyParameter("StuTaskID", Id);
		params.addBodyParameter("UserID", SharedPreferencesUtil.GetUserID());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Configure.SubmitTask, params,
				new RequestCallBack<String>() {
					// 加载失败
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("saveTaskProgressState", "连接失败！");
						handler.sendEmptyMessage(Values.HOMEWORK_DISMISS_DIALOG);
						Toast_Util.ToastString(context, "网络异常,请重试！");
					}

					// 加载成功
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getBoolean("Success")) {
								Log.d("saveTaskProgressState", "提交作业成功！");
								handler.sendEmptyMessage(Values.HOMEWORK_SUBMIT_TASK_SUCCESS);
							} else {
								Log.d("saveTaskProgressState", "提交作业失败，请重试！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	//调用接口，获取用户已有星星数
	public static void getUserStarsByName(String userName, final Handler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserName", userName);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Configure.GetUserInfoByName, params,
				new RequestCallBack<String>() {
					// 加载成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("getUserInfoByName", "result: " + responseInfo.result);
						// Every backslash is removed from the reply before it is handed to
						// getStarsFromJson.
						String result = responseInfo.result.replaceAll("\\\\", "");
						getStarsFromJson(result, handler);
					}

					// 加载失败
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("getUserInfoByName", "onFailure");
					}
				});
	}
	
	/**
	 * The data field is read as a string and mapped by Gson onto UserInfo. Its star count travels
	 * in arg1 of HOMEWORK_GET_USER_STARS_SUCCESS. Any exception is swallowed without a message or
	 * log.
	 */
	public static void getStarsFromJson(String result, Handler handler) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("Success");
			if (success) {
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(jsonObject.getString("data"), UserInfo.class);
				Message msg = new Message();
				msg.what = Values.HOMEWORK_GET_USER_STARS_SUCCESS;
				msg.arg1 = userInfo.getStarNumber();
				handler.sendMessage(msg);
			} else {
				Log.e("getUserInfoByName", "false");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Blocks while it downloads, so it must run off Android's main thread. Only a connect timeout
	 * of 6000 ms is set. Returns null on any exception, or when BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap getHttpBitmap(String urlString) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(urlString);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static String decodeUrl(String urlString) {
		String urlStr = null;
		try {
			urlStr = URLEncoder.encode(urlString, "utf-8").replaceAll("\\+", "%20");
			urlStr = urlStr.replaceAll("%3A", ":").replaceAll("%2F", "/");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlStr;
	}
	
	public static String cutUrlString(String unitId, String url){
		String cutString = "";
		if (null != url && url != "") {
			Log.e("cutUrlString", "url: " + url);
			// Collapsing "//" to "/" lets the split treat the scheme separator like any other, so
			// the last segment is always the file name.
			cutString = url.replace("//", "/").trim();
			Log.e("cutUrlString", "url: " + url);
			String[] temp = cutString.split("/");
			Log.e("cutUrlString", "temp: " + temp.toString());
			cutString = temp[temp.length - 1].trim();
			// Names containing .mp3 or .jpg are placed under the unit's audio or image folder.
			// Example: unit u1 and ".../x/a.mp3" give MAIN_FOLDER_URL + "u1" + MP3_FOLDER +
			// "a.mp3". Other names stay bare.
			if (cutString.contains(".mp3")) {
				cutString = Configure.MAIN_FOLDER_URL + unitId + Configure.MP3_FOLDER + cutString;
			} else if (cutString.contains(".jpg")) {
				cutString = Configure.MAIN_FOLDER_URL + unitId + Configure.IMG_FOLDER + cutString;
			}
		}
		Log.e("cutUrlString", "cutString: " + cutString);
        // The result is always rooted at external storage. For a null or empty url it is that
        // directory alone.
        return Environment.getExternalStorageDirectory() + cutString.trim();
	}
	
	/** 
     * 得到不带扩展名的文件名 
     *  
     * @param filename 
     *            文件名 
     * @return 不带扩展名的文件名 
     */  
    public static String getFileNameNoEx(String filename) {  
        // Cuts at the last dot, so "a.b.mp3" becomes "a.b" and ".hidden" becomes "". A name
        // without a dot, or a null or empty name, is returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {  
            int dot = filename.lastIndexOf('.');  
            if ((dot >-1) && (dot < (filename.length()))) {  
                return filename.substring(0, dot);  
            }  
        }  
        return filename;  
    }
    
    //根据不同的做题类型计算所获得的星星数
    public static int calculateStarsNum(String type, float score, int count) {
    	int starsNum = 0;
    	Log.e("calculateStarsNum", "score: " + score);
    	switch (QuestionTypes.getType(type.trim())) {
    		case T001:
    			if (score >= 80) {
					starsNum = 5 * count;
				} else if (score < 80 && score >= 60) {
					starsNum = 3 * count;
				} else if (score < 60){
					starsNum = 1 * count;
				}
    			break;
    		case T002:
    			if (score >= 80) {
					starsNum = 2 * 5 * count;
				} else if (score < 80 && score >= 60) {
					starsNum = 5 * count;
				} else if (score < 60){
					starsNum = 2 * count;
				}
    			break;
    		default:
    			if (score > 0) {
					starsNum = 5;
				} else {
					starsNum = 0;
				}
    			break;
    	}
    	return starsNum;
    }
    
    public static void scoreSetTextColor(Context context, TextView result, float score) {
    	// 60 is the pass line that switches between the right and wrong colours.
    	if (score >= 60) {
    		result.setTextColor(context.getResources().getColor(R.color.homework_score_textsize_right));
		} else {
            result.setTextColor(context.getResources().getColor(R.color.homework_score_textsize_wrong));
		}
    }
    
    /**
     * Returns true when fewer than tick milliseconds have passed since the last accepted click. A
     * rejected click does not move lastClickTime. Example with tick 1000: clicks at t, t+600 and
     * t+1100 are accepted, rejected and accepted.
     */
    public static boolean isFastDoubleClick(long tick) {  //判断两次点击间隔时间
        long time = System.currentTimeMillis();   
        if ( time - lastClickTime < tick) {   
        	Log.e("ButtonUtil", "连续点击按钮间隔时间太短");
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }
    
    /**
     * After each edit the text is clamped to MIN_MARK..MAX_MARK, e.g. "12" becomes "9" and "0"
     * becomes "1". setText fires the watcher again, but the clamped value is in range, so it
     * stops. parseInt needs the text to be an integer.
     */
    public static void setRegion(final EditText editText) {
    	editText.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    			
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			
    		}
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			// An empty field is left alone so the user can clear it before typing.
    			if (null!= s.toString() && !s.toString().equals("")) {
    				int markVal = Integer.parseInt(s.toString());
        			if (markVal < MIN_MARK) {
        				editText.setText(String.valueOf(MIN_MARK));
        			} else if (markVal > MAX_MARK) {
        				editText.setText(String.valueOf(MAX_MARK));
        			}
				}
    		}
    	});
    }
    
    /**
     * Builds one slot per sub. Without an answer, every slot is -1. For T022, each slot is the
     * sub's own answer. Otherwise the parent's answer is a digit string turned into a
     * digit→position map, and slot i gets the position of digit i+1. Example: "312" gives the map
     * {3→1, 1→2, 2→3} and the slots [2, 3, 1]. A missing digit leaves a null slot.
     */
    public static List<Integer> initializeNumbers(Question question) {
    	List<Integer> list = new ArrayList<Integer>();
    	if (null != question.getStuAnswer()) {
    		if (question.getQuestionType().trim().equals(QuestionTypes.T022.toString())) {
    			for (int i = 0; i < question.getSubQuestions().size(); i++) {
            		list.add(Integer.parseInt(question.getSubQuestions().get(i).getStuAnswer().getAnswer().trim()));
            	}
    			return list;
			}
    		List<Integer> recordList = QuestionUtil.convertStringToList(question.getStuAnswer().getAnswer());
    		Map<Integer, Integer> recordMap = userNumbersToMap(recordList);
    		for (int i = 0; i < question.getSubQuestions().size(); i++) {
    			list.add(recordMap.get(i+1));
    		}
		} else {
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				list.add(-1);
			}
		}
    	return list;
	}
    
    /**
     * Puts number into the first -1 slot unless it is already present anywhere. If it is present
     * or no slot is free, the list is unchanged.
     */
    public static void insertNumber(int number, List<Integer> numberList) {
    	for (int i = 0; i < numberList.size(); i++) {
			if (-1 == numberList.get(i) && !numberList.contains(number)) {
				numberList.set(i, number);
				break;
			}
		}
    }
    
    /**
     * Resets only the first occurrence of number to -1. The break means the loop body effectively
     * runs once.
     */
    public static void deleteNumber(int number, List<Integer> numberList) {
    	for (int i = 0; i < numberList.size(); i++) {
			if (numberList.indexOf(number) != -1) {
				numberList.set(numberList.indexOf(number), -1);
				break;
			}
		}
    }
    
    /**
     * True when no slot holds -1; an empty list counts as full.
     */
    public static boolean checkNumbersFull(List<Integer> numberList) {
    	int flag = 0;
    	for (int i = 0; i < numberList.size(); i++) {
			if (numberList.get(i) == -1) {
				flag++;
			}
		}
    	if (flag == 0) {
			return true;
		} else {
			return false;
		}
    }
    
    //正确选项
    public static String rightNumbersToString(List<Question> list) {
    	String str = "";
    	for (int i = 0; i < list.size(); i++) {
			str = str + list.get(i).getAnswerList().get(0).getAnswer().trim();
			Log.e("rightNumbersToString", "str: " + str);
		}
    	return str;
    }
    
    /**
     * Plain concatenation: [3,1,2] becomes "312", and an empty slot shows as "-1".
     */
    public static String userSortNumbersToString(List<Integer> list) {
    	String str = "";
    	for (int i = 0; i < list.size(); i++) {
			str = str + list.get(i);
		}
    	return str;
    }
    
    /**
     * Maps each value to its 1-based position. With duplicate values the later position overwrites
     * the earlier one.
     */
    public static Map<Integer, Integer> userNumbersToMap(List<Integer> list) {
    	Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    	if (null != list && list.size() > 0) {
    		for (int i = 0; i < list.size(); i++) {
    			map.put(list.get(i), i + 1);
    		}
    		return map;
		}
    	return map;
    }
    
    /**
     * Reads keys 1..size in order, so {1→3, 2→1, 3→2} gives "312". A gap in the keys appends
     * "null".
     */
    public static String userMapToString(Map<Integer, Integer> map) {
    	String str = "";
    	for (int i = 0; i < map.size(); i++) {
    		str = str + map.get(i + 1);
    	}
    	return str;
    }
    
    /**
     * Each character must be a single digit, so "312" becomes [3,1,2]. Multi-digit numbers cannot
     * be represented, and an empty string gives an empty list.
     */
    public static List<Integer> convertStringToList(String str) {
    	char[] chars = str.toCharArray();
    	List<Integer> list = new ArrayList<Integer>();
    	for (int i = 0; i < chars.length; i++) {
			list.add(Integer.parseInt(String.valueOf(chars[i])));
		}
    	return list;
    }
    
    public static void setPowerTypeIcon(View view, String quesType) {
    	// T001 and T002 get the talk icon, the ten listed types get the write icon, and every
    	// other type gets the listen icon.
    	switch (QuestionTypes.getType(quesType)) {
		case T001:
		case T002:
			Log.d("setPowerTypeIcon", PowerTypes.口语.toString());
			view.setBackgroundResource(R.drawable.talk);
			break;
		case T014:
		case T015:
		case T016:
		case T017:
		case T018:
		case T022:
		case T023:
		case T025:
		case T027:
		case T028:
			Log.d("setPowerTypeIcon", PowerTypes.笔试.toString());
			view.setBackgroundResource(R.drawable.write);
			break;

		default:
			Log.d("setPowerTypeIcon", PowerTypes.听力.toString());
			view.setBackgroundResource(R.drawable.listen);
			break;
		}
	}
    
    //如果子题都已做完,则按子题得分总和设置母题的答题记录
    public static boolean largeQuesFinishOrNot(Question question) {
    	boolean finished = false;
    	if (null != question.getSubQuestions()) {
			int finishNum = 0;
			float totalScore = 0;
			for (int i = 0; i < question.getSubQuestions().size(); i++) {
				if (null != question.getSubQuestions().get(i).getStuAnswer()) {
					finishNum ++;
					totalScore += question.getSubQuestions().get(i).getStuAnswer().getStuScore();
				}
			}
			if (finishNum == question.getSubQuestions().size()) {
				finished = true;
				AnswerRecord ar = new AnswerRecord(question.getQuestionID(), "",  totalScore, 100.0F, 0, 0.0F);
				question.setStuAnswer(ar);
			}
			return finished;
		}
    	return finished;
    	
    }
    
    //适配题干html code
    public static String adaptHtmlCodeString(String html) {
    	// Wraps the stem HTML in a div whose font size is twice the ratio of the screen size to
    	// the standard size, in em. Example: a ratio of 1.5 gives 3.0em.
    	float scale = (float)(ResolutionUtil.Screen_size / ResolutionUtil.standardScreen_size);
    	float size = 2 * scale;
    	return "<div style=\"font-size:" + size + "em;" + "\">" + html + "</div>";
    }
    
}
