/*
 * Runs VoiceEvaluate end to end under Robolectric. A fake microphone feeds a tone or silence, the
 * SDK sends the audio to the local EvalServer, and the JSON result is scored. A stored recording
 * is played back through a shadow AudioTrack, and with no server listening the test checks the
 * network error and its toast. Answer wires the SDK callback to VoiceEvaluate as the exercise
 * screen does, and pump advances the main looper while the SDK's own threads do the work.
 */
package com.zalrino.lisspeaking.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import cn.gardario.oraleval.sdk.IOralEvalSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import evalserver.EvalServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceEvaluateTest {
    /**
     * Only the scoring test starts this server, so the network test finds nothing listening; stop
     * does nothing on a server that was never started.
     */
    private final EvalServer server = new EvalServer();
    private Application app;
    private File question;

    /** The callback as the exercise screen wires it: PCM to VoiceEvaluate, result and error kept. */
    static class Answer implements IOralEvalSDK.ICallback {
        final VoiceEvaluate voice;
        /**
         * These fields are volatile because the SDK calls back on its own threads while the test
         * thread polls them.
         */
        volatile String json;
        volatile IOralEvalSDK.Error error;
        /**
         * The value -1 means no volume has been reported yet; onVolume keeps the loudest value
         * seen.
         */
        volatile int volume = -1;
        Answer(VoiceEvaluate voice) { this.voice = voice; }
        public void onStart(IOralEvalSDK sdk, int code) {}
        public void onStop(IOralEvalSDK sdk, String result, boolean offline, String file, int code) {
            // The record file is closed before the result is stored, so by the time json is set
            // the recording on disk is complete.
            voice.closeFileOut();
            json = result;
        }
        public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error err, IOralEvalSDK.OfflineSDKPreparationError ofe) {
            error = err;
        }
        public void onAudioData(IOralEvalSDK sdk, byte[] bytes, int offset, int len) {
            // Every captured chunk goes to VoiceEvaluate, and the scoring test later finds the
            // recording in the unit's Record folder.
            voice.startRecord(sdk, bytes, offset, len);
        }
        public void onVolume(IOralEvalSDK sdk, int v) { volume = Math.max(volume, v); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.initPreferences(app); // as BaseActivity does
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The question file only needs to exist: the recording of q1 is expected under the same
        // name in the sibling Record folder.
        question = new File(app.getFilesDir(), "unit1/Audio/q1.mp3");
        question.getParentFile().mkdirs();
        question.createNewFile();
    }

    @After
    public void tearDown() {
        server.stop();
        // The microphone source is static, so it is cleared to keep one test's tone out of the
        // next test.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears a 440 Hz tone of the given amplitude. */
    private static void microphone(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long t;
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                // Produces 16-bit little-endian samples at 16 kHz; t carries over between reads,
                // so the sine wave stays continuous across buffers, and an amplitude of 0 gives
                // pure silence.
                for (int i = 0; i + 1 < len; i += 2, t++) {
                    short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * t / 16000));
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
    }

    private static void pump(int steps, Answer answer, boolean untilDone) throws InterruptedException {
        // Each step runs 260 ms of main-looper time and then briefly lets the SDK's threads run;
        // the loop stops early on an error or, when untilDone is set, once a result has arrived.
        for (int i = 0; i < steps && answer.error == null && !(untilDone && answer.json != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
            Thread.sleep(untilDone ? 20 : 60);
        }
    }

    private Answer answer(int amplitude) throws Exception {
        microphone(amplitude);
        VoiceEvaluate voice = new VoiceEvaluate(app);
        Answer answer = new Answer(voice);
        voice.setCallback(answer);
        voice.evaluate("Good morning, teacher.", -1, question.getPath());
        // Eight steps of 260 ms give about two seconds of recording before the stop.
        pump(8, answer, false);
        voice.stopIOralEvalSDK();
        // After the stop, up to 250 short steps are allowed for the result to come back.
        pump(250, answer, true);
        assertNull(answer.error);
        assertNotNull(answer.json);
        return answer;
    }

    @Test
    public void evaluateRecordsSendsAndScoresTheAudio() throws Exception {
        server.start();
        Answer tone = answer(3000);
        File recorded = new File(app.getFilesDir(), "unit1/Record/q1.mp3");
        assertTrue(recorded.length() >= 8320);
        assertTrue(tone.volume > 0);
        float toneScore = tone.voice.parseJsonResult(tone.json).getLines().get(0).getScore();

        Answer silence = answer(0);
        // Silence still reports a volume, and that volume is 0, not the initial -1.
        assertEquals(0, silence.volume);
        float silenceScore = silence.voice.parseJsonResult(silence.json).getLines().get(0).getScore();
        // The tone must beat silence by more than 50 points, and the failure message shows both
        // scores.
        assertTrue(toneScore + " > " + silenceScore, toneScore > silenceScore + 50);
    }

    @Test
    public void replayPlaysTheRecording() throws Exception {
        File recorded = new File(app.getFilesDir(), "unit1/Record/q1.mp3");
        recorded.getParentFile().mkdirs();
        byte[] pcm = new byte[20000];
        // Bytes counting 0 to 255 over and over make any lost, repeated or reordered chunk break
        // the exact comparison below.
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(pcm);
        }
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            // The listener runs on the playback thread, so it and the final read share the lock on
            // played.
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            new VoiceEvaluate(app).replayRecord(question.getPath());
            // Waits up to about two seconds for all 20000 bytes to be played, which must match the
            // stored file exactly.
            for (int i = 0; i < 100 && played.size() < pcm.length; i++) {
                Thread.sleep(20);
            }
            synchronized (played) {
                assertArrayEquals(pcm, played.toByteArray());
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void networkFailureGivesTheNetworkMessage() throws Exception {
        // No server is started here, so the connection fails and the callback's error is expected
        // to be Network.
        microphone(3000);
        VoiceEvaluate voice = new VoiceEvaluate(app);
        Answer answer = new Answer(voice);
        voice.setCallback(answer);
        voice.evaluate("Good morning", -1, question.getPath());
        pump(100, answer, true);
        assertEquals(IOralEvalSDK.Error.Network, answer.error);
        // onlineSDKError turns the error into a toast, and the expected text is the app's
        // network-error message.
        VoiceEvaluate.onlineSDKError(app, answer.error);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}
