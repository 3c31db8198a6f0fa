/*
 * Runs the offline evaluation engine (oralEdu) on its own handler thread. The public methods only
 * post messages, and handleMessage runs the matching engine calls on that thread in the order they
 * were posted. Each engine return code goes through getError, and any failure is recorded in the
 * shared _status map under K_ERROR. Once an error is recorded, the current voice batch stops early
 * and later stops skip the engine. A successful stop stores the engine result under K_RESULT, and
 * getResult returns that live map. quit is meant to come last, since it waits for the thread to
 * end.
 */
package com.altemex.edu.oraleval.sdk.sep15.threads;

import android.os.HandlerThread;
import android.os.Message;

import cn.gardario.oralEdu;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Offline extends ThreadGetterHandler {
    public static final String K_ERROR="error";
    public static final String K_RESULT="result";
    public static final String TAG="Offline-Thread";
    static final int MSG_START = 1;
    static final int MSG_STOP = 2;
    static final int MSG_SEND_VOICE = 3;
    static final int MSG_QUIT = 4;

    /**
     * Starts true so that the first MSG_START is accepted; a start received while the engine is
     * running is ignored.
     */
    private boolean stopped=true;
    /**
     * Written on the handler thread and read by callers through getResult, hence the concurrent
     * map.
     */
    ConcurrentHashMap<String,Object> _status=new ConcurrentHashMap<>(3);
    private HandlerThread _ht;
    public void start(String serviceType,String text){
        HashMap<String,String> p=new HashMap<>();
        p.put("mode",serviceType);
        p.put("text",text);
        obtainMessage(MSG_START,p).sendToTarget();
    }
    public void sendVoice(List<byte[]> pcm){
        obtainMessage(MSG_SEND_VOICE,pcm).sendToTarget();
    }
    public void stop(){
        sendEmptyMessage(MSG_STOP);
    }
    public void quit(){
        sendEmptyMessage(MSG_QUIT);
        // Waits until MSG_QUIT has been handled and the looper has ended; any exception from join
        // is ignored.
        try {
            _ht.join();
        } catch (Exception e) {
        }
        _ht=null;
    }
    @Override
    public void handleMessage(Message msg) {
        LogBuffer.ONE.i(TAG,"to handle "+msg.what);
        switch (msg.what){
            case MSG_START:
                if(this.stopped){
                    Map<String, String> p = (Map<String, String>) msg.obj;
                    int r = oralEdu.start(p.get("mode"), p.get("text"), OralEvalSDKFactory.OFFLINE_SDK_WORKING_DIR);
                    tryAddError(r);
                    // On failure, stopped stays true because tryAddError sets it, so a later start
                    // can retry.
                    if (!hasError()) {
                        this.stopped = false;
                    }
                }
                break;
            case MSG_SEND_VOICE:
                List<byte[]> v=(List<byte[]>)msg.obj;
                for (byte[] b:v){
                    int r=oralEdu.recognize(b,b.length);
                    tryAddError(r);
                    // Stops at the first failing packet, and the rest of the batch is dropped.
                    if(hasError())
                        break;
                }
                break;
            case MSG_STOP:
                // After an error, tryAddError has already set stopped, so the engine is not
                // stopped here.
                if(!hasError()) {
                    int r = oralEdu.stop();
                    // Set before the error check so that safeClose will not call stop a second
                    // time.
                    this.stopped = true;
                    tryAddError(r);
                    if (!hasError()) {
                        _status.put(K_RESULT, oralEdu.getResult());
                    }
                }
                break;
            case MSG_QUIT:
                // Stops the engine only if it is still running, then ends the looper so the join
                // in quit returns.
                safeClose();
                _ht.quit();
                break;
            default:
                LogBuffer.ONE.w(TAG,"unhandled message:"+msg.what);
                break;
        }
    }

    public Offline() {
        super(new AutoStartHandlerThread("offline"));
        // Keeps the thread so that quit can join it.
        _ht=getThread();
    }

    private boolean hasError(){
        return _status.containsKey(K_ERROR);
    }
    private void tryAddError(int r){
        IOralEvalSDK.OfflineSDKError err=oralEdu.getError(r);
        if(err!= IOralEvalSDK.OfflineSDKError.NOERROR){
            LogBuffer.ONE.e(TAG,"offline error :"+err);
            _status.put(K_ERROR, err);
            stopped=true;
        }
    }
    private void safeClose(){
        if(!stopped){
            oralEdu.stop();
        }
    }

    public Map<String,Object> getResult(){
        return _status;
    }
}
