/*
 * Runs one offline evaluation as an EasyFlow state machine: running, then waittingResult, then
 * stopped, with an error from either earlier state also ending in stopped. On entering running it
 * starts the Offline engine and posts a 200 ms loop on a handler supplied by the parent SDK. Each
 * loop tick checks the engine for an error and then pushes any newly stored audio packets. An
 * external eGetResult cancels that loop, flushes the remaining packets, stops the engine and polls
 * for the result. Entering stopped sets _handlerStopped, which turns later messages and triggers
 * into no-ops, and reports either an error or the result to Arbitrator.THIS.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.intf.IHandler;
import com.altemex.edu.oraleval.sdk.sep15.intf.ISDK;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageProcessor;
import com.altemex.edu.oraleval.sdk.sep15.threads.Offline;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;
import com.altemex.edu.oraleval.sdk.sep15.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineEval implements IHandler<OfflineEval.ExternalEvents> {
    /**
     * Only one external request exists: stop feeding audio and wait for the evaluation result.
     */
    public enum ExternalEvents {
        eGetResult,
    }

    /**
     * waittingResult is reached only from running, through getResult. stopped is final and can be
     * entered from either of the other states.
     */
    public enum States implements StateEnum {
        running,
        waittingResult,
        stopped
    }

    public enum Events implements EventEnum {
        error,
        getResult,
        gotResult
    }


    static final int RESULT_TIMEOUT_PER_10_CHARS = 10 * 100;
    static final int CHECK_RESULT_INTERVAL = 50;
    /**
     * Message codes for the two self-reposting loops on _handler. The voice loop reposts every 200
     * ms and the result loop every CHECK_RESULT_INTERVAL ms.
     */
    static final int MSG_CHECK_RESULT = 5;
    static final int MSG_SEND_VOICE = 6;
    EasyFlow<Context> _sm;
    /**
     * Holds the most recently constructed instance.
     */
    static public OfflineEval THIS;
    final static String TAG = "OfflineEngine";
    Handler _handler;
    Context _cxt;
    /**
     * Set once stopped is entered or quit() runs. After that, external triggers and queued handler
     * messages are dropped.
     */
    boolean _handlerStopped = false;


    /**
     * Any event other than eGetResult is only logged. Nothing happens once the handler has
     * stopped.
     */
    public void trigger(ExternalEvents event, HashMap<String, Object> params) {
        if (!_handlerStopped) {
            LogBuffer.ONE.i(TAG, "to handle external event:" + event);
            if (ExternalEvents.eGetResult.equals(event)) {
                _cxt.safeTrigger(Events.getResult);
            } else {
                LogBuffer.ONE.w(TAG, "unhandled event:" + event);
            }
        }
    }

    /**
     * Raises the stop flag before releasing the engine, so that a message still in the queue
     * returns early instead of reaching the released context.
     */
    public void quit() {
        _handlerStopped = true;
        _cxt.quit();
    }

    /**
     * The handler is created first, then the context, then the flow, and the flow is started last.
     * This order means the running entry action, which starts the engine and posts the first
     * message, already sees both _handler and _cxt assigned.
     */
    public OfflineEval(final ISDK parent) {
        this.THIS = this;
        Log.i(TAG, "new " + getClass().getSimpleName() + "@ t" + Thread.currentThread().getId());

        _handler = parent.newHandler(getClass().getSimpleName(), new MessageProcessor() {
            @Override
            public void handleMessage(Message msg) {

                // Messages posted before a stop can still arrive after it. This guard drops them.
                if (_handlerStopped) {
                    LogBuffer.ONE.w(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }

                switch (msg.what) {
                    case MSG_SEND_VOICE:
                        // checkError also caches any result the engine has already produced, which
                        // the result loop below relies on.
                        if (_cxt.checkError()) {
                            _cxt.safeTrigger(Events.error);
                        } else {
                            _cxt.sendVoice();
                            // The loop reposts itself every 200 ms until waittingResult removes
                            // the pending MSG_SEND_VOICE messages or the handler stops.
                            _handler.sendEmptyMessageDelayed(MSG_SEND_VOICE, 200);
                        }
                        break;
                    case MSG_CHECK_RESULT:
                        if (_cxt.checkError()) {
                            _cxt.safeTrigger(Events.error);
                        } else if (!TextUtils.isEmpty(_cxt.getResult())) {
                            _cxt.safeTrigger(Events.gotResult);
                        } else if (_cxt._checkTimes > 0) {
                            _cxt._checkTimes--;
                            _handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, CHECK_RESULT_INTERVAL);
                        } else {
                            _cxt.setLastError(IOralEvalSDK.OfflineSDKError.TIMEOUT);
                            _cxt.safeTrigger(Events.error);
                        }
                        break;
                    default:
                        LogBuffer.ONE.e(TAG, "unknown msg " + msg.what);
                        break;
                }
            }
        });

        _cxt = new Context();

        _sm = FlowBuilder
                .from(States.running)  //from state
                .transit(            //event(s) and to state(s)
                        FlowBuilder
                                .on(Events.error)
                                .finish(States.stopped),

                        FlowBuilder
                                .on(Events.getResult)
                                .to(States.waittingResult)
                                .transit(FlowBuilder
                                        .on(Events.error)
                                        .finish(States.stopped),
                                        FlowBuilder
                                                .on(Events.gotResult)
                                                .finish(States.stopped)
                                )
                );

        _sm.whenEnter(States.running, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.running.toString());
                // Starting the engine here ties its lifetime to the flow: it starts once, when the
                // machine enters its initial state.
                context.start(parent);

                _handler.sendEmptyMessageDelayed(MSG_SEND_VOICE, 200);

            }
        });

        _sm.whenEnter(States.waittingResult, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.waittingResult.toString());
                // Cancels the periodic push, then sends whatever arrived since the last tick
                // before stopping the engine, so no stored packet is left unsent.
                _handler.removeMessages(MSG_SEND_VOICE);
                context.sendVoice();
                context.stop();

                _handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, CHECK_RESULT_INTERVAL);
            }
        });

        _sm.whenEnter(States.stopped, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.stopped.toString());
                // Marked stopped first so that anything still queued is ignored.
                _handlerStopped = true;

                // A recorded error takes precedence over any cached result.
                if (context.getLastError() != null) {
                    LogBuffer.ONE.e(TAG, "error:" + context.getLastError());
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOfflineError,
                            Utils.getParam(context.getLastError(), "error"));
                } else {
                    // Reaching stopped with neither an error nor a result is reported as a Network
                    // error.
                    if (context.getResult() == null) {
                        LogBuffer.ONE.e(TAG, "nor error neither result");
                        Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOfflineError,
                                Utils.getParam(new SDKError(SDKError.Category.Network, -1, new RuntimeException("nor error neither result")), "error"));
                    }
                    LogBuffer.ONE.i(TAG, "result:" + context.getResult());
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOfflineResult,
                            Utils.getParam(context.getResult(), "result"));
                }
            }
        });

        _sm.start(_cxt);
    }

    /**
     * Shared by the handler callbacks and the state entry actions. It owns the engine, the read
     * cursor into the store, the last error and the cached result.
     */
    static class Context extends StatefulContext {
        Offline _offline;
        // remaining result polls, one every CHECK_RESULT_INTERVAL ms
        int _checkTimes = 20000;

        /**
         * Reads the service type and text from the parent's config at the moment running is
         * entered.
         */
        void start(ISDK parent) {
            _offline = new Offline();
            _offline.start(parent.getCfg().getServiceType(), parent.getCfg().getOralText());
        }


        /**
         * Index of the next stored packet to give to the engine. It only moves forward, so each
         * packet is sent at most once.
         */
        private int _nextOpusIdx;

        /**
         * Sends the packets from the cursor up to the current count. For example, with the cursor
         * at 3 and packCount 7, packets 3 to 6 are sent and the cursor becomes 7. With no new
         * packets, an empty list is passed.
         */
        void sendVoice() {
            ArrayList<byte[]> opus = new ArrayList<>(Store.THIS.pcm.packCount() - _nextOpusIdx);

            while (_nextOpusIdx < Store.THIS.pcm.packCount()) {
                opus.add(Store.THIS.pcm.get(_nextOpusIdx, Store.Consumer.offline));
                _nextOpusIdx++;
            }

            _offline.sendVoice(opus);
        }

        void stop() {
            _offline.stop();
        }

        /**
         * Can be called whether or not start ran. It clears the engine reference so a second call
         * does nothing.
         */
        void quit() {
            if (_offline != null) _offline.quit();
            _offline = null;
        }

        IOralEvalSDK.OfflineSDKError lastError;

        public IOralEvalSDK.OfflineSDKError getLastError() {
            return lastError;
        }

        public void setLastError(IOralEvalSDK.OfflineSDKError lastError) {
            this.lastError = lastError;
        }

        /**
         * Polls the engine's result map. An "error" entry is recorded and makes the method return
         * true. Otherwise a "result" entry is cached and the method returns false, so callers read
         * the result through getResult afterwards.
         */
        boolean checkError() {
            Map<String, Object> result = _offline.getResult();
            if (result.containsKey("error")) {
                IOralEvalSDK.OfflineSDKError err = (IOralEvalSDK.OfflineSDKError) result.get("error");
                setLastError(err);
                return true;
            }
            if (result.containsKey("result")) {
                setResult((String) result.get("result"));
            }
            return false;
        }

        private String _result;

        void setResult(String result) {
            _result = result;
        }

        String getResult() {
            return _result;
        }
    }

}
