/*
 * Runs one online scoring session over a non-blocking TCP socket. It resolves the host, connects,
 * sends a start request, streams the stored opus packets, sends a stop request and reads back the
 * result. An EasyFlow state machine holds the session phase, and each state's entry hook starts
 * work or schedules a delayed poll on an Android Handler. The handler's message switch keeps
 * polling the socket and fires the event that moves the machine on. The Context object holds all
 * socket, buffer and timeout state that the hooks and polls share. On reaching the stopped state,
 * either the result or the error is forwarded to Arbitrator.THIS.
 */
package com.altemex.edu.oraleval.sdk.sep15.handlers;

import static au.com.ds.ef.FlowBuilder.on;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.SDKError.Category;
import com.altemex.edu.oraleval.sdk.sep15.intf.IHandler;
import com.altemex.edu.oraleval.sdk.sep15.intf.ISDK;
import com.altemex.edu.oraleval.sdk.sep15.intf.MessageProcessor;
import com.altemex.edu.oraleval.sdk.sep15.privprotocol.Attribute;
import com.altemex.edu.oraleval.sdk.sep15.privprotocol.Request;
import com.altemex.edu.oraleval.sdk.sep15.privprotocol.Response;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.SDKErrorException;
import com.altemex.edu.oraleval.sdk.sep15.utils.Store;
import com.altemex.edu.oraleval.sdk.sep15.utils.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class OnlinePriv implements IHandler<OnlinePriv.ExternalEvents> {

    /**
     * Negative codes placed in the SDKError built for each kind of network failure. The Network
     * category tells them apart from server codes, which are forwarded as received.
     */
    public static final int CONNECT_FAIL = -1;
    public static final int SEND_START_FAIL = -2;
    public static final int SEND_VOICE_FAIL = -3;
    public static final int SEND_STOP_FAIL = -4;
    public static final int READ_START_FAIL = -5;
    public static final int READ_STOP_FAIL = -6;
    /**
     * Lower bound, in milliseconds, for how long the start response may take. toStart raises it by
     * 500 ms for every ten characters of oral text.
     */
    static final int START_CHECK_MIN = 1000;
    static final int START_CHECK_PER_10_CHARACTERS = 500;
    /**
     * Milliseconds allowed for the result per ten characters of oral text; toStart turns this into
     * stopTimeout.
     */
    static final int RESULT_CHECK_PER_10_CHARACTERS = 1000;
    /**
     * Delays in milliseconds between polls of the connect, write, read and DNS steps.
     */
    static final int CONNECT_CHECK_INTERVAL = 100;
    static final int NETWORK_WRITE_INTERVAL = 350;
    static final int NETWORK_READ_INTERVAL = 200;
    static final int DNS_CHECK_INTERVAL = 50;
    /**
     * What-codes of the handler's messages. The switch in the constructor matches them by their
     * literal values, so any renumbering must update both places.
     */
    static final int MSG_STOP = 1;
    static final int MSG_CHECK_DNS = 2;
    static final int MSG_CHECK_CONNECT = 3;
    static final int MSG_CHECK_START = 4;
    static final int MSG_CHECK_RESULT = 5;
    static final int MSG_SEND_VOICE = 6;
    static final int MSG_CONTINUE_STOP = 7;
    final static String TAG = "OnlinePriv";
    /**
     * Set by every constructor call, so it refers to the most recently built instance.
     */
    public static OnlinePriv THIS;
    /**
     * Once true, the handler drops its messages and trigger ignores external events. It is set on
     * entry to stopped and by quit.
     */
    boolean _adrHStopped = false;
    /**
     * Retry counters for the polling loops. Each one is multiplied by its poll interval to
     * estimate the time spent waiting.
     */
    int _dnsCheckTime = 0;
    int _connectCheckTime = 0;
    int _startCheckTime = 0;
    int _stopCheckTime = 0;
    Handler _adrH;
    EasyFlow<Context> _sm;
    Context _cxt;
    private String _host;
    private int _port;

    @Override
    public void trigger(ExternalEvents event, HashMap<String, Object> params) {
        if (_adrHStopped) {
            LogBuffer.ONE.i(TAG, "ignore evternal event:" + event);
            return;
        }
        LogBuffer.ONE.i(TAG, "to handle evternal event:" + event);
        if (ExternalEvents.eGetResult.equals(event)) {
            _cxt.needResult(true);
            _cxt.safeTrigger(Events.getResult);
        } else {
            LogBuffer.ONE.w(TAG, "unhandled event:" + event);
        }
    }

    @Override
    public void quit() {
        _adrHStopped = true;
        _cxt.deinit();
    }

    /**
     * 发送到online模块的事件
     */
    public static enum ExternalEvents {
        eGetResult
    }

    /**
     * Creates the message handler first, then the Context, then the state machine. start() enters
     * dnsing, which begins the chain of polls. If building the Context fails, a Device error -1003
     * goes to the Arbitrator and no state machine is built.
     */
    public OnlinePriv(final ISDK parent, String host, int port) {
        Log.i(TAG, "new " + getClass().getSimpleName() + "@ t"
                + Thread.currentThread().getId());
        _host = host;
        _port = port;
        THIS = this;
        _adrH = parent.newHandler(getClass().getSimpleName(),
                new MessageProcessor() {

                    @Override
                    public void handleMessage(Message msg) {
                        // Messages queued before the stop are still delivered, so this guard keeps
                        // them from driving a finished session.
                        if (_adrHStopped) {
                            LogBuffer.ONE
                                    .w(TAG,
                                            "received message " + msg.what
                                                    + " after handler stopped");
                            return;
                        }
                        try {
                            boolean connected;
                            switch (msg.what) {
                                // MSG_CHECK_DNS polls whether the resolver thread has filled the
                                // address map.
                                case 2:
                                    if (_cxt.isDNSResolved()) {
                                        _cxt.trigger(Events.dnsOK);
                                        return;
                                    }
                                    // Allows 20 retries 50 ms apart, about one second, before
                                    // reporting "resolve domain timeout" as a DNS failure.
                                    if (_dnsCheckTime < 20) {
                                        _adrH.sendEmptyMessageDelayed(MSG_CHECK_DNS,
                                                DNS_CHECK_INTERVAL);
                                        ++_dnsCheckTime;
                                    } else {
                                        _cxt.setLastError(new SDKError(
                                                Category.Network,
                                                CONNECT_FAIL,
                                                new RuntimeException(
                                                        "resolve domain timeout")));
                                        _cxt.trigger(Events.dnsFailed);
                                    }
                                    break;
                                // MSG_CHECK_CONNECT completes the non-blocking connect. An
                                // exception from finishConnect means the connect failed outright.
                                case 3:
                                    try {
                                        connected = _cxt.isConnected();
                                    } catch (Exception ioe) {
                                        _cxt.setLastError(new SDKError(
                                                Category.Network,
                                                CONNECT_FAIL, ioe));
                                        _cxt.trigger(Events.connectFailed);
                                        return;
                                    }
                                    if (connected) {
                                        _cxt.trigger(Events.connectOK);
                                    } else {
                                        // Waits until the elapsed count reaches the configured
                                        // connect timeout. For a 3000 ms timeout, counts 0 to 29
                                        // reschedule (29 × 100 = 2900 < 3000), and at count 30 the
                                        // product 3000 is no longer less, so connectFailed fires.
                                        if (_connectCheckTime
                                                * CONNECT_CHECK_INTERVAL < parent
                                                .getCfg().getConnectTimeout()) {
                                            ++_connectCheckTime;
                                            _adrH.sendEmptyMessageDelayed(
                                                    MSG_CHECK_CONNECT,
                                                    CONNECT_CHECK_INTERVAL);
                                        } else {
                                            _cxt.setLastError(new SDKError(
                                                    Category.Network,
                                                    CONNECT_FAIL,
                                                    new RuntimeException(
                                                            "connect timeout "
                                                                    + (_connectCheckTime * CONNECT_CHECK_INTERVAL))));
                                            _cxt.trigger(Events.connectFailed);
                                        }
                                    }
                                    break;
                                // MSG_CHECK_START reads as much of the start response as has
                                // arrived. A fresh Response is parsed on each poll from the bytes
                                // kept in Context buffers.
                                case 4:
                                    Response rsp = new Response();
                                    SDKError err = _cxt.toReadStartResponse(rsp);
                                    if (err != null) {
                                        _cxt.setLastError(err);
                                        _cxt.trigger(Events.startFailed);
                                        return;
                                    }
                                    // FillDone marks a response whose head and body were both
                                    // parsed. Without it, the response is still incomplete and
                                    // polling goes on.
                                    if (rsp.FillDone) {
                                        if (rsp.Code == 0) {
                                            _cxt.setURL(rsp.getMp3URL());
                                            _cxt.trigger(Events.startOK);
                                        } else if (rsp.Code == 0xe006) {
                                            _cxt.setLastError(new SDKError(
                                                    Category.Unknown_word,
                                                    -2001, new RuntimeException(
                                                    "start response error, code:"
                                                            + rsp.Code)));
                                            _cxt.trigger(Events.startFailed);
                                        } else {
                                            _cxt.setLastError(new SDKError(Category.Server,
                                                    rsp.Code, new RuntimeException(
                                                    "start response error, code:"
                                                            + rsp.Code)));
                                            _cxt.trigger(Events.startFailed);
                                        }
                                    } else {
                                        // The elapsed time is estimated as polls × 200 ms. With
                                        // startTimeout 1500, the eighth poll gives 1600 > 1500 and
                                        // fails the start.
                                        if (_cxt.isStartTimeout(_startCheckTime
                                                * NETWORK_READ_INTERVAL)) {
                                            _cxt.setLastError(new SDKError(
                                                    Category.Network,
                                                    READ_START_FAIL,
                                                    new RuntimeException(
                                                            "start timeout in "
                                                                    + (_startCheckTime * NETWORK_READ_INTERVAL))));
                                            _cxt.trigger(Events.startFailed);
                                        } else {
                                            _startCheckTime++;
                                            _adrH.sendEmptyMessageDelayed(
                                                    MSG_CHECK_START,
                                                    NETWORK_READ_INTERVAL);
                                        }
                                    }
                                    break;
                                // MSG_CHECK_RESULT reads the stop response.
                                case 5:
                                    // Start and stop responses are read into the same head and
                                    // body buffers on one channel. While a start poll is still
                                    // queued, the result read is pushed back so the two responses
                                    // do not mix.
                                    if (_adrH.hasMessages(MSG_CHECK_START)) {
                                        _adrH.sendEmptyMessageDelayed(
                                                MSG_CHECK_RESULT,
                                                NETWORK_READ_INTERVAL);
                                        return;
                                    }
                                    rsp = new Response();
                                    err = _cxt.toReadStopResponse(rsp);
                                    if (err != null) {
                                        _cxt.setLastError(err);
                                        _cxt.trigger(Events.getResultFailed);
                                    }
                                    if (rsp.FillDone) {
                                        if (rsp.Code == 0) {
                                            _cxt.setResult(rsp.Value);
                                            _cxt.trigger(Events.gotResult);
                                        } else {
                                            _cxt.setLastError(new SDKError(Category.Server,
                                                    rsp.Code, new RuntimeException(
                                                    "stop response error, code:"
                                                            + rsp.Code)));
                                            _cxt.trigger(Events.getResultFailed);
                                        }
                                    } else {
                                        // Same estimate as for the start, checked against
                                        // stopTimeout. With 25 characters of text, stopTimeout is
                                        // 3000, so the sixteenth poll (3200 ms) fails.
                                        if (_cxt.isStopTimeout(_stopCheckTime
                                                * NETWORK_READ_INTERVAL)) {
                                            _cxt.setLastError(new SDKError(
                                                    Category.Network,
                                                    READ_STOP_FAIL,
                                                    new RuntimeException(
                                                            "stop timeout in "
                                                                    + (_stopCheckTime * NETWORK_READ_INTERVAL))));
                                            _cxt.trigger(Events.getResultFailed);
                                        } else {
                                            _stopCheckTime++;
                                            _adrH.sendEmptyMessageDelayed(
                                                    MSG_CHECK_RESULT,
                                                    NETWORK_READ_INTERVAL);
                                        }
                                    }
                                    break;
                                // MSG_SEND_VOICE writes the packets now in the store and repeats
                                // every 350 ms until a result is requested.
                                case 6:
                                    err = _cxt.toSendVoice();
                                    if (err != null) {
                                        _cxt.setLastError(err);
                                        _cxt.trigger(Events.sendVoiceFailed);
                                        return;
                                    }
                                    // Stops streaming once a result has been asked for. From here
                                    // the gettingResult entry hook does the final flush.
                                    if (_cxt.isNeedResult()) {
                                        _cxt.trigger(Events.getResult);
                                    } else {
                                        _adrH.sendEmptyMessageDelayed(
                                                MSG_SEND_VOICE,
                                                NETWORK_WRITE_INTERVAL);
                                    }
                                    break;
                                // MSG_CONTINUE_STOP retries the stop request until toStop reports
                                // it fully written. An exception thrown here reaches only the
                                // outer catch below.
                                case 7:
                                    if (!_cxt.toStop()) {
                                        _adrH.sendEmptyMessageDelayed(
                                                MSG_CONTINUE_STOP,
                                                NETWORK_READ_INTERVAL);
                                    }
                                    break;
                                // MSG_STOP asks for the result in the same way the external
                                // eGetResult does.
                                case 1:
                                    _cxt.trigger(Events.getResult);
                                    break;
                                default:
                                    LogBuffer.ONE.e(TAG, "unknown msg "
                                            + msg.what);
                            }
                        } catch (Exception e) {
                            // Any exception from a step is logged only. No event fires, so the
                            // state machine stays in its current state.
                            LogBuffer.ONE.e(TAG, "process message " + msg.what,
                                    e);
                        }
                    }
                });
        // Context construction can start DNS work. Its failure is reported at once, because no
        // state machine exists yet to report it.
        try {
            _cxt = new Context(_host, _port);
        } catch (Exception e) {
            SDKError err = new SDKError(Category.Device,
                    -1003, e);
            Arbitrator.THIS.trigger(Arbitrator.ExternalEvents.exOnlinePrivError_other,
                    Utils.getParam(err, "error"));
            return;
        }
        // The success path runs dnsing, connecting, starting, sendingVoice, gettingResult. Each
        // failure event leads from its state straight to stopped, which is also where success
        // ends.
        _sm = FlowBuilder
                .from(States.dnsing)
                .transit(
                        on(Events.dnsOK)
                                .to(States.connecting)
                                .transit(
                                        on(Events.connectOK)
                                                .to(States.starting)
                                                .transit(
                                                        on(Events.startOK)
                                                                .to(States.sendingVoice)
                                                                .transit(
                                                                        on(Events.getResult)
                                                                                .to(States.gettingResult)
                                                                                .transit(on(
                                                                                                Events.gotResult)
                                                                                                .finish(States.stopped),
                                                                                        on(Events.getResultFailed)
                                                                                                .finish(States.stopped)),
                                                                        on(Events.sendVoiceFailed)
                                                                                .finish(States.stopped)),
                                                        on(Events.startFailed)
                                                                .finish(States.stopped)),
                                        on(Events.connectFailed)
                                                .finish(States.stopped)),
                        on(Events.dnsFailed).finish(States.stopped));
        // The address may already be present, for example a literal IP filled in synchronously.
        // Otherwise, DNS polling begins.
        _sm.whenEnter(States.dnsing, new ContextHandler<Context>() {
            @Override
            public void call(Context _this) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.dnsing.toString());
                if (_this.isDNSResolved()) {
                    _this.trigger(Events.dnsOK);
                    return;
                }
                _adrH.sendEmptyMessageDelayed(MSG_CHECK_DNS,
                        DNS_CHECK_INTERVAL);
            }
        });
        // toConnect only starts the connect. Its completion is checked by MSG_CHECK_CONNECT polls.
        _sm.whenEnter(States.connecting, new ContextHandler<Context>() {
            @Override
            public void call(Context _this) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.connecting.toString());
                SDKError e = _this.toConnect();
                if (e != null) {
                    _this.setLastError(e);
                    _this.trigger(Events.connectFailed);
                } else {
                    _adrH.sendEmptyMessageDelayed(MSG_CHECK_CONNECT,
                            CONNECT_CHECK_INTERVAL);
                }
            }
        });
        // Sends the start request with device, user and text attributes plus a fresh random
        // session id. Reading the reply is left to MSG_CHECK_START.
        _sm.whenEnter(States.starting, new ContextHandler<Context>() {
            @Override
            public void call(Context _this) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.starting.toString());
                SDKError e = _this.toStart(parent.getDeviceInfo(),
                        parent.getDeviceID(), parent.getCfg().getUid(),
                        UUID.randomUUID().toString(), parent.getAppKey(),
                        parent.getCfg().getOralText(),
                        parent.getCfg().getServiceType());
                if (e != null) {
                    _this.setLastError(e);
                    _this.trigger(Events.startFailed);
                } else {
                    _adrH.sendEmptyMessageDelayed(MSG_CHECK_START,
                            NETWORK_READ_INTERVAL);
                }
            }
        });
        // Starts the periodic voice upload. Each tick reschedules itself until needResult is set.
        _sm.whenEnter(States.sendingVoice, new ContextHandler<Context>() {
            @Override
            public void call(Context _this) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.sendingVoice.toString());
                _adrH.sendEmptyMessageDelayed(MSG_SEND_VOICE,
                        NETWORK_WRITE_INTERVAL);
            }
        });
        _sm.whenEnter(States.gettingResult, new ContextHandler<Context>() {
            @Override
            public void call(Context _this) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.gettingResult.toString());
                // Cancels the pending voice tick, so only this hook writes to the send buffer from
                // now on.
                _adrH.removeMessages(MSG_SEND_VOICE);
                // Flushes any packets or partial frame still unsent before the stop request is
                // built.
                SDKError voiceErr = _this.toSendVoice();
                if (voiceErr != null) {
                    _this.setLastError(voiceErr);
                    _this.trigger(Events.getResultFailed);
                    return;
                }
                // Switches the send buffer over to the stop request only if everything was
                // written. If not, toStop retries the voice first.
                _this.stopSendVoice();
                try {
                    // When the stop request cannot be written completely now, MSG_CONTINUE_STOP
                    // keeps retrying. Reading the result is scheduled either way.
                    if (!_this.toStop()) {
                        _adrH.sendEmptyMessageDelayed(MSG_CONTINUE_STOP,
                                NETWORK_READ_INTERVAL);
                    }
                    _adrH.sendEmptyMessageDelayed(MSG_CHECK_RESULT,
                            NETWORK_READ_INTERVAL);
                } catch (Exception e) {
                    _this.trigger(Events.getResultFailed);
                }
            }
        });
        // Reports the outcome exactly once. Setting the stopped flag first blocks later polls and
        // external triggers.
        _sm.whenEnter(States.stopped, new ContextHandler<Context>() {
            @Override
            public void call(Context _this) throws Exception {
                LogBuffer.ONE.d(TAG, "SM>>" + States.stopped.toString());
                _adrHStopped = true;
                if (_this.getLastError() != null) {
                    LogBuffer.ONE.e(TAG,
                            "error:" + _this.getLastError(),
                            _this.getLastError().exp);
                    HashMap<String, Object> param = Utils.getParam(
                            _this.getLastError(), "error");
                    // Adds two flags to each report: "dns" tells whether a name lookup was needed,
                    // and "port" is true for any port other than 80.
                    param.put("dns", _this.needDns);
                    param.put("port", _port == 80 ? false : true);
                    // Tells DNS and connect failures apart from all others by the last event, so
                    // the Arbitrator gets a specific event for each.
                    if (_this.getLastEvent().equals(
                            Events.dnsFailed)) {
                        Arbitrator.THIS.trigger(
                                Arbitrator.ExternalEvents.exOnlinePrivError_dns,
                                param);
                    } else if (_this.getLastEvent().equals(
                            Events.connectFailed)) {
                        Arbitrator.THIS.trigger(
                                Arbitrator.ExternalEvents.exOnlinePrivError_conn,
                                param);
                    } else {
                        Arbitrator.THIS.trigger(
                                Arbitrator.ExternalEvents.exOnlinePrivError_other,
                                param);
                    }
                } else {
                    // Reaching stopped with neither an error nor a result is still reported, as an
                    // "unknown" Network error -1.
                    if (_this.getResult() == null) {
                        LogBuffer.ONE.e(TAG,
                                "nor error neither result");
                        Arbitrator.THIS.trigger(
                                Arbitrator.ExternalEvents.exOnlinePrivError_other,
                                Utils.getParam(new SDKError(
                                        Category.Network, -1,
                                        new RuntimeException(
                                                "unknown")), "error"));
                    } else {
                        LogBuffer.ONE.i(TAG, "result:"
                                + _this.getResult());
                        HashMap<String, Object> p = Utils.getParam(
                                _this.getResult(), "result");
                        // A successful report also carries the mp3 URL taken from the start
                        // response.
                        p.put("url", _this.getURL());
                        p.put("dns", _this.needDns);
                        p.put("port", _port == 80 ? false : true);
                        Arbitrator.THIS.trigger(
                                Arbitrator.ExternalEvents.exOnlinePrivResult,
                                p);
                    }
                }
            }
        });
        // Entering the initial state runs the dnsing hook with this Context.
        _sm.start(_cxt);
    }

    public static enum Events implements EventEnum {
        dnsFailed, dnsOK, connectFailed, connectOK, startOK, startFailed, sendVoiceFailed, getResult, gotResult, getResultFailed,
    }

    public static enum States implements StateEnum {
        dnsing, connecting, starting, sendingVoice, gettingResult, stopped,
    }

    /**
     * Per-session connection state. It is touched by the state hooks and the handler polls, and
     * _addr is also written by the resolver thread.
     */
    static class Context extends StatefulContext {
        /**
         * Host strings that match this pattern are used directly as addresses, with no background
         * lookup.
         */
        static Pattern IP4 = Pattern.compile("([0-9.]+){4}");
        /**
         * Concurrent because the resolver thread writes it while the handler thread polls its
         * size. It holds at most the one configured host.
         */
        final ConcurrentHashMap<String, SocketAddress> _addr = new ConcurrentHashMap<String, SocketAddress>(
                1);
        /**
         * Whether a background lookup was started. It is reported as the "dns" flag.
         */
        final boolean needDns;
        SocketChannel _sc;
        /**
         * Reusable 1200-byte frame buffer. After the voice is done, stopSendVoice nulls it, and
         * toStop replaces it with the stop request.
         */
        ByteBuffer _lastSendBB = ByteBuffer.allocate(1200);
        /**
         * Body buffer sized from the parsed head's BodyLen. It stays null until a full head has
         * been read.
         */
        ByteBuffer _lastRecvBody = null;
        /**
         * Fixed 8-byte response head. Its position keeps the read progress between polls.
         */
        ByteBuffer _lastRecvHead = ByteBuffer.wrap(new byte[8]);
        /**
         * False while the current frame is only partly written. The next send resumes that frame
         * before building a new one.
         */
        boolean _lastSendBBDone = true;
        /**
         * Set once every voice packet has been written. toStop then moves on to the stop request.
         */
        boolean _voiceSent = false;
        /**
         * Index of the next opus packet in the store to be packed into a frame.
         */
        int _nextOpusIdx;
        int startTimeout = START_CHECK_MIN;
        int stopTimeout;
        SDKError lastError;
        private String _result;
        private boolean _needResult;
        private String _mp3URL;

        public SDKError getLastError() {
            return lastError;
        }

        public void setLastError(SDKError lastError) {
            this.lastError = lastError;
        }

        /**
         * Registers a matching host at once. For any other host, it starts a thread that adds the
         * address when done, and isDNSResolved polls for that.
         */
        Context(final String host, final int port) {
            super("cOnlinePriv");
            if (IP4.matcher(host).matches()) {
                needDns = false;
                _addr.put(host, new InetSocketAddress(host, port));
                return;
            }
            needDns = true;
            // resolve the host name off the handler thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _addr.put(host, new InetSocketAddress(host, port));
                    } catch (Exception e) {
                        LogBuffer.ONE.e(
                                TAG,
                                "resolve dns",
                                e);
                    }
                }
            }).start();
        }

        /**
         * True once the address map has an entry. toConnect relies on this before it is called.
         */
        boolean isDNSResolved() {
            return _addr.size() > 0;
        }

        /**
         * Makes one write attempt that may be partial. It returns true only when the buffer has
         * nothing left, so a caller retries later with the same buffer and its position.
         */
        public static boolean tryFullWrite(ByteChannel chan, ByteBuffer bb)
                throws IOException {
            int wr = chan.write(bb);
            if (wr > 0) {
                LogBuffer.ONE.i(TAG,
                        "wrote " + wr + " bytes to network as required "
                                + bb.limit());
            }
            return bb.limit() == bb.position();
        }

        /**
         * Reads once into the free space of bb. It returns true when bb is full, so the read can
         * resume on later polls.
         */
        public boolean tryFullRead(ByteChannel chan, ByteBuffer bb)
                throws IOException {
            int rd = chan.read(bb);
            if (rd > 0) {
                LogBuffer.ONE.i(TAG, "read " + rd + " bytes from network");
            }
            return bb.limit() == bb.position();
        }

        /**
         * Strictly greater: a duration equal to the timeout still counts as in time.
         */
        boolean isStartTimeout(int duration) {
            return duration > startTimeout;
        }

        boolean isStopTimeout(int duration) {
            return duration > stopTimeout;
        }

        /**
         * Fills the head, then the body, across as many polls as it takes. An IO failure comes
         * back as a READ_STOP_FAIL error rather than being thrown.
         */
        SDKError toReadStopResponse(Response rsp) {
            SDKError e = null;
            try {
                if (tryFullRead(_sc, _lastRecvHead)) {
                    rsp.setHead(_lastRecvHead.array());
                    // The body buffer is allocated only once per response. On later polls, the
                    // bytes already read stay in place.
                    if (_lastRecvBody == null) {
                        _lastRecvBody = ByteBuffer.wrap(new byte[rsp.BodyLen]);
                    }
                    if (tryFullRead(_sc, _lastRecvBody)) {
                        byte[] body = _lastRecvBody.array();
                        rsp.setBody(body);
                    }
                }
            } catch (Exception ioe) {
                e = new SDKError(Category.Network, READ_STOP_FAIL,
                        ioe);
            }
            return e;
        }

        /**
         * Works like toReadStopResponse, but with READ_START_FAIL as its error code.
         */
        SDKError toReadStartResponse(Response rsp) {
            SDKError e = null;
            try {
                if (tryFullRead(_sc, _lastRecvHead)) {
                    rsp.setHead(_lastRecvHead.array());
                    if (_lastRecvBody == null) {
                        _lastRecvBody = ByteBuffer.wrap(new byte[rsp.BodyLen]);
                    }
                    if (tryFullRead(_sc, _lastRecvBody)) {
                        byte[] body = _lastRecvBody.array();
                        rsp.setBody(body);
                        // Clears both buffers after a complete start response, so the stop
                        // response that follows is read from empty buffers.
                        _lastRecvHead.clear();
                        _lastRecvBody = null;
                    }
                }
            } catch (Exception ioe) {
                e = new SDKError(Category.Network, READ_START_FAIL,
                        ioe);
            }
            return e;
        }

        /**
         * Resumes any partly written frame, then packs the waiting packets into frames and writes
         * them. It stops at the first short write and returns a network error instead of throwing.
         */
        SDKError toSendVoice() {
            SDKError e = null;
            int leftSpace;
            byte[] opus;
            try {
                if (!_lastSendBBDone) {
                    _lastSendBBDone = tryFullWrite(_sc, _lastSendBB);
                }
                // A new frame is built only after the previous one is fully out. A short write
                // ends the loop, and the next call resumes it.
                while (_lastSendBBDone
                        && _nextOpusIdx < Store.THIS.opus.packCount()) {
                    // Caps the total packet bytes in one frame at 1182.
                    leftSpace = 1182;
                    _lastSendBB.clear();
                    Request.putVoiceHeadButLeaveBodyLengthUnknown(_lastSendBB);
                    while (_nextOpusIdx < Store.THIS.opus.packCount()) {
                        opus = Store.THIS.opus.get(_nextOpusIdx,
                                Store.Consumer.onlinePriv);
                        // A packet is added only if it is strictly smaller than the space left.
                        // For example, with 300 bytes left, a 300-byte packet waits for the next
                        // frame.
                        if (leftSpace <= opus.length) {
                            break;
                        }
                        _lastSendBB.put(opus);
                        leftSpace -= opus.length;
                        _nextOpusIdx++;
                    }
                    // The tail and the final body length are written after the packets, once the
                    // body size is known.
                    Request.putVoiceTail(_lastSendBB);
                    Request.setFinalBodyLen(_lastSendBB);
                    // Flips the buffer from filling to draining, so the write covers exactly the
                    // bytes just packed.
                    _lastSendBB.flip();
                    _lastSendBBDone = tryFullWrite(_sc, _lastSendBB);
                }
            } catch (Exception ioe) {
                e = new SDKError(Category.Network, SEND_VOICE_FAIL,
                        ioe);
            }
            return e;
        }

        /**
         * Hands the send buffer over to the stop request, but only once every voice packet is
         * fully written.
         */
        void stopSendVoice() {
            if (_lastSendBBDone && _nextOpusIdx >= Store.THIS.opus.packCount()) {
                _voiceSent = true;
                // Setting done to false with a null buffer tells toStop to build the stop request.
                _lastSendBBDone = false;
                _lastSendBB = null;
            }
        }

        /**
         * Returns true once the stop request is fully written, and false when a later call must
         * continue. Failures are thrown as SDKErrorException.
         */
        boolean toStop() throws SDKErrorException {
            if (!_voiceSent) {
                // voice still unsent, or a packet partly written, goes out before the stop request
                SDKError e = toSendVoice();
                if (e != null) {
                    throw new SDKErrorException(e);
                }
                stopSendVoice();
                if (!_voiceSent) {
                    return false;
                }
            }
            // Builds the stop request once, as request type 16 with no attributes. Later calls
            // keep writing what remains of that same buffer.
            if (!_lastSendBBDone) {
                try {
                    if (_lastSendBB == null) {
                        Request req = new Request(
                                16,
                                new HashSet<Attribute>());
                        byte[] load = req.ToBytes();
                        _lastSendBB = ByteBuffer.wrap(load);
                    }
                    int wr = _sc.write(_lastSendBB);
                    if (_lastSendBB.hasRemaining()) {
                        LogBuffer.ONE.w(TAG,
                                "short wrote for stop:" + wr);
                        _lastSendBBDone = false;
                    } else {
                        _lastSendBBDone = true;
                    }
                } catch (Exception ioe) {
                    throw new SDKErrorException(new SDKError(
                            Category.Network, SEND_STOP_FAIL, ioe));
                }
            }
            // False after a short write, so callers reschedule MSG_CONTINUE_STOP.
            return _lastSendBBDone;
        }

        /**
         * Writes the start request in one call, and a short write counts as a failure. On success
         * it sets both response timeouts from the length of the text.
         */
        SDKError toStart(String info, String did, String uid, String sessionid,
                         String appkey, String text, String serviceType) {
            int newTimeout;
            Set<Attribute> attrs = new HashSet<Attribute>(10);
            attrs.add(new Attribute(2, "opus"));
            attrs.add(new Attribute(19, info));
            attrs.add(new Attribute(18, did));
            // A null uid is replaced by the device id, so the uid attribute is always present.
            if (uid != null) {
                attrs.add(new Attribute(12, uid));
            } else {
                attrs.add(new Attribute(12, did));
            }
            attrs.add(new Attribute(29, "1"));
            attrs.add(new Attribute(24, text));
            attrs.add(new Attribute(25, serviceType));
            attrs.add(new Attribute(28, sessionid));
            for (Attribute a : attrs) {
                LogBuffer.ONE.i(
                        TAG,
                        String.format("%x:%s", a.Code,
                                a.Value));
            }
            // the app key is added after logging so it stays out of the log
            attrs.add(new Attribute(13, appkey));
            try {
                Request req = new Request(1, attrs);
                byte[] load = req.ToBytes();
                int wr = _sc.write(ByteBuffer.wrap(load));
                if (wr != load.length) {
                    return new SDKError(Category.Network, SEND_START_FAIL,
                            new RuntimeException("short write for start:" + wr));
                }
            } catch (Exception ioe) {
                return new SDKError(Category.Network, SEND_START_FAIL,
                        ioe);
            }
            // Rounds the length up to whole tens of characters. A 25-character text gives (25 + 9)
            // / 10 = 3, so 3 × 500 = 1500, which exceeds 1000 and becomes the start timeout. An
            // empty text gives 0 and leaves 1000 in place.
            newTimeout = (text.length() + 9) / 10 * START_CHECK_PER_10_CHARACTERS;
            if (newTimeout > startTimeout) {
                startTimeout = newTimeout;
            }
            // Has no lower bound. A 25-character text gives 3 × 1000 = 3000 ms, while an empty
            // text gives 0, so a stop wait times out after its first reschedule.
            stopTimeout = (text.length() + 9) / 10
                    * RESULT_CHECK_PER_10_CHARACTERS;
            return null;
        }

        /**
         * Opens a non-blocking channel and starts connecting to the first stored address. It
         * returns an error instead of throwing; completion is checked through isConnected.
         */
        SDKError toConnect() {
            try {
                _sc = SocketChannel.open();
                _sc.configureBlocking(false);
                Iterator<SocketAddress> iterator = _addr.values().iterator();
                if (iterator.hasNext()) {
                    SocketAddress a = iterator.next();
                    _sc.connect(a);
                }
            } catch (Exception ioe) {
                return new SDKError(Category.Network, CONNECT_FAIL,
                        ioe);
            }
            return null;
        }

        /**
         * finishConnect returns false while the connect is still pending, and throws if it failed.
         */
        boolean isConnected() throws IOException {
            return _sc.finishConnect();
        }

        public void needResult(boolean b) {
            _needResult = b;
        }

        public boolean isNeedResult() {
            return _needResult;
        }

        /**
         * Closes the channel and ignores any error from closing. Nulling the field makes a second
         * call do nothing.
         */
        public void deinit() {
            if (_sc != null) {
                try {
                    _sc.close();
                } catch (Exception e) {
                }
                _sc = null;
            }
        }

        void setResult(String result) {
            _result = result;
        }

        String getResult() {
            return _result;
        }

        public void setURL(String mp3URL) {
            _mp3URL = mp3URL;
        }

        public String getURL() {
            return _mp3URL;
        }
    }
}
