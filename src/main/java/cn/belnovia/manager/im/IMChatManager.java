/*
 * Wraps the Easemob chat SDK in a lazily created singleton that builds recent-chat rows, sorts
 * groups and chat rows by last message time, supplies notification text and click targets, and
 * keeps per-group notification settings. Group settings live in an in-memory map backed by a
 * per-account preference file: setGroupMsgStatus writes both, and getGroupMsgStatus reads the map
 * first. initHuanXin, synGroupMsgStatus and updateEMConversationList each push the ids of groups
 * marked "2" into the SDK chat options by walking EMGroupManager's current groups. Conversation
 * lookups in this class go through geteEMConversationList, which returns App's map.
 */
package cn.belnovia.manager.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.ApiConstants;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.index.DYHActivity;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.manager.im.lib.HXSDKHelper;
import cn.belnovia.manager.im.lib.HXSDKModel;
import cn.belnovia.model.IMGroupResult;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.model.index.ChatRowBean;
import cn.belnovia.model.index.IMGroupStatus;
import cn.belnovia.utils.ClickUtils;
import cn.belnovia.utils.PreferenceUtils;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMChatManager extends HXSDKHelper {

    /**
     * Filled by updateEMConversationList with the SDK's conversation map plus one entry per group;
     * lookups in this class read geteEMConversationList instead.
     */
    private Map<String, EMConversation> eMConversationList;
    /**
     * Context taken from the first getInstance call; later calls with another context still get
     * this one.
     */
    private Context context;
    private static IMChatManager instance;
    /**
     * Group info keyed by string. It is created empty on the first getMapGroupInfo call or
     * replaced whole by setMapGroupInfo.
     */
    public Map<String, GroupInfo> mapGroupInfo;
    
    /**
	 * 群消息提醒设置缓存 key：群id value：提醒状态（"2" 为接收但不提醒）
	 */
    private Map<String, String> groupMsgStatusMap;

    private IMChatManager(Context context) {
        this.context = context;
        this.groupMsgStatusMap = new HashMap<String, String>();
    }

    /**
     * The first caller's context is kept for the life of the instance; the no-argument getInstance
     * passes the App instance.
     */
    public static IMChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new IMChatManager(context);
        }
        return instance;
    }
    
    /**
     * The preference file name is a fixed prefix plus the current account, so group settings and
     * notify switches are kept apart per account. The name is rebuilt on each call, so it follows
     * the account App reports at that moment.
     */
    private PreferenceUtils getPreference() {
        return PreferenceUtils.open(context, "belnovia" + App.getInstance().getAccount(), Context.MODE_APPEND);
    }
    
    /**
     * Adds a conversation only when the name has none yet, and leaves an existing entry as it is.
     * EMChatManager.getConversation supplies the object for a new name.
     */
    public void addEMConversationList(String username) {
        EMConversation emConversation = geteEMConversationList().get(username);
        if (emConversation == null) {
            emConversation = EMChatManager.getInstance().getConversation(username);
            geteEMConversationList().put(username, emConversation);
        }
    }

	@Override
	protected HXSDKModel createModel() {
		return null;
	}

	/**
	 * Collects the ids of the SDK's current groups whose stored status is "2", which means receive
	 * without notifying. A group with no stored status gets the empty default and is left out.
	 */
	public List<String> getAllNotNoifyGroup() {
		List<String> noNotifyGroup = new ArrayList<String>();
		List<EMGroup> emGroups = EMGroupManager.getInstance().getAllGroups();
		for (int i = 0; i < emGroups.size(); i++) {
			EMGroup emGroup = emGroups.get(i);
			if (getGroupMsgStatus(emGroup.getGroupId()).equals("2")) {
				noNotifyGroup.add(emGroup.getGroupId());
			}
		}
		return noNotifyGroup;
	}
	
	/**
	 * Reads the in-memory cache first and falls back to the preference file with an empty default.
	 * A value found in the file is not put into the cache, so each miss reads the file again.
	 */
	public String getGroupMsgStatus(String groupId) {
		if (this.groupMsgStatusMap.get(groupId) != null) {
			return this.groupMsgStatusMap.get(groupId);
		}
		return getPreference().getString(groupId, "");
	}

	public Map<String, GroupInfo> getMapGroupInfo() {
		if (mapGroupInfo == null) {
			mapGroupInfo = new HashMap<String, GroupInfo>();
		}
		return mapGroupInfo;
	}

	// 接收消息相关的
	@Override
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return new OnMessageNotifyListener() {

			@Override
			public String onSetNotificationTitle(EMMessage arg0) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage arg0) {
				return 0;
			}

			@Override
			public String onLatestMessageNotify(EMMessage arg0, int arg1,
					int arg2) {
				// For messages from "DYH" the summary counts only messages: arg2 = 3 gives
				// "3条企业动态". Otherwise it counts arg1 senders and arg2 messages: 2 and 5 give
				// "2个好友，发来了5条消息".
				return "DYH".equals(arg0.getFrom()) ? arg2 + "条企业动态" : arg1
						+ "个好友，发来了" + arg2 + "条消息";
			}

			@Override
			public String onNewMessageNotify(EMMessage arg0) {
				String ticker = null;
				// If reading the nickName attribute throws, the ticker falls back to the wording
				// without a name.
				try {
					ticker = "DYH".equals(arg0.getFrom()) ? "你关注的企业发布了新的动态"
							: "你的好友"
									+ arg0.getStringAttribute("nickName")
									+ "发来了一条消息哦";
				} catch (EaseMobException e) {
					e.printStackTrace();
					ticker = "你的好友发来了一条消息哦";
				}
				return ticker;
			}

		};
	}

	@Override
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Messages from "DYH" open DYHActivity and all others open MainActivity. getFrom
				// is called with equals on its result, so the sender must not be null.
				Intent intent = message.getFrom().equals("DYH") ? new Intent(
						context, DYHActivity.class) : new Intent(context,
						MainActivity.class);
				return intent;
			}
		};
	}

	/**
	 * Builds rows in two passes. The first takes contacts from ContactListManager whose
	 * conversation has at least one message. The second takes SDK groups with a non-empty
	 * conversation and an affiliations count other than -1. Rows come out unsorted, and
	 * sortUserByLastChatTime can order them.
	 */
	public List<ChatRowBean> getRecentChats() {
		List<ChatRowBean> recentChats = new ArrayList<ChatRowBean>();
		Collection<UserInfo> users = ContactListManager.getInstance()
				.getContactList().values();
		for (UserInfo userInfo : users) {
			EMConversation con = IMChatManager.getInstance().geteEMConversationList().get(userInfo.getUsername());
			if (con != null && con.getMsgCount() > 0) {
				int unreadCount = con.getUnreadMsgCount();
				recentChats.add(new ChatRowBean(userInfo.getUsername(), userInfo
						.getShowName(), unreadCount, userInfo.getAvatar(),
						userInfo.getSignature(), userInfo.getTempuser(), userInfo
								.getAccounttype(), con.getLastMessage(), false));
			}
		}
		List<EMGroup> emGroups = EMGroupManager.getInstance().getAllGroups();
		for (EMGroup emGroup : emGroups) {
			EMConversation con = IMChatManager.getInstance().geteEMConversationList().get(emGroup.getGroupId());
			if (con != null && con.getMsgCount() > 0 && emGroup.getAffiliationsCount() != -1) {
				ChatRowBean chatRow = new ChatRowBean();
				chatRow.setGroup(emGroup);
				chatRow.setGroup(true);
				chatRow.setUsername(emGroup.getGroupId());
				chatRow.setNick(ClickUtils.toDisplayName(emGroup.getGroupName()));
				chatRow.setLastMessage(con.getLastMessage());
				chatRow.setUnreadMsgCount(con.getUnreadMsgCount());
				EMMessage lastMessage = con.getLastMessage();
				// Only the last message is checked. A mention shows only when that message is
				// received, unread and has a non-empty "at" attribute, so an older mention behind
				// a newer message is not flagged.
				String atToUser = lastMessage.getStringAttribute("at", "");
				if (lastMessage.direct == EMMessage.Direct.RECEIVE
						&& !TextUtils.isEmpty(atToUser) && lastMessage.isUnread()) {// 判断是否是@我的消息
					chatRow.setAtToUsers(lastMessage
							.getStringAttribute("at", ""));
					chatRow.setAtFromUser(lastMessage
							.getStringAttribute("nickName", ""));
				}			

				recentChats.add(chatRow);
			}
		}
		return recentChats;
	}

	public Map<String, EMConversation> geteEMConversationList() {
		// The app loads its conversations in App (nothing starts this manager's own loading), so
		// the map is App's; App's getter waits until they are loaded.
		return App.getInstance().geteEMConversationList();
	}
	
	/**
	 * onInit runs on the calling thread. Then, on a new thread and only when connected and logged
	 * in, it applies the stored notify switches, loads the groups and sets the no-notify list. The
	 * groups must be loaded first because getAllNotNoifyGroup walks the loaded groups.
	 */
	public void initHuanXin() {
		onInit(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (EMChatManager.getInstance().isConnected()
						&& EMChat.getInstance().isLoggedIn()) {
					EMChatOptions emChatOptions = EMChatManager.getInstance()
							.getChatOptions();
					setGlobalNotify(emChatOptions);
					EMGroupManager.getInstance().loadAllGroups();// 加载自己的所有群组
					emChatOptions.setReceiveNotNoifyGroup(IMChatManager
							.getInstance(context).getAllNotNoifyGroup());// 需要接收消息，但是不提示用户的群组
				}
			}
		}).start();
    }
	
	/**
	 * Removing a name that has no entry does nothing.
	 */
	public void removeEMConversationList(String username) {
		EMConversation emConversation = geteEMConversationList().get(username);
		if (emConversation != null) {
			geteEMConversationList().remove(username);
		}
	}
	
	/**
	 * Each switch is applied only when its preference is non-empty, so an unset value leaves the
	 * SDK option as it was. "1" turns the option on and any other value turns it off. For example,
	 * is_sound "0" disables sound, while an unset is_vibrate keeps vibration unchanged.
	 */
	public void setGlobalNotify(EMChatOptions emChatOptions) {
		String notifyShow = getPreference().getString("is_notice");
		String sound = getPreference().getString("is_sound");
		String shock = getPreference().getString("is_vibrate");

		if (!TextUtils.isEmpty(notifyShow)) {
			emChatOptions.setNotifyBySoundAndVibrate("1".equals(notifyShow));
		}
		if (!TextUtils.isEmpty(sound)) {
			emChatOptions.setNoticeBySound("1".equals(sound));
		}
		if (!TextUtils.isEmpty(shock)) {
			emChatOptions.setNoticedByVibrate("1".equals(shock));
		}
	}
	
	/**
	 * Writes the cache and the preference file together so later reads agree. It does not update
	 * the SDK's no-notify list, which synGroupMsgStatus, initHuanXin and updateEMConversationList
	 * rebuild.
	 */
	public void setGroupMsgStatus(String groupId, String status) {
		this.groupMsgStatusMap.put(groupId, status);
		getPreference().putString(groupId, status);
	}
	
	public void setMapGroupInfo(Map<String, GroupInfo> mapGroupInfo) {
		this.mapGroupInfo = mapGroupInfo;
	}

	public void sortGroupByLastChatTime(List<EMGroup> grouplist) {
		// Sorts the caller's list in place. Collections.sort is stable, so groups with equal times
		// keep their relative order.
		Collections.sort(grouplist, new Comparator<EMGroup>() {
			@Override
			public int compare(final EMGroup group1, final EMGroup group2) {
				EMConversation conversation1 = getInstance()
						.geteEMConversationList().get(group1.getGroupId());
				EMConversation conversation2 = getInstance()
						.geteEMConversationList().get(group2.getGroupId());
				long time1 = conversation1 == null || conversation1.getLastMessage() == null ? 0
						: conversation1.getLastMessage().getMsgTime();
				long time2 = conversation2 == null || conversation2.getLastMessage() == null ? 0
						: conversation2.getLastMessage().getMsgTime();
				// Newest first. A group with no conversation or no last message counts as time 0
				// and sorts last.
				return time1 == time2 ? 0 : time2 > time1 ? 1 : -1;
			}
		});
	}

	public void sortUserByLastChatTime(List<ChatRowBean> userlist) {
		// Sorts in place, newest last message first: times 200 and 100 put the 200 row first.
		Collections.sort(userlist, new Comparator<ChatRowBean>() {
			@Override
			public int compare(final ChatRowBean user1, final ChatRowBean user2) {
				if (user1.getLastMessage() == null
						|| user2.getLastMessage() == null)
					return -1;
				final EMMessage lastMessage1 = user1.getLastMessage();
				final EMMessage lastMessage2 = user2.getLastMessage();
				final long time1 = lastMessage1.getMsgTime();
				final long time2 = lastMessage2.getMsgTime();
				return (time1 == time2) ? 0 : (time2 > time1 ? 1 : -1);
			}
		});
	}

	public void synGroupMsgStatus() {
		// Requests the account's group notification settings from the server, using the token and
		// account from App, and handles the result in onSuccess.
		BelnoviaManager.getInstance().handleMethod(
				ApiConstants.ApiUrls.groupSettingsUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"getMemberGroupNotificationSettings",
						App.getInstance().getToken(), App.getInstance().getAccount()), IMGroupResult.class,
				new BelnoviaCallBack<IMGroupResult>() {
					@Override
					public void onSuccess(IMGroupResult result) {
						List<IMGroupStatus> list = result.getData();
						// Statuses are stored before the list is rebuilt, because the rebuild
						// reads them back through getGroupMsgStatus.
						for (IMGroupStatus imGroupStatus : list) {
							setGroupMsgStatus(imGroupStatus.getGroupId(),
									imGroupStatus.getNotification());
						}
						List<String> noNotifyGroup = new ArrayList<String>();
						List<EMGroup> emGroups = EMGroupManager.getInstance()
								.getAllGroups();
						for (EMGroup emGroup : emGroups) {
							if (IMChatManager.getInstance(context)
									.getGroupMsgStatus(emGroup.getGroupId())
									.equals("2"))
								noNotifyGroup.add(emGroup.getGroupId());
						}
						EMChatManager.getInstance().getChatOptions()
								.setReceiveNotNoifyGroup(noNotifyGroup);
					}
				});
	}

	/**
	 * 在后台线程中更新本地的会话列表，群列表,同时同步所有群消息的提示属性，完成后发送广播
	 */
	public void updateEMConversationList() {
		// The ready flag is cleared at once on the calling thread and set only after the sync
		// finishes. When the SDK is not connected or not logged in, it stays false and no
		// broadcast is sent.
		ApiConstants.ConversationSync.ready = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (EMChatManager.getInstance().isConnected()
						&& EMChat.getInstance().isLoggedIn()) {
					// Groups and conversations are loaded before they are read. Each loaded group
					// then gets its conversation put into the map under its group id.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					eMConversationList = EMChatManager.getInstance()
							.getAllConversations();
					List<String> noNotifyGroup = new ArrayList<String>();
					List<EMGroup> emGroups = EMGroupManager.getInstance()
							.getAllGroups();
					for (EMGroup emGroup : emGroups) {
						EMConversation emConversation = EMChatManager
								.getInstance().getConversation(
										emGroup.getGroupId());
						eMConversationList.put(emGroup.getGroupId(),
								emConversation);
						if (IMChatManager.getInstance(context)
								.getGroupMsgStatus(emGroup.getGroupId())
								.equals("2")) {
							noNotifyGroup.add(emGroup.getGroupId());
						}
					}
					EMChatOptions emChatOptions = EMChatManager.getInstance()
							.getChatOptions();
					IMChatManager.getInstance(context).setGlobalNotify(
							emChatOptions);
					emChatOptions.setReceiveNotNoifyGroup(noNotifyGroup);
					// The flag is set before the "readGroupSuccess" broadcast, so receivers see
					// the sync as ready.
					ApiConstants.ConversationSync.ready = true;
					Intent intent = new Intent();
					intent.setAction("readGroupSuccess");
					context.sendBroadcast(intent);
				}
			}
		}).start();
	}

	/**
	 * Uses the App instance as the context, which matters only when this is the first call.
	 */
	public static IMChatManager getInstance() {
		return getInstance(App.getInstance());
	}
}
