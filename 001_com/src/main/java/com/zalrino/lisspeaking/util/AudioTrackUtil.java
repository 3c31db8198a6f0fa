/*
 * Plays raw PCM files through one shared AudioTrack, which a holder class builds on the first
 * getInstance call with fixed 16 kHz mono 16-bit streaming settings. playPcmBuf reads a whole file
 * into memory and writes it out in chunks; stop and release act on the same track.
 */
package com.zalrino.lisspeaking.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class AudioTrackUtil {

    private static final String TAG = "AudioTrackUtil";
    /**
     * Twice the platform's minimum buffer size for this format; it sets the track's buffer size
     * and caps the size of each write chunk.
     */
    private static final int packLen = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
										AudioFormat.ENCODING_PCM_16BIT)*2;
    private static class AudioTrackHolder{
    	
    	final static AudioTrack INSTANCE = new AudioTrack(AudioManager.STREAM_MUSIC,
				16000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, packLen,AudioTrack.MODE_STREAM);
    }

    public static AudioTrack getInstance() {
    	return AudioTrackHolder.INSTANCE;
    }
      
    public static void playPcmBuf(Context context, File files,String audioName){
    	ByteArrayOutputStream bos = null;
    	try {
    		 FileInputStream fis = new FileInputStream(new File (files,audioName));
             bos = new ByteArrayOutputStream();
             byte[] buffer = new byte[1024];
             int len = 0;
             while ((len = fis.read(buffer)) != -1) {
                 bos.write(buffer, 0, len);
             }
             fis.close();
             bos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast_Util.ToastString(context, "没有找到文件");
		}
        // bos is still null only when opening the file failed, so there is nothing to play.
        if (bos == null) {
            return;
        }
        byte[] pcm = bos.toByteArray();
        getInstance().setPositionNotificationPeriod(1);
        getInstance().setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        try {
            if (getInstance().getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                Log.e(TAG,"正在播放先关闭");
                getInstance().stop();
            }
            getInstance().play();
            
            int offset = 0;
            // Bytes are written as-is, so the file must be headerless PCM in the track's format.
            // Each write sends at most packLen bytes: with a packLen of 2560 and a 6000-byte file,
            // the sizes are 2560, 2560, then 880.
            do {
				offset += getInstance().write(pcm, offset,offset + packLen >pcm.length
										? pcm.length - offset : packLen);
			} while (offset < pcm.length);
            getInstance().stop();
        } catch (Exception e) {
            Log.e(TAG, "starting audio tracker", e);
        }
    }
    
  /***停止音频播放*/
  public static void stop(){
	  getInstance().stop();
  }
  
  public static void release(){
	  getInstance().stop();
	  // getInstance keeps returning this same released track, so no playback call should follow
	  // release.
	  getInstance().release();
  }
}
