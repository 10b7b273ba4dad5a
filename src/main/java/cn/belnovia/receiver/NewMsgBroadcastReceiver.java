/*
 * Receives chat SDK broadcasts and routes them by kind. When the intent action matches the SDK's
 * new-message action, the message is fetched by id. Its sender is stored as a temporary contact if
 * unknown, a group @ mention of the current account is recorded, and a conversation is added. The
 * callback is then told and the ordered broadcast is stopped. Any other action is treated as a
 * command message whose body action selects a handler: company subscription, market chat,
 * supply/demand update or delete, friend circle news, or new phone contact. Handlers share the
 * static state of MarketManager and the market activities, persist through DAOs or started
 * services, and then tell open screens through broadcasts or a status-bar notification.
 */
package cn.belnovia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.db.MarketChatDao;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.market.MarketChatActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.activity.market.MarketMyActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.im.IMChatManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.model.index.AtMsg;
import cn.belnovia.model.index.AtMsgMap;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.CommendResp;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.model.service.CricleNewsBean;
import cn.belnovia.service.SaveCricleNewsService;
import cn.belnovia.service.SaveOrderCompanyService;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.Logger;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be built with a Context, and needs a ReceiverCallback from setCallback before any callback
 * can fire; both are kept in fields and read on every broadcast.
 */
public class NewMsgBroadcastReceiver extends BroadcastReceiver {
    /**
     * Listener for new chat messages, friend circle news and new phone contacts. It is null until
     * setCallback is called, and every use checks for null, so events are dropped without a
     * listener.
     */
    private ReceiverCallback callback;
    /**
     * Context given at construction. It is used for top-activity checks, DAO lookups,
     * notifications and strings, and is separate from the Context passed to each onReceive call.
     */
    private Context context;

    public NewMsgBroadcastReceiver(Context context) {
        Logger.log("NewMsgBroadcastReceiver", "myReceiver==");
        this.context = context;
    }

    /**
     * 解析朋友圈信息
     */
    private CricleNewsBean parseCricleNews(EMMessage message) throws EaseMobException {
        // Reads the friend circle attributes one by one into a CricleNewsBean. Any
        // getStringAttribute call can throw EaseMobException, which ends the parse and reaches the
        // catch in onReceive, so no partly filled bean is returned.
        String msgId = message.getMsgId();
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==msgId==" + msgId);
        // 当前账号
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==id==" + App.getUserinfo().getAccount());
        // 用户id
        String memberId = message.getStringAttribute("memberId");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==memberId==" + memberId);
        // 用户昵称
        String nickName = message.getStringAttribute("nickName");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==nickName==" + nickName);
        // 日期
        String createAt = message.getStringAttribute("createAt");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==time==" + createAt);
        // 类型
        String type = message.getStringAttribute("type");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==type==" + type);
        // 头像url
        String headImg = message.getStringAttribute("headImg");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==headImage==" + headImg);
        // 评论
        String comment = message.getStringAttribute("comment");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==comment==" + comment);
        String friendMsg = message.getStringAttribute("friendMsg");
        Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传news==friendMsg==" + friendMsg);
        // 封装数据
        CricleNewsBean cricleNewsBean = new CricleNewsBean();
        cricleNewsBean.setMsgId(msgId);
        cricleNewsBean.setMemberId(memberId);
        cricleNewsBean.setName(nickName);
        cricleNewsBean.setHeadImage(headImg);
        cricleNewsBean.setType(type);
        cricleNewsBean.setTime(createAt);
        cricleNewsBean.setFriendMsgString(friendMsg);
        cricleNewsBean.setCommentString(comment);
        return cricleNewsBean;
    }

    /**
     * Serializes the bean to JSON with fastjson and hands it to SaveCricleNewsService under the
     * "extra" key, so storage happens in that service and not in this receiver.
     */
    private void saveCricleNews(Context context, CricleNewsBean cricleNewsBean) {
        String jsonString = JSON.toJSONString(cricleNewsBean);
        // 启动保存服务
        Intent intent = new Intent(context, SaveCricleNewsService.class);
        Bundle bu = new Bundle();
        bu.putString("extra", jsonString);
        intent.putExtras(bu);
        context.startService(intent);
    }
    /**
     * Implemented by the owner of this receiver. onNewMessage runs after each fetched chat
     * message, onNewPhoneContact for the "newPhoneContact" command, and onCricleNews with the
     * parsed bean after its save service has been started.
     */
    public interface ReceiverCallback {
        void onNewMessage();
        void onNewPhoneContact();
        void onCricleNews(CricleNewsBean cricleNewsBean);
    }

    /**
     * Synchronized on this receiver, so calls on the same instance build and send their company
     * records one at a time. Any of the six attribute reads can throw before the service is
     * started; on success, the same JSON goes to SaveOrderCompanyService and to the server log.
     */
    private synchronized void saveOrderCompany(Context context, EMMessage message) throws EaseMobException {
        String msgpubid = message.getStringAttribute("msgpubId");
        String orgId = message.getStringAttribute("orgId");
        String msg = message.getStringAttribute("msg");
        String time = message.getStringAttribute("time");
        String orgName = message.getStringAttribute("orgName");
        String logo = message.getStringAttribute("logo");

        OrderCompany orderCompany = new OrderCompany();
        orderCompany.setOrgId(orgId);
        orderCompany.setMsgpubId(msgpubid);
        orderCompany.setMsg(msg);
        orderCompany.setTime(time);
        orderCompany.setOrgName(orgName);
        orderCompany.setLogo(logo);

        String jsonString = JSON.toJSONString(orderCompany);
        // 启动保存服务
        Intent intent = new Intent(context, SaveOrderCompanyService.class);
        Bundle bu = new Bundle();
        bu.putString("extra", jsonString);
        intent.putExtras(bu);
        context.startService(intent);

        ServerLogActivity.saveLog(jsonString);
    }

    /**
     * Tells whichever market screen is on top to refresh, then always flags the market as updated;
     * chatMsgRecord may be null, as in handleSupplyDemandUpdate.
     */
    private void notifyMarketUpdate(ChatMsgRecord chatMsgRecord){
        // 通知当前所在的市场页面刷新
        if (CommonUtils.getTopActivity(context).equals(MarketChatActivity.class.getName())){
            Intent intent = new Intent("refreshMarketChat");
            if (chatMsgRecord != null)
                intent.putExtra("chatMsgRecord", chatMsgRecord);
            App.getInstance().getApplicationContext().sendBroadcast(intent);
        }else if (CommonUtils.getTopActivity(context).equals(MarketDetailActivity.class.getName())){
            Intent intent = new Intent("refreshMarketDetail");
            if (chatMsgRecord != null)
                intent.putExtra("chatMsgRecord", chatMsgRecord);
            App.getInstance().getApplicationContext().sendBroadcast(intent);
        }else if (CommonUtils.getTopActivity(context).equals(MarketMyActivity.class.getName())){
            Intent intent = new Intent("refreshMarketActivity");
            App.getInstance().getApplicationContext().sendBroadcast(intent);
        }
        // Runs whatever screen is on top: it sets the static needForWhile flag and sends
        // marketHaveUpdate, so listeners learn of the change even when no market screen is in
        // front.
        MarketManager.needForWhile = true;
        App.getInstance().getApplicationContext().sendBroadcast(new Intent("marketHaveUpdate"));
    }

    /**
     * Posts an auto-cancelling notification with vibration and sound that opens the forward
     * activity when tapped.
     */
    private void showNotification(String content, Class<?> forward){
        // 设置可以清除的通知
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon_app, "新消息", System.currentTimeMillis());
        Intent intent = new Intent(App.getInstance().getApplicationContext(), forward);
        // Uses request code 0 with FLAG_ONE_SHOT, so the pending intent opens the given activity
        // once and cannot be fired again.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(context, context.getString(R.string.app_name), content, pendingIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        // The notification id is the constant R.layout.ac_main, so each new notification from this
        // receiver replaces the one still shown instead of stacking.
        manager.notify(R.layout.ac_main, notification);
    }

    /**
     * Builds a ChatMsgRecord from twelve message attributes and sets its read mark. It then stores
     * the record in memory, in the database and under its topic's per-sender map, refreshes market
     * screens, and may show a notification.
     */
    private void handleMarketChat(Context context, EMMessage message) throws EaseMobException{
        // topicId 市场 sdid
        String msg = message.getStringAttribute("msg");
        String type = message.getStringAttribute("type");
        String sdid = message.getStringAttribute("topic_id");
        String from_img = message.getStringAttribute("from_img");
        String to_img = message.getStringAttribute("to_img");
        String from_name = message.getStringAttribute("from_name");
        String to_name = message.getStringAttribute("to_name");
        String fromUserId= message.getStringAttribute("from_uid");
        String toUserId= message.getStringAttribute("to_uid");
        String msgtime = message.getStringAttribute("msgtime");
        String memberType = message.getStringAttribute("memberType");
        String orgId = message.getStringAttribute("orgId");
        // 市场chatmsgrecord
        ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
        chatMsgRecord.setMsg(msg);
        chatMsgRecord.setType(type);
        chatMsgRecord.setSdid(sdid);
        chatMsgRecord.setFromHeadImg(from_img);
        chatMsgRecord.setToHeadImg(to_img);
        chatMsgRecord.setFromName(from_name);
        chatMsgRecord.setToName(to_name);
        chatMsgRecord.setFromUserId(fromUserId);
        chatMsgRecord.setToUserId(toUserId);
        chatMsgRecord.setTime(msgtime);
        chatMsgRecord.setMemberType(memberType);
        chatMsgRecord.setOrgId(orgId);
        // 设置消息是否已读
        if((CommonUtils.getTopActivity(this.context).equals(MarketChatActivity.class.getName()))
                && (MarketManager.supplyNeed != null)
                && MarketManager.supplyNeed.getId().equals(chatMsgRecord.getSdid())
                && MarketChatActivity.uid != null
                && MarketChatActivity.uid.equals(chatMsgRecord.getFromUserId())){
            // The record gets "0" only when the chat screen on top shows this topic and this
            // sender. Example: with MarketChatActivity on top for topic T and
            // MarketChatActivity.uid = U, a message from U on T gets "0", while one from another
            // user or another topic gets "1".
            chatMsgRecord.setReaded("0");
        }else{
            chatMsgRecord.setReaded("1");
        }
            chatMsgRecord.setIsSendSuccess("0");
            // The record is added to the shared in-memory list and saved through MarketChatDao
            // before the per-topic map is touched, so it is stored even when its topic is not
            // loaded in getSupplyListMap.
            MarketManager.getChatMsgRecordList().add(chatMsgRecord);
            MarketChatDao.getInstance(this.context).save(chatMsgRecord);
            // Within a loaded topic, records are grouped by sender id: the first message from U
            // creates a new list holding it, and later ones are appended to that list.
            if(MarketManager.getSupplyListMap().get(chatMsgRecord.getSdid()) != null){
                List<ChatMsgRecord> chatMsgRecordList =  MarketManager.getSupplyListMap().get(chatMsgRecord.getSdid()).
                        getChatMsgRecordByIdMapList().get(chatMsgRecord.getFromUserId());
                if(chatMsgRecordList != null){
                    chatMsgRecordList.add(chatMsgRecord);
                }else{
                    chatMsgRecordList = new ArrayList<ChatMsgRecord>();
                    chatMsgRecordList.add(chatMsgRecord);
                    MarketManager.getSupplyListMap().get(chatMsgRecord.getSdid()).getChatMsgRecordByIdMapList().
                            put(chatMsgRecord.getFromUserId(), chatMsgRecordList);
                }
            }
        notifyMarketUpdate(chatMsgRecord);
        // A notification appears only when App.isApplicationBroughtToBackground returns false;
        // notifyMarketUpdate above runs in both cases.
        if(!App.isApplicationBroughtToBackground(App.getInstance().getApplicationContext())){
            showNotification("您的供需有新的回复", MainActivity.class);
        }
    }

    private void addConversation(EMMessage message){
        // Starts empty and stays empty for chat types other than group and single chat. A group
        // chat is keyed by its recipient, the group, and a single chat by its sender.
        String username = "";
        if(message.getChatType() == EMMessage.ChatType.GroupChat){
            username = message.getTo();
        }else if(message.getChatType() == EMMessage.ChatType.Chat){
            username = message.getFrom();
        }
        // A conversation is added only when none exists under that key and either the sender is in
        // the contact list or App.isFriend accepts the recipient.
        if(IMChatManager.getInstance(this.context).geteEMConversationList().get(
                username) == null && ((ContactListManager.getInstance().getContactList().get(
                message.getFrom()) != null) || App.getInstance()
                .isFriend(message.getTo()))){
            IMChatManager.getInstance(this.context).addEMConversationList(username);
        }
    }

    /**
     * Catches its own EaseMobException, so a missing "sdid" attribute only prints a stack trace
     * and leaves every list and screen unchanged.
     */
    private void handleSupplyDemandDelete(Context context, EMMessage message){
        try {
            String sdid = message.getStringAttribute("sdid");
            // 从数据库删除
            MarketSupplyNeedDao.getInstance(this.context).delete("topic_id", sdid);
            if(MarketManager.getSupplyListMap().get(sdid) != null){
                App.showToast(MarketManager.getSupplyListMap().get(sdid).getName()+this.context.getString(R.string.dztyjsc));
                MarketManager.getSupplyListMap().remove(sdid);
            }
            // 关闭所有有关供需，聊天的页面
            if(CommonUtils.getTopActivity(this.context).equals(MarketChatActivity.class.getName())){
                if(MarketManager.supplyNeed.getId().equals(sdid)){
                    MarketChatActivity.instance.finish();
                    if (MarketDetailActivity.instance != null) {
                        MarketDetailActivity.instance.finish();
                    }
                    MarketManager.isNeedRefresh_MySupNeedFragmentOnResume= true;
                    MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = true;
                    MarketManager.isNeedRefresh_MarketDetailActivity = true;

                }
            }else if(CommonUtils.getTopActivity(this.context).equals(MarketDetailActivity.class.getName())){
                if(MarketManager.supplyNeed.getId().equals(sdid)){
                    MarketDetailActivity.instance.finish();
                    Intent intent = new Intent("refreshMarketMainActivity");
                    intent.putExtra("sdid", sdid);
                    App.getInstance().getApplicationContext().sendOrderedBroadcast(intent, null);
                    MarketManager.isNeedRefresh_MySupNeedFragmentOnResume= true;
                    MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = true;
                    MarketManager.isNeedRefresh_MarketDetailActivity = true;

                }
            }else if (CommonUtils.getTopActivity(this.context).equals(MarketMyActivity.class.getName())){
                // List screens are not closed. They receive an ordered refresh broadcast, which
                // carries the sdid when the main market screen is on top.
                Intent intent = new Intent("refreshMarketActivity");
                App.getInstance().getApplicationContext().sendOrderedBroadcast(intent, null);
            }else if (CommonUtils.getTopActivity(this.context).equals(SupNeedMarketActivity.class.getName())){
                Intent intent = new Intent("refreshMarketMainActivity");
                intent.putExtra("sdid", sdid);
                App.getInstance().getApplicationContext().sendOrderedBroadcast(intent, null);
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the topic, system recommendations and replies from JSON attributes and creates the
     * topic locally if it is unknown. It then merges the lock status, recommendations and replies
     * into the stored copy sn before notifying screens.
     */
    private void handleSupplyDemandUpdate(Context context, EMMessage message) throws EaseMobException{
        SupplyNeed supplyNeed = JSON.parseObject(message.getStringAttribute("supplyDemand"), SupplyNeed.class);
        List<CommendResp> sysRecommends = JSON.parseArray(message.getStringAttribute("sysRecommends"), CommendResp.class);
        List<CommendResp> reps = JSON.parseArray(message.getStringAttribute("reps"), CommendResp.class);
        // A topic not yet in the map is linked to the existing chat records, stored in memory and
        // in the database, and flagged as updated for every account except its author.
        if(MarketManager.getSupplyListMap().get(supplyNeed.getId()) == null){
            MarketManager.setMarketTopicData(MarketManager.getChatMsgRecordList(), supplyNeed);
            MarketManager.getSupplyListMap().put(supplyNeed.getId(), supplyNeed);
            supplyNeed.setIsSendSuccess("0");
            MarketSupplyNeedDao.getInstance(App.getInstance().getApplicationContext()).save(supplyNeed);
           if(!supplyNeed.getUserId().equals(App.getUserinfo().getAccount())) {
               MarketManager.saveHaveUpdateSharePreerence(supplyNeed.getId(), true);
               MarketManager.getSupplyListMap().get(supplyNeed.getId()).setHaveUpdateRecommend(true);
           }
        }
            //对本地数据进行更新
        SupplyNeed sn =MarketManager.getSupplyListMap().get(supplyNeed.getId());
        // 更新供需状态
        boolean isHaveNewRecommend_Supply_Demand = false;
        // A LOCKED status closes the detail screen if it shows this topic. It then copies the
        // status and removal message into sn, saves sn, and asks the main market screen to refresh
        // that sdid.
        if (supplyNeed.getStatus().equals("LOCKED")) {
            if (CommonUtils.getTopActivity(this.context). equals(MarketDetailActivity.class.getName())
                    && MarketManager.supplyNeed.getId().equals(supplyNeed.getId())) {
                    MarketDetailActivity.instance.finish();
            }
            sn.setStatus("LOCKED");
            sn.setRemoveMsg(supplyNeed.getRemoveMsg());
            MarketSupplyNeedDao.getInstance(App.getInstance().getApplicationContext()).update(sn, "topic_id", sn.getId());
            Intent intent = new Intent("refreshMarketMainActivity");
            intent.putExtra("sdid", supplyNeed.getId());
            App.getInstance().getApplicationContext().sendOrderedBroadcast(intent, null);
        }
        // 更新供需推荐人列表
        for(int i=0;i<sysRecommends.size();i++){
            //推荐人已经在list中就不再添加
            boolean isNeedAdd = true;
            // The duplicate check runs against the list as it grows, so repeats inside one message
            // are also dropped. Example: with stored ids A and B and incoming B, C, C, B is
            // skipped, the first C is added and marked "1", the second C is skipped, and the flag
            // becomes true.
            for(int m = 0; m < sn.getRecommendList().size(); m++)
                    if(sysRecommends.get(i).getUserId().equals(sn.getRecommendList().get(m).getUserId()))
                        isNeedAdd = false;
            if(isNeedAdd) {
                //设置推荐人消息已读
                sysRecommends.get(i).setReaded("1");
                sn.getRecommendList().add(sysRecommends.get(i));
                isHaveNewRecommend_Supply_Demand = true;
            }
        }
        // Only the author gets the have-update mark for new recommendations, the reverse of the
        // rule for a newly created topic above. The list is re-sorted whenever something was
        // added.
        if(isHaveNewRecommend_Supply_Demand){
            if(supplyNeed.getUserId().equals(App.getUserinfo().getAccount())) {
                MarketManager.saveHaveUpdateSharePreerence(supplyNeed.getId(), true);
                MarketManager.getSupplyListMap().get(supplyNeed.getId()).setHaveUpdateRecommend(true);
            }
            //重新排序推荐人列表
            MarketManager.CollectionsSortForRecommend(MarketManager.getSupplyListMap().get(supplyNeed.getId()).getRecommendList());
        }
        //保存到sharePreference
        MarketManager.saveRecommendSharePreerence(MarketManager.getSupplyListMap().get(supplyNeed.getId()).getRecommendList(), supplyNeed.getId());
        // 更新供需回复人列表
        for (int i= 0; i < reps.size(); i++) {
            // A reply from another user creates a record only when no chat list exists under the
            // replier's id. A reply from the current account is checked under the topic author's
            // id instead.
            if(!reps.get(i).getUserId().equals(App.getUserinfo().getAccount())) {
                if (sn.getChatMsgRecordByIdMapList().
                        get(reps.get(i).getUserId()) == null) {
                    MarketManager.saveNewRecordMsgForSupplyDemand(supplyNeed, reps.get(i), sn);
                }
            }else
                if (sn.getChatMsgRecordByIdMapList().get(sn.getUserId()) == null)
                    MarketManager.saveNewRecordMsgForSupplyDemand(supplyNeed, reps.get(i), sn);
        }

        // 当前界面有通知
        notifyMarketUpdate(null);
        // 添加一个notification
        if(!App.isApplicationBroughtToBackground(App.getInstance().getApplicationContext())){
            // The notification text depends on whether the current account wrote the topic.
            if(supplyNeed.getUserId().equals(App.getUserinfo().getAccount()))
                showNotification("您的需求有新的推荐", MainActivity.class);
            else
                showNotification("求应机器人给您推荐了需求信息", MainActivity.class);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops all callbacks.
     */
    public void setCallback(ReceiverCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("NewMsgBroadcastReceiver", "myReceiver==onReceive");
        // 非透传
        if (intent.getAction().equalsIgnoreCase(EMChatManager.getInstance().getNewMessageBroadcastAction())) {

            Logger.log("NewMsgBroadcastReceiver", "myReceiver==onReceive~~~~~~~非透传");
            // 获取message
            String msgid = intent.getStringExtra("msgid");
            // Returns early when the SDK has no message for the id, before any contact,
            // conversation or callback work, and without stopping the broadcast.
            if (EMChatManager.getInstance() == null || EMChatManager.getInstance().getMessage(msgid) == null) {
                return;
            }

            // 获取此条消息的对象
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            Logger.log("TEST", "message.getFrom()：" + message.getFrom());

            // 保存新联系人
            if (ContactListManager.getInstance().getUserById(message.getFrom()) == null && !message.getFrom().equals("DYH")) {
                UserInfo userInfo = new UserInfo();
                try {
                    // 是否临时用户1是0不是
                    userInfo.setTempuser("1");
                    // 用户名
                    userInfo.setUsername(message.getFrom());
                    // 用户昵称
                    userInfo.setNick(message.getStringAttribute("nickName"));
                    // 头像url
                    userInfo.setAvatar(message.getStringAttribute("headImageUrl"));

                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
                ContactListManager.getInstance().saveOrUpdateUser(userInfo);
            }

            // at消息处理
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                if (message.getType() == EMMessage.Type.TXT) {
                    // Default-value lookups are used here, so a missing "at" attribute yields an
                    // empty string instead of an exception. The mention is recorded, keyed by the
                    // group id, when the at value contains the current account.
                    String atVal = message.getStringAttribute("at", "");
                    if (!TextUtils.isEmpty(atVal) && atVal.contains(App.getInstance().getAccount())) {
                        String to = message.getTo();
                        String nickName = message.getStringAttribute("nickName", "");
                        String headAvatar = message.getStringAttribute("headImageUrl", "");
                        String content = ((TextMessageBody)message.getBody()).getMessage();
                        AtMsgMap.put(to, new AtMsg(to, nickName, headAvatar, message.getMsgId(), content));
                    }
                }
            }


            addConversation(message);

            // The callback runs before abortBroadcast, which stops this ordered broadcast from
            // reaching receivers of lower priority.
            if (callback != null)
                callback.onNewMessage();

            // 终止广播继续传递
            abortBroadcast();

        } else {
            Logger.log("NewMsgBroadcastReceiver", "myReceiver==onReceive~~~~~~~透传");
            // 透传广播
            EMMessage message = intent.getParcelableExtra("message");
            CmdMessageBody cmdMessageBody = (CmdMessageBody) message.getBody();
            // The command action selects one of the handlers below; an action that matches none of
            // them is ignored.
            String action = cmdMessageBody.action;
            Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传aciton类型==" + action);

            // An EaseMobException thrown by any handler ends here with a log line, so a failed
            // command message does not reach the callback.
            try {
                if (action.equals("subscribeToNo")) {
                    // 保存订阅公司消息
                    saveOrderCompany(context, message);
                } else if (action.equals("marketChat")) {
                    Logger.log("NewMsgBroadcastReceiver", "~~~~~~~透传market");
                    // 解析获取市场群聊信息
                    handleMarketChat(context, message);
                } else if (action.equals("supplyDemandUpdate")) {
                    //更新供需
                    handleSupplyDemandUpdate(context, message);
                } else if (action.equals("supplyDemandDelete")) {
                    //删除供需
                    handleSupplyDemandDelete(context, message);
                } else if (action.equals("friendCircleNews")) {
                    //新朋友圈消息 进行通知
                    CricleNewsBean cricleNewsBean = parseCricleNews(message);
                    // The bean goes to the save service and then to the callback; neither step
                    // happens if parsing threw.
                    saveCricleNews(context, cricleNewsBean);
                    if (callback != null) {
                        callback.onCricleNews(cricleNewsBean);
                    }
                } else if ("friendCircle".equals(intent.getAction()) || "friendComment".equals(intent.getAction())) {
                    //朋友圈点赞 评论均不做处理
                    Logger.log("NewMsgBroadcastReceiver", "朋友圈评论：：：：");
                } else if(action.equals("newPhoneContact")){
                    if (callback != null) {
                        callback.onNewPhoneContact();
                    }
                }
            } catch (EaseMobException e) {
                Logger.log("NewMsgBroadcastReceiver", "no data");
                e.printStackTrace();
            }
        }
    }

}
