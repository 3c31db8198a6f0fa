/*
 * Captures 16 kHz mono 16-bit PCM and hands it to Arbitrator.THIS as exVoiceData events in fixed
 * 200 ms packets. The audio comes from a caller-supplied InputStream or, when none is given, from
 * the microphone through AudioRecord. An EasyFlow state machine runs on a handler made by the
 * parent ISDK. MSG_START starts the machine, and entering endpoint opens the source; after that,
 * each MSG_READ fires readTick, which moves the machine between initialized (schedules the next
 * tick) and reading (reads one packet). Reading ends on stream end, a read error, a VAD verdict or
 * an outside stop, and entering stopped releases the source and reports the error or end reason to
 * the Arbitrator. The _adrHStopped flag is shared by the handler, trigger and quit, and once it is
 * set, later messages and stop requests do nothing.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import static au.com.ds.ef.FlowBuilder.from;
import static au.com.ds.ef.FlowBuilder.on;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;

import cn.gardario.oraleval.sdk.OpusEncoder;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.intf.IHandler;
import com.altemex.edu.oraleval.sdk.sep15.intf.ISDK;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageProcessor;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.SDKErrorException;
import com.altemex.edu.oraleval.sdk.sep15.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class VoiceSource implements IHandler<VoiceSource.Events> {
    static final String TAG = "VoiceSource";
    /**
     * Packet duration in ms; PCM_PACK_LEN is computed from it once at class initialisation, so a
     * later change to this field does not resize packets.
     */
    public static int AUDIO_INTERVAL = 200/*ms*/;
    /**
     * 32000 bytes per second is 16000 samples × 2 bytes, mono; multiplying first keeps precision:
     * 200 × 32000 / 1000 = 6400 bytes per packet.
     */
    public static int PCM_PACK_LEN = AUDIO_INTERVAL/*ms*/ * 32000/*Bps*/ / 1000;

    static final int MSG_READ = 1;
    static final int MSG_START = 2;
    Handler _adrH;
    /**
     * Set on entering stopped or in quit; after that the handler drops messages and trigger
     * ignores stop.
     */
    boolean _adrHStopped = false;

    /**
     * Stays null unless the config enables VAD; built on entering endpoint and released in quit.
     */
    OpusEncoder.VAD _vad;
    Context _cxt;
    EasyFlow<Context> _sm;

    public enum States implements StateEnum {endpoint, initialized, reading, stopped}
    public enum Events implements EventEnum {initOk, initFail, readTick, readFail, stop}
    /**
     * Points at the most recently constructed instance, set in the constructor.
     */
    public static VoiceSource THIS;

    public VoiceSource(final ISDK parent, final InputStream customSource) {
        Log.i(TAG, "new " + this.getClass().getSimpleName() + "@ t" + Thread.currentThread().getId());
        THIS = this;
        // Runs on the parent's handler thread; any exception from a transition is logged here and
        // goes no further than handleMessage.
        _adrH = parent.newHandler(this.getClass().getSimpleName(), new MessageProcessor() {
            @Override
            public void handleMessage(Message msg) {
                if (_adrHStopped) {
                    LogBuffer.ONE.w(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }

                try {
                    switch (msg.what) {
                    case MSG_READ:
                        _cxt.trigger(Events.readTick);
                        break;

                    case MSG_START:
                        _sm.start(true, _cxt);
                        break;

                    default:
                        LogBuffer.ONE.e(TAG, "unknown msg " + msg.what);
                        break;
                    }
                } catch (Exception e) {
                    LogBuffer.ONE.e(TAG, "process message " + msg.what, e);
                }
            }
        });

        _cxt = new Context();

        // Transition table: endpoint goes to initialized on initOk, or finishes on initFail or
        // stop; initialized and reading swap on each readTick; stop from either, or readFail from
        // reading, finishes in stopped.
        _sm = from(States.endpoint)
                .transit(
                        on(Events.initOk).to(States.initialized)
                        .transit(
                                on(Events.readTick).to(States.reading)
                                .transit(
                                        on(Events.readTick).to(States.initialized),
                                        on(Events.stop).finish(States.stopped),
                                        on(Events.readFail).finish(States.stopped)),
                                on(Events.stop).finish(States.stopped)),
                        on(Events.initFail).finish(States.stopped),
                        on(Events.stop).finish(States.stopped)
                        );

        _sm.whenEnter(States.endpoint, new ContextHandler<Context>() {
            @Override
            public void call(Context ctx) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.endpoint.toString());

                // A non-null customSource is only stored; otherwise the microphone is opened, and
                // any failure becomes _lastError so that stopped reports it.
                SDKError e = ctx.init(customSource);
                if (e != null) {
                    ctx._lastError = e;
                    ctx.trigger(Events.initFail);
                } else {
                    ctx.trigger(Events.initOk);
                }

                // The detector takes the configured before/after millisecond values.
                if (parent.getCfg().isVadEnable()) {
                    _vad = new OpusEncoder.VAD(parent.getCfg().getVadBeforeMs(), parent.getCfg().getVadAfterMs());                    
                }
            }
        });

        _sm.whenEnter(States.initialized, new ContextHandler<Context>() {
            @Override
            public void call(Context ctx) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.initialized.toString());

                // Spaces ticks about AUDIO_INTERVAL apart, counted from the end of the last full
                // read; see getAudioProcessDelay.
                _adrH.sendEmptyMessageDelayed(MSG_READ, ctx.getAudioProcessDelay());
            }
        });

        _sm.whenEnter(States.stopped, new ContextHandler<Context>() {
            @Override
            public void call(Context ctx) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.stopped.toString());
                // Set before releasing the source so that the MSG_READ already queued from reading
                // is dropped rather than fed to a finished machine.
                _adrHStopped = true;

                ctx.deinit();

                // Only one of these events is sent: the error if init or read recorded one, else
                // the end reason, which stays UserAction when the stop came through trigger.
                if (ctx._lastError != null) {
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exVoiceSourceError, Utils.getParam(ctx._lastError, "error"));
                } else {
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exVoiceSourceEnd, Utils.getParam(ctx._endReason, "reason"));
                }
            }
        });

        _sm.whenEnter(States.reading, new ContextHandler<Context>() {
            @Override
            public void call(Context ctx) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.reading.toString());

                try {
                    // read blocks until the packet is full; a custom stream that ends mid-packet
                    // leaves the rest zero-filled.
                    byte[] b = new byte[PCM_PACK_LEN];
                    boolean end = ctx.read(b);
                    
                    // Queued immediately; that tick moves the machine back to initialized, which
                    // then schedules the delayed tick for the next packet.
                    _adrH.sendEmptyMessage(MSG_READ);

                    // Sent even for the last, zero-padded packet, so the final audio reaches the
                    // Arbitrator before the stop.
                    HashMap<String, Object> param = Utils.getParam(b, "voiceData");
                    param.put("audioSessionId", _cxt._audioSessionId);
                    
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exVoiceData, param);

                    if (end) {
                        _cxt.setEndReason(IOralEvalSDK.EndReason.InputStreamEnd);
                        ctx.trigger(Events.stop);
                        return;
                    }
                    // VAD is consulted only for packets that did not end the stream.
                    if (_vad != null) {
                        switch(_vad.process(b, b.length)) {
                        case 1:
                            // enough voice
                            _cxt.setEndReason(IOralEvalSDK.EndReason.VoiceEnd);
                            ctx.trigger(Events.stop);
                            break;
                            
                        case 2:
                            // too much silence
                            _cxt.setEndReason(IOralEvalSDK.EndReason.NoVoice);
                            ctx.trigger(Events.stop);
                            break;
                            
                        default:
                            // keep recording
                            break;
                        }
                    }
                    
                } catch (SDKErrorException re) {
                    // Storing the error makes the stopped handler send exVoiceSourceError instead
                    // of an end reason.
                    ctx._lastError = re.sdkError();
                    ctx.trigger(Events.readFail);
                    LogBuffer.ONE.e(TAG, "reading", re.sdkError().exp);
                }
            }
        });

        _adrH.sendEmptyMessage(MSG_START);
    }

    @Override
    public void trigger(Events event, HashMap<String, Object> params) {
        if (!_adrHStopped) {
            if (event.equals(Events.stop)) {
                _cxt.safeTrigger(Events.stop);
            }
        }
    }

    @Override
    public void quit() {
        LogBuffer.ONE.i(TAG, "quit " + TAG);
        _adrHStopped = true;
        _cxt.deinit();
        if (_vad != null) {
            _vad.destory();
            _vad = null;
        }
    }

    /**
     * Per-session state for the machine; init sets at most one of _is or _ar, and read and deinit
     * choose the path by which one is set.
     */
    static class Context extends StatefulContext {
        /**
         * Zero bytes copied over the unread tail of a packet when the custom stream ends.
         */
        static final byte[] EMPTY = new byte[PCM_PACK_LEN];
        
        InputStream _is;

        AudioRecord _ar;
        /**
         * Zero until the first full packet, so the first delay computed is 0.
         */
        long _lastReadDoneTime;
        SDKError _lastError;
        private IOralEvalSDK.EndReason _endReason = IOralEvalSDK.EndReason.UserAction; 
        
        /**
         * Stays -1 for a custom stream or when the session id cannot be obtained.
         */
        int _audioSessionId = -1;
        
        Context() {
            super("c" + TAG);
        }

        SDKError init(final InputStream is) {
            if (is != null) {
                _is = is;
                return null;
            }

            try {
                // The 32000-byte buffer holds one second of 16 kHz 16-bit mono audio.
                _ar = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 16000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        32000);

                // Waits at most 2 × 50 ms for STATE_INITIALIZED; recording is started either way,
                // and an IllegalStateException from startRecording becomes a Device error below.
                int waitTimes = 2;
                while (_ar.getState() != AudioRecord.STATE_INITIALIZED && waitTimes > 0) {
                    Thread.sleep(50);
                    waitTimes -= 1;
                }

                _ar.startRecording();
                
                _audioSessionId = -1;
                try	{
                    if (_ar != null && Build.VERSION.SDK_INT >= 16) {
                        // Looked up by reflection; a failure is only logged, leaving -1, and init
                        // still succeeds.
                        Method m = _ar.getClass().getDeclaredMethod("getAudioSessionId");
                        _audioSessionId = (Integer)m.invoke(_ar);
                    }
                } catch (Exception e) {
                    LogBuffer.ONE.e(TAG, "getting audio session id", e);
                }
                
                return null;

            } catch (IllegalStateException e) {
                // Both catches produce the same Device error; the endpoint handler stores it and
                // fires initFail.
                return new SDKError(SDKError.Category.Device, -1001, e);
            } catch (Exception e) {
                return new SDKError(SDKError.Category.Device, -1001, e);
            }
        }

        /**
         * Fills b completely. Returns true only when the custom stream ends, with the rest
         * zero-filled, and false after a full packet. Example: a 6400-byte packet whose stream
         * yields 4000 bytes then -1 gets bytes 4000..6399 zeroed and returns true without updating
         * _lastReadDoneTime.
         */
        boolean read(byte[] b) throws SDKErrorException {
            int left = b.length;
            while (left > 0) {
                int rd = 0;
                if (_is != null) {
                    try {
                        rd = _is.read(b, b.length - left, left);
                    } catch (IOException ioe) {
                        throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1002, ioe));
                    }

                    // Both 0 and -1 count as end of stream here.
                    if (rd <= 0) {
                        LogBuffer.ONE.i(TAG, "input voice stream ended with read return " + rd);
                        System.arraycopy(EMPTY, 0, b, b.length - left, left);
                        return true;
                    }
                } else {
                    try {
                        rd = _ar.read(b, b.length - left, left);
                        // For the microphone, a count of zero or less is a Device error rather
                        // than an end.
                        if (rd <= 0) {
                            throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1001,
                                    new RuntimeException("read returns " + rd)));
                        }
                        // The counter starts at 5 and is checked per chunk returned by
                        // AudioRecord, not per packet. The first chunk with a non-zero byte sets
                        // it to -1 and turns the check off for good. Five all-zero chunks in a row
                        // take it to 0 and throw.
                        if (allZeroAudioDataCheckCount > 0) {
                            boolean allZero = true;                                
                            for (int i = b.length-left; i < b.length-left+rd; i++) {
                                 if (b[i] != 0) {
                                     allZero = false;
                                     break;
                                 }
                            }
                            if (!allZero) {
                                allZeroAudioDataCheckCount = -1; // stop check
                            } else {
                                allZeroAudioDataCheckCount--;
                                if (allZeroAudioDataCheckCount == 0) {
                                    throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1001,
                                            new RuntimeException("all zero data from microphone")));
                                }
                            }
                        }
                    } catch (SDKErrorException re) {
                        // Rethrown as is so the generic catch below does not wrap it a second
                        // time.
                        throw re;
                    } catch (Exception e) {
                        throw new SDKErrorException(new SDKError(SDKError.Category.Device, -1001, e));
                    }
                }

                left -= rd;
            }
            _lastReadDoneTime = System.currentTimeMillis();
            return false;
        }
        int allZeroAudioDataCheckCount = 5; 

        /**
         * Example: the last read finished 50 ms ago, giving 200 − 50 − 10 = 140 ms; more than 200
         * ms ago, giving 0.
         */
        int getAudioProcessDelay() {
            final long cur = System.currentTimeMillis();
            final long passed = cur - _lastReadDoneTime;
            return (passed > AUDIO_INTERVAL) ? 0 : (int)(AUDIO_INTERVAL - passed - 10);
        }

        /**
         * Errors on close, stop and release are ignored; fields are nulled, so the second call
         * from quit after stopped does nothing.
         */
        void deinit() {
            if (_is != null) {
                try {
                    _is.close();
                } catch (Exception e) {
                }
                _is = null;
            } else if (_ar != null) {
                try {
                    _ar.stop();
                } catch (Exception e) {
                }
                try {
                    _ar.release();
                } catch (Exception e) {
                }
                _ar = null;
            }   
        }

        public void setEndReason(IOralEvalSDK.EndReason inputStreamEnd) {
            _endReason = inputStreamEnd;
        }
    }
}
