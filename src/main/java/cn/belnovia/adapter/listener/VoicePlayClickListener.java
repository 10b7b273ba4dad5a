package cn.belnovia.adapter.listener;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import cn.belnovia.App;
import cn.belnovia.activity.contact.ChatActivity;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

/**
 * 聊天界面中点击语音消息：播放，再点一次停止。同一时间只播放一条。
 */
public class VoicePlayClickListener implements View.OnClickListener {

	/** 正在播放的那一条的监听 */
	public static VoicePlayClickListener currentPlayListener;
	/** 正在播放的消息id */
	public static String playMsgId;

	private EMMessage message;
	private BaseAdapter adapter;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(EMMessage message, BaseAdapter adapter) {
		this.message = message;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (ChatActivity.isPlaying) {
			boolean same = message.getMsgId().equals(playMsgId);
			currentPlayListener.finish();
			if (same) {
				return;
			}
		}
		VoiceMessageBody body = (VoiceMessageBody) message.getBody();
		String path = body.getLocalUrl();
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			path = body.getRemoteUrl();
		}
		if (TextUtils.isEmpty(path)) {
			App.showToast("语音文件不存在");
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					finish();
					App.showToast("语音播放失败");
					return true;
				}
			});
			ChatActivity.isPlaying = true;
			currentPlayListener = this;
			playMsgId = message.getMsgId();
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
			App.showToast("语音播放失败");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 停止播放
	 */
	public void finish() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		ChatActivity.isPlaying = false;
		playMsgId = null;
		adapter.notifyDataSetChanged();
	}
}
