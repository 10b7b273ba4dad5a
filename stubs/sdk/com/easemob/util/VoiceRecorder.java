// Stand-in for the Easemob chat SDK's VoiceRecorder: records a voice note (AMR) with Android's
// MediaRecorder into "<user><time>.amr" in the given folder (the app's files folder "voice" when
// none is given).
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class VoiceRecorder {

	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/** Starts recording; returns the file path, or null when recording could not start. */
	public String startRecording(String path, String toChatUsername, Context context) {
		if (recorder != null) {
			discardRecording();
		}
		File folder = path != null ? new File(path) : new File(context.getFilesDir(), "voice");
		folder.mkdirs();
		file = new File(folder, toChatUsername + System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			// the recorder writes this file; made here too, for a host whose recorder writes none
			file.createNewFile();
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("VoiceRecorder", "recording failed", e);
			recorder = null;
			file = null;
			return null;
		}
		startTime = System.currentTimeMillis();
		return file.getAbsolutePath();
	}

	/** Stops recording; returns the length in seconds, or -1 when nothing was recording. */
	public int stopRecoding() {
		if (recorder == null) {
			return -1;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Log.e("VoiceRecorder", "stop failed", e);
		}
		recorder.release();
		recorder = null;
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	/** Stops recording and deletes the file. */
	public void discardRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded yet
			}
			recorder.release();
			recorder = null;
		}
		if (file != null && file.exists()) {
			file.delete();
		}
		file = null;
	}
}
