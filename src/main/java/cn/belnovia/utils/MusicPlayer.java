/*
 * Plays one audio file through a MediaPlayer, routing the sound according to whether a wired
 * headset is plugged in, and reports start and end through CompletionListener. The constructor
 * sets the stream type, which must happen before play prepares the player. After completion the
 * player is released and set to null, so each instance plays its file once.
 */
package cn.belnovia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicPlayer {
    private MediaPlayer mediaPlayer = null;
    private String filePath = null;
    private Context context;
    private CompletionListener listener;
    public MusicPlayer(Context context, String file,CompletionListener listener) {
        this.context = context;
        this.filePath = file;
        this.listener = listener;
            this.mediaPlayer = new MediaPlayer();
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // With a headset: speakerphone off, in-call mode and the voice-call stream; without
            // one: speakerphone on, normal mode and the ring stream.
            if(audioManager.isWiredHeadsetOn()){
            	audioManager.setSpeakerphoneOn(false);
            	audioManager.setMode(AudioManager.MODE_IN_CALL);
            	mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            else {
            	audioManager.setSpeakerphoneOn(true);
            	audioManager.setMode(AudioManager.MODE_NORMAL);
            	mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			}
    }
    
    public void play(){
    	
    	try {
            // 设置播放音频数据文件
            this.mediaPlayer.setDataSource(this.filePath);
             mediaPlayer.prepare();
             mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
          		    mediaPlayer = null;
          		  if(listener != null)
          		    listener.stop();
				}
			});
             // start is reported only after prepare succeeds; a failure in setDataSource or
             // prepare is swallowed and no callback runs.
             if(listener != null)
            	 listener.start();
             mediaPlayer.start();
        } catch (Exception e) {
        }
    }
    
    public interface CompletionListener{
    	public void start();
    	public void stop();
    }
}
