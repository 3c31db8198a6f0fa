/*
 * Runs offline speech evaluation through the oralEdu calls on its own background HandlerThread,
 * driven by numeric commands from a RecordingHandler. Call create() first and configure() second,
 * because handling command 1 reads the params set and the RecordingHandler reference. Command 1
 * starts the engine and reports back with command 11. Command 5 feeds audio chunks, and command 4
 * stops the engine and returns its result as command 7 with arg1 1. Any engine or audio failure
 * quits the thread and reports command 9 with arg1 1.
 */
package cn.gardario.oraleval.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.gardario.oralEdu;

import java.util.Set;

final class OfflineHandler extends Handler {

    private Set<TextHolder> params;
    private volatile boolean running = false;
    private RecordingHandler recordingHandler;
    
    /**
     * Kept so that release() and handleError() can quit the looper this handler runs on.
     */
    private HandlerThread thread;

    private OfflineHandler(Looper looper) {
        super(looper);
    }

    /**
     * HandlerThread.getLooper() blocks until the started thread has prepared its looper, so the
     * handler is bound to a live queue.
     */
    public static OfflineHandler create() {
        HandlerThread thread = new HandlerThread(
                "OralEvalSDK-offlineThread");
        thread.start();
        OfflineHandler handler = new OfflineHandler(
                thread.getLooper());
        handler.thread = thread;
        return handler;
    }

    /**
     * offlineAllowed is only logged here; whether this handler is used at all is decided by the
     * caller.
     */
    public final void configure(RecordingHandler recordingHandler, Set<TextHolder> params,
            boolean offlineAllowed) {
        this.recordingHandler = recordingHandler;
        this.params = params;
        Log.i("OralEvalSdk-OfflineBGT", "allow offline?" + offlineAllowed);
    }


    /**
     * Quitting the looper drops any queued messages, and join() waits for the message being
     * handled to finish; an interrupt during the wait is ignored.
     */
    public final void release() {
    	thread.quit();
        try {
        	thread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs on the caller's thread and only queues the work. The queue is first in, first out, so
     * start, audio chunks and stop are handled in the order they were sent; codes other than 1, 4
     * and 5 are only logged.
     */
    public final void sendCommand(int command, int arg1, Object obj) {
    	Log.i("OralEvalSdk-OfflineBGT", "processAudioOffline to process "
                 + command);
        switch (command) {
            case 1:
            case 4:
                sendEmptyMessage(command);
                break;
            case 5:
                sendMessage(obtainMessage(command, arg1, 0, obj));
                break;
            default:
                Log.e("OralEvalSdk-OfflineBGT", "unknown message: "
                        + command);
        }
    }

    /**
     * Linear scan that returns the first entry whose tag matches, or null when none does.
     */
    private static TextHolder findEntry(Set<TextHolder> set, int tag) {
        for (TextHolder th : set) {
            if (th.tag == tag) {
                return th;
            }
        }
        return null;
    }

    @Override
    public final void handleMessage(Message message) {
    	Log.i("OralEvalSdk-OfflineBGT",
                "offlineWorkingHandler to process " + message.what);
        switch (message.what) {
            case 1:
                // The params must contain an entry tagged 24, or findEntry returns null and this
                // throws.
                IOralEvalSDK.OfflineSDKPreparationError error = oralEdu.getError(oralEdu.start("",
                        findEntry(params, 24).text,OralEvalSDKFactory.offlineWorkingDir));
                // On a failed start, any audio chunks already queued as command 5 are removed so
                // they never reach a stopped engine.
                if (error != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                    handleError(null, error, new RuntimeException("for stack"));
                    removeMessages(5);
                    return;
                }
                // Command 11 lets the RecordingHandler fire its start callback.
                this.recordingHandler.sendCommand(11, 0, null);
                return;
            case 4:
            	Log.i("OralEvalSdk-OfflineBGT", "stopInternal()");
                IOralEvalSDK.OfflineSDKPreparationError error2 = oralEdu.getError(oralEdu.stop());
                if (error2 != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                    Log.i("OralEvalSdk-OfflineBGT", "error: for stack");
                    handleError(null, error2, new RuntimeException("for stack"));
                    return;
                }
                String result = oralEdu.getResult();
                // arg1 1 marks this as the offline result, which RecordingHandler keeps apart from
                // the online one (arg1 2).
                this.recordingHandler.sendCommand(7, 1, result);
                return;
            case 5:
                processAudio(message.arg1, (byte[]) message.obj);
                return;
            default:
            	Log.e("OralEvalSdk-OfflineBGT", "unknown message:"
                        + message.what);
        }
    }

    /**
     * readResult is the byte count from the audio read. Negative values are a device failure, 8320
     * is a full chunk, values from 1 to 8319 are the last partial chunk, and 0 is only logged.
     */
    private void processAudio(int readResult, byte[] audioData) {
        if (readResult < 0) {
            handleError(IOralEvalSDK.Error.AudioDevice, null,
            		new Exception("reading audio record failed"));
            // Drops queued chunks so no more audio is fed after a read failure.
            removeMessages(5);
            return;
        } else if (readResult == 8320) {
        	IOralEvalSDK.OfflineSDKPreparationError error = oralEdu.getError(oralEdu.recognize(audioData, 8320));
            if (error != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                handleError(null, error, new RuntimeException("for stack"));
            } else if (readResult >= 8320) {
            	Log.i("OralEvalSdk-OfflineBGT", "sent " + readResult
                        + " bytes of audio package");
            }
        } else {
        	Log.e("OralEvalSdk-OfflineBGT",
                    "AudioRecord.read returns less than required");
            if (readResult > 0) {
            	IOralEvalSDK.OfflineSDKPreparationError error2 = oralEdu.getError(oralEdu.recognize(audioData,
                        readResult));
                if (error2 != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                    handleError(null, error2, new RuntimeException("for stack"));
                    return;
                }
                // A short positive read marks the end of input, so the handler queues its own stop
                // after feeding the tail. For example, 4000 bytes are recognized and then command
                // 4 follows.
                sendEmptyMessage(4);
            } else {
            	Log.e("OralEvalSdk-OfflineBGT",
                        "Should not run here because AudioRecord.read() is blocking for waiting enough audio data");
            }
        }
    }

    /**
     * Only offlineError is forwarded, under arg1 1; the mapped error value is not sent. The thread is
     * quit so no further audio is processed after a failure.
     */
    private void handleError(IOralEvalSDK.Error error,
            IOralEvalSDK.OfflineSDKPreparationError offlineError, Exception exception) {
    	Log.e("OralEvalSdk-OfflineBGT", "error", exception);
    	thread.quit(); 
        if (error == null && offlineError != null) {
            error = IOralEvalSDK.Error.Offline;
        }
        this.recordingHandler.sendCommand(9, 1, offlineError);
    }
}
