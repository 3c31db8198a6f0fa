/*
 * Robolectric tests for the oral-evaluation SDK. The callback tests run against a local
 * EvalServer, and one of them rewires the static server list by reflection to check fallback. The
 * others check pure pieces: StartConfig's service-type string, the native error-code mapping, and
 * the byte layouts that RequestPacket writes and ResponseReader reads. Results arrive through
 * callbacks, so those tests poll: each round advances the main looper's fake clock by 260 ms and
 * sleeps 20 ms of real time so worker threads can run, until a callback fills a one-element array.
 */
package cn.gardario.oraleval.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.gardario.oralEdu;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import evalserver.EvalServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OralEvalSDKTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and tearDown
     * stops it.
     */
    private final EvalServer server = new EvalServer();

    @After
    public void tearDown() {
        server.stop();
        // Clears the shadow audio source so recorded input from one test does not carry into the
        // next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void textTheServerCannotEvaluateEndsInServerError() throws Exception {
        server.start();
        // One-element arrays let the anonymous callback write results that the test method can
        // read after it returns.
        final IOralEvalSDK.Error[] error = new IOralEvalSDK.Error[1];
        final boolean[] stopped = new boolean[1];
        OralEvalSDKFactory.start(RuntimeEnvironment.getApplication(), new OralEvalSDKFactory.StartConfig("你好！"),
                new IOralEvalSDK.ICallback() {
                    public void onStart(IOralEvalSDK sdk, int id) {}
                    public void onStop(IOralEvalSDK sdk, String r, boolean rt, String t, int id) { stopped[0] = true; }
                    public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error e, IOralEvalSDK.OfflineSDKPreparationError o) { error[0] = e; }
                    public void onAudioData(IOralEvalSDK sdk, byte[] d, int off, int len) {}
                    public void onVolume(IOralEvalSDK sdk, int v) {}
                });
        // Gives up after 100 rounds, about 26 s of looper time, and then fails on the null error.
        for (int i = 0; i < 100 && error[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
            Thread.sleep(20);
        }
        assertEquals(IOralEvalSDK.Error.Server, error[0]);
        // The error must arrive without onStop ever being called.
        assertFalse(stopped[0]);
    }

    /** Evaluates the text (stopped after a short recording) and returns the result; no error may come. */
    private static String evaluate(String text) throws Exception {
        final String[] result = new String[1];
        final IOralEvalSDK.Error[] error = new IOralEvalSDK.Error[1];
        IOralEvalSDK sdk = OralEvalSDKFactory.start(RuntimeEnvironment.getApplication(),
                new OralEvalSDKFactory.StartConfig(text), new IOralEvalSDK.ICallback() {
                    public void onStart(IOralEvalSDK sdk, int id) {}
                    public void onStop(IOralEvalSDK sdk, String r, boolean rt, String t, int id) { result[0] = r; }
                    public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error e, IOralEvalSDK.OfflineSDKPreparationError o) { error[0] = e; }
                    public void onAudioData(IOralEvalSDK sdk, byte[] d, int off, int len) {}
                    public void onVolume(IOralEvalSDK sdk, int v) {}
                });
        // Ends on the first result or error, or after 150 rounds; at round 8, about 2 s of looper
        // time, sdk.stop() ends recording so the server evaluates what was captured.
        for (int i = 0; i < 150 && error[0] == null && result[0] == null; i++) {
            if (i == 8) {
                sdk.stop();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
            Thread.sleep(20);
        }
        // Any error fails the caller's test here, so the returned result is non-null only when
        // evaluation completed.
        assertNull(error[0]);
        return result[0];
    }

    @Test
    public void anUnresolvableServerInTheListLeavesTheOthersInUse() throws Exception {
        server.start();
        java.lang.reflect.Field list = OnlineEvalHandler.class.getDeclaredField("serverList");
        java.lang.reflect.Field resolved = OnlineEvalHandler.class.getDeclaredField("resolvedAddresses");
        java.lang.reflect.Field byDefault = OnlineEvalHandler.class.getDeclaredField("defaultServer");
        list.setAccessible(true);
        resolved.setAccessible(true);
        byDefault.setAccessible(true);
        // The field holds the array itself, so writing hosts[i] changes the list the SDK reads; at
        // least three entries are assumed.
        String[] hosts = (String[]) list.get(null);
        String first = hosts[0];
        String last = hosts[2];
        Object chosen = byDefault.get(null);
        // Clearing the resolved-address map makes the SDK look up the altered name rather than
        // reuse a cached address.
        hosts[0] = "unresolvable.invalid";
        ((Map<?, ?>) resolved.get(null)).clear();
        EvalServer fallback = new EvalServer(80); // the SDK tries the other servers in the list on port 80
        try {
            String result = evaluate("Good morning");
            assertTrue(result, result.contains("Good morning"));

            // the default server is the one that can't be resolved: another in the list takes over
            hosts[0] = first;
            hosts[2] = "unresolvable.invalid";
            byDefault.set(null, hosts[2]);
            ((Map<?, ?>) resolved.get(null)).clear();
            // With the local server and the stub stopped, only the fallback server can answer, so
            // a result proves a server other than the default was used.
            server.stop();
            StubServer.stop();
            fallback.start();
            result = evaluate("Good afternoon");
            assertTrue(result, result.contains("Good afternoon"));
        } finally {
            // Restores the names, the default and an empty cache even when an assertion fails, so
            // later tests see the original list.
            fallback.stop();
            hosts[0] = first;
            hosts[2] = last;
            byDefault.set(null, chosen);
            ((Map<?, ?>) resolved.get(null)).clear();
        }
    }

    @Test
    public void serviceTypeExpandsWithTheScoreCoefficient() {
        OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig("hi");
        // A null type stays null until a coefficient is set, and then it expands to a default that
        // starts with "A,0,OUT_SENT_REF_TEXT".
        cfg.setServiceType(null);
        assertNull(cfg.getServiceType());
        cfg.setScoreAdjuest(1.5f);
        assertTrue(cfg.getServiceType().startsWith("A,0,OUT_SENT_REF_TEXT"));
        assertTrue(cfg.getServiceType().endsWith("#OUT_SCORE_COEFFICIENT=1.5"));
        // The short names "E" and "gzedunet_answer" expand to specs starting "B,1," and "H,2,";
        // the coefficient set earlier still applies.
        cfg.setServiceType("E");
        assertTrue(cfg.getServiceType().startsWith("B,1,"));
        cfg.setServiceType("gzedunet_answer");
        assertTrue(cfg.getServiceType().startsWith("H,2,"));
        String spec = "X,1,OUT_SENT_SCORE#OUT_WORD_SCORE#OUT_SENT_FLUENCY";
        // A full spec passes through with the coefficient appended, and a spec that already
        // carries one keeps its own value, 0.8 rather than 1.5.
        cfg.setServiceType(spec);
        assertEquals(spec + "#OUT_SCORE_COEFFICIENT=1.5", cfg.getServiceType());
        cfg.setServiceType(spec + "#OUT_SCORE_COEFFICIENT=0.8");
        assertEquals(spec + "#OUT_SCORE_COEFFICIENT=0.8", cfg.getServiceType());
    }

    @Test
    public void nativeCodesMapToPreparationErrors() {
        // Both 0 and 1 map to NOERROR; -10, a code without a mapping of its own, falls back to
        // UNKNOWN.
        assertEquals(IOralEvalSDK.OfflineSDKPreparationError.NOERROR, oralEdu.getError(0));
        assertEquals(IOralEvalSDK.OfflineSDKPreparationError.NOERROR, oralEdu.getError(1));
        assertEquals(IOralEvalSDK.OfflineSDKPreparationError.EXPIR, oralEdu.getError(-9));
        assertEquals(IOralEvalSDK.OfflineSDKPreparationError.TEXT_TOO_LONG, oralEdu.getError(-7));
        assertEquals(IOralEvalSDK.OfflineSDKPreparationError.WRONG_REFERENCE, oralEdu.getError(-3));
        assertEquals(IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN, oralEdu.getError(-10));
    }

    @Test
    public void requestPacketLayout() {
        // Builds a packet with id 17, one text of tag 24, and audio taken from offset 0 with
        // length 2, so the third audio byte is left out.
        Set<TextHolder> params = Collections.singleton(new TextHolder(24, "Hi"));
        byte[] bytes = new RequestPacket(17, params, new byte[] {5, 6, 7}, 0, 2).toBytes();
        ByteBuffer b = ByteBuffer.wrap(bytes);
        // ByteBuffer reads big-endian. The expected layout is the marker 'M' '@', the bytes 2 and
        // 1, then the id; bytes 5 to 7 are skipped.
        assertEquals('M', b.get());
        assertEquals('@', b.get());
        assertEquals(2, b.get());
        assertEquals(1, b.get());
        assertEquals(17, b.get());
        b.position(8);
        // The int at offset 8 is the length after the 12-byte header. Here the total is 30 bytes:
        // count 4, tag 1, padding 3, text length 4, text 2, audio 2 and trailer 2 make 18 = 30 -
        // 12.
        assertEquals(bytes.length - 12, b.getInt());
        assertEquals(1, b.getInt());
        assertEquals(24, b.get());
        b.position(b.position() + 3);
        assertEquals(2, b.getInt());
        // Text bytes are XOR-ed with 0x40, and the audio follows the text unchanged.
        assertEquals('H' ^ 0x40, b.get());
        assertEquals('i' ^ 0x40, b.get());
        assertEquals(5, b.get());
        assertEquals(6, b.get());
        // The packet ends with the trailer '!' '@' and nothing after it.
        assertEquals('!', b.get());
        assertEquals('@', b.get());
        assertFalse(b.hasRemaining());
    }

    /**
     * The channel is closed as soon as the constructor returns, so this relies on ResponseReader
     * reading the whole response while it is being built.
     */
    private static ResponseReader read(byte[] bytes) throws IOException {
        java.nio.file.Path file = java.nio.file.Files.createTempFile("response", null);
        java.nio.file.Files.write(file, bytes);
        try (FileChannel channel = FileChannel.open(file)) {
            return new ResponseReader(channel);
        }
    }

    /** A channel that hands over at most three bytes a read, as a slow network may. */
    private static ResponseReader readSlowly(byte[] bytes) throws IOException {
        final ByteBuffer in = ByteBuffer.wrap(bytes);
        return new ResponseReader(new ByteChannel() {
            public int read(ByteBuffer dst) {
                int n = Math.min(3, Math.min(in.remaining(), dst.remaining()));
                for (int i = 0; i < n; i++) {
                    dst.put(in.get());
                }
                // Returns -1 once the data is used up, as a channel does at end of stream; an
                // 8-byte header thus arrives as reads of 3, 3 and 2 bytes.
                return n == 0 ? -1 : n;
            }
            public int write(ByteBuffer src) { throw new UnsupportedOperationException(); }
            public boolean isOpen() { return true; }
            public void close() {}
        });
    }

    @Test
    public void responseReaderWaitsForTheWholeHeaderAndFailsWhenItEnds() throws IOException {
        // A header split across reads must still give code -3.
        assertEquals(-3, readSlowly(ByteBuffer.allocate(8).putInt(-3).putInt(0).array()).code);
        try {
            // An empty response ends before a header can be read and must throw IOException.
            read(new byte[0]);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void responseReaderDecodesEntriesAndMessage() throws IOException {
        ByteBuffer b = ByteBuffer.allocate(40);
        // The body length 18 covers the entry count (4), tag and padding (4), text length (4),
        // text (2) and message bytes (4); the rest of the 40-byte buffer lies beyond it.
        b.putInt(0).putInt(4 + 8 + 2 + 4);
        b.putInt(1).put((byte) 28).put(new byte[3]).putInt(2);
        b.put((byte) ('a' ^ 0x40)).put((byte) (':' ^ 0x40));
        // Message bytes are XOR-ed with 1 and end at the 0 byte, so the 'z' after it is not part
        // of "ok".
        b.put((byte) ('o' ^ 1)).put((byte) ('k' ^ 1)).put((byte) 0).put((byte) 'z');
        ResponseReader r = read(b.array());
        assertEquals(0, r.code);
        assertEquals(28, r.entries.get(0).tag);
        assertEquals("a:", r.entries.get(0).text);
        assertEquals("ok", r.message);

        r = read(ByteBuffer.allocate(8).putInt(-3).putInt(0).array());
        assertEquals(-3, r.code);
        // A body length of 0 leaves the message null.
        assertNull(r.message);
        try {
            // A header that promises 3 body bytes, followed by none, must throw IOException rather
            // than return a short result.
            read(ByteBuffer.allocate(8).putInt(0).putInt(3).array());
            fail();
        } catch (IOException expected) {
        }
    }
}
