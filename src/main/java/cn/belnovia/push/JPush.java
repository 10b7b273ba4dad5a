/*
 * Starts and stops JPush delivery for one account. startPush drops a null context or empty
 * account, then init turns on SDK debug mode, initializes and resumes push on the application
 * context, prints the device id and registers a notification style. After that, setTag registers
 * the account as both the alias and the only tag. stopPush halts the SDK and then calls setTag
 * with an empty string.
 */
package cn.belnovia.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.belnovia.R;

import java.util.HashSet;
import java.util.Set;

public class JPush {

    private static void init(Context context) {
        JPushInterface.setDebugMode(true);

        JPushInterface.init(context.getApplicationContext());

        // 恢复推送
        JPushInterface.resumePush(context.getApplicationContext());

        String udid = JPushInterface.getUdid(context);
        System.out.println("udid:" + udid);

        setStyleBasic(context);
    }

    private static void setStyleBasic(Context context) {
        BasicPushNotificationBuilder bpnBuilder = new BasicPushNotificationBuilder(
                context);
        // 状态栏通知图标
        bpnBuilder.statusBarDrawable = R.drawable.ic_launcher;
        // 点击后让通知消失
        bpnBuilder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        // 通知声音默认
        bpnBuilder.notificationDefaults = Notification.DEFAULT_SOUND;

        // Stores this style under builder id 1, so it applies to notifications that select that
        // id.
        JPushInterface.setPushNotificationBuilder(1, bpnBuilder);
    }

    /**
     * 给极光推送设置别名
     * 
     * @param usrName
     */
    private static void setTag(Context context, String usrName) {
        // Only null is rejected here; an empty string passes, which is what lets stopPush send an
        // empty alias and tag set.
        if (context == null || usrName == null) {
            return;
        }
        Set<String> stringSet = new HashSet<String>();
        stringSet.add(usrName);
        // The same string is the alias and the single tag. The callback only prints the result and
        // has no effect on later calls.
        JPushInterface.setAliasAndTags(context,
                usrName, stringSet, new TagAliasCallback() {
                    @Override
                    public void gotResult(int arg0, String arg1, Set<String> arg2) {
                        System.out.println("Alias:" + arg1 + "Tags:"
                                + arg2.toArray().toString());
                    }
                });
    }

    /**
     * 开启PUSH
     */
    public static void startPush(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        // init runs on every startPush call, so starting again re-initializes the SDK, resumes
        // push and re-registers the style.
        init(context.getApplicationContext());
        setTag(context.getApplicationContext(), account);
    }

    /**
     * 结束PUSH
     */
    public static void stopPush(Context context) {
        if (context == null) {
            return;
        }
        JPushInterface.stopPush(context.getApplicationContext());
        // Unlike startPush, this passes the caller's context as given, and setTag hands it
        // straight to the SDK.
        setTag(context, "");
    }

}
