/*
 * Builds and starts one evaluation session. create collects device and Wi-Fi details once per
 * process into static fields, then constructs an engine with validated arguments. startEngine
 * packs the session fields into tagged TextHolder params, hands them and the config to a new
 * RecordingHandler, and posts command 1. stop posts command 4 to that same handler, and start only
 * unpacks a StartConfig into create.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class OralEvalSDKImpl implements IOralEvalSDK {
    /**
     * Static host and port copied into every engine created later and passed to the handler as its
     * server settings.
     */
    public static String serverHost                 = null;
    public static int    serverPort                 = 0;

    private ICallback    callback                   = null;

    private InputStream  stream                     = null;
    /**
     * A new random UUID per engine, sent as the tag-28 param.
     */
    private String       sessionId                  = "";
    private String       host                       = "";
    private int          port                       = 0;
    private String       appKey                     = "";
    private String       text                       = "";
    private String       rankType                   = "";
    private int          timeout                    = 0;
    private boolean      offlineAllowed             = false;
    private boolean      vadEnable                  = false;
    private int          vadBeforeMs                = 0;
    private int          vadAfterMs                 = 0;

    /**
     * 设备信息字符串
     */
    private static String deviceInfo = null;
    /**
     * Computed together with deviceInfo, so both are filled by the same first create call.
     */
    private static String macAddress = null;

    private RecordingHandler handler       = null;

    public static OralEvalSDKImpl start(Context context, OralEvalSDKFactory.StartConfig cfg, ICallback callback) {
        return create(context, cfg.getOralText(), cfg.getServiceType(), cfg.getAutoStopTimeout(),
                cfg.getAudioStream(), cfg.getConnectTimeout(), cfg.is_useOfflineWhenFailedToConnectToServer(),
                cfg.isVadEnable(), cfg.getVadBeforeMs(), cfg.getVadAfterMs(), callback);
    }

    public static OralEvalSDKImpl create(Context context, String text, String rankType, int autoStopTimeout,
            InputStream stream, int timeout, boolean offlineAllowed, boolean vadEnable, int vadBeforeMs,
            int vadAfterMs, ICallback callback) {
        // Only the first call in the process queries Wi-Fi and package info; later engines reuse
        // the cached strings.
        if (null == deviceInfo) {
            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = "MAC-" + wifiInf.getMacAddress();
            deviceInfo = "Android " + android.os.Build.BRAND + " " + android.os.Build.MODEL
                    + android.os.Build.VERSION.SDK + " " + context.getPackageName() + " ";
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                // If the package lookup fails, deviceInfo is left without the version name.
                deviceInfo += " " + pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("OralEvalSDK", "SHOULD NOT SHOWN because we are looking for current package information", e);
            }
        }

        // Every engine uses the same fixed app key literal.
        OralEvalSDKImpl engine = new OralEvalSDKImpl(serverHost, serverPort, "YOUR_APP_KEY",
                text, rankType, stream, timeout, offlineAllowed, vadEnable, vadBeforeMs, vadAfterMs, callback);
        // The constructor throws IllegalArgumentException for empty text or a null callback, so a
        // failed create never starts a handler.
        engine.startEngine();
        return engine;
    }

    private OralEvalSDKImpl(String host, int port, String appKey, String text
           ,
            String rankType, InputStream stream, int timeout, boolean offlineAllowed, boolean vadEnable,
            int vadBeforeMs, int vadAfterMs, ICallback callback) throws IllegalArgumentException {
        this.timeout = timeout;
        this.callback = callback;
        this.sessionId = UUID.randomUUID().toString();
        this.host = host;
        this.port = port;
        this.appKey = appKey;
        this.text = text;
        this.vadEnable = vadEnable;
        this.vadBeforeMs = vadBeforeMs;
        this.vadAfterMs = vadAfterMs;

        this.rankType = rankType;
        // A null rankType falls back to "A".
        if (this.rankType == null)
            this.rankType = "A";

        if (TextUtils.isEmpty(this.text)) {
            throw new IllegalArgumentException("text can not be empty");
        }
        if (null == this.callback) {
            throw new IllegalArgumentException("ICallback can not be null");
        }

        this.stream = stream;
        this.offlineAllowed = offlineAllowed;
    }

    private void startEngine() {

        handler = RecordingHandler.create();
        // Params live in a HashSet, so the order they take in packets follows TextHolder hashing,
        // not insertion order.
        Set<TextHolder> params = new HashSet<TextHolder>(10);

        TextHolder param;

        param = new TextHolder(2, "opus");
        params.add(param);

        param = new TextHolder(19,  deviceInfo);
        params.add(param);

        param = new TextHolder(18, macAddress);
        params.add(param);

        // The MAC string is sent under both tag 18 and tag 12.
        param = new TextHolder(12, macAddress);
        params.add(param);

        param = new TextHolder(29, "1");
        params.add(param);

        //set text
        param = new TextHolder(24, text);
        params.add(param);

        //set rankType
        param = new TextHolder(25, rankType);
        params.add(param);


        // set session
        param = new TextHolder(28, sessionId);
        params.add(param);

        for (TextHolder textHolder : params) {
            Log.i("OralEvalSDK", String.format("%x:%s", textHolder.tag, textHolder.text));
        }

        // added after logging so it is not written to the log
        param = new TextHolder(13, appKey);
        params.add(param);

        // init must come before command 1 so the handler has its settings when it starts.
        handler.init(this
                , host
                , port
                , stream
                , params
                , timeout
                , offlineAllowed
                , vadEnable
                , vadBeforeMs
                , vadAfterMs
                , callback);

        handler.sendEmptyMessage(1);
    }

    @Override
    public final void stop() {
        // Returns at once; the handler processes command 4 on its own thread.
        handler.sendEmptyMessage(4);
    }
}
