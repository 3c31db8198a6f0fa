/*
 * Wraps two native objects from the "yzs_usc" library, each held by a long handle: an audio frame
 * encoder and a voice-activity detector (VAD). The constructor creates the encoder handle,
 * encodeFrame passes PCM and output buffers to the native encoder, and destroy frees the handle
 * and zeroes it. After destroy, encodeFrame throws instead of calling native code. The nested VAD
 * class creates its handle from pre- and post-voice durations and fails construction with
 * VADInitFailException when the native side returns 0. process maps native result codes onto three
 * constants.
 */
package cn.gardario.oraleval.sdk;

import android.util.Log;

class OpusEncoder {
    private long handle;

    static {
        System.loadLibrary("yzs_usc");
    }

    public OpusEncoder() {
        handle = create();
    }

    public final int encodeFrame(byte[] pcm, byte[] opus) {
        if (handle == 0) {
            throw new IllegalStateException("Encoder has been destroyed");
        }

        return encode(handle, pcm, opus);
    }

    public final void destroy() {
        destory(handle);
        // Zeroing the handle is what makes a later encodeFrame fail fast with
        // IllegalStateException.
        handle = 0;
    }

    private static native long create();

    private static native void destory(final long handle);

    private static native int encode(long handle, byte[] pcm, byte[] opus);

    public static class VADInitFailException extends Exception {
    }

    private static native int vadProcess(long handle, byte[] pcm, int sample_cnt);

    private static native long vadCreate(int pre_voice_ms, int post_voice_ms);

    private static native void vadDestroy(long handle);

    public static class VAD {
        public static final int VAD_NORMAL = 0;
        public static final int VAD_NOSPEECH = 1;
        public static final int VAD_ENDED = 2;

        private long nativeHandle;

        public VAD(final int beforeMs, final int afterMs) throws VADInitFailException {
            nativeHandle = vadCreate(beforeMs, afterMs);
            if (nativeHandle == 0) {
                throw new VADInitFailException();
            }
        }

        public int process(byte[] input, int lenInBytes) {
            // native side takes the number of 16-bit samples
            int ret = vadProcess(nativeHandle, input, lenInBytes / 2);
            Log.i("VAD", "vad:" + ret);
            // For example, a 3200-byte buffer becomes 1600 samples. A result of 1 maps to
            // VAD_NOSPEECH and 2 to VAD_ENDED; every other value, including negatives, maps to
            // VAD_NORMAL.
            switch (ret) {
                case 1:
                    return VAD_NOSPEECH;
                case 2:
                    return VAD_ENDED;
                default:
                    return VAD_NORMAL;
            }
        }

        public void destory() {
            vadDestroy(nativeHandle);
        }
    }
}
