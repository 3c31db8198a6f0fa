/*
 * Runs an oral-evaluation SDK session and keeps a local recording of each attempt. evaluate
 * derives the recording file from recPath, then starts the SDK with the config from getCfg;
 * calling it while a session is active stops that session instead. Audio chunks given to
 * startRecord are appended to one lazily opened stream, which closeFileOut ends. replayRecord
 * rebuilds the same path and plays it on a background thread, and parseJsonResult maps result JSON
 * onto EvaluateResult.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.gardario.oraleval.sdk.IOralEvalSDK;
import cn.gardario.oraleval.sdk.OralEvalSDKFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.data.EvaluateResult;
import com.zalrino.lisspeaking.data.LineResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEvaluate
{
	static final boolean USE_OFFLINE_SDK_IF_FAIL_TO_SERVER=false;
	private static final String TAG = "VoiceEvaluate";

	/**
	 * Must be set before evaluate, because it is handed to the SDK when the session starts.
	 */
	private IOralEvalSDK.ICallback callback = null;
	IOralEvalSDK _oe;
	private Context context;
	private float _scoreAdjuest = 1.5f; // 评测数值调整
	private String serviceType = "A"; // 评测模式
	/**
	 * files is the Record directory and audioName the file within it; createAudioRecord sets both.
	 */
	private File files;
	private FileOutputStream audioFileOut;
	private String audioName;
	
	public void closeFileOut(){
		if(audioFileOut!= null){
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Nulled so the next startRecord opens a new stream, which overwrites the file.
			audioFileOut = null;
		}
	}
	
	public void tips(){
		File f = new File(files,audioName);
		// Only an existing file under 20000 bytes triggers the toast; a missing file gives none.
		if (f.exists() && f.length() < 20000) {
			Toast_Util.ToastString(context,"说话时间过短");
		}
	}
	
	public VoiceEvaluate(Context mcontext) {
		this.context = mcontext;
		initialize();
	}
	
	public String getAudioName() {
		return audioName;
	}

	public File getFiles() {
		return files;
	}

	public void setFiles(File files) {
		this.files = files;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	private void initialize() {
	}
	
	public void setCallback(IOralEvalSDK.ICallback callback)
		{
			this.callback = callback;
		}
	public void stopIOralEvalSDK()
	{
    	if (_oe != null) {
			_oe.stop();
			// Cleared so the next evaluate starts a new session rather than stopping again.
			_oe = null;
		}
	}

	/**
	 * 返回评测配置
	 */

	private OralEvalSDKFactory.StartConfig getCfg(String txt ) {
		OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(
				txt);

		cfg.setUid(SharedPreferencesUtil.GetUserID());
		// VAD is turned off; the before/after timeouts are set regardless.
		cfg.setVadEnable(false);
		cfg.setVadAfterMs(15000);
		cfg.setVadBeforeMs(15000);
		cfg.setMp3Audio(true);
		cfg.setScoreAdjuest(_scoreAdjuest);
		cfg.setServiceType(serviceType);
		return cfg;
	}
	
	/**
	 * 评测
	 * 
	 * @param txt
	 */

	public void evaluate(String txt,int time,String recPath) {
		Log.d(TAG, "time: " +time);
		createAudioRecord(recPath);
		// Acts as a toggle: start when idle, stop when a session exists.
		if (_oe == null) {
			if (txt != null) {
				OralEvalSDKFactory.StartConfig cfg = getCfg(txt);
				if (cfg != null) {
					_oe = OralEvalSDKFactory.start(context, cfg, callback);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File f = new File(files,audioName);
						if (!f.exists()) {
							try {
								// Creates an empty placeholder; startRecord later fills it.
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}else{
						Toast_Util.ToastString(context,"没有SD卡");
					}
				}
			} else {
				Toast_Util.ToastString(context,"评测文本为空！");
			}
		} else {
			stopIOralEvalSDK();
		}
	}
	
	
	public void startRecord(IOralEvalSDK iOralEvalSDK,byte[] pcmRecordData,int offset,int len) {
		Log.i(TAG, "got " + len + " bytes of pcm " + "录音中......" +"offset:"+offset+"------len："+len );
		try {
			if(audioFileOut == null){
				// Opened without append, so the first chunk after closeFileOut replaces earlier
				// audio.
				audioFileOut = new FileOutputStream(new File(files,audioName));
			}
			audioFileOut.write(pcmRecordData,offset , len);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * E.g. "/x/L1/q1.wav" yields audioName from getFileNameNoEx("q1.wav") plus ".mp3", in
	 * directory "/x/Record/"; if the path doesn't exist, the earlier values are kept.
	 */
	private void createAudioRecord(String filepath){
		File file = new File(filepath);
		if (file.exists()) {
			String parentPath = file.getParent();
			String filename = file.getName();
			setAudioName(QuestionUtil.getFileNameNoEx(filename)+".mp3");
			
			File parentDir  =	new File(parentPath);
			if(parentDir.exists()){
				String grandparentPath = parentDir.getParent();
				setFiles(new File(grandparentPath+"/Record/"));
				if(!getFiles().exists()){
					// 录音目录不存在时创建
					getFiles().mkdirs();
				}
			}
		}
	}
	
	public EvaluateResult parseJsonResult(String result){
		EvaluateResult resultEntity = new EvaluateResult();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			resultEntity.setVersion(jsonObject.getString("version"));
			
			Gson gson = new Gson();
			List<LineResult> lines = new ArrayList<LineResult>();
			// TypeToken supplies the generic List<LineResult> type; on a JSONException the partly
			// filled entity is returned.
			lines = gson.fromJson(jsonObject.getString("lines"), new TypeToken<List<LineResult>>(){}.getType());			
			
			resultEntity.setLines(lines);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultEntity;
	}
	
	public void replayRecord(final String recPath){
		createAudioRecord(recPath);
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Runs off the caller's thread so playback doesn't block it.
				AudioTrackUtil.playPcmBuf(context, files,audioName);
			}
		}.start();
		
		
	}
	
	
	// 根据在线评测的错误类型提示用户
	public static void onlineSDKError(Context context, IOralEvalSDK.Error err) {
		// Error types not listed show no message.
		switch (err) {
		case Network:
			Toast_Util.ToastString(context,"网络错误");
			break;
		case AudioDevice:
			Toast_Util.ToastString(context,"录音设备错误,确认开启录音权限");
			break;
		case Unknown_word:
			Toast_Util.ToastString(context,"非法评测内容");
			break;
		case Server:
			Toast_Util.ToastString(context,"服务器错误");
			break;
		case Offline:
			Toast_Util.ToastString(context,"离线引擎错误");
			break;
		default:
			break;
		}

	}

}
