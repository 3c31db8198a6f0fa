/*
 * Runs one online evaluation session on its own background thread: dispatch queues command 1
 * (connect), 5 (audio chunk) and 4 (finish) as messages, and handleMessage processes them in
 * posting order. Connecting opens a TCP channel to the custom host, or to the shared default
 * server, and tries the other listed servers when that fails. It then writes a start packet and
 * polls for the start response with message 3. Audio is cut into 640-byte frames, encoded by
 * OpusEncoder, length-prefixed into audioBuffer and sent in command-17 packets. Finishing flushes
 * the rest, sends command 16 and reads the result, while every error closes the channel, frees the
 * encoder, quits the thread and sends command 9 to the listener.
 */
package cn.gardario.oraleval.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

final class OnlineEvalHandler extends Handler {
    private static final String      TAG               = "OralEvalSdk-OnlineBGT";

    /**
     * Session socket; replaced by the fallback server's channel when the first connect fails, and
     * closed on success or on any reported error.
     */
    private SocketChannel            channel;
    private RecordingHandler         listener;
    /**
     * Tagged text fields sent in both the start (1) and finish (16) packets; the tag-24 entry also
     * sets timeoutFactor in openChannel.
     */
    private Set<TextHolder>          params;
    private OpusEncoder              encoder;
    /**
     * Scratch output for one encoded frame, sized to a raw 640-byte frame.
     */
    private byte[]                   frameBuffer;
    /**
     * Encoded frames waiting to be sent, each preceded by a 2-byte little-endian length;
     * audioLength is the fill position.
     */
    private byte[]                   audioBuffer;
    private String                   serverHost;
    private int                      serverPort;
    /**
     * Counts raw input bytes (640 per frame) since the last send, not encoded bytes; reaching 8320
     * (13 frames) triggers a send.
     */
    private int                      accumulatedBytes;
    private int                      audioLength;
    private HandlerThread            thread;

    private static String[]          serverList        = new String[] {
            "esb.speech-service.example", "esg.speech-service.example", "eval.speech-service.example" };
    private static String            lastServer        = serverList[serverList.length - 1];
    /**
     * Host-to-address cache shared by all instances and touched only inside the static
     * synchronized methods.
     */
    private static HashMap<String, InetAddress> resolvedAddresses = new HashMap<String, InetAddress>(
            serverList.length);

    /**
     * Static, so a fallback host chosen by one session becomes the first server tried by every
     * later session.
     */
    private static String            defaultServer     = lastServer;

    private volatile boolean         running           = false;

    /**
     * The thread is started before getLooper is called so the handler binds to its looper, and
     * every handleMessage call then runs on that thread.
     */
    public static OnlineEvalHandler create() {
        HandlerThread thread = new HandlerThread("OralEvalSDK-onlineThread");
        thread.start();
        OnlineEvalHandler handler = new OnlineEvalHandler(thread.getLooper());
        handler.thread = thread;
        return handler;
    }

    private OnlineEvalHandler(Looper looper) {
        super(looper);
    }

    /**
     * Must run before command 1 is dispatched, because handleMessage, bufferFrame and fetchResult
     * use the params, encoder and buffers set here.
     */
    public final void configure(RecordingHandler recordingHandler, String serverHost, int serverPort,
                      Set<TextHolder> params, int timeout) {
        this.listener = recordingHandler;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.params = params;
        this.timeoutMs = timeout;
        frameBuffer = new byte[640];

        encoder = new OpusEncoder();
        audioBuffer = new byte[8320];
        accumulatedBytes = 0;
        Log.i(TAG, "try online");
    }

    /**
     * Quitting the looper drops any pending messages; if the join is interrupted the method
     * returns without waiting further.
     */
    public final void stop() {
        thread.quit();
        try {
            thread.join();
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Commands 1 and 4 carry no data; 5 carries the read result in arg1 and the audio bytes in
     * obj, and any other code is logged and dropped.
     */
    public final void dispatch(int message, int arg1, Object obj) {
        Log.i(TAG, "processAudioOnline to process " + message);
        switch (message) {
            case 1:
            case 4:
                sendEmptyMessage(message);
                break;
            case 5:
                sendMessage(obtainMessage(message, arg1, 0, obj));
                break;
            default:
                Log.e(TAG, "unknown message: " + message);
                break;
        }
    }

    @Override
    public final void handleMessage(Message msg) {

        Log.i(TAG, "onlineWorkingHandler to process " + msg.what);

        switch (msg.what) {
            case 1:

                // connect TCP socket to server
                try {
                    // openChannel only creates the channel and sets its read timeout; connecting
                    // happens below.
                    channel = openChannel();
                } catch (IOException e) {
                    // Queued audio messages are dropped so nothing is written on a session that
                    // has already failed.
                    if (hasMessages(5)) {
                        removeMessages(5);
                    }
                    reportError(IOralEvalSDK.Error.Network, e);
                    return;
                }
                if (channel != null) {
                    String serverAddress;
                    int serverPort;
                    // With no custom host, the default server is looked up through the static
                    // cache and always uses port 8085.
                    if (!TextUtils.isEmpty(serverHost)) {
                        serverAddress = serverHost;
                        serverPort = this.serverPort;
                        Log.i(TAG, "use custom server " + serverHost);
                    } else {
                        serverAddress = resolveHost(defaultServer);
                        serverPort = 8085;
                        Log.i(TAG, "try system server " + defaultServer + ":" + serverAddress);
                    }
                    try {
                        if (serverAddress == null) {
                            // the default server can't be resolved: look for another like any failed connect
                            throw new UnknownHostException(defaultServer);
                        }
                        // The connect timeout is timeoutMs, or 1000 ms when it is negative.
                        channel.socket()
                                .connect(new InetSocketAddress(serverAddress, serverPort),
                                        timeoutMs < 0 ? 1000 : timeoutMs);
                    } catch (IOException e) {
                        try {
                            channel.close();
                        } catch (Exception e1) {
                            // just close a channel, catch this to avoid crash
                        }
                        Log.i(TAG, "connecting to " + defaultServer + ":" + serverAddress + " failed");
                        // The host that just failed is skipped; on success it becomes the default
                        // for later sessions and the connected channel carries this session.
                        Pair<SocketChannel, String> result = findFallbackServer(defaultServer);
                        if (null != result) {
                            defaultServer = result.second;
                            channel = result.first;
                            Log.i(TAG, "update default server to " + defaultServer);
                        } else {
                            if (hasMessages(5)) {
                                removeMessages(5);
                            }
                            reportError(IOralEvalSDK.Error.Network, e);
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        Log.i(TAG, "connecting to " + defaultServer + ":" + serverAddress + " failed");
                        try {
                            channel.close();
                        } catch (Exception e2) {
                            // close dead connection
                        }
                        Log.e(TAG, "connecting server", e);
                        if (hasMessages(5)) {
                            removeMessages(5);
                        }
                        reportError(IOralEvalSDK.Error.Network, e);
                        return;
                    }
                }

                // write start package
                try {
                    // The start packet carries every param and an empty payload.
                    RequestPacket packet = new RequestPacket(1, params);
                    channel.write(ByteBuffer.wrap(packet.toBytes()));
                } catch (IOException e) {
                    if (hasMessages(5)) {
                        removeMessages(5);
                    }
                    reportError(IOralEvalSDK.Error.Network, e);
                    return;
                }

                // First start-response poll after one second; case 3 keeps re-polling every 260
                // ms.
                sendEmptyMessageDelayed(3, 1000L);
                // record can start now
                listener.sendCommand(11, 0, null);
                break;
            case 3: {
                // poll the start response until it arrives
                if (!handleStartResponse()) {
                    sendEmptyMessageDelayed(3, 260L);
                }
            }
                break;
            case 4:
                fetchResult();
                break;
            case 5:
                onAudioRead(msg.arg1, (byte[]) msg.obj);
                break;

            default:
                Log.e(TAG, "unknown message:" + msg.what);
                break;
        }
    }

    /**
     * Reads the start response synchronously if it is still pending, flushes buffered audio, sends
     * the finish packet, and reads the final response in up to three attempts that each wait one
     * socket read timeout.
     */
    private void fetchResult() {
        try {
            String asrResult = "";
            // A queued message 3 means the start response has not been consumed yet and must be
            // read before the final one.
            if (null != channel && this.hasMessages(3)) {
                Log.i(TAG, "to get start result...");
                ResponseReader response = new ResponseReader(channel);
                if (response.code != 0) {
                    reportError(IOralEvalSDK.Error.Server, new Exception("server response code to start:"
                            + response.code));
                    if (hasMessages(5)) {
                        removeMessages(5);
                    }
                    return;
                }
                Log.i(TAG, "server response start with success");
                removeMessages(3);
            }

            // Non-empty audioLength holds frames not yet sent, for example the padded last frame
            // from encodeShortFrame.
            if (audioLength > 0) {
                RequestPacket packet = new RequestPacket(17,
                        new HashSet<TextHolder>(), audioBuffer, 0, audioLength);
                ByteBuffer buffer = ByteBuffer.wrap(packet.toBytes());
                int sent = 0;
                // A single write may send only part of the buffer, so the loop adds up the bytes
                // written until the whole packet is out.
                do {
                    sent += channel.write(buffer);
                } while (sent < buffer.limit());
                Log.i(TAG, "sent " + sent + " bytes of audio package");
                audioLength = 0;
            }

            RequestPacket packet = new RequestPacket(16, params);
            channel.write(ByteBuffer.wrap(packet.toBytes()));
            int retryTime = 0;
            int maxRetryTime = 2;
            SocketTimeoutException timeout = null;
            // retryTime goes 1, 2, 3 before the check fails, so three reads are tried; only read
            // timeouts lead to another try.
            while (retryTime <= maxRetryTime) {
                try {
                    retryTime++;
                    ResponseReader response = new ResponseReader(channel);
                    if (response.code != 0) {
                        if (hasMessages(5)) {
                            removeMessages(5);
                        }
                        reportError(IOralEvalSDK.Error.Server, new Exception("server response code:"
                                + response.code));
                        return;
                    }

                    // On success the channel, thread and encoder are released before the result is
                    // forwarded.
                    asrResult = response.message;
                    try {
                        channel.close();
                    } catch (Exception e) {
                        // just close a channel, catch this to avoid crash
                    }
                    thread.quit();
                    encoder.destroy();
                    break;
                } catch (SocketTimeoutException timeoutException) {
                    timeout = timeoutException;
                } catch (Exception e1) {
                    if (hasMessages(5)) {
                        removeMessages(5);
                    }
                    reportError(IOralEvalSDK.Error.Network, e1);
                    return;
                }
            }
            // retryTime above maxRetryTime means all three reads timed out and is reported as a
            // network error; otherwise the reply had an empty message and is reported as a server
            // error.
            if (TextUtils.isEmpty(asrResult)) {
                if (retryTime > maxRetryTime) {
                    if (hasMessages(5)) {
                        removeMessages(5);
                    }
                    reportError(IOralEvalSDK.Error.Network, timeout);
                } else {
                    if (hasMessages(5)) {
                        removeMessages(5);
                    }
                    reportError(IOralEvalSDK.Error.Server, new RuntimeException(timeout));
                }
            } else {
                // The result text goes to the listener as command 7 with arg 2.
                listener.sendCommand(7, 2, asrResult);
            }
        } catch (IOException e2) {
            if (hasMessages(5)) {
                removeMessages(5);
            }
            reportError(IOralEvalSDK.Error.Network, e2);
            return;
        }
    }

    /**
     * Returns true when polling should stop, including on errors and when there is no channel;
     * only a read timeout returns false.
     */
    private boolean handleStartResponse() {
        if (null == channel) {
            return true;
        }
        try {
            final ResponseReader response = new ResponseReader(channel);

            try {
                String session = "";
                // The tag-28 entry holds the session text; if none is present the session stays
                // empty.
                for (TextHolder textHolder : response.entries.toArray(new TextHolder[0])) {
                    if (28 == textHolder.tag) {
                        session = textHolder.text;
                        Log.i(TAG, "session: " + session);
                        break;
                    }
                }

                // The session text must have at least three colon-separated parts, used in reverse
                // order in the URL; fewer parts throw inside this try and only log, so the
                // playback URL is optional.
                String[] info = session.split(":");
                String url = "http://edu.speech-service.example:9088/WebAudio-1.0-SNAPSHOT/audio/play/"
                        + info[2] + "/" + info[1] + "/" + info[0];
                Log.i(TAG, "url = " + url);
                // Command 12 hands the playback URL to the listener.
                listener.sendCommand(12, 0, url);
            } catch (Exception e) {
                Log.e(TAG, "can not get playback url", e);
            }

            // A non-zero code is reported but still returns true, which stops the polling.
            if (response.code != 0) {
                reportError(IOralEvalSDK.Error.Server, new Exception("server response code:" + response.code));
            } else {
                Log.i(TAG, "Start Success");
            }
            return true;
        } catch (SocketTimeoutException timeout) {
            return false;
        } catch (IOException e) {
            reportError(IOralEvalSDK.Error.Network, e);
            return true;
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "oom on start response, may be server hijack");
            reportError(IOralEvalSDK.Error.Network, new Exception("oom on start response, may be server hijack"));
            return true;
        }
    }

    /**
     * Encodes one 640-byte frame, appends it with its length prefix, and sends the buffer once 13
     * raw frames have accumulated. Example: dataSize 300 gives the prefix bytes 0x2C, 0x01.
     */
    private void bufferFrame(byte[] frame) {
        accumulatedBytes += 640;
        int dataSize = encoder.encodeFrame(frame, frameBuffer);
        audioBuffer[audioLength++] = (byte) dataSize;
        audioBuffer[audioLength++] = (byte) ((dataSize & 0x0000FF00) >> 8);
        System.arraycopy(frameBuffer, 0, audioBuffer, audioLength, dataSize);
        audioLength += dataSize;
        // 13 × 640 = 8320, so a full read from onAudioRead causes exactly one send.
        if (accumulatedBytes >= 8320) {
            int sent = 0;
            try {
                RequestPacket packet = new RequestPacket(17,
                        new HashSet<TextHolder>(), audioBuffer, 0, audioLength);
                ByteBuffer buffer = ByteBuffer.wrap(packet.toBytes());
                do {
                    try {
                        sent += channel.write(buffer);
                    } catch (ClosedChannelException e) {
                        Log.e(TAG, "NIO ERROR:ClosedChannelException");
                        if (this.hasMessages(5)) {
                            this.removeMessages(5);
                        }
                        reportError(IOralEvalSDK.Error.Network, e);
                        return;
                    }
                } while (sent < buffer.limit());
            } catch (IOException e) {
                Log.e(TAG, "sending audio", e);
            }
            // Counters reset even after a failed write, so buffering starts over with the next
            // frame.
            audioLength = 0;
            accumulatedBytes = 0;
            Log.i(TAG, "sent " + sent + " bytes of audio package");
        }
    }

    /**
     * Encodes a chunk shorter than a full read as the last frame and queues command 4, so a short
     * read ends the session.
     */
    private void encodeShortFrame(byte[] input) {
        Log.e(TAG, "AudioRecord.read returns less than required");
        byte[] data = new byte[640];
        System.arraycopy(data, 0, frameBuffer, 0, data.length);
        // The frame's bytes are appended but not sent here; fetchResult flushes them when message
        // 4 runs.
        int dataSize = encoder.encodeFrame(input, frameBuffer);
        audioBuffer[audioLength++] = (byte) dataSize;
        audioBuffer[audioLength++] = (byte) ((dataSize & 0x0000FF00) >> 8);
        System.arraycopy(frameBuffer, 0, audioBuffer, audioLength, dataSize);
        audioLength += dataSize;

        this.sendEmptyMessage(4);
    }

    /**
     * Default 5 gives a read timeout of 500 × 6 = 3000 ms; openChannel replaces it with the length
     * of the tag-24 text.
     */
    private int timeoutFactor = 5;
    /**
     * Connect timeout from configure; negative values are replaced with 1000 ms at connect time.
     */
    private int timeoutMs;

    private void onAudioRead(int readResult, byte[] audioData) {

        // A negative read result ends the session as an audio device error.
        if (readResult < 0) {
            if (hasMessages(5)) {
                removeMessages(5);
            }
            reportError(IOralEvalSDK.Error.AudioDevice, new Exception("reading audio record failed"));
            return;
        }

        // audio is encoded in frames of 640 bytes
        byte[] frame = new byte[640];
        // A full 8320-byte read is 13 whole frames and keeps the session streaming.
        if (readResult == 8320) {
            int maxIdx = 13;
            for (int idx = 0; idx < maxIdx; idx++) {
                System.arraycopy(audioData, idx * 640, frame, 0, 640);
                bufferFrame(frame);
            }
        } else if (readResult > 640) {
            int maxIdx = readResult / 640;
            int idx;
            for (idx = 0; idx < maxIdx; idx++) {
                System.arraycopy(audioData, idx * 640, frame, 0, 640);
                bufferFrame(frame);
            }
            Arrays.fill(frame, (byte) 0);
            System.arraycopy(audioData, idx * 640, frame, 0, readResult - idx * 640);
            encodeShortFrame(frame);
        } else {
            encodeShortFrame(audioData);
        }
    }

    /**
     * Common failure path: close the channel, free the encoder, quit the thread (dropping queued
     * messages), then send command 9 with arg 2 and the error kind.
     */
    private void reportError(IOralEvalSDK.Error error, Exception e) {
        Log.e(TAG, "error", e);
        try {
            // The channel may still be null when this runs; the catch absorbs that along with any
            // close failure.
            channel.close();
        } catch (Exception e1) {
            // just close a channel, catch this to avoid crash
        }
        encoder.destroy();
        thread.quit();
        listener.sendCommand(9, 2, error);
    }

    /**
     * The read timeout is 500 × (timeoutFactor + 1) ms; for example a tag-24 text of 20 characters
     * gives 10500 ms.
     */
    private SocketChannel openChannel() throws IOException {
        SocketChannel channel = SocketChannel.open();
        for (TextHolder textHolder : params) {
            if (textHolder.tag == 24) {
                timeoutFactor = textHolder.text.length();
            }
        }
        channel.socket().setSoTimeout(500 * (timeoutFactor + 1));
        return channel;
    }

    /**
     * Resolves all listed hosts only while the cache holds fewer entries than the list; hosts that
     * fail are skipped, so calls keep retrying until all resolve. It always returns true.
     */
    private static synchronized boolean resolveServers() {
        int size = resolvedAddresses.size();
        if (size < serverList.length) {
            for (String host : serverList) {
                try {
                    InetAddress address = InetAddress.getByName(host);
                    resolvedAddresses.put(host, address);
                    Log.i(TAG, host + ":" + address);
                } catch (UnknownHostException e) {
                    Log.i(TAG, "can not resolve server " + host);
                    continue;
                }
            }
        }
        return true;
    }

    /**
     * Clearing the cache forces fresh lookups for every listed host.
     */
    private static synchronized boolean resetServers() {
        Log.i(TAG, "reset ip to servers");
        resolvedAddresses.clear();
        return resolveServers();
    }

    /**
     * Returns the cached IP text, or null for hosts that did not resolve or are not in the server
     * list.
     */
    private static synchronized String resolveHost(String serverHost) {
        if (resolveServers() && resolvedAddresses.containsKey(serverHost)) {
            return resolvedAddresses.get(serverHost).getHostAddress().toString();
        } else {
            return null;
        }
    }

    /**
     * Try to find a connectable server from server list.
     * 
     * @param serverHost
     *            host that can not be connected
     * @return null if there's no connectable servers, otherwise a pair of the server
     *         and it's host name
     */
    private Pair<SocketChannel, String> findFallbackServer(String serverHost) {
        // Hosts are tried in HashMap key order, not list order, and the first one that connects
        // wins.
        SocketChannel channel;
        Log.i(TAG, "finding connectible server from server list");
        if (resetServers()) {
            for (String host : resolvedAddresses.keySet()) {
                if (!host.equals(serverHost) && (channel = tryConnect(host)) != null) {
                    Log.i(TAG, "find a connectible server which is " + host);
                    return new Pair<SocketChannel, String>(channel, host);
                }
            }
        }

        return null;
    }

    /**
     * Probes port 80 with a one-second timeout and returns that connected channel; a null IP makes
     * the address constructor throw, which the catch treats as not connectible.
     */
    private SocketChannel tryConnect(String host) {
        String ip = resolveHost(host);
        SocketChannel channel = null;
        try {
            channel = openChannel();
            channel.socket().connect(new InetSocketAddress(ip, 80), 1000);
            Log.i(TAG, "server " + host + ":" + ip + " is connectible ");
            return channel;
        } catch (Exception e) {
            Log.e(TAG, "server " + host + ":" + ip + " is NOT connectible ", e);
            return null;
        }
    }

}
