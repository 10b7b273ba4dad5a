/*
 * Keeps an in-memory map of contacts keyed by username, loaded lazily from the local database. It
 * hands out copies of that map with blacklisted users removed and a fixed set of built-in entries
 * added. The blacklist is cached too: it is read from preferences, or fetched from the chat server
 * and written back to preferences when nothing is stored. Saving, updating and deleting change the
 * database and the cached map together, while setContactList and setBlackList replace the caches
 * outright.
 */
package cn.belnovia.manager.contact;

import android.content.Context;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.index.UserSettingActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.db.UserDao;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListManager {

	private static ContactListManager instance;

	private Context context = null;

	/**
	 * Null until first read; getContacts fills it from the database, and saveLocalUserList or
	 * setContactList replace it.
	 */
	private Map<String, UserInfo> contactList;

	/**
	 * Null means not loaded yet; getBlackList tries the load again on each call while it stays
	 * null.
	 */
	public List<String> blackList;

	public static ContactListManager getInstance() {
		if (instance == null) {
			instance = new ContactListManager();
		}

		return instance;
	}

	private ContactListManager() {
		context = App.getInstance();

	}

	/**
	 * 保存联系人列表
	 * 
	 * @param contactInfos
	 */
	public void saveLocalUserList(List<UserInfo> contactInfos) {
		// Keyed by id, so entries sharing an id collapse to the last one in the input list.
		Map<String, UserInfo> userlist = new HashMap<String, UserInfo>();

		for (UserInfo contactInfo : contactInfos) {
			contactInfo.setUsername(contactInfo.getId());// 环信id
			contactInfo.setAccount(contactInfo.getId());// 系统id
			contactInfo.setNick(contactInfo.getName());// 昵称
			contactInfo.setAccounttype(contactInfo.getType());// 账号类型
			if (!TextUtils.isEmpty(contactInfo.getImage())) {
				contactInfo.setAvatar(ImageUtils.imageUrlToScale(contactInfo.getImage(), ImageUtils.ScaleType.T120x120));// 头像
			}
			contactInfo.setHeadImage(contactInfo.getImage());// 原头像图片
			UserInfo.setHeadIndex(contactInfo); // 设置头部索引

			// username was set to this same id, so the key matches the username keys used by
			// saveOrUpdateUser and deleteUser.
			userlist.put(contactInfo.getId(), contactInfo);
		}

		List<UserInfo> users = new ArrayList<UserInfo>(userlist.values());

		// 数据保存到本地数据库
		UserDao.getInstance(context).saveContactList(users);

		// The new map replaces the cache as a whole, dropping any entry not in this list.
		setContactList(userlist);
	}

	/**
	 * 获取黑名单
	 * 
	 * @return
	 */
	public List<String> getBlackList() {
		PreferenceUtils preferences = PreferenceUtils.getInstance(context,
				"belnovia", Context.MODE_APPEND);

		if (blackList == null) {
			String blacklistString = preferences.getStringValue(
					"HuangXin_BlackList", null);
			// A stored value equal to CALLED marks a list that was fetched and found empty; any
			// other value is parsed as a JSON array of usernames.
			if (null != blacklistString
					&& !blacklistString.equals(UserSettingActivity.CALLED)) {
				blackList = (List<String>) JSON.parse(blacklistString);
			} else if (null != blacklistString
					&& blacklistString.equals(UserSettingActivity.CALLED)) {
				blackList = new ArrayList<String>();
			} else {
				// With nothing stored and no connection, or if the fetch throws, blackList stays
				// null and no filtering happens until a later call succeeds.
				if (EMChatManager.getInstance().isConnected()) {
					try {
						blackList = EMContactManager.getInstance()
								.getBlackListUsernames();
						if (blackList == null) {
							blackList = new ArrayList<String>();
							// Storing CALLED instead of nothing keeps later loads from asking the
							// server again for an empty list.
							App.getInstance().setSharedPrefBlackList(
									UserSettingActivity.CALLED);
						} else {
							ServerLogActivity.saveSpecialString2File("环信黑名单",
									blackList.toString());
							App.getInstance().setSharedPrefBlackList(
									JSON.toJSONString(blackList));
						}

					} catch (Exception e) {
						ServerLogActivity.saveCatch2File(e);
						e.printStackTrace();
					}
				}
			}

		}
		return blackList;
	}

	/**
	 * 获取联系人列表（从内存以及去除黑名单）
	 * 
	 * @return
	 */
	public synchronized Map<String, UserInfo> getContactList() {
		// Filtering runs on a copy before the built-in entries are added, so a blacklisted
		// built-in key is put back.
		return addPublicUser(filterBlackList(getAllContactList()));
	}

	/**
	 * 获取未添加公众号的联系人列表
	 * 
	 * @return
	 */
	public synchronized Map<String, UserInfo> getNoPublicContactList() {
		return filterBlackList(getAllContactList());
	}

	/**
	 * 添加公众号
	 * 
	 * @param userlist
	 * @return
	 */
	private Map<String, UserInfo> addPublicUser(Map<String, UserInfo> userlist) {

		PreferenceUtils preference = PreferenceUtils.getInstance(context,
				"belnovia", Context.MODE_APPEND);

		// 邀请新朋友
		UserInfo xlxr = userlist.get("XLXR");
		// Each built-in entry is created only when the map lacks its key; an existing entry keeps
		// its own fields.
		if (xlxr == null) {
			xlxr = new UserInfo();
			xlxr.setUsername("XLXR");
			xlxr.setNick(context.getString(R.string.xlxr));
			xlxr.setHeader("");
			userlist.put("XLXR", xlxr);
		}
		// Read fresh on each call from a preference keyed by the current account plus a suffix;
		// for example, account 1001 reads "1001unread_xlxr". Only XLXR and PYQ get counts.
		xlxr.setUnreadMsgCount(preference.getIntValue(App.getUserinfo()
				.getAccount() + "unread_xlxr"));

		// 朋友圈
		UserInfo pyq = userlist.get("PYQ");
		if (pyq == null) {
			pyq = new UserInfo();
			pyq.setUsername("PYQ");
			pyq.setNick(context.getString(R.string.pyq));
			pyq.setHeader("");
			userlist.put("PYQ", pyq);
		}
		pyq.setUnreadMsgCount(preference.getIntValue(App.getUserinfo()
				.getAccount() + "unread_pyq"));

		// 群聊
		UserInfo groupUser = userlist.get("QL");
		if (groupUser == null) {
			groupUser = new UserInfo();
			groupUser.setUsername("QL");
			groupUser.setNick(context.getString(R.string.ql));
			groupUser.setHeader("");
			userlist.put("QL", groupUser);
		}

		// 公告
		UserInfo gfjg = userlist.get("GFJG");
		if (gfjg == null) {
			gfjg = new UserInfo();
			gfjg.setUsername("GFJG");
			gfjg.setNick(context.getString(R.string.gfjg));
			gfjg.setHeader(context.getString(R.string.gzh));
			userlist.put("GFJG", gfjg);
		}

		// 服务圈用
		UserInfo fwqy = userlist.get("FWQY");
		if (fwqy == null) {
			fwqy = new UserInfo();
			fwqy.setUsername("FWQY");
			fwqy.setNick(context.getString(R.string.fwqy));
			fwqy.setHeader(context.getString(R.string.gzh));
			userlist.put("FWQY", fwqy);
		}

		return userlist;
	}

	/**
	 * 获取所有联系人列表的副本
	 */
	public synchronized Map<String, UserInfo> getAllContactList() {
		// The copy lets filterBlackList and addPublicUser add and remove keys without touching the
		// cache, though the UserInfo objects themselves are shared.
		Map<String, UserInfo> tempUsers = new HashMap<String, UserInfo>();
		tempUsers.putAll(getContacts());
		return tempUsers;
	}

	/**
	 * 获取联系人
	 * 
	 * @return
	 */
	private Map<String, UserInfo> getContacts() {
		// 如果数据为空则从本地数据库加载
		if (contactList == null) {
			// Loads once; afterwards the cached map is returned as it stands.
			contactList = UserDao.getInstance(context).getAllContactList();
		}

		return contactList;
	}

	/**
	 * 过滤掉黑名单
	 * 
	 * @param users
	 */
	public Map<String, UserInfo> filterBlackList(Map<String, UserInfo> users) {
		List<String> blackList = getBlackList();

		// Mutates and returns the given map; usernames not present are ignored.
		if (blackList != null) {
			for (String username : blackList) {
				if (users.get(username) != null) {
					users.remove(username);
				}
			}
			return users;
		} else {
			return users;
		}
	}

	/**
	 * 保存单个或更新
	 * 
	 * @param user
	 */
	public synchronized void saveOrUpdateUser(UserInfo user) {
		// The cached map, not the database, decides between insert and update.
		if (!getContacts().containsKey(user.getUsername())) {
			UserDao.getInstance(context).save(user);
		} else {
			UserDao.getInstance(context).update(user, "username",
					user.getUsername());
		}

		getContacts().put(user.getUsername(), user);

		App.getInstance().addEMConversationList(user.getUsername());
	}

	/**
	 * 删除联系人
	 * 
	 * @param userId
	 */
	public synchronized void deleteUser(String userId) {
		// 删除联系人
		UserDao.getInstance(context).delete("username", userId);

		// 删除内存中缓存的数据
		getContacts().remove(userId);
	}

	/**
	 * 根据用户id，获取用户
	 * 
	 * @param userId
	 * @return
	 */
	public UserInfo getUserById(String userId) {

		// Passes a copy, so the fixed entries never reach the cached map.
		UserInfo info = addPublicUser(getAllContactList()).get(userId);
		// Null when the id is neither a contact nor a built-in key.
		return info;

	}

	public void setContactList(Map<String, UserInfo> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Passing null makes the next getBlackList load again from preferences or the server.
	 */
	public void setBlackList(List<String> blackList) {
		this.blackList = blackList;
	}
}
