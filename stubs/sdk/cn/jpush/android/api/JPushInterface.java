// Stand-in for the JPush SDK's JPushInterface: there is no push server here. It answers the
// alias/tags call at once; the ACTION_ and EXTRA_ names are those of the push broadcasts the
// app's receiver reads, so a test can send such a broadcast itself.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	private static final String udid = UUID.randomUUID().toString();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	/** An id of this device, the same for the whole process. */
	public static String getUdid(Context context) {
		return udid;
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, newAlias, newTags == null ? new HashSet<String>() : newTags);
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
