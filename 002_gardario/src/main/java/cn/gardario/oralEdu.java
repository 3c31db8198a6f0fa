/*
 * Java binding to the "oralEdu" native library that drives an offline oral-evaluation engine. It
 * covers engine setup and options, a session cycle (start, feed audio, stop, read the result,
 * cancel), release, and a set of functions built around a user-data compiler handle. Most engine
 * calls are static synchronized, so they serialize on the oralEdu class object; crcCheck and the
 * compiler functions are not synchronized. getError turns the engine's integer return codes into
 * the SDK's preparation-error enum.
 */
package cn.gardario;

import android.util.Log;

import cn.gardario.oraleval.sdk.IOralEvalSDK;

public class oralEdu {

    public synchronized static native int init(String model_dir, short spk_id);

    public synchronized static native int setOptionInt(int option_id, int option_int);
    public synchronized static native int setOptionString(int option_id, String option_string);

    
    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method here can be called.
        System.loadLibrary("oralEdu");
    }

    public synchronized static native int start(String intonsession, String responseType, String words);
    
    public synchronized static native int isactive(byte[] stream, int len);
    
    public synchronized static native int recognize(byte[] stream,int len);

    public synchronized static native int stop();
    
    public synchronized static native String getResult();

    public synchronized static native int cancel();

    public synchronized static native void release();
    
    public static native int crcCheck(String sessionid);

    //return handle
    public static native long initUserDataCompiler(String sessionID);

 /**
  * handleValue is the long returned by initUserDataCompiler; the same handle is later passed to
  * getTagsInfo and destroyUserDataCompiler.
  */
 public static native int compileUserData(long handleValue, String tags, String path);
 
 public static native void destroyUserDataCompiler(long handleValue);
 
 public static native String getTagsInfo(long handleValue);
 
    // Maps a native return code to the SDK's preparation error
    public static IOralEvalSDK.OfflineSDKPreparationError getError(int code) {
        // Both 0 and 1 count as success. A code outside this list, for example -10, is logged and
        // reported as UNKNOWN, the same as -1. WRONG_MODEL and CANNT_WRITE_DIR are never produced
        // here.
        switch (code) {
            case 0:
            case 1:
                return IOralEvalSDK.OfflineSDKPreparationError.NOERROR;
            case -9:
                return IOralEvalSDK.OfflineSDKPreparationError.EXPIR;
            case -5:
                return IOralEvalSDK.OfflineSDKPreparationError.OUT_OF_MEMORY;
            case -6:
                return IOralEvalSDK.OfflineSDKPreparationError.OUT_OF_VOC;
            case -8:
                return IOralEvalSDK.OfflineSDKPreparationError.TEXT_EMPTY;
            case -7:
                return IOralEvalSDK.OfflineSDKPreparationError.TEXT_TOO_LONG;
            case -4:
                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_DATA;
            case -3:
                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_REFERENCE;
            case -2:
                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_STATE;
            case -1:
                return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
            default:
                Log.e("OralEdu-NativeWrapper", "unknown code " + code);
                return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
        }
    }
}
