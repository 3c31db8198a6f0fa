// A stand-in for the native "yzs_usc" library behind cn.gardario.oraleval.sdk.OpusEncoder: a Robolectric
// shadow. Opus encoding is handed on to concentus (16 kHz mono, 640-byte PCM frames); the voice activity
// detector is a plain energy detector.
package nativeshadows;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cn.gardario.oraleval.sdk.OpusEncoder", isInAndroidSdk = false)
public class ShadowOpusEncoder {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = 320;
    /** Mean absolute sample value above which a frame counts as voice. */
    private static final int VOICE_LEVEL = 500;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, OpusEncoder> encoders = new HashMap<Long, OpusEncoder>();
    private static final Map<Long, Vad> vads = new HashMap<Long, Vad>();

    private static class Vad {
        final int beforeMs;
        final int afterMs;
        int heardMs;
        int silentMs;
        boolean voiced;

        Vad(int beforeMs, int afterMs) {
            this.beforeMs = beforeMs;
            this.afterMs = afterMs;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static long create() {
        try {
            OpusEncoder encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            long handle = nextHandle.getAndIncrement();
            synchronized (encoders) {
                encoders.put(handle, encoder);
            }
            return handle;
        } catch (OpusException e) {
            return 0;
        }
    }

    @Implementation
    protected static void destory(long handle) {
        synchronized (encoders) {
            encoders.remove(handle);
        }
    }

    /** Encodes one frame of 320 little-endian 16-bit samples; returns the Opus packet's length. */
    @Implementation
    protected static int encode(long handle, byte[] pcm, byte[] opus) {
        OpusEncoder encoder;
        synchronized (encoders) {
            encoder = encoders.get(handle);
        }
        if (encoder == null) {
            return -1;
        }
        short[] samples = toSamples(pcm, FRAME_SAMPLES);
        try {
            return encoder.encode(samples, 0, FRAME_SAMPLES, opus, 0, opus.length);
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected static long vadCreate(int preVoiceMs, int postVoiceMs) {
        long handle = nextHandle.getAndIncrement();
        synchronized (vads) {
            vads.put(handle, new Vad(preVoiceMs, postVoiceMs));
        }
        return handle;
    }

    /** 0 while listening, 1 when no voice came within beforeMs, 2 when voice was followed by afterMs of silence. */
    @Implementation
    protected static int vadProcess(long handle, byte[] pcm, int sampleCount) {
        Vad vad;
        synchronized (vads) {
            vad = vads.get(handle);
        }
        if (vad == null) {
            return -1;
        }
        short[] samples = toSamples(pcm, sampleCount);
        for (int start = 0; start < samples.length; start += FRAME_SAMPLES) {
            int end = Math.min(samples.length, start + FRAME_SAMPLES);
            long sum = 0;
            for (int i = start; i < end; i++) {
                sum += Math.abs(samples[i]);
            }
            int ms = (end - start) * 1000 / SAMPLE_RATE;
            if (sum / Math.max(1, end - start) > VOICE_LEVEL) {
                vad.voiced = true;
                vad.silentMs = 0;
            } else if (vad.voiced) {
                vad.silentMs += ms;
            }
            vad.heardMs += ms;
        }
        if (!vad.voiced && vad.heardMs >= vad.beforeMs) {
            return 1;
        }
        if (vad.voiced && vad.silentMs >= vad.afterMs) {
            return 2;
        }
        return 0;
    }

    @Implementation
    protected static void vadDestroy(long handle) {
        synchronized (vads) {
            vads.remove(handle);
        }
    }

    private static short[] toSamples(byte[] pcm, int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count && i * 2 + 1 < pcm.length; i++) {
            samples[i] = (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8));
        }
        return samples;
    }
}
