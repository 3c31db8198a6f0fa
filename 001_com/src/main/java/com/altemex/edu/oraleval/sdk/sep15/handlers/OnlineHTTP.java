/*
 * Runs one online evaluation over HTTP as an EasyFlow state machine: connecting, sendingVoice,
 * gettingResult, stopped. The failure events connectFailed, sendVoiceFailed and getResultFailed
 * all finish in stopped. Connecting starts an Http worker and polls it every 100 ms until it
 * connects or the configured connect timeout runs out. While sending, every 350 ms it checks the
 * worker for an exception and uploads newly stored opus packets. A result request cancels sending,
 * flushes the remaining packets, stops the upload and polls every 200 ms until text, an error or a
 * text-length-based timeout. On stopped, the error or the result together with an MP3 URL goes to
 * Arbitrator.THIS, and _handlerStopped blocks all later messages and triggers.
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

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.intf.IHandler;
import com.altemex.edu.oraleval.sdk.sep15.intf.ISDK;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageProcessor;
import com.altemex.edu.oraleval.sdk.sep15.privprotocol.Response;
import com.altemex.edu.oraleval.sdk.sep15.threads.Http;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.SDKErrorException;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;
import com.altemex.edu.oraleval.sdk.sep15.utils.Utils;
import com.altemex.edu.oraleval.sdk.sep15.utils.http.HttpConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class OnlineHTTP implements IHandler<OnlineHTTP.ExternalEvents> {
    /**
     * The single external request: finish uploading and fetch the result.
     */
    public enum ExternalEvents {
        eGetResult,
    }

    /**
     * Only connecting has an outgoing edge on connectOK. getResult leads out of sendingVoice only,
     * and stopped is final.
     */
    public enum States implements StateEnum {
        connecting,
        sendingVoice,
        gettingResult,
        stopped
    }


    public enum Events implements EventEnum {
        connectFailed,
        connectOK,
        sendVoiceFailed,
        getResult,
        gotResult,
        getResultFailed
    }


    /**
     * Polling periods in milliseconds for upload, result reads and connection checks.
     */
    static final int NETWORK_WRITE_INTERVAL = 350;
    static final int NETWORK_READ_INTERVAL = 200;
    static final int CONNECT_CHECK_INTERVAL = 100;
    static final int RESULT_CHECK_PER_10_CHARACTERS = 1000;

    /**
     * Codes for the messages that drive the loops on _handler. Only MSG_STOP has no loop of its
     * own.
     */
    static final int MSG_STOP = 1;
    static final int MSG_CHECK_CONNECT = 3;
    static final int MSG_CHECK_RESULT = 5;
    static final int MSG_SEND_VOICE = 6;

    EasyFlow<Context> _sm;
    /**
     * Holds the most recently constructed instance.
     */
    static public OnlineHTTP THIS;
    final static String TAG = "OnlineHttp";
    Handler _handler;
    Context _cxt;

    /**
     * Set on entering stopped or in quit(). From then on, triggers and queued messages are
     * dropped.
     */
    boolean _handlerStopped = false;

    @Override
    public void trigger(ExternalEvents event, HashMap<String, Object> params) {
        if (!_handlerStopped) {
            LogBuffer.ONE.i(TAG, "to handle external event:" + event);
            if (ExternalEvents.eGetResult.equals(event)) {
                // getResult has no edge out of connecting. The flag covers that case: the first
                // send tick after connectOK sees it and fires getResult itself.
                _cxt.needResult(true);
                _cxt.safeTrigger(Events.getResult);
            } else {
                LogBuffer.ONE.w(TAG, "unhandled event:" + event);
            }
        }
    }

    @Override
    public void quit() {
        // Raises the stop flag before shutting down the worker, so that a late message does not
        // touch the released connection.
        _handlerStopped = true;
        _cxt.deinit();
    }

    private String _host;
    private int _port;
    /**
     * Tick counters for the connect and result loops. Each is multiplied by its interval to get
     * the elapsed time.
     */
    int _connectCheckTime = 0;
    int _stopCheckTime = 0;

    /**
     * The handler is created before the context and flow, and the flow starts last, so the
     * connecting entry action can post MSG_CHECK_CONNECT.
     */
    public OnlineHTTP(final ISDK parent, String host) {
        this.THIS = this;
        Log.i(TAG, "new " + getClass().getSimpleName() + "@ t" + Thread.currentThread().getId());

        _handler = parent.newHandler(getClass().getSimpleName(), new MessageProcessor() {
            @Override
            public void handleMessage(Message msg) {

                // Messages queued before a stop can still be delivered. This drops them.
                if (_handlerStopped) {
                    LogBuffer.ONE.w(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }

                try {
                    switch (msg.what) {
                        case MSG_CHECK_CONNECT:
                            boolean connected = false;
                            try {
                                connected = _cxt.isConnected();
                            } catch (Exception ioe) {
                                _cxt.setLastError(new SDKError(SDKError.Category.Network,
                                        CONNECT_FAIL, ioe));
                                _cxt.trigger(Events.connectFailed);
                                break;
                            }
                            if (connected) {
                                _cxt.trigger(Events.connectOK);
                            } else if (_connectCheckTime * CONNECT_CHECK_INTERVAL < parent.getCfg().getConnectTimeout()) {
                                _connectCheckTime++;
                                _handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, CONNECT_CHECK_INTERVAL);
                            } else {
                                _cxt.setLastError(new SDKError(SDKError.Category.Network, CONNECT_FAIL,
                                        new RuntimeException("connect timeout " + _connectCheckTime * CONNECT_CHECK_INTERVAL)));
                                _cxt.trigger(Events.connectFailed);
                            }


                            break;

                        case MSG_SEND_VOICE:

                            // An exception already recorded by the worker ends sending before any
                            // further upload is tried.
                            SDKError e = _cxt.hasError();
                            if (e != null) {
                                _cxt.setLastError(e);
                                _cxt.trigger(Events.sendVoiceFailed);
                            } else {
                                SDKError err = _cxt.toSendVoice();
                                if (err != null) {
                                    _cxt.setLastError(err);
                                    _cxt.trigger(Events.sendVoiceFailed);
                                } else {
                                    // This is where an earlier eGetResult becomes the getResult
                                    // transition once the connection is up. The current tick's
                                    // packets have already been sent by then.
                                    if (_cxt.isNeedResult()) {
                                        _cxt.trigger(Events.getResult);
                                    } else {
                                        _handler.sendEmptyMessageDelayed(MSG_SEND_VOICE, NETWORK_WRITE_INTERVAL);
                                    }

                                }
                            }
                            break;
                        case MSG_CHECK_RESULT:
                            // Returns true both when text arrives and when an error is recorded.
                            // gotResult is fired in both cases, and stopped then reports the error
                            // first if one exists.
                            boolean got = _cxt.tryFetchResult() ;
                            if (got) {
                                _cxt.trigger(Events.gotResult);
                            } else if (_cxt.isStopTimeout(_stopCheckTime*NETWORK_READ_INTERVAL)) {
                                _cxt.setLastError(new SDKError(SDKError.Category.Network, READ_FAIL,
                                        new RuntimeException("stop timeout in " + _stopCheckTime*NETWORK_READ_INTERVAL)));
                                _cxt.trigger(Events.getResultFailed);
                            } else {
                                _stopCheckTime++;
                                _handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, NETWORK_READ_INTERVAL);
                            }

                            break;
                        // Has the same effect as the external request, but without setting
                        // needResult.
                        case MSG_STOP:
                            _cxt.trigger(Events.getResult);
                            break;
                        default:
                            LogBuffer.ONE.e(TAG, "unknown msg " + msg.what);
                            break;
                    }
                } catch (Exception e) {
                    // An exception inside a case is only logged. The message that threw does not
                    // repost itself, so its loop ends there.
                    LogBuffer.ONE.e(TAG,"process message "+msg.what,e);
                }
            }
        });
        try {
            _cxt = new Context();
        } catch (Exception e) {
            // If the context cannot be built, a Device error with code -1003 is reported, and the
            // constructor returns before any flow is built or started.
            SDKError err = new SDKError(SDKError.Category.Device, -1003, e);
            Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOnlineHttpError,
                    Utils.getParam(err, "error"));

            return;
        }

        _sm = FlowBuilder
                .from(States.connecting)  //from state
                .transit(            //event(s) and to state(s)
                        FlowBuilder
                                .on(Events.connectOK)
                                .to(States.sendingVoice)
                                .transit(FlowBuilder
                                                .on(Events.getResult)
                                                .to(States.gettingResult)
                                                .transit(FlowBuilder
                                                        .on(Events.gotResult)
                                                        .finish(States.stopped),
                                                        FlowBuilder
                                                                .on(Events.getResultFailed)
                                                                .finish(States.stopped)),
                                        FlowBuilder
                                                .on(Events.sendVoiceFailed)
                                                .finish(States.stopped)
                                ),

                        FlowBuilder
                                .on(Events.connectFailed)
                                .finish(States.stopped)
                );

        _sm.whenEnter(States.connecting, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.connecting.toString());
                // Prefers uid over the device id when building the connection. The random UUID
                // gives each session a fresh value.
                SDKError e = context.toConnect(host, parent.getDeviceInfo(), parent.getDeviceID(), parent.getCfg().getUid(),
                        UUID.randomUUID().toString(), parent.getAppKey(), parent.getCfg().getOralText(),
                        parent.getCfg().getServiceType());
                if (e != null){
                    context.setLastError(e);
                    context.trigger(Events.connectFailed);
                }else{
                    // Connecting only starts the worker. Whether it succeeded is learned from the
                    // MSG_CHECK_CONNECT polling that begins here.
                    _handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, CONNECT_CHECK_INTERVAL);
                }
            }
        });

        _sm.whenEnter(States.sendingVoice, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.sendingVoice.toString());
                // The first upload comes one NETWORK_WRITE_INTERVAL after connecting succeeds.
                // Each later one is posted by the previous tick.
                _handler.sendEmptyMessageDelayed(MSG_SEND_VOICE, NETWORK_WRITE_INTERVAL);
            }
        });

        _sm.whenEnter(States.gettingResult, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.gettingResult.toString());

                // Removing pending send ticks first keeps the loop from uploading again after the
                // final flush and stop below.
                _handler.removeMessages(MSG_SEND_VOICE);
                context.toSendVoice();
                context.toStop();

                _handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, NETWORK_READ_INTERVAL);
            }
        });

        _sm.whenEnter(States.stopped, new ContextHandler<Context>() {
            @Override
            public void call(Context context) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.stopped.toString());
                // Marked stopped first so that anything still queued is ignored.
                _handlerStopped = true;
                // A recorded error takes precedence over any result, including errors found by
                // tryFetchResult.
                if (context.getLastError() != null) {
                    LogBuffer.ONE.e(TAG, "error:" + context.getLastError(), context.getLastError().exp);
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOnlineHttpError,
                            Utils.getParam(context.getLastError(), "error"));
                } else {
                    // Reaching stopped with neither an error nor a result is reported as a
                    // READ_FAIL Network error.
                    if (context.getResult() == null) {
                        LogBuffer.ONE.e(TAG, "nor error neither result");
                        Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOnlineHttpError,
                                Utils.getParam(new SDKError(SDKError.Category.Network, READ_FAIL, new RuntimeException("nor error neither result")), "error"));
                    }
                    LogBuffer.ONE.i(TAG, "result:" + context.getResult());

                    // The result payload also carries the MP3 URL that tryFetchResult derived from
                    // the worker's "url" entry.
                    HashMap<String, Object> param = Utils.getParam(context.getResult(), "result");
                    param.put("url",context.getURL());
                    Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOnlineHttpResult,
                            param);
                }
            }
        });

        _sm.start(_cxt);
    }

    /**
     * Error codes used in the SDKError objects this class creates, one for each phase: connect,
     * read, send.
     */
    public static final int CONNECT_FAIL = -7;
    public static final int READ_FAIL = -8;
    public static final int SEND_FAIL = -9;

    /**
     * Shared by the handler and the state actions. It owns the Http worker, the upload cursor, the
     * stop timeout, the needResult flag, the last error, the result and the MP3 URL.
     */
    static class Context extends StatefulContext {
        Http _http;

        SDKError lastError;

        public SDKError getLastError() {
            return lastError;
        }

        public void setLastError(SDKError lastError) {
            this.lastError = lastError;
        }

        Context() {
            super("cOnlineHttp");
        }

        /**
         * Milliseconds allowed for the result after stop, set in toConnect.
         */
        int stopTimeout;

        /**
         * The comparison is strict, so the check fails only once duration exceeds the limit. For
         * example, 3000 against 3000 still passes.
         */
        boolean isStopTimeout(int duration) {
            return duration > stopTimeout;
        }


        static Pattern IP4 = Pattern.compile("([0-9.]+){4}");

        SDKError toConnect(String host, String info, String did, String uid, String tmpid, String appkey
                , String text, String serviceType) {
            // one second of result wait per started 10 characters of text
            stopTimeout = ((text.length() + 9) / 10) * 1000;
            try {
                // The second argument passed is stopTimeout plus 1000 ms. The user id falls back
                // to the device id when uid is empty.
                HttpConnection con = HttpConnection.newInstance(10000, stopTimeout + 1000,
                        TextUtils.isEmpty(uid)?did:uid, appkey, text, serviceType, tmpid);

                _http = new Http(host);
                _http.start(con);
                return null;
            } catch (Exception e) {
                // Any failure while setting up the worker is returned as a CONNECT_FAIL error
                // rather than thrown.
                return new SDKError(SDKError.Category.Network, CONNECT_FAIL, e);
            }
        }

        boolean isConnected() throws IOException {
            return _http.isConnected();
        }

        private boolean _needResult;

        public void needResult(boolean needResult) {
            _needResult = needResult;
        }

        public boolean isNeedResult() {
            return _needResult;
        }

        /**
         * Index of the next opus packet to upload. It only moves forward, so each packet is handed
         * to the worker once.
         */
        int _nextOpusIdx;

        /**
         * Collects the packets from the cursor up to the current count. For example, with the
         * cursor at 5 and packCount 9, packets 5 to 8 are sent and the cursor becomes 9. Failures
         * are returned as SEND_FAIL rather than thrown.
         */
        SDKError toSendVoice() {
            try {
                ArrayList<byte[]> opus = new ArrayList<>(Store.THIS.opus.packCount() - _nextOpusIdx);

                while (_nextOpusIdx < Store.THIS.opus.packCount()) {
                    opus.add(Store.THIS.opus.get(_nextOpusIdx, Store.Consumer.onlineHttp));
                    _nextOpusIdx++;
                }

                _http.sendVoice(opus);
                return null;
            } catch (Exception ioe) {
                return new SDKError(SDKError.Category.Network, SEND_FAIL, ioe);
            }
        }

        void toStop() throws SDKErrorException {
            _http.stop();
        }

        /**
         * Can be called repeatedly. After the first call, _http is null and nothing more happens.
         */
        public void deinit() {
            if (_http != null) {
                _http.quit();
                _http = null;
            }
        }

        /**
         * Checks the worker's result map in a fixed order: a recorded exception first, then any
         * HTTP code other than 0 or 200, then the result text. Code 501 maps to the Unknown_word
         * category and other codes to Network. A code of 0 or 200 with empty text returns false,
         * which keeps the poll going.
         */
        public boolean tryFetchResult() {
            SDKError sdkerror = (SDKError) _http.getResult().get("exception");
            String httpError = (String) _http.getResult().get("error");
            String httpResult = (String) _http.getResult().get("result");
            String url = (String) _http.getResult().get("url");
            Object codeObj = _http.getResult().get("code");
            int httpCode;
            if (codeObj == null) {
                httpCode = 0;
            } else {
                httpCode = (Integer) codeObj;
            }
            if (sdkerror != null) {
                setLastError(sdkerror);
                return true;
            }
            if (200 != httpCode && 0 != httpCode) {
                if (501 == httpCode) {
                    setLastError(new SDKError(SDKError.Category.Unknown_word, READ_FAIL, new RuntimeException("http code:" + httpCode + " message:" + httpError)));
                } else {
                    setLastError(new SDKError(SDKError.Category.Network, READ_FAIL, new RuntimeException("http code:" + httpCode + " message:" + httpError)));
                }
                return true;
            } else {
                if (TextUtils.isEmpty(httpResult)) {
                    return false;
                } else {
                    setResult(httpResult);
                    setURL(Response.getMp3URL(url));
                    return true;
                }

            }
        }

        private String _mp3URL;

        public void setURL(String url){
            _mp3URL = url;
        }

        public String getURL(){
            return _mp3URL;

        }

        private String _result;

        void setResult(String result) {

            _result = result;
        }

        String getResult() {
            return _result;
        }

        /**
         * Returns the worker's recorded exception, or null if there is none. It is checked on
         * every send tick.
         */
        public SDKError hasError() {
            return (SDKError) _http.getResult().get("exception");
        }
    }

}
