/*
 * Receives JPush broadcasts and routes them by intent action. Any extra JSON payload is first
 * saved to a log file. Registration events are only logged, custom messages go to
 * processCustomMessage, arriving notifications go to dealWithMsg and tapped notifications go to
 * dealWithMsgOpend. Each of these handlers parses the extra as a PushModel with fastjson and
 * branches on its action string: arrivals start services or send local broadcasts, friend-request
 * results update a cached contact file, and taps open the matching activity. The context and app
 * fields are set at the start of onReceive and read by dealWithNewContact and delwithAwaken, so
 * those helpers depend on a receive in progress.
 */
package cn.belnovia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.belnovia.App;
import cn.belnovia.activity.contact.FriendCircleActivity;
import cn.belnovia.activity.contact.NewContact;
import cn.belnovia.activity.contact.OfficialMessageActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.settings.ReceivedMessages;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.push.PushModel;
import cn.belnovia.service.SaveOrderCompanyService;
import cn.belnovia.service.SaveUserService;
import cn.belnovia.model.result.RE_UserInfo;
import cn.belnovia.utils.FileCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    private App app;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        app = (App) context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        // 将push内容写入文件
        if (!TextUtils.isEmpty(intent.getStringExtra(JPushInterface.EXTRA_EXTRA))) {
            ServerLogActivity.saveBroadcast2File(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        }

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收UnRegistration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
            // Bundle.getInt yields 0 when the key is absent, so only real notification ids are
            // collected in app.notifactionIds.
            if (notifactionId != 0) {
                app.notifactionIds.add(notifactionId);
            }
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            dealWithMsg(context, extra);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");

            Intent i = new Intent(Intent.ACTION_VIEW);
            String title = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            String msgContent = intent.getStringExtra(JPushInterface.EXTRA_TITLE);

            int badgenumbers = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // Navigation depends only on the action in the extra payload; the values read just
            // above are not passed on.
            dealWithMsgOpend(context, extra);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 处理消息
     * 
     * @param context
     * @param extra
     */
    private void dealWithMsg(Context context, String extra) {
        PushModel model;
        try {
            model = JSON.parseObject(extra, PushModel.class);
            // A null model or any parse exception ends handling with no broadcast, so a missing or
            // malformed payload is dropped.
            if (model == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if ("friendRequest".equals(model.getAction())) {
            // 有人加我为朋友
            // 我收到别人申请加朋友的请求
            dealWithNewContact(model);

        } else if ("friendRequestSucc".equals(model.getAction())) {
            // The raw JSON is forwarded under the key "extra" rather than the parsed model, so the
            // service parses it again.
            Intent intent = new Intent(context, SaveUserService.class);
            Bundle bundle = new Bundle();
            bundle.putString("extra", extra);
            intent.putExtras(bundle);
            context.startService(intent);
        } else if ("friendType".equals(model.getAction())) {
            // Only type "1" is handled: the contact is removed from ContactListManager's cache
            // first, then a bare "friendType" broadcast announces the change.
            if (model.getType().equals("1")) {
                // 被删除好友
                // 删除对应的联系人缓存数据
                ContactListManager.getInstance().deleteUser(model.getUserId());
                Intent intent2 = new Intent();
                intent2.setAction("friendType");
                context.sendBroadcast(intent2);
            }

        } else if ("friendRequestFail".equals(model.getAction())) {
            // 别人拒绝加我为好友
            dealWithNewContact(model);

        } else if ("news".equals(model.getAction())) {
        } else if ("offline".equals(model.getAction())){
        	
        	if (model.getToken() != null) {
        		model.getToken().equals(app.getToken());
			}
        }else if ("systemMessage".equals(model.getAction())){
        	// systemMessage needs the login cache and app fields, which is why delwithAwaken reads
        	// the instance context set in onReceive.
        	delwithAwaken(model);
        }else {
            // Any unlisted action is rebroadcast with the action string as the intent action. For
            // example, {"action":"newContact","number":"0"} becomes a "newContact" broadcast
            // carrying the model under "PushModel" and "0" under "number".
            Intent intent = new Intent(model.getAction());
            Bundle bundle = new Bundle();
            bundle.putSerializable("PushModel", model);
            intent.putExtras(bundle);
            intent.putExtra("number", model.getNumber());
            context.sendBroadcast(intent);
            return;
        }

    }

    private void delwithAwaken(PushModel model) {
    	// Reloads the cached login JSON from the file "qy_userInfo", sets its user type to "1" and
    	// stores it in App before rebroadcasting.
    	LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", context.getApplicationContext()));
    	loginResult.getUserInfo().setType("1");
    	app.setUserInfo(loginResult);
    	
        // The broadcast has the same shape as the default branch in dealWithMsg, but carries no
        // "number" extra.
        Intent intent = new Intent(model.getAction());
		Bundle bundle = new Bundle();
		bundle.putSerializable("PushModel", model);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
    }

    private void dealWithMsgOpend(Context context, String extra) {
        PushModel model;
        try {
            model = JSON.parseObject(extra, PushModel.class);
            if (model == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if ("friendRequest".equals(model.getAction())) {
            // 好友添加请求
            Intent intent = new Intent(context, NewContact.class);
            // NEW_TASK is required because a receiver context is not an activity. CLEAR_TOP reuses
            // an open instance of the screen instead of stacking a copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", model.getAction());
            Bundle bundle = new Bundle();
            bundle.putSerializable("PushModel", model);
            // Here the model sits inside a nested Bundle stored under "PushModel", so the target
            // reads getBundleExtra("PushModel") and then the serializable, unlike the broadcasts,
            // which put it in the extras directly.
            intent.putExtra("PushModel", bundle);
            context.startActivity(intent);
        } else if ("friendRequestSucc".equals(model.getAction())) {
            // 他人同意了你的好友申请请求
            Intent intent = new Intent(context, NewContact.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", model.getAction());
            Bundle bundle = new Bundle();
            bundle.putSerializable("PushModel", model);
            intent.putExtra("PushModel", bundle);
            context.startActivity(intent);
        } else if ("friendRequestFail".equals(model.getAction())) {
            // 拒绝他人加你好友的申请
            Intent intent = new Intent(context, NewContact.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", model.getAction());
            Bundle bundle = new Bundle();
            bundle.putSerializable("PushModel", model);
            intent.putExtra("PushModel", bundle);
            context.startActivity(intent);
        } else if ("friendComment".equals(model.getAction())) {
            // 别人评论朋友圈
            Intent intent = new Intent(context, FriendCircleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", model.getAction());
            Bundle bundle = new Bundle();
            bundle.putSerializable("PushModel", model);
            intent.putExtra("PushModel", bundle);
            context.startActivity(intent);
        } else if ("news".equals(model.getAction())) {
            // 新闻推送
            Intent intent = new Intent(context, OfficialMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // news passes the title and url, and blank strings for id, name and head_image.
            intent.putExtra("action", model.getAction());
            intent.putExtra("title", model.getTitle());
            intent.putExtra("url", model.getUrl());
            intent.putExtra("account", model.getUrl());
            intent.putExtra("id", "");
            intent.putExtra("name", "");
            intent.putExtra("head_image", "");
            context.startActivity(intent);
        } 
        else if ("messageToMe".equals(model.getAction())) {
            // 站内信推送
            Intent intent = new Intent(context, ReceivedMessages.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("action", model.getAction());
            intent.putExtra("title", model.getTitle());
            intent.putExtra("url", model.getUrl());
            context.startActivity(intent);
        } else if ("subscribeToNo".equals(model.getAction())) {
            // 订阅号订阅
            Intent intent = new Intent(context, OfficialMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // subscribeToNo opens the screen with only orgId and no "action" extra. Actions not
            // matched in this method open nothing.
            intent.putExtra("orgId", model.getOrgId());
            context.startActivity(intent);
        }

    }

    /**
     * 处理新的联系人
     */
    private void dealWithNewContact(PushModel model) {
        try {
            // The new-contact list is cached as JSON in the file "json_new_contact", and the entry
            // is matched by comparing its id with the model's id.
            String sResult = FileCache.readFileData("json_new_contact",
                    context.getApplicationContext());
            RE_UserInfo re_contact = null;
            if (!TextUtils.isEmpty(sResult)) {
                re_contact = JSON.parseObject(sResult, RE_UserInfo.class);
            }
            UserInfo contactInfo = null;
            String id = model.getId();
            if (re_contact != null && re_contact.getNewContactList() != null) {
                for (UserInfo contact : re_contact.getNewContactList()) {
                    if (contact != null && contact.getId() != null
                            && contact.getId().equals(id)) {
                        contactInfo = contact;
                        break;
                    }
                }
            }
            // Success marks the matched entry type "5" and failure marks it "6". A friendRequest
            // only broadcasts "newContact" and leaves the list unchanged.
            if ("friendRequestSucc".equals(model.getAction())) {
                if (contactInfo != null) {
                    contactInfo.setType("5");
                }
            } else if ("friendRequestFail".equals(model.getAction())) {
                if (contactInfo != null) {
                    contactInfo.setType("6");
                }
            } else if ("friendRequest".equals(model.getAction())) {
                // 有人加我为朋友
                Intent intent2 = new Intent();
                intent2.setAction("newContact");
                context.sendBroadcast(intent2);
            }
            // The type change is made in place on the parsed object, so re-serializing saves it.
            // When the cache was empty, re_contact is null and the original string is written back
            // unchanged. A parse error skips the write entirely.
            if (re_contact != null) {
                // WriteDateUseDateFormat writes Date fields as formatted date strings instead of
                // epoch milliseconds.
                sResult = JSON.toJSONString(re_contact,
                        SerializerFeature.WriteDateUseDateFormat);
            }
            FileCache.writeFileData("json_new_contact", sResult,
                    context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as an int, and getString on a non-String value returns
            // null, so it is read with getInt instead.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 处理自定义消息
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        // Only subscribeToNo is acted on; its raw JSON goes to SaveOrderCompanyService under
        // "extra", and other custom messages are only logged.
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        PushModel model;
        try {
            model = JSON.parseObject(extra, PushModel.class);
            if (model == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if ("subscribeToNo".equals(model.getAction())) {
            // 订阅号新的版本的推送
            Intent intent = new Intent(context, SaveOrderCompanyService.class);
            Bundle bundle2 = new Bundle();
            bundle2.putString("extra", extra);
            intent.putExtras(bundle2);
            context.startService(intent);
        }
    }
}
