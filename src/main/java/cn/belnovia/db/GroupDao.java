/*
 * Stores group records, with their member lists, in the emgroup table for AbstractDao.
 * getContentValues flattens a GroupInfo into columns and uses fastjson to serialise the members
 * into a JSON object. getEntityByCursor reverses this by parsing that object back as a GroupInfo
 * and taking its member list. saveGroupList replaces the whole table with a given list. One lazily
 * built instance is shared until setInstanceNull clears it.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupInfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class GroupDao extends AbstractDao<GroupInfo> {
	/**
	 * group表名
	 */
	public static final String TABLE_NAME = "emgroup";

	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_JID = "jid";
	public static final String COLUMN_NAME_NICK = "nick";		
	public static final String COLUMN_NAME_OWNER = "owner";		
	public static final String COLUMN_NAME_MODIFIEDTIME = "modifiedtime";
	public static final String COLUMN_NAME_ISPUBLIC = "ispublic";
	public static final String COLUMN_NAME_DESC = "DESC";
	public static final String COLUMN_NAME_MEMBERS = "members";
	public static final String COLUMN_NAME_GROUPID_SERVER = "groupid_server";
	public static final String COLUMN_NAME_ISNOTIFY = "isnotify";
	
	
	private static GroupDao instance;
	
	public static GroupDao getInstance(Context context) {
		if( instance == null ){
			instance = new GroupDao(context);
		}
		return instance;
	}
	
	@Override
	public void setInstanceNull(){
		instance = null;
	}
	
	private GroupDao(Context context){
		super(context);
	}

	/**
	 * Replaces every stored group: deleteAll runs first, then each group is saved in list order.
	 * An empty list leaves the table empty, and a null list throws only after the old rows are
	 * already gone.
	 */
	public void saveGroupList(List<GroupInfo> contactList) {
		// 先清除原有群组
		deleteAll();
		for (GroupInfo group : contactList) {
			save(group);
		}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(GroupInfo groupInfo) {
		ContentValues values = new ContentValues();
        // The group id goes into both the name and jid columns; getEntityByCursor takes the id
        // back from name.
        values.put(COLUMN_NAME_NAME, groupInfo.getGroupId());
		values.put(COLUMN_NAME_JID, groupInfo.getGroupId());
		values.put(COLUMN_NAME_GROUPID_SERVER, groupInfo.getGroupId_Server());
		values.put(COLUMN_NAME_NICK, groupInfo.getGroupName());
		values.put(COLUMN_NAME_OWNER, groupInfo.getGroupOwnerId());
		values.put(COLUMN_NAME_MODIFIEDTIME, groupInfo.getModifiedtime());
		values.put(COLUMN_NAME_ISPUBLIC, groupInfo.getIspublic());
		values.put(COLUMN_NAME_DESC, groupInfo.getDesc());
		values.put(COLUMN_NAME_ISNOTIFY, groupInfo.getNotification());
		// Members are wrapped as {"groupMemberList":[...]} so the text parses back as a GroupInfo;
		// two members give {"groupMemberList":[{...},{...}]}. With no members the key is left out,
		// so an update keeps the stored list. The member list itself must not be null.
		if( groupInfo.getGroupMemberList().size()>0 ){
			values.put(COLUMN_NAME_MEMBERS,"{\"groupMemberList\":"+JSON.toJSONString(groupInfo.getGroupMemberList())+"}");
		}
		return values;
	}

	@Override
	public GroupInfo getEntityByCursor(Cursor cursor) {
		String groupId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
		cursor.getString(cursor.getColumnIndex(COLUMN_NAME_JID));
		String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
		String ownerId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OWNER));
		String modifiedTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODIFIEDTIME));
		String ispublic = cursor
				.getString(cursor.getColumnIndex(COLUMN_NAME_ISPUBLIC));
		String desc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESC));
		String members = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEMBERS));
		String isnotify = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISNOTIFY));
		String groupIdServer = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPID_SERVER));
		// Starts empty so that a row whose members column is null or empty still yields a non-null
		// member list.
		List<UserInfo> groupMemberList = new ArrayList<UserInfo>();
		if( !TextUtils.isEmpty(members) ){
			GroupInfo group = JSON.parseObject(members, GroupInfo.class);
			groupMemberList = group.getGroupMemberList();
		}
		
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setGroupId(groupId);
		groupInfo.setGroupId_Server(groupIdServer);
		groupInfo.setGroupName(groupName);
		groupInfo.setGroupOwnerId(ownerId);
		groupInfo.setIspublic(ispublic);
		groupInfo.setModifiedtime(modifiedTime);
		groupInfo.setDesc(desc);
		groupInfo.setGroupMemberList(groupMemberList);
		groupInfo.setNotification(isnotify);
		return groupInfo;
	}
}
