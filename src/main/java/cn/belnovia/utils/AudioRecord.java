/*
 * Records microphone audio into files under one shared folder and plays such files back while
 * running an AnimationDrawable. getInstance hands out a single instance whose Timer ticks every
 * second. While isRecord is set, the timer counts seconds in the static audioLength, toasts a
 * countdown over the last ten seconds and stops the recording at sixty. Callers read the static
 * audioPath and audioLength after stopRecording. At most one MediaPlayer is held, because each
 * play call releases the previous one first.
 */
package cn.belnovia.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.belnovia.App;
import cn.belnovia.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音的工具类
 */
public class AudioRecord {

	private MediaRecorder mRecorder;

	private MediaPlayer mPlayer;

	private static final String LOG_TAG = null;

	/**
	 * Initial folder; getInstance overwrites it once the instance exists, and getFilePath reads it
	 * at call time.
	 */
	public static String mFileFolderPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/belnovia/audios/";

	private static final String sFolderName = "/data/data/";

	public static String suffix = ".m4a";

	private AnimationDrawable animationDrawable;

	private boolean isRecord = false;

	private static AudioRecord instance;

	/**
	 * Seconds of the current or last recording, counted up by the timer and then replaced by the
	 * wall-clock measurement in stopRecording.
	 */
	public static long audioLength = 0;

	public static String audioPath = "";

	private long lastTime = 0;

	public static final int RECORD_TIME_MAX = 60;
	
	private OnRecordTime onRecordTime;

	/**
	 * Width of the countdown window, so toasts appear from 50 seconds (60 minus 10) until the
	 * limit.
	 */
	public static final int RECORD_TIME_LEFT = 10;

	public Timer timer = new Timer();

	private AudioRecord() {

		File file = new File(mFileFolderPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (isRecord) {
					if (audioLength >= 0) {
						audioLength += 1;
					} else {
						return;
					}
				} else {
					return;
				}

				// Example: at audioLength 50 the toast reads 10 seconds left and at 59 it reads 1;
				// at 60 no toast shows and the stop branch below runs instead.
				if (audioLength < RECORD_TIME_MAX
						&& audioLength >= RECORD_TIME_MAX - RECORD_TIME_LEFT) {
					App.getInstance()
							.showToastAsyn(
									String.format("还可以录%s秒",
											(RECORD_TIME_MAX - audioLength)
													+ ""));
				}

				if (audioLength == RECORD_TIME_MAX) {
					// stopRecording recomputes audioLength from the clock, so the next line pins
					// it back to exactly the limit before the listener is told.
					stopRecording();
					audioLength = RECORD_TIME_MAX;
					isRecord = false;
					if(onRecordTime != null){onRecordTime.onRecordTime();}
				}

			}
		}, 0, 1000);

	}
	
	public void setOnRecordTime(OnRecordTime onRecordTime){
		this.onRecordTime = onRecordTime;
	}

	public static AudioRecord getInstance() {
		if (instance == null) {
			instance = new AudioRecord();
			if (TakePhotoTools.isExternalStorageWritable()) {
				mFileFolderPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/belnovia/audios/";
			} else {
				mFileFolderPath = sFolderName + App.packageName + "/";
			}
		}
		return instance;
	}

	public void startRecording(String sName) {
		// A second call while recording is ignored, which keeps the current file and counter.
		if (!isRecord) {
			audioLength = 0;
			isRecord = true;
			try {
				mRecorder = new MediaRecorder();
				// MediaRecorder needs the source, then the format, then the output file and
				// encoder, then prepare and start; calling them out of this order throws.
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

				audioPath = getFilePath(sName);

				mRecorder.setOutputFile(audioPath);
				if (Build.VERSION.SDK_INT >= 10) {
					mRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				} else {
					mRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				}
				lastTime = System.currentTimeMillis();
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				Log.e(LOG_TAG, "prepare() failed");
			}
		}
	}

	public String stopRecording() {
		if (isRecord) {
			isRecord = false;
			try {
				// Whole seconds, truncated: 12,800 ms elapsed gives 12.
				audioLength = getSecondByMillis(System
						.currentTimeMillis() - lastTime);
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returned even when nothing was recording, giving the previous path, or "" before any
		// recording.
		return audioPath;
	}

	public void startPlaying(String sName, final AnimationDrawable anim) {
		try {
			stopPlaying();
			animationDrawable = anim;
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(getFilePath(sName));
			mPlayer.prepare();
			mPlayer.start();
			anim.start();
			// On natural completion the animation is stopped and rewound to its first frame; the
			// player itself stays held until stopPlaying.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					anim.stop();
					anim.selectDrawable(0);
				}
			});
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "prepare() failed");
			App.showToast(R.string.audio_error);
		}
	}

	/**
	 * 播放完整路径地址的音频文件
	 * 
	 * @param sFullName
	 */
	public void startPlayingByFullPath(String sFullName,
			final AnimationDrawable anim) {
		try {
			stopPlaying();
			animationDrawable = anim;
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(sFullName);
			mPlayer.prepare();
			mPlayer.start();
			anim.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					anim.stop();
					anim.selectDrawable(0);
				}
			});
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "prepare() failed");
			App.showToast(R.string.audio_error);
		}
	}

	/**
	 * Releases the player whenever one exists, playing or finished.
	 */
	public void stopPlaying() {
		try {

			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
				if (animationDrawable != null) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getFilePath(String sName) {

		return mFileFolderPath + sName;
	}

	/**
	 * 将毫秒转换为秒
	 * 
	 * @param mills
	 */
	private long getSecondByMillis(long mills) {

		return mills / 1000;

	} 
	
	/**
	 * Called from the timer thread when the sixty-second limit ends a recording, not when
	 * stopRecording is called directly.
	 */
	public interface OnRecordTime{
		public void onRecordTime();
	} 

}
