/*
 * Static entry points for an oral-evaluation SDK. initOfflineSDK unpacks the offline model from
 * the app's assets into a working directory, doing this once per model version, and then
 * initializes the native engine. cleanupOfflineSDK releases that engine. The start overloads fill
 * in defaults, or copy a StartConfig, and hand everything to OralEvalEngine.create.
 * initServerAndPort writes into static fields of OralEvalEngine. The static sdkDir records the
 * directory passed to the most recent native init.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.oralEdu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class OralEvalSDKFactory {
    public static final String SDK_VERSION = "2.00";

    /**
     * Set to the working directory just before each oralEdu.init call in initOfflineSDK, whatever
     * that call returns.
     */
    static String sdkDir;

    /**
     * 清理离线引擎
     * @param context
     */
    public static void cleanupOfflineSDK(Context context) {
        // context is not used. This only releases the native engine.
        oralEdu.release();
    }

    /**
     *
     * @param context
     * @param workingDir 工作目录，如果为空，将使用外部文件目录
     * @return
     */
    public static IOralEvalSDK.OfflineSDKPreparationError initOfflineSDK(Context context, String workingDir) {
        try {
            if (TextUtils.isEmpty(workingDir)) {
                // getExternalFilesDir can return null when external storage is unavailable. The
                // NullPointerException is caught below and reported as UNKNOWN. The model gets a
                // "usc" folder of its own there, so a rebuild wipes only the model.
                workingDir = context.getExternalFilesDir(null).getAbsolutePath() + "/usc";
            }
            // When the caller supplies workingDir, a rebuild deletes everything under it, not only
            // model files.
            File baseDir = new File(workingDir);
            DataInputStream is = null;

            int version, size;
            try {
                is = new DataInputStream(context.getAssets().open("usc/version"));
                // The asset holds two big-endian ints: the model version and the number of archive
                // parts. For example, version 3 with size 4 means the marker file "ver3" and the
                // assets usc/m0 to usc/m3.
                version = is.readInt();
                size = is.readInt();
                is.close();
            } catch (IOException e) {
                Log.e("OralEvalSDKFactory", "file not found", e);
                try {
                    // If the asset failed to open, is is still null. The NullPointerException this
                    // raises is swallowed by the inner catch.
                    is.close();
                } catch (Exception e1) {
                }
                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
            }

            File versionFile = new File(workingDir + "/ver" + version);

            // The marker file is created only after a full extraction. An interrupted unpack
            // therefore has no marker and is rebuilt from scratch on the next call.
            if (versionFile.exists()) {
                sdkDir = workingDir;
                return oralEdu.getError(oralEdu.init(workingDir, (short) 0));
            } else {
                deleteRecursively(baseDir);
                baseDir.mkdirs();
            }

            // The parts are concatenated in index order into this one file, so they must form a
            // valid archive only when joined in that order.
            final File modelzip = new File(baseDir, "model.zip");
            FileOutputStream os;
            try {
                os = new FileOutputStream(modelzip);
            } catch (FileNotFoundException e) {
                Log.e("OralEvalSDKFactory", "creating model.zip", e);
                return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
            }

            // This 10 KB buffer is shared by the concatenation loop and the extraction loop.
            final byte[] buf = new byte[10240];
            int len;
            InputStream assetIn = null;
            try {
                // the model archive is split into several asset parts
                for (int i = 0; i < size; ++i) {
                    // If a part is missing, open throws IOException, which is reported as
                    // WRONG_MODEL.
                    assetIn = context.getAssets().open("usc/m" + i);
                    while ((len = assetIn.read(buf)) != -1) {
                        try {
                            os.write(buf, 0, len);
                        } catch (IOException e) {
                            Log.e("OralEvalSDKFactory", "writing model.zip", e);
                            // Returning here skips assetIn.close(); the finally block closes it
                            // and os.
                            return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                        }
                    }
                    assetIn.close();
                }
            } catch (IOException e) {
                Log.e("OralEvalSDKFactory", "reading assets", e);
                // Read failures on assets mean a bad or incomplete model bundle. This is kept
                // separate from write failures, which return CANNT_WRITE_DIR.
                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
            } finally {
                try {
                    os.close();
                } catch (Exception e) {
                }
                try {
                    // assetIn is null when size is 0. The resulting exception is ignored.
                    assetIn.close();
                } catch (Exception e) {
                }
            }

            ZipFile zf = null;
            InputStream entryIn = null;

            try {
                zf = new ZipFile(modelzip);
                Enumeration<? extends ZipEntry> entries = zf.entries();
                ZipEntry ze;
                File f;
                while (entries.hasMoreElements()) {
                    ze = entries.nextElement();
                    // Entry names are resolved against baseDir. Parent folders exist only if a
                    // directory entry for them came earlier, otherwise opening the output file
                    // throws IOException and the method returns CANNT_WRITE_DIR.
                    f = new File(baseDir, ze.getName());
                    if (ze.isDirectory()) {
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                    } else {
                        entryIn = zf.getInputStream(ze);
                        // os is reused for each entry; the finally block closes whichever stream
                        // was opened last.
                        os = new FileOutputStream(f);
                        while ((len = entryIn.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                        entryIn.close();
                        os.close();
                    }
                }
            } catch (ZipException e) {
                Log.e("OralEvalSDKFactory", "extract model", e);
                // A damaged archive is treated as a model problem rather than a storage problem.
                return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
            } catch (IOException e) {
                Log.e("OralEvalSDKFactory", "extract model", e);
                return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
            } finally {
                try {
                    // zf is null if the ZipFile constructor threw. That exception is ignored.
                    zf.close();
                } catch (Exception e) {
                }
                // a failed read or write leaves the entry's streams open; a second close is harmless
                try {
                    entryIn.close();
                } catch (Exception e) {
                }
                try {
                    os.close();
                } catch (Exception e) {
                }
            }


            // model.zip is left on disk after extraction. If createNewFile throws, the outer catch
            // returns UNKNOWN and no marker is written.
            versionFile = new File(workingDir + "/ver" + version);
            versionFile.createNewFile();

            sdkDir = workingDir;
            // The native code is translated by getError. For example, -9 becomes EXPIR, and 0 or 1
            // becomes NOERROR.
            return oralEdu.getError(oralEdu.init(workingDir, (short) 0));
        } catch (Exception e) {
            // Any exception not handled above ends here, including a NullPointerException from a
            // null context or a null external files directory.
            Log.e("OralEvalSDKFactory", "preparing offline sdk", e);
            return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
        }
    }

    /**
     * Works depth first: files are deleted first, then each emptied folder, then dir itself.
     * Failed deletes are ignored, and a missing dir does nothing, because listFiles returns null
     * and delete returns false.
     */
    private static void deleteRecursively(File dir) {
        File[] files;
        if ((files = dir.listFiles()) != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     *
     * @param context
     * @param text 口语朗读的文本
     * @param filePath   要检测的原始音频全名含路径
     * @param serviceType
     * @param cb
     * @return
     * @throws IOException
     */
    public static IOralEvalSDK start(
            Context context, String text, String filePath,
            String serviceType, IOralEvalSDK.ICallback cb
    ) throws IOException {
        // The file is opened here, so a missing path throws FileNotFoundException before any
        // engine is created. Defaults passed are: no auto-stop (0), connect timeout -1, no offline
        // fallback, and VAD off with 0/0 ms.
        return OralEvalEngine.create(context, text, serviceType, 0, new FileInputStream(filePath), -1, false, false, 0, 0, cb);
    }

    /**
     *
     * @param context
     * @param text 口语朗读的文本
     * @param is        音频流
     * @param serviceType
     * @param cb
     * @return
     */
    public static IOralEvalSDK start(
            Context context, String text, InputStream is,
            String serviceType, IOralEvalSDK.ICallback cb
    ) {
        // Same defaults as the file overload, but with the caller's stream, which is not checked
        // for null.
        return OralEvalEngine.create(context, text, serviceType, 0, is, -1, false, false, 0, 0, cb);
    }


    /**
     *
     * @param context
     * @param text 口语朗读的文本
     * @param autoStopTimeout
     * @param cb
     * @return
     */
    public static IOralEvalSDK start(
            Context context, String text,int autoStopTimeout, IOralEvalSDK.ICallback cb
    ) {
        // No audio stream is passed, and the service type is fixed to "A". Other settings take the
        // same defaults as above.
        return OralEvalEngine.create(context, text, "A",autoStopTimeout, null, -1, false, false, 0, 0, cb);
    }

    /**
     *
     * @param context
     * @param text 口语朗读的文本
     * @param serviceType
     * @param autoStopTimeout
     * @param cb
     * @return
     */
    public static IOralEvalSDK start(
            Context context, String text, String serviceType,
            int autoStopTimeout, IOralEvalSDK.ICallback cb
    ) {
        // Same as the previous overload, except the caller chooses the service type.
        return OralEvalEngine.create(context, text, serviceType,autoStopTimeout, null, -1, false, false, 0, 0, cb);
    }

    /**
     *
     * @param context
     * @param cfg
     * @param cb
     * @return
     * @throws java.io.FileNotFoundException
     */
    public static IOralEvalSDK start(Context context, StartConfig cfg, IOralEvalSDK.ICallback cb)
            throws FileNotFoundException {
        // The checks run in this order: cfg, cb, context, then the oral text. Only the first
        // failure is reported.
        if(null==cfg){
            throw new IllegalArgumentException("config can not be null");
        }
        else if (null== cb) {
            throw new IllegalArgumentException("callback can not be null");
        }
        else if (null== context) {
            throw new IllegalArgumentException("context can not be null");
        }
        if(TextUtils.isEmpty(cfg.getOralText())) {
            throw new IllegalArgumentException("oral text can not be null or empty");
        }
        // A non-empty filePath wins over audioStream. When filePath is empty, audioStream is
        // passed as is, and may be null.
        if (!TextUtils.isEmpty(cfg.filePath)){
            InputStream fis = new FileInputStream(cfg.filePath);
            return OralEvalEngine.create(context, cfg.oralText,cfg.serviceType,
                    cfg.autoStopTimeout, fis, cfg.connectTimeout,
                    cfg.useOfflineWhenFailedToConnectToServer,
                    cfg.vadEnable,
                    cfg.vadBeforeMs,
                    cfg.vadAfterMs,
                    cb);
        }
        else {
            return OralEvalEngine.create(context, cfg.oralText,cfg.serviceType,
                    cfg.autoStopTimeout, cfg.audioStream, cfg.connectTimeout,
                    cfg.useOfflineWhenFailedToConnectToServer,
                    cfg.vadEnable,
                    cfg.vadBeforeMs,
                    cfg.vadAfterMs,
                    cb);
        }
    }

    public static void initServerAndPort(String server,int port) {

        try {
            // The server string goes into appId and the port into appVersion.
            OralEvalEngine.appId=server;
            OralEvalEngine.appVersion=port;
        } catch(Exception e) {
        	
        }

    }
    /**
     * A mutable bag of session settings. start(Context, StartConfig, ICallback) reads its fields
     * directly rather than through the getters.
     */
    public static class StartConfig {
        private String oralText;
        private String serviceType;
        private int connectTimeout;
        private int autoStopTimeout;
        private InputStream audioStream;
        private String filePath;
        private boolean useOfflineWhenFailedToConnectToServer;
        private boolean vadEnable;
        private int vadBeforeMs;
        private int vadAfterMs;

        public boolean isVadEnable() {
            return vadEnable;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public boolean is_useOfflineWhenFailedToConnectToServer() {
            return useOfflineWhenFailedToConnectToServer;
        }

        public void set_useOfflineWhenFailedToConnectToServer(boolean _useOfflineWhenFailedToConnectToServer) {
            this.useOfflineWhenFailedToConnectToServer = _useOfflineWhenFailedToConnectToServer;
        }

        /**
         * The defaults are: service type "A", a 1000 connect timeout, VAD windows of 2000 ms each,
         * no offline fallback, and autoStopTimeout 0. VAD stays disabled and no stream is set.
         */
        public StartConfig(String oralText){
            this.serviceType = "A";
            this.connectTimeout = 1000;

            this.oralText=oralText;
            this.vadBeforeMs = 2000;
            this.vadAfterMs = 2000;
            this.useOfflineWhenFailedToConnectToServer=false;
        }

        /**
         * Same defaults as the one-argument constructor, plus a file path, which start then
         * prefers over any stream.
         */
        public StartConfig(String oralText,String fileFullName){
            this.serviceType = "A";
            this.connectTimeout = 1000;

            this.oralText=oralText;
            this.vadBeforeMs = 2000;
            this.vadAfterMs = 2000;
            this.useOfflineWhenFailedToConnectToServer=false;
            this.filePath=fileFullName;
        }


        /**
         * Unlike the other constructors, this one leaves vadBeforeMs and vadAfterMs at 0. VAD also
         * stays disabled unless setVadEnable is called.
         */
        public StartConfig(String oralText, String serviceType, int connectTimeout,
                           int autoStopTimeout, InputStream audioStream, String filePath,
                           boolean useOfflineWhenFailedToConnectToServer) {
            this.oralText = oralText;
            this.serviceType = serviceType;
            this.connectTimeout = connectTimeout;
            this.autoStopTimeout = autoStopTimeout;
            this.audioStream = audioStream;
            this.filePath = filePath;
            this.useOfflineWhenFailedToConnectToServer = useOfflineWhenFailedToConnectToServer;

        }

        public int getVadBeforeMs() {
            return vadBeforeMs;
        }

        public void setVadBeforeMs(int vadBeforeMs) {
            this.vadBeforeMs = vadBeforeMs;
        }

        public int getVadAfterMs() {
            return vadAfterMs;
        }

        public void setVadAfterMs(int vadAfterMs) {
            this.vadAfterMs = vadAfterMs;
        }

        public String getOralText() {
            return oralText;
        }

        public String getServiceType() {
            return serviceType;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getAutoStopTimeout() {
            return autoStopTimeout;
        }

        public InputStream getAudioStream() {
            return audioStream;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setOralText(String oralText) {
            this.oralText = oralText;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public void setAutoStopTimeout(int autoStopTimeout) {
            this.autoStopTimeout = autoStopTimeout;
        }

        public void setAudioStream(InputStream audioStream) {
            this.audioStream = audioStream;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
