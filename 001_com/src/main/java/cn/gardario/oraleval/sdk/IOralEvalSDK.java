package cn.gardario.oraleval.sdk;

/**
 * A running oral-evaluation session. Results and failures come back through ICallback.
 */
public interface IOralEvalSDK {
	void stop();

	public static interface ICallback {
		void onStart(IOralEvalSDK sdk, int stopReason);

		/**
		 * isOfflineResult tells whether result came from the offline engine; playbackUrl is where the
		 * server plays the session's audio back, and stopReason tells a VAD stop (VAD_NOSPEECH,
		 * VAD_ENDED) from a stop on command (0).
		 */
		void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult,
				String playbackUrl, int stopReason);

		/**
		 * The second argument gives the detailed cause when the offline engine failed to prepare.
		 */
		void onError(IOralEvalSDK sdk, Error error,
				OfflineSDKPreparationError offlineSDKPreparationError);

		void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int length);

		void onVolume(IOralEvalSDK sdk, int volumn);
	}

	public static enum Error {
		NoError, Network, AudioDevice, Unknown_word, Server, Offline
	};
	
	public static enum OfflineSDKPreparationError{
		NOERROR, WRONG_MODEL, UNKNOWN, WRONG_STATE, WRONG_REFERENCE, WRONG_DATA, OUT_OF_MEMORY, OUT_OF_VOC,TEXT_TOO_LONG, TEXT_EMPTY, EXPIR, CANNT_WRITE_DIR
	};
}
