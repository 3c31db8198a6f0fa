/*
 * Prepares an offline evaluation engine and starts sessions. initOfflineSDK joins model parts from
 * the app assets into one zip and extracts it into a working directory, then writes a version
 * marker and initialises the engine through oralEdu. It records the directory in the
 * package-visible offlineWorkingDir. start validates its arguments and hands a copy of the
 * StartConfig to OralEvalSDKImpl. StartConfig holds the per-session settings and builds the
 * service-type descriptor that carries the score coefficient.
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
    public static final String SDK_VERSION = "2.5.5";
    
    static String offlineWorkingDir = null;

    /**
     * Reads the asset usc/version as two big-endian ints: the model version and the number of
     * parts. The working directory is rebuilt only when its ver<version> marker is missing, and
     * then the engine is initialised. Every failure returns an enum value instead of throwing.
     */
    public static IOralEvalSDK.OfflineSDKPreparationError initOfflineSDK( Context context,
            String workingDir ) {
        try {
            IOralEvalSDK.OfflineSDKPreparationError error;
            
            if( TextUtils.isEmpty( workingDir ) ) {
                // An empty or null workingDir falls back to a "usc" folder in the app's external
                // files directory, so the rebuild below wipes only the model.
                workingDir = context.getExternalFilesDir( null ).getAbsolutePath() + "/usc";
            }
            File externalWorkingDirFile = new File( workingDir );

            {
                int version = 0;
                int modelFileCount = 0;

                DataInputStream input = null;
                try {
                    // A missing asset lands in the catch and gives WRONG_MODEL. So does one
                    // shorter than 8 bytes, because readInt then throws EOFException, which is an
                    // IOException.
                    input = new DataInputStream( context.getAssets().open( "usc/version" ) );
                    version = input.readInt();
                    modelFileCount = input.readInt();
                    input.close();
                } catch( IOException e ) {
                    Log.e( "OralEvalSDKFactory", "file not found", e );
                    try {
                        input.close();
                    } catch( Exception e1 ) {
                    }
                    return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
                }

                // Example: version 3 gives the marker <workingDir>/ver3. A directory already
                // prepared for version 3 skips straight to the engine init, while a directory
                // holding any other marker is rebuilt in full.
                File verFile = new File( workingDir + "/ver" + version );

                if( !verFile.exists() ) {
                    // Wipes the whole directory, including markers of older versions, so files
                    // from an earlier model cannot mix with the new ones; mkdirs then recreates it
                    // empty.
                    deleteRecursively( externalWorkingDirFile );

                    externalWorkingDirFile.mkdirs();

                    File modelZipFile = new File( externalWorkingDirFile, "model.zip" );

                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream( modelZipFile );
                    } catch( FileNotFoundException e ) {
                        Log.e( "OralEvalSDKFactory", "creating model.zip", e );
                        return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                    }
                    // The 10 KB buffer and readLength are shared by the part-copy loop and the
                    // extraction loop below.
                    byte[] buffer = new byte[ 10240 ];
                    int readLength = 0;
                    InputStream modelPartInput = null;

                    try {
                        // Parts m0, m1 up to m(count-1) are appended in index order into a single
                        // model.zip, which is then opened as one zip archive, so the part order
                        // matters.
                        for( int i = 0; i < modelFileCount; i++ ) {
                            modelPartInput = context.getAssets().open( "usc/m" + i );

                            while( true ) {
                                readLength = modelPartInput.read( buffer );

                                if( readLength == -1 ) {
                                    break;
                                }

                                // A write failure maps to CANNT_WRITE_DIR, while a read failure on
                                // an asset falls to the outer catch as WRONG_MODEL. This keeps
                                // storage trouble apart from a broken asset.
                                try {
                                    output.write( buffer, 0, readLength );
                                } catch( IOException e ) {
                                    Log.e( "OralEvalSDKFactory", "writing model.zip", e );
                                    return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                                }
                            }

                            modelPartInput.close();
                        }
                    } catch( IOException e ) {
                        Log.e( "OralEvalSDKFactory", "reading assets", e );
                        return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
                    } finally {
                        try {
                            output.close();
                        } catch( Exception e ) {
                        }
                        // also closes the part left open by an early return or a failed read
                        try {
                            modelPartInput.close();
                        } catch( Exception e ) {
                        }
                    }

                    ZipFile zip = null;
                    InputStream zipEntryInput = null;
                    FileOutputStream extractedFileOutput = null;
                    try {
                        // Each entry name is resolved under the working directory. Directory
                        // entries are created and skipped, and file entries are streamed out with
                        // the same buffer, one input/output pair at a time.
                        zip = new ZipFile( modelZipFile );

                        for( Enumeration<? extends ZipEntry> entries = zip.entries(); entries
                                .hasMoreElements(); ) {
                            ZipEntry extractedEntry = entries.nextElement();
                            File extractedFile = new File( externalWorkingDirFile, extractedEntry
                                    .getName() );
                            if( extractedEntry.isDirectory() ) {
                                if( !extractedFile.exists() ) {
                                    extractedFile.mkdirs();
                                }
                                continue;
                            }

                            zipEntryInput = zip.getInputStream( extractedEntry );
                            extractedFileOutput = new FileOutputStream(
                                    extractedFile );

                            while( true ) {
                                readLength = zipEntryInput.read( buffer );
                                if( readLength == -1 ) {
                                    break;
                                }
                                extractedFileOutput.write( buffer, 0, readLength );
                            }

                            zipEntryInput.close();
                            extractedFileOutput.close();
                        }
                    } catch( ZipException e ) {
                        // Caught before IOException because ZipException is its subclass. A
                        // corrupt archive means WRONG_MODEL, while other I/O errors during
                        // extraction mean CANNT_WRITE_DIR.
                        Log.e( "OralEvalSDKFactory", "extract model", e );
                        return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
                    } catch( IOException e ) {
                        Log.e( "OralEvalSDKFactory", "extract model", e );
                        return IOralEvalSDK.OfflineSDKPreparationError.CANNT_WRITE_DIR;
                    } finally {
                        try {
                            zip.close();
                        } catch( Exception e ) {
                        }
                        // also closes the entry streams left open by a failed read or write
                        try {
                            zipEntryInput.close();
                        } catch( Exception e ) {
                        }
                        try {
                            extractedFileOutput.close();
                        } catch( Exception e ) {
                        }
                    }

                    // Created only after every part was copied and every entry extracted. Any
                    // early return above leaves no marker, so the next call deletes and rebuilds
                    // the directory again.
                    verFile.createNewFile();
                }

                // Set before the engine init runs, so it holds the directory even when init
                // reports an error.
                offlineWorkingDir = workingDir;
                // On the normal path the method's result is the engine's init code mapped to the
                // enum by oralEdu.getError.
                error = oralEdu.getError( oralEdu.init( workingDir, ( short ) 0 ) );
            }
            
            return error;
        } catch( Exception e ) {
            // Catches whatever the inner handlers did not. One example is getExternalFilesDir
            // returning null when external storage is unavailable, which fails when building the
            // default path. All such cases are reported as UNKNOWN.
            Log.e( "OralEvalSDKFactory", "preparing offline sdk", e );
            return IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
        }
    }

    /**
     * Releases the offline engine through oralEdu.release. offlineWorkingDir keeps its value
     * afterwards.
     */
    public static void cleanupOfflineSDK( Context context ) {
        oralEdu.release();
    }

    /**
     * Depth-first: files and subdirectories go before the directory itself, since File.delete
     * removes only empty directories. For a missing or unlistable dir, listFiles gives null and
     * only the final delete runs.
     */
    private static void deleteRecursively( File dir ) {
        File[] files = dir.listFiles();
        if( files != null ) {
            for( File file : files ) 
                if( file.isDirectory() ) {
                    deleteRecursively( file );
                } else {
                    file.delete();
                }
        }
        dir.delete();
    }

    /**
     * Rejects a null config, callback or context, and empty or null oral text, with
     * IllegalArgumentException. It passes a copy, so later setter calls on the caller's
     * StartConfig do not reach the session. The audio stream object is still shared.
     */
    public static IOralEvalSDK start( Context context, StartConfig config, IOralEvalSDK.ICallback callback ) {
        if( config == null ) {
            throw new IllegalArgumentException( "config can not be null" );
        }
        if( callback == null ) {
            throw new IllegalArgumentException( "callback can not be null" );
        }
        if( context == null ) {
            throw new IllegalArgumentException( "context can not be null" );
        }
        if( TextUtils.isEmpty( config.getOralText() ) ) {
            throw new IllegalArgumentException( "oral text can not be null or empty" );
        }
        return OralEvalSDKImpl.start( context, new StartConfig( config ), callback );
    }

    /**
     * Overwrites the static serverHost and serverPort of OralEvalSDKImpl with no check on either
     * value; any exception is swallowed.
     */
    public static void initServerAndPort(String server, int port) {
    	try {
			OralEvalSDKImpl.serverHost = server;
			OralEvalSDKImpl.serverPort = port;
		} catch (Exception e) {}
    }
    
    /**
     * Mutable settings for one evaluation session. Of these, start requires only non-empty oral
     * text.
     */
    public static class StartConfig {
        private String uid;
        private boolean vadEnable;
        private String oralText;
        private String serviceType;
        private InputStream audioStream;
        private boolean useOfflineWhenFailedToConnectToServer;
        private int connectTimeout;
        private int autoStopTimeout;
        private int vadBeforeMs;
    	private int vadAfterMs;
    	/**
    	 * 1.0 means no adjustment: getServiceType then returns serviceType untouched. Any other
    	 * value makes it build a descriptor ending in OUT_SCORE_COEFFICIENT.
    	 */
    	private float scoreAdjustment = 1.0f;
    	private boolean mp3Audio = false;

        public boolean isVadEnable() {
    		return vadEnable;
    	}

    	public void setVadEnable(boolean vadEnable) {
    		this.vadEnable = vadEnable;
    	}
    	
    	public String getUid() {
	        return uid;
	    }

	    public void setUid(String uid) {
	        this.uid = uid;
	    }
        
        /**
         * Defaults: service type A, connectTimeout 1000, 2000 ms before and after for VAD, and no
         * offline fallback. VAD is off, autoStopTimeout is 0, uid is null and there is no audio
         * stream.
         */
        public StartConfig(String oralText) {
            serviceType = "A";
            connectTimeout = 1000;
            this.oralText = oralText;
            vadBeforeMs = 2000;
            vadAfterMs = 2000;
            useOfflineWhenFailedToConnectToServer = false;
        }

        /**
         * Same defaults, but opens filepath as the audio stream. A missing file throws
         * FileNotFoundException, an IOException, to the caller. The stream is not closed here.
         */
        public StartConfig(String oralText, String filepath) throws IOException {
            serviceType = "A";
            connectTimeout = 1000;
            this.oralText = oralText;
            vadBeforeMs = 2000;
            vadAfterMs = 2000;
            useOfflineWhenFailedToConnectToServer = false;
            audioStream = new FileInputStream( filepath );
        }

        /**
         * vadTimeout fills autoStopTimeout, not the VAD windows. Unlike the other public
         * constructors, this one leaves vadBeforeMs and vadAfterMs at 0; uid stays null and VAD
         * stays off.
         */
        public StartConfig(String text, String serviceType, int connectTimeout, int vadTimeout, InputStream fileInputStream, boolean mp3Audio, boolean useOfflineWhenFailedToConnectToServer) {
            this.oralText = text;
            this.serviceType = serviceType;
            this.connectTimeout = connectTimeout;
            this.autoStopTimeout = vadTimeout;
            this.audioStream = fileInputStream;
            this.mp3Audio = mp3Audio;
            this.useOfflineWhenFailedToConnectToServer = useOfflineWhenFailedToConnectToServer;
        }

        /**
         * Copies every field one by one. audioStream is the same object, so the session reads from
         * the caller's stream.
         */
        StartConfig(StartConfig other) {
            uid = other.uid;
    		vadEnable = other.vadEnable;
    		vadBeforeMs = other.vadBeforeMs;
    		vadAfterMs = other.vadAfterMs;
            oralText = other.oralText;
            serviceType = other.serviceType;
            connectTimeout = other.connectTimeout;
            autoStopTimeout = other.autoStopTimeout;
            audioStream = other.audioStream;
            mp3Audio = other.mp3Audio;
            useOfflineWhenFailedToConnectToServer = other.useOfflineWhenFailedToConnectToServer;
            scoreAdjustment = other.scoreAdjustment;
        }
        
        public float getScoreAdjuest(){
        	return scoreAdjustment;
        	
        }
        public void setScoreAdjuest(float _scoreAdjuest){
        	scoreAdjustment =_scoreAdjuest;
        }
        
        public boolean isMp3Audio() {
			return mp3Audio;
		}

		public void setMp3Audio(boolean mp3Audio) {
			this.mp3Audio = mp3Audio;
		}
        
        public boolean is_useOfflineWhenFailedToConnectToServer(){
        	return useOfflineWhenFailedToConnectToServer;
        	
        }
        public void set_useOfflineWhenFailedToConnectToServer(boolean _useOfflineWhenFailedToConnectToServer){
        	useOfflineWhenFailedToConnectToServer = _useOfflineWhenFailedToConnectToServer;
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

        /**
         * With scoreAdjustment at 1.0 it returns serviceType as set, even null. Otherwise a null
         * type becomes A and is stored back. A type longer than 30 chars is taken as a full
         * descriptor, and a short code is expanded into a fixed descriptor: the code, a number,
         * then #-separated output fields and the coefficient.
         */
        public String getServiceType() {
            if(scoreAdjustment == 1.0f){
            	return  serviceType;
            }else{
            	if(serviceType == null){
					serviceType = "A";
				}
            	// Example: with scoreAdjustment 0.8 and a long descriptor lacking the coefficient,
            	// it returns the descriptor plus "#OUT_SCORE_COEFFICIENT=0.8". If the descriptor
            	// already contains OUT_SCORE_COEFFICIENT, its own value wins and 0.8 is ignored
            	// with a warning.
            	if( serviceType.length() > 30 ){
            		if(serviceType.contains("OUT_SCORE_COEFFICIENT")){
            			Log.w("OralEvalSDKFactory", "igonre scoreAdjuest, use OUT_SCORE_COEFFICIENT in serviceType" );
            			return serviceType;
            		}else{
            			return serviceType + "#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
            		}
            	}else{
            		// Codes are matched exactly and case-sensitively. B and E share one
            		// descriptor, and G and H each accept a longer alias. Any unmatched short
            		// code, A included, falls through to the A descriptor.
            		if(serviceType.equals("enstar")){
            			// Keeps its own name as the code. Its field list starts with IN_ACCENT and
            			// adds OUT_PHONE_ACCENT to the phone fields.
            			return "enstar,1,"
            			+"IN_ACCENT"
            			+"#OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
            			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
            			+"#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_PHONE_ACCENT"
            			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
            			+"#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO"
            			+"#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT"
            			+"#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU"
            			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
            		}else if(serviceType.equals("B") || serviceType.equals("E")){
            			// B and D request the same fields and differ only in the number after the
            			// code, 1 versus 0. C below drops the phone-level fields.
            			return "B,1,"
            			+"OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
            			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
            			+"#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME"
            			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
            			+"#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO"
            			+"#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT"
            			+"#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU"
            			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
            		}else if(serviceType.equals("C")){
            			return "C,1,"
            			+"OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
            			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
            			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
            			+"#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO"
            			+"#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT"
            			+"#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU"
            			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
            		}else if(serviceType.equals("D")){
            			return "D,0,"
            			+"OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
            			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
            			+"#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME"
            			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
            			+"#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO"
            			+"#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT"
            			+"#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU"
            			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
					}else if(serviceType.equals("gzedunet") || serviceType.equals("G")){
            			// Same as B plus OUT_PHONE_SCORE among the phone fields.
            			return "G,1,"
            			+"OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
            			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
            			+"#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_SCORE#OUT_PHONE_VOLUME"
            			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
            			+"#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO"
            			+"#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT"
            			+"#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU"
            			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
					}else if(serviceType.equals("gzedunet_answer") || serviceType.equals("H")){
	        			// Uses 2 after the code and stops after the sentence and word-stress
	        			// fields, leaving out the syntactical and keyword groups.
	        			return "H,2,"
	        			+"OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
	        			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
	        			+"#OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_SCORE#OUT_PHONE_VOLUME"
	        			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
	        			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
					}else{
            			// The fallback: the same fields as C, but with 0 after the code.
            			return "A,0,"
            			+"OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE"
            			+"#OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME"
            			+"#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS"
            			+"#OUT_SENT_SYNTACTICAL_TEXT#OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO"
            			+"#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT"
            			+"#OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU"
            			+"#OUT_SCORE_COEFFICIENT="+String.valueOf(scoreAdjustment);
            		}
            	}
            	
            }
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
    }
}
