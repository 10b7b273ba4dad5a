/*
 * Keeps one process-wide list of UserInfo contacts in a static field. The list is loaded once from
 * a cached JSON file when getInstance first builds the singleton, and is written back only when
 * writeContactList is called. The static lookup and add methods work on that same list directly,
 * so if they run before getInstance the list is still empty.
 */
package cn.belnovia;

import android.content.Context;

import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.FileCache;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;

public class ContactList {

	public static final String JSON_CONTACTLIST = "json_contactlist";

	private static ContactList instance;

	private static List<UserInfo> arrContactInfos = new ArrayList<UserInfo>();

	public static ContactList getInstance() {
		if (instance == null)
			instance = new ContactList();
		return instance;
	}

	private ContactList() {
		// If the cached file is missing or parsing throws, list stays null, and resetContactList
		// then leaves the existing list as it is.
		List<UserInfo> list = null;
		try {
			String sJson = FileCache.readFileData(JSON_CONTACTLIST,
					App.instance);
			list = JSONArray.parseArray(sJson, UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			resetContactList(list);
		}
	}

	/**
	 * Removes only the first entry whose id equals the argument. A null id, or no match, leaves
	 * the list unchanged.
	 */
	public void deleteContact(String id) {
		int l = -1;
		for (int i = 0; i < arrContactInfos.size(); i++) {
			if (arrContactInfos.get(i).getId() != null
					&& arrContactInfos.get(i).getId().equals(id)) {
				l = i;
				break;
			}
		}
		if (l >= 0) {
			arrContactInfos.remove(l);
		}
	}

	/**
	 * 判断账号是否在通讯录
	 */
	public static boolean isInContactList(String id) {
		for (UserInfo contactInfo : arrContactInfos) {
			if (contactInfo.getId() != null
					&& contactInfo.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加联系人到列表
	 */
	public static void addToContactList(UserInfo contactInfo) {
		// Duplicates are not checked, so adding the same id twice stores two entries.
		if (contactInfo != null) {
			arrContactInfos.add(contactInfo);
		}
	}

	/**
	 * 重新设置联系人列表
	 */
	public void resetContactList(List<UserInfo> appInfos) {
		// A null argument is ignored rather than clearing the list.
		if (appInfos != null) {

			arrContactInfos.clear();
			arrContactInfos.addAll(appInfos);

		}
	}
	
	public void writeContactList(Context constext) {
		String sJson = JSONArray.toJSONString(arrContactInfos,new SerializerFeature[]{SerializerFeature.WriteDateUseDateFormat});
		FileCache.writeFileData(JSON_CONTACTLIST, sJson, constext);
	}
}
