package cn.gardario.oraleval.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import stubs.evalserver.EvalServer;

@RunWith(RobolectricTestRunner.class)
public class OralEvalSDKTest {
    private final EvalServer server = new EvalServer();

    static class Result implements IOralEvalSDK.ICallback {
        volatile String json;
        volatile IOralEvalSDK.Error error;
        volatile int volume = -1;
        volatile boolean started;
        public void onStart(IOralEvalSDK sdk, int id) { started = true; }
        public void onStop(IOralEvalSDK sdk, String result, boolean rt, String text, int id) { json = result; }
        public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error e, IOralEvalSDK.OfflineSDKPreparationError o) { error = e; }
        public void onAudioData(IOralEvalSDK sdk, byte[] d, int off, int len) {}
        public void onVolume(IOralEvalSDK sdk, int v) { volume = v; }
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowAudioRecord.clearSource();
    }

    private Result run(final int amplitude, String text) throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long t;
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                for (int i = 0; i + 1 < len; i += 2, t++) {
                    short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * t / 16000));
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
        Result r = new Result();
        OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(text);
        cfg.setScoreAdjuest(1.5f);
        IOralEvalSDK sdk = OralEvalSDKFactory.start(RuntimeEnvironment.getApplication(), cfg, r);
        for (int i = 0; i < 12 && r.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
            Thread.sleep(50);
        }
        sdk.stop();
        for (int i = 0; i < 200 && r.json == null && r.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
            Thread.sleep(20);
        }
        return r;
    }

    @Test
    public void scoreFollowsAudio() throws Exception {
        server.start();
        Result tone = run(8000, "Good morning, teacher.");
        System.out.println(tone.json + " " + tone.error + " vol " + tone.volume);
        Result silence = run(0, "Good morning, teacher.");
        System.out.println(silence.json + " " + silence.error + " vol " + silence.volume);
    }
}
