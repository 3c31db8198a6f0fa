// A stand-in for the speech-evaluation server that cn.gardario.oraleval.sdk.OnlineEvalHandler talks to
// (127.0.0.1:8085). It reads the packets RequestPacket writes (start with the reference text, Opus audio,
// stop) and answers as ResponseReader reads them. The result JSON (version, lines with words and scores)
// is computed from the reference text and the loudness and length of the audio received; a reference
// text with no English word in it is refused with a non-zero code. The audio of each scored session is kept
// and served as WAV (16 kHz mono 16-bit) on 127.0.0.1:9088 at the playback address the SDK builds from the
// start answer's session, /WebAudio-1.0-SNAPSHOT/audio/play/<port>/<date>/<session>; others are a 404.
package evalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class EvalServer {
    public static final int PORT = 8085;
    /** Port of the recordings, served at PLAY followed by the session's key. */
    public static final int AUDIO_PORT = 9088;
    static final String PLAY = "/WebAudio-1.0-SNAPSHOT/audio/play/";
    /** Answer code for a reference text that holds no word to evaluate. */
    public static final int CODE_WRONG_REFERENCE = -3;

    static final int CMD_START = 1;
    static final int CMD_STOP = 16;
    static final int CMD_AUDIO = 17;
    static final int TAG_TEXT = 24;
    static final int TAG_SERVICE_TYPE = 25;
    static final int TAG_SESSION = 28;

    private static final int SAMPLE_RATE = 16000;
    /** Milliseconds of speech a word is expected to take at least. */
    private static final int MS_PER_WORD = 300;
    /** Mean absolute sample value that counts as fully voiced. */
    private static final double FULL_LEVEL = 1000;
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?");
    private static final Pattern COEFFICIENT = Pattern.compile("OUT_SCORE_COEFFICIENT=([0-9.]+)");

    private final int port;
    private ServerSocket serverSocket;
    private HttpServer audio;
    /** The decoded audio of each scored session, by key "port/date/session". */
    private final Map<String, byte[]> recordings = new ConcurrentHashMap<String, byte[]>();

    public EvalServer(int port) {
        this.port = port;
    }

    public EvalServer() {
        this(PORT);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new EvalServer(port).start();
        System.out.println("evaluation server stand-in on 127.0.0.1:" + port);
    }

    public synchronized void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = socket;
        audio = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", AUDIO_PORT), 0);
        audio.createContext(PLAY, this::play);
        audio.start();
        Thread acceptor = new Thread("evalserver-accept") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread session = new Thread("evalserver-session") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        };
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
            audio.stop(0);
        }
    }

    /** A recording as WAV, or 404 for a session it did not score. */
    private void play(HttpExchange ex) throws IOException {
        byte[] pcm = recordings.get(ex.getRequestURI().getPath().substring(PLAY.length()));
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        if (pcm != null) {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                    pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(pcm == null ? 404 : 200, pcm == null ? -1 : wav.size());
        ex.getResponseBody().write(wav.toByteArray());
        ex.close();
    }

    /** One packet as RequestPacket writes it. */
    static class Packet {
        int cmd;
        Map<Integer, String> params = new LinkedHashMap<Integer, String>();
        byte[] payload;
    }

    static Packet readPacket(DataInputStream in) throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        if (header[0] != 'M' || header[1] != '@') {
            throw new IOException("not a request packet");
        }
        Packet packet = new Packet();
        packet.cmd = header[4];
        int total = in.readInt();
        int count = in.readInt();
        int[] tags = new int[count];
        int[] lengths = new int[count];
        int rest = total - 4 - 2;
        for (int i = 0; i < count; i++) {
            tags[i] = in.readByte();
            in.skipBytes(3);
            lengths[i] = in.readInt();
            rest -= 8 + lengths[i];
        }
        for (int i = 0; i < count; i++) {
            byte[] value = new byte[lengths[i]];
            in.readFully(value);
            packet.params.put(tags[i], new String(xor(value, 0x40, value.length), "UTF-8"));
        }
        packet.payload = new byte[rest];
        in.readFully(packet.payload);
        if (in.readByte() != '!' || in.readByte() != '@') {
            throw new IOException("packet end flag missing");
        }
        return packet;
    }

    /** An answer as ResponseReader reads it: code, length, entries (masked 0x40), message (masked 1). */
    static byte[] response(int code, Map<Integer, String> entries, String message) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        List<byte[]> values = new ArrayList<byte[]>();
        out.writeInt(entries.size());
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            byte[] value = entry.getValue().getBytes("UTF-8");
            values.add(value);
            out.writeByte(entry.getKey());
            out.write(new byte[3]);
            out.writeInt(value.length);
        }
        for (byte[] value : values) {
            out.write(xor(value, 0x40, value.length));
        }
        if (message != null) {
            byte[] text = message.getBytes("UTF-8");
            out.write(xor(text, 1, text.length));
            out.writeByte(0);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(all);
        head.writeInt(code);
        head.writeInt(entries.isEmpty() && message == null ? 0 : body.size());
        if (!entries.isEmpty() || message != null) {
            head.write(body.toByteArray());
        }
        return all.toByteArray();
    }

    private void serve(Socket client) {
        String text = null;
        String serviceType = null;
        String key = null;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            OpusDecoder decoder = new OpusDecoder(SAMPLE_RATE, 1);
            while (true) {
                Packet packet = readPacket(in);
                if (packet.cmd == CMD_START) {
                    text = packet.params.get(TAG_TEXT);
                    serviceType = packet.params.get(TAG_SERVICE_TYPE);
                    if (words(text).isEmpty()) {
                        out.write(response(CODE_WRONG_REFERENCE, new LinkedHashMap<Integer, String>(), null));
                        return;
                    }
                    Map<Integer, String> entries = new LinkedHashMap<Integer, String>();
                    String session = packet.params.get(TAG_SESSION), day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    key = port + "/" + day + "/" + session;
                    entries.put(TAG_SESSION, session + ":" + day + ":" + port);
                    out.write(response(0, entries, null));
                } else if (packet.cmd == CMD_AUDIO) {
                    decode(decoder, packet.payload, pcm);
                } else if (packet.cmd == CMD_STOP) {
                    byte[] heard = pcm.toByteArray();
                    recordings.put(key, heard);
                    out.write(response(0, new LinkedHashMap<Integer, String>(), evaluate(text, serviceType, heard)));
                    return;
                }
                out.flush();
            }
        } catch (IOException | OpusException e) {
            // the client went away or sent something unreadable: the session ends
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** The payload holds Opus packets, each after its length in two little-endian bytes. */
    static void decode(OpusDecoder decoder, byte[] payload, ByteArrayOutputStream pcm) throws OpusException {
        short[] frame = new short[SAMPLE_RATE / 50];
        int pos = 0;
        while (pos + 2 <= payload.length) {
            int len = (payload[pos] & 0xFF) | ((payload[pos + 1] & 0xFF) << 8);
            pos += 2;
            if (len <= 0 || pos + len > payload.length) {
                break;
            }
            int samples = decoder.decode(payload, pos, len, frame, 0, frame.length, false);
            pos += len;
            for (int i = 0; i < samples; i++) {
                pcm.write(frame[i] & 0xFF);
                pcm.write((frame[i] >> 8) & 0xFF);
            }
        }
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        if (text != null) {
            Matcher m = WORD.matcher(text);
            while (m.find()) {
                words.add(m.group());
            }
        }
        return words;
    }

    /**
     * The audio is split evenly among the words; a word scores by its part's loudness, and the line's
     * score, the words' mean, falls when the audio is shorter than the words need. A coefficient in the
     * service type scales the scores, capped at 100.
     */
    static String evaluate(String text, String serviceType, byte[] pcm) {
        List<String> words = words(text);
        int samples = pcm.length / 2;
        int durationMs = samples * 1000 / SAMPLE_RATE;
        double coefficient = 1;
        Matcher m = COEFFICIENT.matcher(serviceType == null ? "" : serviceType);
        if (m.find()) {
            coefficient = Double.parseDouble(m.group(1));
        }
        double length = Math.min(1, durationMs / (double) (words.size() * MS_PER_WORD));
        List<Map<String, Object>> wordResults = new ArrayList<Map<String, Object>>();
        double sum = 0;
        for (int w = 0; w < words.size(); w++) {
            int from = samples * w / words.size();
            int to = samples * (w + 1) / words.size();
            long level = 0;
            for (int i = from; i < to; i++) {
                level += Math.abs((short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8)));
            }
            double loudness = to > from ? Math.min(1, level / (double) (to - from) / FULL_LEVEL) : 0;
            double score = round(Math.min(100, 100 * loudness * coefficient));
            sum += score;
            Map<String, Object> word = new LinkedHashMap<String, Object>();
            word.put("text", words.get(w));
            word.put("begin", from * 1000L / SAMPLE_RATE);
            word.put("end", to * 1000L / SAMPLE_RATE);
            word.put("score", score);
            wordResults.add(word);
        }
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("sample", text);
        line.put("begin", 0);
        line.put("end", durationMs);
        line.put("score", round(sum / words.size() * length));
        line.put("words", wordResults);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("version", "evalserver-stand-in-1");
        List<Object> lines = new ArrayList<Object>();
        lines.add(line);
        result.put("lines", lines);
        return new Gson().toJson(result);
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static byte[] xor(byte[] data, int mask, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (data[i] ^ mask);
        }
        return out;
    }
}
