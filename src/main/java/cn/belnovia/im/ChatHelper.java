/*
 * Holds the app's XMPP chat session as a process-wide singleton. It logs in to the server, pulls
 * and clears offline messages, listens for live packets, and turns each incoming chat message into
 * a stored record plus an in-app broadcast. msgRecieved is the common entry for incoming messages:
 * it is reached from the packet listener, from offline retrieval and from the connection's offline
 * callback. It needs setContext to have run so that the database helper and context exist. login
 * sets the context, reconnects, authenticates, fetches offline messages and starts the listener;
 * loginOpenfire repeats it on a thread until it succeeds, and static fields carry the last
 * credentials, peer id and session flags.
 */
package cn.belnovia.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.LoadingActivity;
import cn.belnovia.activity.contact.GroupChatActivity;
import cn.belnovia.db.MyDatabaseHelper;
import cn.belnovia.model.contact.GroupChatInfo;
import cn.belnovia.model.index.ChatInfo;
import cn.belnovia.push.JPush;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.MyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

public class ChatHelper {
    /**
     * Broadcast action for a one-to-one message; the ChatInfo travels in the extras under
     * CHAT_INFO, and the intent is limited to this app's package.
     */
    public  static final String ACTION_MESSAGE_RECIEVE = "action_message_recieve";
    public static final String CHAT_INFO = "chat_info";
    /**
     * Broadcast action for a group message, carrying a GroupChatInfo under CHAT_INFO.
     */
    public  static final String ACTION_GROUPMSG_RECIEVE = "action_groupmsg_recieve";

    public  static final String ACTION_ROBOT_MESSAGE_SEND = "action_robot_message_send";
    public  static final String ACTION_ROBOT_MESSAGE_SEND_PASS = "action_robot_message_send_pass";
    public  static final String ACTION_TEMP_MESSAGE_SEND = "action_temp_message_send";
    public  static final String ACTION_TEMP_MESSAGE_RECIEVE_USER = "action_temp_message_recieve_user";
    private MyPacketListener myPacketListener;
    private Chat chat;

    public static boolean isRecording = false;
    public static boolean isChatting = false;
    public static boolean bColseByMe = false;//是否主动退出app
    public static boolean bLogin = false;


    public Context context;

    public String currentChatUserName;
    /**
     * Peer id of the chat last opened by initChat, reused by refreshChat.
     */
    public static String id = "";

    /** 用于重新登录openfire的用户名和密码*/
    public static String username, pasword;
    /**
     * Taken from XmppConnection.getInstance at construction; getXmppConnection fetches it again if
     * it is null.
     */
    private XmppConnection xmppConnection = XmppConnection.getInstance();
    private static ChatHelper instance;

    public long chatCount = 0;

    /**
     * Fixed notification id, so each new message notification replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFYCATION_DOWNLOAD_ID = 100; // 消息通知id


    /**
     * Routes messages delivered through the connection's offline callback into the same storage
     * and broadcast path as live ones.
     */
    private XmppConnection.OnOfflineMsgGetted onOfflineMsgGetted = new XmppConnection.OnOfflineMsgGetted() {
        @Override
        public void onOfflineGet(Message message) {
            msgRecieved(message);
        }
    };

    private MyDatabaseHelper helper;


    private ChatHelper() {
    }

    /**
     * Created lazily on the first call and then shared by every caller.
     */
    public static ChatHelper getInstance() {
        if (null == instance) {
            instance = new ChatHelper();
        }
        return instance;
    }

    public XmppConnection getXmppConnection() {
        if (null == xmppConnection) {
            xmppConnection = XmppConnection.getInstance();
        }
        // The offline callback is re-attached on every call, so any code that fetches the
        // connection through here leaves it routed to msgRecieved.
        xmppConnection.setOnOfflineMsgGetted(onOfflineMsgGetted);
        return xmppConnection;
    }

    public void setContext(Context mContext) {
        this.context = mContext;
        // A new database helper is built on each call; msgRecieved writes through it, so this must
        // have run before any message arrives.
        helper = new MyDatabaseHelper(context);
    }

    public Context getContext() {
        return context;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * Builds a one-to-one record, with sender and receiver stripped to bare ids and the subject
     * used as the message type. Sender name, avatar, time, audio length and account come from the
     * subData extension in namespace http. If that extension is missing, the cast or lookup fails,
     * the exception is printed, and those fields stay unset.
     */
    public ChatInfo get(Message message) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setChatId(message.getPacketID());
        chatInfo.setType(message.getSubject());
        chatInfo.setFromId(getSimpleName(message.getFrom()));
        chatInfo.setToId(getSimpleName(message.getTo()));
        chatInfo.setContent(message.getBody());
        chatInfo.setIsCome(true);

        try {
            DefaultPacketExtension pk = (DefaultPacketExtension) message.getExtension("subData", "http");
            chatInfo.setTime(pk.getValue("sendTime"));
            chatInfo.setFromName(pk.getValue("nickName"));
            chatInfo.setFromImage(pk.getValue("headImageUrl"));
            chatInfo.setAudioLength(pk.getValue("audioLength"));
            chatInfo.setAccount(pk.getValue("account"));
            chatInfo.setAccountType(pk.getValue("objecttype"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        MsgType.MT_TEXT.equals(message.getSubject());
        MyLog.d("openfire",
                "ChatHelper.get:=获取信息=" + chatInfo);
        return chatInfo;
    }


    /**
     * Group counterpart of get: it reads the same subData extension plus the group id, owner and
     * name. A missing extension likewise leaves those fields unset.
     */
    public GroupChatInfo getGroup(Message message) {
        GroupChatInfo chatInfo = new GroupChatInfo();
        chatInfo.setMsgType(message.getSubject());
        chatInfo.setPersonId(getSimpleName(message.getFrom()));
        chatInfo.setMyId(getSimpleName(message.getTo()));
        chatInfo.setMsgContent(message.getBody());
        String messageType = message.getType().toString();
        chatInfo.setIsCome("true");

        try {
            DefaultPacketExtension pk = (DefaultPacketExtension) message.getExtension("subData", "http");
            chatInfo.setGroupId(pk.getValue("groupId"));
            chatInfo.setGroupOwnerId(pk.getValue("groupOwnerId"));
            chatInfo.setSendTime(pk.getValue("sendTime"));
            chatInfo.setPersonName(pk.getValue("nickName"));
            chatInfo.setPersonImage(pk.getValue("headImageUrl"));
            chatInfo.setAudioLength(pk.getValue("audioLength"));
            chatInfo.setGroupName(pk.getValue("groupName"));
            chatInfo.setAccountType(pk.getValue("accountType"));
            chatInfo.setAccount(pk.getValue("account"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        MsgType.MT_TEXT.equals(message.getSubject());
        MyLog.d("openfire",
                "ChatHelper.get:=获取信息=" + chatInfo);
        return chatInfo;
    }

    /**
     * 开始监听
     */
    public void startListener() {
        // Removes the previous listener first, so repeated logins leave only one listener attached
        // to the connection.
        if (myPacketListener != null
                && xmppConnection.getConnection() != null) {
            xmppConnection.getConnection().removePacketListener(
                    myPacketListener);
            myPacketListener = null;
        }

        myPacketListener = new MyPacketListener();
        if (null != xmppConnection && null != xmppConnection.getConnection()) {
            // Registered with no filter, so every packet, not only messages, reaches
            // processPacket.
            xmppConnection.getConnection().addPacketListener(myPacketListener,
                    null);
        }
    }

    /**
     * Only messages of type chat are stored and broadcast. Normal, groupchat and other messages,
     * and all non-message packets, are logged and otherwise dropped. Any exception during handling
     * is logged rather than thrown.
     */
    private class MyPacketListener implements PacketListener{
        @Override
        public void processPacket(Packet packet) {
            MyLog.d("openfire", "消息come ---packetListener-->"+ packet +"--Thread-->" + Thread.currentThread().getName());
            String  str="";
            try {
                if(packet instanceof Message){
                    /**
                     * 文本消息(chat) 通知消息(normal)*/
                    Message message = (Message)packet;
                    MyLog.d("openfire", "\t --->Message-" + " Type->"+ message.getType().toString()+"---subject="+message.getSubject()+"-->body="+message.getBody());
                    str = message.toXML();
                    if(Message.Type.chat.toString().equals(message.getType().toString()) ){
                        /**文本/语音消息*/
                        msgRecieved(message);
                    }else if(Message.Type.normal.toString().equals(message.getType().toString())){
                        if("回执消息".equals(message.getBody())){
                            /** < 回执消息 >*/
                            MyLog.d("openfire", "消息come ---Message- 回执消息->");
                        }else {
                            /** WEB 信息*/
                            MyLog.d("openfire", "消息come ---Message- 处理web 信息->");
                        }
                    }else if(Message.Type.groupchat.toString().equals(message.getType().toString()) ){
                        MyLog.d("openfire", "\t --> 群聊消息->body="+"");
                    }else{
                        MyLog.d("openfire", "\t --->Message-->" + message.getBody());
                    }

                }else{
                    str =  packet.toXML();
                    MyLog.d("openfire", "\t---【未处理信息】-->" +str);
                }

            } catch (Exception e) {
                MyLog.d("exception", "\t  PackageListener异常-->" + e.getMessage());
            }
        }
    }


    /**接收到消息*/
    public void msgRecieved(Message message) {
        /** 存入数据库 , 发送消息广播*/
        String  groupId="";
        // A non-empty groupId in the subData extension selects the group path. If the extension is
        // absent the lookup throws, the exception is printed, groupId stays empty, and the message
        // is treated as one-to-one.
        try {
            DefaultPacketExtension pk = (DefaultPacketExtension) message.getExtension("subData", "http");
            groupId = pk.getValue("groupId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(groupId)){
            GroupChatInfo groupChatInfo = getGroup(message);
            // The message and its unread count are saved through the helper, then broadcast and
            // written to the chat log, in that order.
            helper.saveGroupChatToDb(groupChatInfo);
            helper.saveChatNumToDb(groupChatInfo);
            Intent intent = new Intent(ChatHelper.ACTION_GROUPMSG_RECIEVE);
            intent.setPackage(context.getPackageName());
            Bundle extras = new Bundle();
            extras.putSerializable(ChatHelper.CHAT_INFO, groupChatInfo);
            intent.putExtras(extras);
            context.sendBroadcast(intent);
            ChatLog.getInstance().saveChatInfo(groupChatInfo);
            // Only group messages raise a system notification here, and only while the app is in
            // the background; tapping it opens that group's chat screen.
            if (App.isApplicationBroughtToBackground()) {
                showNotify(groupChatInfo.getGroupName(), GroupChatActivity.getGroupChatIntent(context, groupChatInfo));
            }
        }else{
            ChatInfo chatInfo = get(message);
            helper.saveChatInfoToDb(chatInfo);
            helper.saveChatNumToDb(chatInfo);
            Intent intent = new Intent(ChatHelper.ACTION_MESSAGE_RECIEVE);
            intent.setPackage(context.getPackageName());
            Bundle extras = new Bundle();
            extras.putSerializable(ChatHelper.CHAT_INFO, chatInfo);
            intent.putExtras(extras);
            context.sendBroadcast(intent);
            ChatLog.getInstance().saveChatInfo(chatInfo);
            App.isApplicationBroughtToBackground();
        }

    }

    /**
     * 显示消息提示
     */
    private void showNotify(String sName, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) (context
                    .getSystemService(Context.NOTIFICATION_SERVICE));
            Notification notification = new Notification();
            if (intent == null) {
                intent = new Intent();
            }
            // With request code 0, a matching existing PendingIntent is reused and its extras are
            // replaced with the new ones. A matching intent is one that differs only in extras.
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.icon = R.drawable.icon_app;
            // Plays the default sound and vibration and clears itself when tapped. The text
            // formats new_msg_come with the given name.
            notification.defaults = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(context,
                    context.getString(R.string.app_name),
                    context.getString(R.string.new_msg_come, sName), updatePendingIntent);
            notificationManager.notify(NOTIFYCATION_DOWNLOAD_ID,
                    notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param from 格式:id@localhost.localdomain
     * @return id
     */
    public static String getSimpleName(String from) {
        if (!TextUtils.isEmpty(from)) {
            int pos = from.lastIndexOf("@");
            if (pos < 0)
                pos = from.length();
            from = from.substring(0, pos);
        }
        return from;
    }

    /**
     * @param name 格式:id
     * @return id@localhost.localdomain
     */
    public static String getFullName(String name) {
        return !TextUtils.isEmpty(name) ? name + "@localhost.localdomain"
                : name;
    }

    /**
     * 取离线消息
     */
    public  Map<String, List<HashMap<String,String>>>  getHisMessage(){
        // Returns null on every path; each offline message is handed to msgRecieved instead of
        // being returned.
        if(null == xmppConnection || xmppConnection.getConnection() == null ){
            return null;
        }
        try{
            OfflineMessageManager offlineManager = new OfflineMessageManager(xmppConnection.getConnection());
            // The iterator is taken before the server copies are deleted below, and it is walked
            // only afterwards.
            Iterator<Message> it = offlineManager.getMessages();
            Map<String,Message> map = new HashMap<String,Message>();
            int retry = 3;
            // Allows up to three delete attempts: retry values 3, 2 and 1 pass the post-decrement
            // test. A success sets retry to 0, so the next test, 0 > 0, ends the loop.
            while(retry --> 0){
                try{
                    offlineManager.deleteMessages();
                    ChatLog.getInstance().saveLoginLog(String.format("deleteMessages:%s", "true"));
                    retry = 0;
                }catch(Exception e){
                    ChatLog.getInstance().saveLoginLog(String.format("deleteMessages:%s", "false"));
                    e.printStackTrace();
                }
            }

            while (it.hasNext()) {
                Message message = it.next();
                // Messages are de-duplicated by their full XML text, so an identical copy
                // delivered twice is handled once.
                if ((message != null) && (!map.containsKey(message.toXML()))) {
                    map.put(message.toXML(), message);
                    msgRecieved(message);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Available presence is sent in finally, so the user is announced online even when
            // fetching or deleting failed.
            Presence presence = new Presence(Presence.Type.available);
            xmppConnection.getConnection().sendPacket(presence);
        }
        return null;
    }



    /**
     * 登录openfire
     * @param username  id
     * @param pasword
     */
    public boolean login(Context context, String username, String pasword) {
        // This local shadows the static bLogin field, which this method does not set.
        boolean bLogin = false;
        try {
            getInstance().setContext(context);
            XmppConnection.getInstance().reConnect();
            XmppConnection connection = getInstance().getXmppConnection();
            bLogin = connection.login(username, pasword);
            // Offline messages are fetched only after a successful login. The listener is started
            // and the credentials are stored either way, unless an exception skips the rest of the
            // block; any exception yields false.
            if (bLogin) {
                // 登录成功后，取离线消息
                getInstance().getHisMessage();
            }
            /** 开启信息监听 */
            getInstance().startListener();

            // These stored credentials are what relogin uses.
            ChatHelper.username = username;
            ChatHelper.pasword = pasword;
            bColseByMe = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bLogin;
    }


    /**初始化与指定id的聊天*/
    public void initChat(Context context, String id) {
        if (!TextUtils.isEmpty(id)) {
            ChatHelper.id = id;
            if (null != getInstance().getXmppConnection()) {
                // Opens a chat to the peer's full address. setContext runs afterwards, so the
                // database helper is replaced as well.
                ChatManager cm = getInstance().getXmppConnection().initChatManager();
                if (null != cm) {
                    Chat chat = cm.createChat(getFullName(id), null);
                    getInstance().setChat(chat);
                }
            }
            setContext(context);
        }
    }

    /**
     * Rebuilds the chat with the stored context and peer id; with an empty id, initChat does
     * nothing.
     */
    public void refreshChat(){
        initChat(context, id);
    }

    /** 线程中登录openfire*/
    public void loginOpenfire(final Context context, final String username, final String pasword) {
        Thread t = new Thread(){
            @Override
            public void run() {
                // Retries every 500 ms until login returns true, with no limit on attempts. An
                // interrupt during the sleep is logged and the loop continues.
                while (!login(context, username, pasword)) {
                    try{
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        ChatLog.getInstance().saveException2File(e.toString(), "InterruptedException");
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    /** 重新登录openfire*/
    public void relogin(){
        // Reuses the credentials saved by the last login call. bColseByMe is cleared right away,
        // before the background login has finished.
        loginOpenfire(context, username, pasword);
        bColseByMe = false;
    }


    /**
     * 账号在别处登录时被踢下线
     */
    public void kickoff(){

        if(null != xmppConnection){
            xmppConnection.closeConnection();
        }

        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "conflict");
        context.startActivity(intent);


        FileCache.writeFileData("qy_userInfo", "", App.getInstance());
        App.getInstance().showToastAsyn(R.string.notice_kick_off);
        JPush.stopPush(context);
    }


    /**
     * Same steps as kickoff(), but starts the activity and stops push with the given context
     * instead of the stored one.
     */
    public void kickoff(Context context){

        if(null != xmppConnection){
            xmppConnection.closeConnection();
        }

        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "conflict");
        context.startActivity(intent);


        FileCache.writeFileData("qy_userInfo", "", App.getInstance());

        App.getInstance().showToastAsyn(R.string.notice_kick_off);
        JPush.stopPush(context);
    }

}
