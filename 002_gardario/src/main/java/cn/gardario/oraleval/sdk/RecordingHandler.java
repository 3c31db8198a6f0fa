/*
 * Coordinates one evaluation session on a background HandlerThread, taking audio from an
 * AudioRecord or from an InputStream given to init(). Command 1 opens the input and starts both an
 * OnlineEvalHandler and, if offlineAllowed, an OfflineHandler. Command 6 reposts itself every 260
 * ms to read one 8320-byte chunk and fan it out to both engines, with optional VAD and volume
 * callbacks. The engines report back with command 7 for a result and command 9 for an error, where
 * arg1 1 means offline and arg1 2 means online. This handler then picks which result or error
 * reaches the callback and releases all threads.
 */
package cn.gardario.oraleval.sdk;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

final class RecordingHandler extends Handler {

    private String serverHost;
    private int serverPort;
    private Set<TextHolder> params;
    private int timeout;
    private IOralEvalSDK.ICallback callback;
    private IOralEvalSDK.OfflineSDKPreparationError offlineError;
    private IOralEvalSDK.Error error;
    private OfflineHandler offlineHandler;
    private OnlineEvalHandler engineHandler;
    private InputStream audioFile;
    private boolean offlineAllowed;
    private int vadBeforeMs;
    private int vadAfterMs;
    /**
     * Stays null when VAD is disabled or its construction fails; when null, chunks skip voice
     * detection.
     */
    private OpusEncoder.VAD vad;
    /**
     * Passed to onStart and onStop; it only changes when VAD ends the session.
     */
    private int stopReason;

    /**
     * Both results are kept so that the delayed command 8 can prefer the online one.
     */
    private String offlineResult;
    private String onlineResult;

    /**
     * Guarded by the handler's monitor so onStart fires at most once.
     */
    private boolean started;
    /**
     * An error is reported only once the flags show that no engine can still deliver a result.
     */
    private boolean offlineFailed = false;
    private boolean onlineFailed = false;

    private AudioRecord audioRecord;

    private long volumeSum = 0;

    private OralEvalSDKImpl session;

    /**
     * Volatile because sendCommand(12) writes it on the caller's thread, while handleMessage reads
     * it on the handler thread.
     */
    private volatile String playbackUrl;

    private HandlerThread thread;

    private RecordingHandler(Looper looper) {
        super(looper);
    }

    /**
     * Each handler gets its own thread, so release() and handleError() can quit it independently.
     */
    public static RecordingHandler create() {
        HandlerThread thread = new HandlerThread("OralEvalSDK-bgThread");
        thread.start();
        RecordingHandler handler = new RecordingHandler(thread.getLooper());
        handler.thread = thread;
        return handler;
    }

    /**
     * Only stores configuration; nothing starts until command 1 is handled. A failure creating the
     * VAD is printed and ignored, leaving VAD off.
     */
    public final void init(OralEvalSDKImpl session, String serverHost, int serverPort,
                           InputStream audioFile, Set<TextHolder> params,
                           int timeout, boolean offlineAllowed,
                           boolean vadEnable, int vadBeforeMs,
                           int vadAfterMs, IOralEvalSDK.ICallback callback) {
        this.session = session;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.audioFile = audioFile;
        this.params = params;
        this.timeout = timeout;
        this.callback = callback;
        this.offlineAllowed = offlineAllowed;
        this.vadBeforeMs = vadBeforeMs;
        this.vadAfterMs = vadAfterMs;

        if (vadEnable) {
            try {
                vad = new OpusEncoder.VAD(vadBeforeMs, vadAfterMs);
            } catch (OpusEncoder.VADInitFailException e) {
                e.printStackTrace();
            }
        }

        Log.i("OralEvalSdk-BGT", "allow offline?" + offlineAllowed);
    }


    /**
     * Commands 1 and 4 are queued, and so are 7 and 9, with their arg1 and payload. Command 11
     * runs directly on the caller's thread, and command 12 only records the playback URL. Every
     * other code, including the internal 6, 8 and 10, is rejected here.
     */
    public final void sendCommand(int command, int arg1, Object obj) {
        switch (command) {
            case 1:
            case 4:
                sendEmptyMessage(command);
                return;
            case 5:
            case 6:
            case 8:
            case 10:
            default:
                Log.e("OralEvalSdk-BGT", "unknown message: " + command);
                return;
            case 7:
            case 9:
                sendMessage(obtainMessage(command, arg1, 0, obj));
                return;
            case 11:
                // Engines may call this from their own threads, and the lock keeps two callers
                // from both seeing started as false.
                synchronized (this) {
                    if (!started) {
                        callback.onStart(session, stopReason);
                        started = true;
                        return;
                    }
                }
                return;
            case 12:
                playbackUrl = (String) obj;
                return;
        }
    }

    @Override
    public final void handleMessage(Message message) {
        Log.i("OralEvalSdk-BGT", "to process " + message.what);
        switch (message.what) {
            // If the recorder cannot start, startRecording has already reported the error, so no
            // engine is created.
            case 1:
                if (startRecording()) {
                    if (this.offlineAllowed) {
                        this.offlineHandler = OfflineHandler.create();
                        this.offlineHandler.configure(this, this.params, this.offlineAllowed);
                        this.offlineHandler.sendCommand(1, 0, null);
                    }
                    this.engineHandler = OnlineEvalHandler.create();
                    this.engineHandler.configure(this, this.serverHost, this.serverPort, this.params, this.timeout);
                    this.engineHandler.dispatch(1, 0, null);
                    return;
                }
                return;
            case 4:
                // Removing the pending read stops the 260 ms loop before both engines are told to
                // stop.
                removeMessages(6);
                if (this.offlineAllowed) {
                    this.offlineHandler.sendCommand(4, 0, null);
                }
                this.engineHandler.dispatch(4, 0, null);
                stopRecording();
                return;
            case 6:
                // The next read is scheduled first. At 16 kHz with 16-bit mono samples, 8320 bytes
                // are 4160 samples, which is 260 ms of audio, so the period matches one chunk.
                sendEmptyMessageDelayed(6, 260);
                int len;
                byte[] buffer = new byte[8320];
                // The online engine gets its own copy; the offline engine keeps the original
                // array, so the two threads never share a buffer.
                byte[] clone = new byte[8320];
                if (this.audioFile == null) {
                	// The recorder is null after stopRecording, so a read already queued becomes a
                	// no-op.
                	if(this.audioRecord == null)
                		return;
                    len = this.audioRecord.read(buffer, 0, 8320);
                    Log.i("OralEvalSdk-BGT", "readBuff(): _audioData == null, read = " + len);
                    if (len > 0) {
                        this.callback.onAudioData(this.session, buffer, 0, len);
                    } else {
                    	if(len <= 0)
                    	{
                    		 handleError(IOralEvalSDK.Error.AudioDevice, new Exception(
                    				 "reading audio record failed"));
                            // The break leaves the switch without dispatching the failed chunk.
                            break;
                    	}
                    }
                    if (this.vad != null) {
                    	// VAD_NOSPEECH and VAD_ENDED both end the session the same way; only the
                    	// stopReason passed to onStop differs.
                    	switch(vad.process(buffer, len))
                    	{
                    	case OpusEncoder.VAD.VAD_NOSPEECH:
                    		 stopReason = OpusEncoder.VAD.VAD_NOSPEECH;
                    		 stopRecording();
                    		 if (this.offlineAllowed) {
                                 this.offlineHandler.sendCommand(4, 0, null);
                             }
                             this.engineHandler.dispatch(4, 0, null);
                             return;
                    	case OpusEncoder.VAD.VAD_ENDED:
                    		 stopReason = OpusEncoder.VAD.VAD_ENDED;
                    		 stopRecording();
                    		 if (this.offlineAllowed) {
                                 this.offlineHandler.sendCommand(4, 0, null);
                             }
                             this.engineHandler.dispatch(4, 0, null);
                             return;
                    	}
                    }
                } else {
                    try {
                        len = this.audioFile.read(buffer, 0, 8320);
                        Log.i("OralEvalSdk-BGT", "read audio file... len = " + len);
                        // a short read means the end of the audio file
                        if (len < 8320) {
                            if (hasMessages(6)) {
                            	removeMessages(6);
                            }
                            // the whole file has been read, so the stream is closed here
                            stopRecording();
                            if(len < 0)
                            {
                            	if (this.offlineAllowed) {
                                    this.offlineHandler.sendCommand(4, 0, null);
                                }
                                this.engineHandler.dispatch(4, 0, null);
                                return;
                            }
                        }
                        
                    } catch (IOException e) {
                        handleError(IOralEvalSDK.Error.AudioDevice, new Exception(
                                "reading audio data failed"));
                        return;
                    }
                }
                // computeVolume walks 13 frames of 640 bytes, which cover exactly 8320 bytes, so
                // it only runs on full chunks.
                if(len == 8320)
                computeVolume(buffer);
                System.arraycopy(buffer, 0, clone, 0, 8320);
                if (this.offlineAllowed) {
                    this.offlineHandler.sendCommand(5, len, buffer);
                }
                // The length is passed as arg1 so the engines can tell a full chunk from the final
                // partial one.
                this.engineHandler.dispatch(5, len, clone);
                return;

            case 7:
                // The offline result does not end the session at once. It waits 1000 ms for an
                // online result, and an online result (arg1 2) cancels that wait and finishes
                // immediately.
                if (message.arg1 == 1) {
                    this.offlineResult = (String) message.obj;
                } else if (message.arg1 == 2) {
                    this.onlineResult = (String) message.obj;
                }
                if (message.arg1 == 1) {
                    sendEmptyMessageDelayed(8, 1000);
                    return;
                }
                removeMessages(7);
                if (hasMessages(8)) {
                    removeMessages(8);
                }
                release();
                // The false argument marks the text as the online result.
                this.callback.onStop(this.session, (String) message.obj, false, playbackUrl, this.stopReason);
                return;
            case 8:
                // After the wait, the online result wins if present; otherwise the offline text is
                // reported with true.
                if (TextUtils.isEmpty(this.onlineResult)) {
                    this.callback.onStop(this.session, this.offlineResult, true, playbackUrl, stopReason);
                } else {
                    this.callback.onStop(this.session, this.onlineResult, false, playbackUrl, stopReason);
                }
                release();
                return;
            case 9:
                if (message.arg1 == 1) {
                    this.offlineError = (IOralEvalSDK.OfflineSDKPreparationError) message.obj;
                    this.offlineFailed = true;
                } else if (message.arg1 == 2) {
                    this.error = (IOralEvalSDK.Error) message.obj;
                    this.onlineFailed = true;
                }
                // With offline allowed, an online failure alone is held back, because the offline
                // result may still arrive. An offline failure alone is never reported while the
                // online engine is still working.
                if ((!this.offlineAllowed && this.onlineFailed) || (this.offlineFailed && this.onlineFailed)) {
                    this.callback.onError(this.session, this.error, this.offlineError);
                    stopRecording();
                    release();
                    return;
                }
                return;
            case 10:
                // Ends capture without telling the engines to stop.
                removeMessages(6);
                stopRecording();
                return;
            default:
                Log.e("OralEvalSdk-BGT", "unknown message:" + message.what);
                return;
        }
    }

    /**
     * Quits this thread first, so no further queued messages are handled. It then releases the
     * offline thread and stops the online engine.
     */
    private void release() {
        this.thread.quit();
        if (this.offlineAllowed && this.offlineHandler != null) {
            this.offlineHandler.release();
        }
        if (this.engineHandler != null) {
            this.engineHandler.stop();
        }
    }

    /**
     * Reports the average loudness of one full chunk, scaled to the range 0 to 100.
     */
    private void computeVolume(byte[] buffer) {
        byte[] frame = new byte[640];
        int sampleCount = 640 / 2;
        for (int i = 0; i < 13; i++) {
            System.arraycopy(buffer, i * 640, frame, 0, 640);
            float sum = 0.0f;
            float squareSum = 0.0f;
            for (int j = 0; j < sampleCount; j++) {
                // Builds each 16-bit sample from two bytes, low byte first.
                short sample = (short) ((frame[j * 2] & 255) + ((frame[(j * 2) + 1] & 255) << 8));
                sum += sample;
                squareSum += sample * sample;
            }
            float variance = (squareSum / 640.0f) - ((sum / 640.0f) * (sum / 640.0f));
            // The fifth root compresses the range. For example, a variance of 10000 gives about
            // 6.31, which doubles to 12.6 and truncates to 12, before clamping to 0 through 100.
            int value = (int) (Math.pow(variance, 0.2f) * 2.0d);
            if (value < 0) {
                value = 0;
            }
            if (value > 100) {
                value = 100;
            }
            this.volumeSum += value;
        }
        // Averages the 13 per-frame values, then resets the sum for the next chunk.
        this.callback.onVolume(this.session, (int) (this.volumeSum / 13));
        this.volumeSum = 0;
    }

    /**
     * With a file as input, no recorder is opened and only the read loop is started.
     */
    private boolean startRecording() {
        if (this.audioFile == null) {
            try {
                Log.i("OralEvalSdk-BGT", "startRecordings()");
                int sampleRateInHz = 16000;
                // Audio source 0, CHANNEL_IN_MONO (16) and ENCODING_PCM_16BIT (2) at 16 kHz. The
                // 32000-byte buffer holds one second of audio.
                this.audioRecord = new AudioRecord(0, sampleRateInHz, 16, 2, 32000);
                int n = 3;
                // State 1 is STATE_INITIALIZED. The loop waits at most three times 100 ms; if the
                // recorder is still not ready, startRecording() throws and the error path runs.
                while (this.audioRecord.getState() != 1 && n > 0) {
                    Thread.sleep(100);
                    n--;
                }
                this.audioRecord.startRecording();
            } catch (Exception e) {
                handleError(IOralEvalSDK.Error.AudioDevice, e);
                return false;
            }
        }
        // The first command 6 starts the self-rescheduling read loop.
        sendEmptyMessage(6);
        return true;
    }

    /**
     * Every step swallows its exceptions, so a second call, or a call with no recorder, passes
     * through without failing.
     */
    private void stopRecording() {
        Log.i("OralEvalSdk-BGT", "stopRecordings");
        try {
            audioRecord.stop();
        } catch (Exception e) {

        }
        try {
            audioRecord.release();
        } catch (Exception e) {

        }
        if (vad != null) {
        	vad.destory();
        	vad = null;
        }

        // Cleared so that any later read in command 6 returns early.
        audioRecord = null;

        if (audioFile != null) {
            try {
                audioFile.close();
            } catch (Exception e) {

            } finally {
            	audioFile = null;
            }
        }
    }

    /**
     * Used for failures on this side, such as a recorder or file error. The error goes straight to
     * onError with no offline error, and no engine result is waited for.
     */
    private void handleError(IOralEvalSDK.Error error, Exception e) {
        Log.e("OralEvalSdk-BGT", "error", e);
        try {
        	audioRecord.stop();
        } catch (Exception e1) {

        }

        try {
        	audioRecord.release();
        } catch (Exception e1) {

        }

        try {
            audioFile.close();
        } catch (Exception e1) {

        }

        audioFile = null;

        // Quitting here means nothing queued after the failure is handled.
        thread.quit();
        this.callback.onError(this.session, error, null);
        stopRecording();
        release();
    }
}
