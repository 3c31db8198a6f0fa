/*
 * Defines the session handle that the factory's start methods return, which exposes only stop().
 * It also declares the runtime and preparation error enums, and the callback interface through
 * which a session reports start, volume, errors, the final result with a score, and raw audio
 * data.
 */
package cn.gardario.oraleval.sdk;

public interface IOralEvalSDK {
    public enum Error {
        NoError,
        Network,
        AudioDevice,
        Unknown_word,
        Server,
        Offline
    }

    /**
     * oralEdu.getError maps native codes onto these values. The factory sets WRONG_MODEL and
     * CANNT_WRITE_DIR itself when reading assets or writing files fails.
     */
    public enum OfflineSDKPreparationError {
        NOERROR,
        WRONG_MODEL,
        UNKNOWN,
        WRONG_STATE,
        WRONG_REFERENCE,
        WRONG_DATA,
        OUT_OF_MEMORY,
        OUT_OF_VOC,
        TEXT_TOO_LONG,
        TEXT_EMPTY,
        EXPIR,
        CANNT_WRITE_DIR
    }

    public interface ICallback {
        void onStart(IOralEvalSDK sdk);

        void onVolume(IOralEvalSDK sdk, int volume);

        void onError(IOralEvalSDK sdk, Error error,
                     OfflineSDKPreparationError error_info);

        void onStop(IOralEvalSDK sdk, String oralText, boolean isReactive,
                    String json,int score);
        
        void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] buffer, int size, int startTime);

    }

    void stop();
}
