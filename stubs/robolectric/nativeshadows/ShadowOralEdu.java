// A stand-in for the native "oralEdu" library (offline evaluation engine) behind cn.gardario.oralEdu:
// a Robolectric shadow. The native engine and its licence can't be had here, so the stand-in engine
// reports its licence as expired (code -9, which getError maps to EXPIR) on init and start, the way the
// native engine answers once its expiry date has passed; no offline evaluation runs.
package nativeshadows;

import cn.gardario.oralEdu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = oralEdu.class, isInAndroidSdk = false)
public class ShadowOralEdu {
    /** Native return code for an expired engine licence. */
    static final int EXPIRED = -9;
    /** Native return code for a call in the wrong state. */
    static final int WRONG_STATE = -2;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static synchronized int init(String modelDir, short spkId) {
        return EXPIRED;
    }

    @Implementation
    protected static synchronized int start(String session, String responseType, String words) {
        return EXPIRED;
    }

    @Implementation
    protected static synchronized int recognize(byte[] stream, int len) {
        // no session was started
        return WRONG_STATE;
    }

    @Implementation
    protected static synchronized int stop() {
        // no session was started
        return WRONG_STATE;
    }

    @Implementation
    protected static synchronized String getResult() {
        return null;
    }

    @Implementation
    protected static synchronized void release() {
    }
}
