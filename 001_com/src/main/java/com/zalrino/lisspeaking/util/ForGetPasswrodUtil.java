/*
 * Sends forgot-password requests as form POSTs and hands each reply to a Handler. Each public
 * method first sets the request kind, then builds a JSON payload with a Function name and a Data
 * value, wraps it in a form field named "Form", and calls httppost. Replies arrive through the
 * xUtils callback and are posted to the handler. A successful body is stored as "json" under the
 * request's kind, and a failure is stored as "json_error" with what set to -1.
 */
package com.zalrino.lisspeaking.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码工具类
 * 
 *
 */
public class ForGetPasswrodUtil {

	/**
	 * Sends forgot-password requests. Each call records which request it was in requestType, and
	 * the reply is posted to the handler with what == requestType.
	 */
	private final String TAG = "ForGetPasswrodUtil";
	/**
	 * The parameter list is rebuilt by each request method and read by httppost during that same
	 * call.
	 */
	private ArrayList<NameValuePair> nameValuePair; // 连接参数
	/**
	 * The handler is static, so building a second instance redirects replies of requests still in
	 * flight to the newer handler.
	 */
	private static Handler mHandler = null;
	/**
	 * Shared request kind: 0 query code, 1 SMS code, 2 email. Each request reads requestType when
	 * it is sent, so its reply carries its own kind even if a later request has changed
	 * requestType.
	 */
	private static int requestType = 0;
	private String jsonString = "";

	public ForGetPasswrodUtil(Handler handler) {

		super();
		mHandler = handler;

	}

	/**
	 * 查询服务代码
	 */
	
	public void QueryApplyCode() {
		requestType = 0;
		nameValuePair = new ArrayList<NameValuePair>();

		JSONObject jsonObject = new JSONObject();
		try {

			Log.e(TAG + "nnnnn", "222222222");

			jsonObject.put("Function", "QueryApplyCode");
			// The Data value for this request is a fixed string rather than user input.
			jsonObject.put("Data", "1111");

		} catch (JSONException e) {
			Log.e(TAG + "nnnnn", "3333333333333" + e);
			e.printStackTrace();

		}

		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		httppost();
		Log.e(TAG + "nnnnn", "jsonString==" + jsonObject.toString());
		

	}
	
	/**
	 * 
	 * 发送验证码（短信验证码由服务端生成并校验）
	 * 
	 * @param userName
	 * @param serviccode 用户输入的图片验证码
	 */
	public void Sendmessage(String userName, String serviccode) {
		requestType = 1;
		Log.e(TAG + "nnnnn", "j000000000000000000=");

		nameValuePair = new ArrayList<NameValuePair>();

		JSONObject jsonObject2 = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {

			Log.e(TAG + "nnnnn", "222222222");
			jsonObject2.put("ApplyCode", serviccode);
			jsonObject2.put("phoneNumber", userName);
			jsonObject.put("Function", "SendMessageCode");
			// Data holds the inner object as a JSON string, not as a nested object, so the server
			// receives an escaped string. If a put fails, the partly filled payload is still sent.
			jsonObject.put("Data", jsonObject2.toString());

		} catch (JSONException e) {
			Log.e(TAG + "nnnnn", "3333333333333" + e);
			e.printStackTrace();

		}

		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		httppost();

	}

	/**
	 * 发送邮件
	 * 
	 */

	public void SendEmail(String email, String serviccode) {
		requestType = 2;
	
		Log.e(TAG + "nnnnn", "j000000000000000000");

		nameValuePair = new ArrayList<NameValuePair>();

		JSONObject jsonObject2 = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {

			Log.e(TAG + "nnnnn", "222222222");

			jsonObject2.put("ApplyCode", serviccode);
			jsonObject2.put("UserEmail", email);
			// The email address is sent as both UserEmail and UserName.
			jsonObject2.put("UserName", email);
			jsonObject.put("Function", "SendEmail");
			jsonObject.put("Data", jsonObject2.toString());

		} catch (JSONException e) {
			Log.e(TAG + "nnnnn", "3333333333333" + e);
			e.printStackTrace();

		}

		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		
		httppost();
		Log.e(TAG + "nnn--nn", "jsonString=" + jsonObject.toString());
	       

	}

	/**
	 * 向服务器发起 post 请求
	 */
	private void httppost() {
		// Copying requestType into a local makes the callback report the kind of this request,
		// even if another request changes the static field before the reply arrives.
		final int what = requestType;
		RequestParams params = new RequestParams();
		// 在这里使用RequestParams传递配置的参数
		params.addBodyParameter(nameValuePair);
		// The 125000 passed to HttpUtils is a timeout in milliseconds.
		HttpUtils http = new HttpUtils(125000);
		http.send(HttpRequest.HttpMethod.POST, Configure.ServiceUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e(TAG, "aaaaaaaaaaaaaaaa==" + responseInfo.result);
						String jsonString = responseInfo.result;
						Log.e(TAG, "result==" + jsonString);
						try {
							Log.e(TAG + "request", "jsonString==" + jsonString);
							// The handler is told apart by what. A null body and the literal body
							// "操作超时" both become what -1 with a "json_error" text, and any other
							// body is passed through unparsed under "json" with the request's
							// kind.
							if (jsonString == null) {

								Message msg = new Message();
								msg.what = -1;
								msg.getData().putString("json_error",
										"网络连接失败,请检查网络设置");

								mHandler.sendMessage(msg);

							} else if (jsonString.equals("操作超时")) {
								Message msg = new Message();
								msg.what = -1;
								msg.getData().putString("json_error",
										"网络连接操作超时,请检查网络设置");

								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = what;
								msg.getData().putString("json", jsonString);

								mHandler.sendMessage(msg);

							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG + "aaaaaaaaaaaaaaaaaaaaaaa",
									"aaaaaaaaaaaaaaaaaaaaaaaaaaa" + e);
							Message msg = new Message();
							msg.what = -1;
							msg.getData().putString("json_error", "网络连接失败");

							mHandler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// Every transport failure is reported with the same timeout text, whatever
						// the cause in error or msg.
						Message msg2 = new Message();
						msg2.what = -1;
						msg2.getData().putString("json_error",
								"网络连接操作超时,请检查网络设置");

						mHandler.sendMessage(msg2);

					}
				});

	}

}
