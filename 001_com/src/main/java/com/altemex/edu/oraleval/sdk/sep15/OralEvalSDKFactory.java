/*
 * Sets up oral-evaluation sessions and prepares the offline engine. StartConfig holds a session's
 * text, audio source, VAD and timeout settings, and builds the service parameter string, with an
 * optional score coefficient appended. initOfflineSDK copies the model shipped in the app's assets
 * into a working directory once per model version, then initializes the native engine there and
 * records the directory in OFFLINE_SDK_WORKING_DIR. cleanupOfflineSDK releases that engine. start
 * checks its arguments and returns a new OralEvalSDK session, and initServerAndPort writes the
 * host and port into OralEvalSDK's static fields.
 */
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.oralEdu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class OralEvalSDKFactory {
	static final String TAG = "OralEvalSDKFactory";
	public static final String SDK_VERSION = "3.4.6";
	
	/**
	 * Mutable settings for one evaluation session, handed to start. Each public constructor sets
	 * the oral text, and the fields left unset keep their declared defaults.
	 */
	public static class StartConfig {
		private boolean vadEnable;
		public boolean isVadEnable() {
			return vadEnable;
		}
		public void setVadEnable(boolean vadEnable) {
			this.vadEnable = vadEnable;
		}
		/**
		 * Field-by-field copy used within the package. audioStream is copied by reference, so the
		 * copy and the original read from the same stream.
		 */
		StartConfig(StartConfig clone){
			this.uid = clone.uid;
			this.vadEnable = clone.vadEnable;
			this.vadBeforeMs = clone.vadBeforeMs;
			this.vadAfterMs = clone.vadAfterMs;
			this.oralText = clone.oralText;
			this.serviceType = clone.serviceType;
			this.connectTimeout = clone.connectTimeout;
			this.autoStopTimeout = clone.autoStopTimeout;
			this.audioStream = clone.audioStream;
			this.mp3Audio = clone.mp3Audio;
			this._useOfflineWhenFailedToConnectToServer = clone._useOfflineWhenFailedToConnectToServer;
			this._scoreAdjuest = clone._scoreAdjuest;
			this.bufferLog = clone.bufferLog;
		}
		/**
		 * Both VAD windows are set to 2000 here and in the file constructor. The seven-argument
		 * constructor leaves them at 0 and leaves uid null.
		 */
		public StartConfig(String oralText) {
			this.oralText = oralText;
			this.vadBeforeMs = 2000;
			this.vadAfterMs = 2000;
			this._useOfflineWhenFailedToConnectToServer = false;
		}
		/**
		 * Opens the named file right away, so a missing or unreadable path fails here with an
		 * IOException. It does not wait until the session reads the audio.
		 */
		public StartConfig(String oralText, String fileFullName) throws IOException {
			this.oralText = oralText;
			this.vadBeforeMs = 2000;
			this.vadAfterMs = 2000;
			this._useOfflineWhenFailedToConnectToServer = false;
			this.audioStream = new FileInputStream(fileFullName);
		}
		/**
		 * This constructor sets vadEnable, the VAD windows, uid, _scoreAdjuest or bufferLog, so
		 * they keep their defaults of false, 0, null, 1.0f and false.
		 */
		public StartConfig(String oralText, String serviceType, int connectTimeout, int autoStopTimeout, InputStream audioStream, boolean mp3Audio, boolean useOfflineWhenFailedToConnectToServer) {
			this.oralText = oralText;
			this.serviceType = serviceType;
			this.connectTimeout = connectTimeout;
			this.autoStopTimeout = autoStopTimeout;
			this.audioStream = audioStream;
			this.mp3Audio = mp3Audio;
			this._useOfflineWhenFailedToConnectToServer = useOfflineWhenFailedToConnectToServer;
		}
		private String uid;
		private String oralText;

		/**
		 * This is either a short mode name that getServiceType expands, or a full parameter string
		 * of more than 30 characters that it passes through.
		 */
		private String serviceType = "A";
		/**
		 * getServiceType adds a coefficient to the parameter string only when this differs from
		 * exactly 1.0f.
		 */
		private float _scoreAdjuest = 1.0f;
		private boolean bufferLog = false;
		private boolean mp3Audio = false;
		private boolean _useOfflineWhenFailedToConnectToServer = false;

		private int vadBeforeMs;
		private int vadAfterMs;
		/**
		 * The default applies only to constructors that do not set it. The seven-argument
		 * constructor overwrites it with its argument.
		 */
		private int connectTimeout = 1000;
		private int autoStopTimeout;
		private InputStream audioStream;
		

		

		public float getScoreAdjuest() {
			return _scoreAdjuest;
		}
		public void setScoreAdjuest(float _scoreAdjuest) {
			this._scoreAdjuest = _scoreAdjuest;
		}
		public boolean isBufferLog() {
			return bufferLog;
		}
		public void setBufferLog(boolean bufferLog) {
			this.bufferLog = bufferLog;
		}
		public boolean isMp3Audio() {
			return mp3Audio;
		}

		public void setMp3Audio(boolean mp3Audio) {
			this.mp3Audio = mp3Audio;
		}

		public boolean is_useOfflineWhenFailedToConnectToServer() {
			return _useOfflineWhenFailedToConnectToServer;
		}

		public void set_useOfflineWhenFailedToConnectToServer(
				boolean _useOfflineWhenFailedToConnectToServer) {
			this._useOfflineWhenFailedToConnectToServer = _useOfflineWhenFailedToConnectToServer;
		}

		public int getVadBeforeMs() {
			return vadBeforeMs;
		}

		public void setVadBeforeMs(int vadBeforeMs) {
			this.vadBeforeMs = vadBeforeMs;
		}

		public int getVadAfterMs() {
			return vadAfterMs;
		}

		public void setVadAfterMs(int vadAfterMs) {
			this.vadAfterMs = vadAfterMs;
		}

		public String getOralText() {
			return oralText;
		}

		/**
		 * When the coefficient is exactly 1.0f, the stored value is returned as is, even if it is
		 * null or a short mode name. In every other case a null value is first replaced with "A",
		 * which also changes the field.
		 */
		public String getServiceType() {
			if(_scoreAdjuest != 1.0f) {
				if(serviceType == null) {
					serviceType = "A";
				}
				// A value over 30 characters is treated as an already expanded parameter string.
				// Shorter values are treated as mode names and expanded by
				// getServiceParametersByMode.
				if(serviceType.length() > 30) {
					// A coefficient already given in the string takes priority, so a second one is
					// never appended.
					if(serviceType.contains("OUT_SCORE_COEFFICIENT")) {
						Log.w(TAG, "igonre scoreAdjuest, use OUT_SCORE_COEFFICIENT in serviceType");
						return serviceType;
					}
					return serviceType + "#OUT_SCORE_COEFFICIENT="+String.valueOf(_scoreAdjuest);
				}
				// Example: serviceType "C" with a coefficient of 1.2f becomes the expanded C
				// string followed by "#OUT_SCORE_COEFFICIENT=1.2".
				return getServiceParametersByMode(serviceType) + "#OUT_SCORE_COEFFICIENT="+String.valueOf(_scoreAdjuest);
			}
			return serviceType;
		}
		
		/**
		 * Maps a mode name to a string made of a letter, a comma, a digit, a comma, then output
		 * flags joined by '#'. Names are matched exactly and case-sensitively, and any unmatched
		 * name, including null, gets the "A" string.
		 */
		private static String getServiceParametersByMode(String mode) {
			if(mode == null) {
				mode = "A";
			}
			
			if(mode.equals("enstar")) {
				mode = "enstar,1,IN_ACCENT"
			            + "#OUT_SENT_REF_TEXT"
			            + "#OUT_SENT_ASR_TEXT"
			            + "#OUT_SENT_TIMESTAMP"
			            + "#OUT_SENT_SCORE"
			            + "#OUT_WORD_TEXT"
			            + "#OUT_WORD_CLASS"
			            + "#OUT_WORD_TIMESTAMP"
			            + "#OUT_WORD_SCORE"
			            + "#OUT_WORD_VOLUME"
			            + "#OUT_PHONE_TEXT"
			            + "#OUT_PHONE_TIMESTAMP"
			            + "#OUT_PHONE_VOLUME"
			            + "#OUT_PHONE_ACCENT"
			            + "#OUT_SENT_FLUENCY"
			            + "#OUT_SENT_INTEGRITY"
			            + "#OUT_SENT_PRONUNCIATION"
			            + "#OUT_WORD_STRESS"
			            + "#OUT_SENT_SYNTACTICAL_TEXT"
			            + "#OUT_SENT_SYNTACTICAL_ALL"
			            + "#OUT_SENT_SYNTACTICAL_PRO"
			            + "#OUT_SENT_SYNTACTICAL_FLU"
			            + "#OUT_SENT_SYNTACTICAL_INT"
			            + "#OUT_SENT_KEYWORDS_TEXT"
			            + "#OUT_SENT_KEYWORDS_ALL"
			            + "#OUT_SENT_KEYWORDS_SCORE"
			            + "#OUT_SENT_KEYWORDS_INT"
			            + "#OUT_SENT_KEYWORDS_FLU";
			} else if(mode.equals("B")
					|| mode.equals("E")) {
				// "E" has no string of its own and gets the same "B" string.
				mode = "B,1,OUT_SENT_REF_TEXT"
				            + "#OUT_SENT_ASR_TEXT"
				            + "#OUT_SENT_TIMESTAMP"
				            + "#OUT_SENT_SCORE"
				            + "#OUT_WORD_TEXT"
				            + "#OUT_WORD_CLASS"
				            + "#OUT_WORD_TIMESTAMP"
				            + "#OUT_WORD_SCORE"
				            + "#OUT_WORD_VOLUME"
				            + "#OUT_PHONE_TEXT"
				            + "#OUT_PHONE_TIMESTAMP"
				            + "#OUT_PHONE_VOLUME"
				            + "#OUT_SENT_FLUENCY"
				            + "#OUT_SENT_INTEGRITY"
				            + "#OUT_SENT_PRONUNCIATION"
				            + "#OUT_WORD_STRESS"
				            + "#OUT_SENT_SYNTACTICAL_TEXT"
				            + "#OUT_SENT_SYNTACTICAL_ALL"
				            + "#OUT_SENT_SYNTACTICAL_PRO"
				            + "#OUT_SENT_SYNTACTICAL_FLU"
				            + "#OUT_SENT_SYNTACTICAL_INT"
				            + "#OUT_SENT_KEYWORDS_TEXT"
				            + "#OUT_SENT_KEYWORDS_ALL"
				            + "#OUT_SENT_KEYWORDS_SCORE"
				            + "#OUT_SENT_KEYWORDS_INT"
				            + "#OUT_SENT_KEYWORDS_FLU";
				
			} else if(mode.equals("C")) {
				mode = "C,1,OUT_SENT_REF_TEXT"
				            + "#OUT_SENT_ASR_TEXT"
				            + "#OUT_SENT_TIMESTAMP"
				            + "#OUT_SENT_SCORE"
				            + "#OUT_WORD_TEXT"
				            + "#OUT_WORD_CLASS"
				            + "#OUT_WORD_TIMESTAMP"
				            + "#OUT_WORD_SCORE"
				            + "#OUT_WORD_VOLUME"
				            + "#OUT_SENT_FLUENCY"
				            + "#OUT_SENT_INTEGRITY"
				            + "#OUT_SENT_PRONUNCIATION"
				            + "#OUT_WORD_STRESS"
				            + "#OUT_SENT_SYNTACTICAL_TEXT"
				            + "#OUT_SENT_SYNTACTICAL_ALL"
				            + "#OUT_SENT_SYNTACTICAL_PRO"
				            + "#OUT_SENT_SYNTACTICAL_FLU"
				            + "#OUT_SENT_SYNTACTICAL_INT"
				            + "#OUT_SENT_KEYWORDS_TEXT"
				            + "#OUT_SENT_KEYWORDS_ALL"
				            + "#OUT_SENT_KEYWORDS_SCORE"
				            + "#OUT_SENT_KEYWORDS_INT"
				            + "#OUT_SENT_KEYWORDS_FLU" ;
				
			} else if(mode.equals("D")) {
				mode = "D,0,OUT_SENT_REF_TEXT"
				            + "#OUT_SENT_ASR_TEXT"
				            + "#OUT_SENT_TIMESTAMP"
				            + "#OUT_SENT_SCORE"
				            + "#OUT_WORD_TEXT"
				            + "#OUT_WORD_CLASS"
				            + "#OUT_WORD_TIMESTAMP"
				            + "#OUT_WORD_SCORE"
				            + "#OUT_WORD_VOLUME"
				            + "#OUT_PHONE_TEXT"
				            + "#OUT_PHONE_TIMESTAMP"
				            + "#OUT_PHONE_VOLUME"
				            + "#OUT_SENT_FLUENCY"
				            + "#OUT_SENT_INTEGRITY"
				            + "#OUT_SENT_PRONUNCIATION"
				            + "#OUT_WORD_STRESS"
				            + "#OUT_SENT_SYNTACTICAL_TEXT"
				            + "#OUT_SENT_SYNTACTICAL_ALL"
				            + "#OUT_SENT_SYNTACTICAL_PRO"
				            + "#OUT_SENT_SYNTACTICAL_FLU"
				            + "#OUT_SENT_SYNTACTICAL_INT"
				            + "#OUT_SENT_KEYWORDS_TEXT"
				            + "#OUT_SENT_KEYWORDS_ALL"
				            + "#OUT_SENT_KEYWORDS_SCORE"
				            + "#OUT_SENT_KEYWORDS_INT"
				            + "#OUT_SENT_KEYWORDS_FLU";
				
			} else if(mode.equals("gzedunet") || mode.equals("G")) {
				mode = "G,1,OUT_SENT_REF_TEXT"
				            + "#OUT_SENT_ASR_TEXT"
				            + "#OUT_SENT_TIMESTAMP"
				            + "#OUT_SENT_SCORE"
				            + "#OUT_WORD_TEXT"
				            + "#OUT_WORD_CLASS"
				            + "#OUT_WORD_TIMESTAMP"
				            + "#OUT_WORD_SCORE"
				            + "#OUT_WORD_VOLUME"
				            + "#OUT_PHONE_TEXT"
				            + "#OUT_PHONE_TIMESTAMP"
				            + "#OUT_PHONE_SCORE"
				            + "#OUT_PHONE_VOLUME"
				            + "#OUT_SENT_FLUENCY"
				            + "#OUT_SENT_INTEGRITY"
				            + "#OUT_SENT_PRONUNCIATION"
				            + "#OUT_WORD_STRESS"
				            + "#OUT_SENT_SYNTACTICAL_TEXT"
				            + "#OUT_SENT_SYNTACTICAL_ALL"
				            + "#OUT_SENT_SYNTACTICAL_PRO"
				            + "#OUT_SENT_SYNTACTICAL_FLU"
				            + "#OUT_SENT_SYNTACTICAL_INT"
				            + "#OUT_SENT_KEYWORDS_TEXT"
				            + "#OUT_SENT_KEYWORDS_ALL"
				            + "#OUT_SENT_KEYWORDS_SCORE"
				            + "#OUT_SENT_KEYWORDS_INT"
				            + "#OUT_SENT_KEYWORDS_FLU";
			} else if(mode.equals("gzedunet_answer") || mode.equals("H")) {
				// The H string is shorter than the others: it ends at OUT_WORD_STRESS and has none
				// of the syntactical or keyword flags.
				mode = "H,2,OUT_SENT_REF_TEXT"
				            + "#OUT_SENT_ASR_TEXT"
				            + "#OUT_SENT_TIMESTAMP"
				            + "#OUT_SENT_SCORE"
				            + "#OUT_WORD_TEXT"
				            + "#OUT_WORD_CLASS"
				            + "#OUT_WORD_TIMESTAMP"
				            + "#OUT_WORD_SCORE"
				            + "#OUT_WORD_VOLUME"
				            + "#OUT_PHONE_TEXT"
				            + "#OUT_PHONE_TIMESTAMP"
				            + "#OUT_PHONE_SCORE"
				            + "#OUT_PHONE_VOLUME"
				            + "#OUT_SENT_FLUENCY"
				            + "#OUT_SENT_INTEGRITY"
				            + "#OUT_SENT_PRONUNCIATION"
				            + "#OUT_WORD_STRESS";
			} else {
				// This is the fallback, so a misspelled mode name silently becomes mode A instead
				// of raising an error.
				mode = "A,0,OUT_SENT_REF_TEXT"
				            + "#OUT_SENT_ASR_TEXT"
				            + "#OUT_SENT_TIMESTAMP"
				            + "#OUT_SENT_SCORE"
				            + "#OUT_WORD_TEXT"
				            + "#OUT_WORD_CLASS"
				            + "#OUT_WORD_TIMESTAMP"
				            + "#OUT_WORD_SCORE"
				            + "#OUT_WORD_VOLUME"
				            + "#OUT_SENT_FLUENCY"
				            + "#OUT_SENT_INTEGRITY"
				            + "#OUT_SENT_PRONUNCIATION"
				            + "#OUT_WORD_STRESS"
				            + "#OUT_SENT_SYNTACTICAL_TEXT"
				            + "#OUT_SENT_SYNTACTICAL_ALL"
				            + "#OUT_SENT_SYNTACTICAL_PRO"
				            + "#OUT_SENT_SYNTACTICAL_FLU"
				            + "#OUT_SENT_SYNTACTICAL_INT"
				            + "#OUT_SENT_KEYWORDS_TEXT"
				            + "#OUT_SENT_KEYWORDS_ALL"
				            + "#OUT_SENT_KEYWORDS_SCORE"
				            + "#OUT_SENT_KEYWORDS_INT"
				            + "#OUT_SENT_KEYWORDS_FLU" ;
			}
			return mode;
		}
		
		public int getConnectTimeout() {
			return connectTimeout;
		}

		public int getAutoStopTimeout() {
			return autoStopTimeout;
		}

		public InputStream getAudioStream() {
			return audioStream;
		}

		public void setOralText(String oralText) {
			this.oralText = oralText;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}

		public void setAutoStopTimeout(int autoStopTimeout) {
			this.autoStopTimeout = autoStopTimeout;
		}

		public void setAudioStream(InputStream audioStream) {
			this.audioStream = audioStream;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
	}
	
 /**
  * Holds the working directory of the last successful preparation. It is assigned just before
  * oralEdu.init on both success paths and is left untouched when preparation fails.
  */
 public static String OFFLINE_SDK_WORKING_DIR = null;
 
 /**
  * Returns an error code instead of throwing. Any Exception that is not mapped to a specific code
  * becomes UNKNOWN through the outermost catch.
  */
 public static IOralEvalSDK.OfflineSDKError initOfflineSDK(Context context, String workingDir) {
	 try {
		if (TextUtils.isEmpty(workingDir)) {
			// With no directory given, a "usc" folder in the app-specific external files
			// directory is used, so the rebuild below wipes only the model and not the app's
			// other files there; getExternalFilesDir can return null when external storage is
			// unavailable, which ends in the outer catch as UNKNOWN.
			workingDir = context.getExternalFilesDir(null).getAbsolutePath() + "/usc";
		}
		File wd = new File(workingDir);
		
		// The asset "usc/version" holds two big-endian ints, read with DataInputStream: the model
		// version and the number of model parts m0 to m(n-1).
		DataInputStream fileInputStream = null;
		int currentVersion = 0, subFileCount = 0;
		try {
			fileInputStream = new DataInputStream(context.getAssets().open(
					"usc/version"));
			currentVersion = fileInputStream.readInt();
			subFileCount = fileInputStream.readInt();
			fileInputStream.close();
		} catch (IOException e) {
			Log.e(TAG, "file not found", e);
			try {
				fileInputStream.close();
			} catch (Exception e2) {
			}
			return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
		}

		boolean newVer;
		{
			// The marker file "ver<version>" is created only after a full extraction. Its presence
			// means this model version is already unpacked, and a new version number forces a
			// rebuild.
			if (new File(workingDir + "/ver" + currentVersion).exists()) {
				newVer = false;
			} else {
				newVer = true;
			}
		}

		if (!newVer) {
			OFFLINE_SDK_WORKING_DIR = workingDir;
			// oralEdu.init returns a status, and oralEdu.getError converts it into the
			// OfflineSDKError returned to the caller.
			return oralEdu.getError(oralEdu.init(workingDir, (short) 0));
		}

		// The whole working directory is deleted first, including any older version's marker and
		// files, so the extraction starts from an empty folder.
		deleteFolder(wd);
		wd.mkdirs();

		File modelZipFile = new File(wd, "model.zip");

		// This 10 KB buffer is shared by the part-copy loop and the zip-extraction loop. The two
		// never run at the same time.
		byte[] tmp = new byte[10240];

		{
			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(modelZipFile);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "creating model.zip", e);
				return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
			}

			// the model asset parts are concatenated into one zip file
			int i = 0;
			// Parts are appended in index order, so m0 must hold the start of the archive. A
			// missing part ends the copy with WRONG_MODEL.
			while (i < subFileCount) {
				try {
					InputStream is = context.getAssets().open("usc/m" + i);
					while (true) {
						int len = is.read(tmp);
						if (len == -1) {
							is.close();
							break;
						}
						// A write failure is reported as CANNT_WRITE_DIR, separately from a read
						// failure on the asset.
						try {
							fos.write(tmp, 0, len);
						} catch (IOException e) {
							Log.e(TAG, "writing model.zip", e);
							try {
								fos.close();
							} catch (Exception e2) {
							}
							return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
						}

					}
				} catch (IOException e) {
					Log.e(TAG, "reading assets", e);
					try {
						fos.close();
					} catch (Exception e2) {
					}
					return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
				} catch (Throwable e) {
					try {
						fos.close();
					} catch (Exception e2) {
					}
					throw e;
				}

				i++;
			}

			try {
				fos.close();
			} catch (Exception e) {
			}
		}

		{
			// The ZipFile constructor itself can fail. A corrupt archive ends in the outer
			// ZipException catch as WRONG_MODEL, and other I/O errors end in the outer IOException
			// catch as CANNT_WRITE_DIR.
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(modelZipFile);
				try {
					Enumeration<? extends ZipEntry> zList = zipFile.entries();
					ZipEntry entry;
					File saveFile;
					while (zList.hasMoreElements()) {
						entry = zList.nextElement();

						// Entry names are resolved against the working directory. A file is opened
						// without creating its parent first, so it needs its directory entry to
						// have been handled earlier, or the open fails with CANNT_WRITE_DIR.
						saveFile = new File(wd, entry.getName());
						if (entry.isDirectory()) {
							if (!saveFile.exists()) {
								saveFile.mkdirs();
							}
						} else {
							InputStream is = zipFile.getInputStream(entry);
							FileOutputStream entryOut = new FileOutputStream(
									saveFile);
							try {
								while (true) {
									int len = is.read(tmp);
									if (len == -1) {
										break;
									}
									entryOut.write(tmp, 0, len);
								}
							} finally {
								entryOut.close();
								is.close();
							}
						}
					}
				} catch (ZipException e) {
					Log.e(TAG, "extract model", e);
					return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
				} catch (IOException e) {
					Log.e(TAG, "extract model", e);
					return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
				} finally {
					try {
						zipFile.close();
					} catch (Exception e) {
					}
				}
			} catch (ZipException e) {
				Log.e(TAG, "extract model", e);
				return IOralEvalSDK.OfflineSDKError.WRONG_MODEL;
			} catch (IOException e) {
				Log.e(TAG, "extract model", e);
				return IOralEvalSDK.OfflineSDKError.CANNT_WRITE_DIR;
			}
		}

		{
			// The marker is written only after every entry has been extracted. An interrupted run
			// therefore leaves no marker, and the next call wipes the directory and starts again.
			// model.zip stays in the working directory.
			new File(workingDir + "/ver" + currentVersion).createNewFile();
		}

		OFFLINE_SDK_WORKING_DIR = workingDir;
		return oralEdu.getError(oralEdu.init(workingDir, (short) 0));
	} catch (Exception e) {
		Log.e(TAG, "preparing offline sdk", e);
		return IOralEvalSDK.OfflineSDKError.UNKNOWN;
	}
 }

 /**
  * Removes a directory tree depth first: children first, then the directory itself. listFiles
  * returns null for a plain file or a missing path, and then only the path itself is deleted.
  * Failed deletions are ignored, so leftovers can remain.
  */
 private static void deleteFolder(File file) {
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        file.delete();
    }
 
 /**
  * Releases the engine through oralEdu.release. OFFLINE_SDK_WORKING_DIR keeps its value.
  */
 public static void cleanupOfflineSDK(Context context) {
	 oralEdu.release();
 }
 
 
	/**
	 * The checks run in this order: config, callback, context, then oral text. When several
	 * arguments are invalid, the first failing check decides which IllegalArgumentException
	 * message is seen. An oral text of null or "" is rejected before any session object is built.
	 */
	public static IOralEvalSDK start(Context context, StartConfig config,
			IOralEvalSDK.ICallback cb) {
		if (config == null) {
			throw new IllegalArgumentException("config can not be null");
		}
		if (cb == null) {
			throw new IllegalArgumentException("callback can not be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		if (TextUtils.isEmpty(config.getOralText())) {
			throw new IllegalArgumentException(
					"oral text can not be null or empty");
		}
		
		IOralEvalSDK ret = new OralEvalSDK(context, config, cb);
		return ret;
	}
	
	/**
	 * Assigns the static SERVER and PORT fields of OralEvalSDK. Anything thrown during the
	 * assignment is swallowed, so the caller never sees a failure.
	 */
	public static void initServerAndPort(String server, int port) {
		try {
			OralEvalSDK.SERVER = server;
			OralEvalSDK.PORT = port;
		} catch (Exception e) {
		}
	}
}
