// Stand-in for the Easemob chat SDK's EMNotifier: new-message alerts. notifyOnNewMsg vibrates when
// the chat options ask for it (there is no sound here); a delivered message is shown as a status
// bar notification built from the options' notify and click listeners.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

public class EMNotifier {

	private static final String CHANNEL_ID = "chat";
	private static final int NOTIFY_ID = 341;
	private static EMNotifier instance;

	private final Context context;

	private EMNotifier(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized EMNotifier getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new EMNotifier(context);
		}
		return instance;
	}

	public void notifyOnNewMsg() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		if (options.getNotifyBySoundAndVibrate() && options.getNoticedByVibrate()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(200);
			}
		}
	}

	void notifyNewMessage(EMMessage message) {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		if (!options.getNotifyBySoundAndVibrate()) {
			return;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat
				&& options.getReceiveNotNoifyGroup().contains(message.getTo())) {
			return;
		}
		String text = null;
		String title = null;
		int icon = 0;
		OnMessageNotifyListener notifyListener = options.getNotifyListener();
		if (notifyListener != null) {
			text = notifyListener.onNewMessageNotify(message);
			title = notifyListener.onSetNotificationTitle(message);
			icon = notifyListener.onSetSmallIcon(message);
		}
		if (text == null) {
			text = message.getFrom();
		}
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		if (icon == 0) {
			icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
					: android.R.drawable.stat_notify_chat;
		}
		Intent intent = null;
		OnNotificationClickListener clickListener = options.getOnNotificationClickListener();
		if (clickListener != null) {
			intent = clickListener.onNotificationClick(message);
		}
		if (intent == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(text).setAutoCancel(true);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
		notifyOnNewMsg();
	}
}
