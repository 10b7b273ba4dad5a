/*
 * Persists market chat messages (ChatMsgRecord) in the marketChat table for AbstractDao.
 * getContentValues writes every mapped field, nulls included, and getEntityByCursor reads each
 * column back as text and fills a new record through its setters. Some columns are named
 * differently from the record's properties: topic_id holds sdid, from_uid and to_uid hold the user
 * ids, and from_img and to_img hold the head images. One lazily built instance is shared until
 * setInstanceNull clears it, and the next getInstance call then creates a fresh one.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.market.ChatMsgRecord;

public class MarketChatDao extends AbstractDao<ChatMsgRecord> {
	/**
	 * 存放聊天的表名
	 */
	public static final String TABLE_NAME = "marketChat";
	
	public static final String COLUMN_NAME_id = "_id";
	public static final String COLUMN_NAME_topic_id = "topic_id";
	public static final String COLUMN_NAME_fromID = "from_uid";
	public static final String COLUMN_NAME_toID = "to_uid";
	public static final String COLUMN_NAME_msgtime = "msgtime";
	public static final String COLUMN_NAME_readed = "readed";
	public static final String COLUMN_NAME_type = "type";
	public static final String COLUMN_NAME_msg = "msg";
	public static final String COLUMN_NAME_fromName = "from_name";
	public static final String COLUMN_NAME_toName = "to_name";
	public static final String COLUMN_NAME_fromImg = "from_img";
	public static final String COLUMN_NAME_toImg = "to_img";
	/**
	 * This column name is also used by MarketSupplyNeedDao for its send-success flag.
	 */
	public static final String COLUMN_NAME_isSendSuccess = "is_send_susscess";
	public static final String COLUMN_NAME_localFile = "local_file";
	
	/**
	 * 用户类型
	 */
	public static final String COLUMN_NAME_memberType = "memberType";
	/**
	 * 组织ID
	 */
	public static final String COLUMN_NAME_orgId = "orgId";
	
	/**
	 * 地区名称
	 */
	public static final String COLUMN_NAME_areaName = "areaName";
	
	public static final String COLUMN_NAME_extend1 = "extend1";
	public static final String COLUMN_NAME_extend2 = "extend2";
	public static final String COLUMN_NAME_extend3 = "extend3";
	public static final String COLUMN_NAME_extend4 = "extend4";
	public static final String COLUMN_NAME_extend5 = "extend5";
	

	private static MarketChatDao instance;
	
	public static MarketChatDao getInstance(Context context) {
		if( instance == null ){
			instance = new MarketChatDao(context);
		}
		return instance;
	}
	
	@Override
	public void setInstanceNull(){
		instance = null;
	}

	/**
	 * Uses the one-argument base constructor, unlike EmmsgDao and LoginedAccountDao, which also
	 * pass a DbFactory type constant.
	 */
	private MarketChatDao(Context context){
		super(context);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(ChatMsgRecord message) {
		ContentValues values = new ContentValues();
		// Unlike the conditional puts in EmmsgDao, every field is put even when null, so an update
		// with a record that lacks a value clears that column.
		values.put(COLUMN_NAME_id, message.getId());
		values.put(COLUMN_NAME_topic_id, message.getSdid());
		values.put(COLUMN_NAME_msgtime, message.getTime());
		values.put(COLUMN_NAME_fromID, message.getFromUserId());
		values.put(COLUMN_NAME_toID, message.getToUserId());
		values.put(COLUMN_NAME_type, message.getType());
		values.put(COLUMN_NAME_readed, message.getReaded());
		values.put(COLUMN_NAME_msg, message.getMsg());
		values.put(COLUMN_NAME_fromName, message.getFromName());
		values.put(COLUMN_NAME_toName, message.getToName());
		values.put(COLUMN_NAME_fromImg, message.getFromHeadImg());
		values.put(COLUMN_NAME_toImg, message.getToHeadImg());
		values.put(COLUMN_NAME_isSendSuccess, message.getIsSendSuccess());
		values.put(COLUMN_NAME_localFile, message.getLocalFile());
		values.put(COLUMN_NAME_memberType, message.getMemberType());
		values.put(COLUMN_NAME_orgId, message.getOrgId());
		values.put(COLUMN_NAME_areaName, message.getAreaName());
		return values;
	}

	@Override
	public ChatMsgRecord getEntityByCursor(Cursor cursor) {
		ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
		// The id column is read as an int and concatenated with an empty string, so a stored 17
		// becomes the id "17". The other columns are read with getString, which SQLite answers
		// with text even for numeric values, so a readed value stored as 1 comes back as "1".
		String _id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_id))+"";
		String topic_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_topic_id));
		String msgtime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_msgtime));
		String from = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_fromID));
		String to = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_toID));
		String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_type));
		String readed = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_readed));
		String msg = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_msg));
		String from_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_fromName));
		String to_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_toName));
		String from_img = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_fromImg));
		String to_img = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_toImg));
		String localFile = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_localFile));
		String is_send_success = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_isSendSuccess));
		String memberType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_memberType));
		String orgId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_orgId));
		String areaName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_areaName));
		
		// Each value goes back to the property it came from in getContentValues, so this mapping
		// must stay in step with that method when a column is added.
		chatMsgRecord.setId(_id);
		chatMsgRecord.setSdid(topic_id);
		chatMsgRecord.setTime(msgtime);
		chatMsgRecord.setFromUserId(from);
		chatMsgRecord.setToUserId(to);
		chatMsgRecord.setType(type);
		chatMsgRecord.setReaded(readed);
		chatMsgRecord.setMsg(msg);
		chatMsgRecord.setFromName(from_name);
		chatMsgRecord.setToName(to_name);
		chatMsgRecord.setFromHeadImg(from_img);
		chatMsgRecord.setToHeadImg(to_img);
		chatMsgRecord.setIsSendSuccess(is_send_success);
		chatMsgRecord.setLocalFile(localFile);
		chatMsgRecord.setMemberType(memberType);
		chatMsgRecord.setOrgId(orgId);
		chatMsgRecord.setAreaName(areaName);
		return chatMsgRecord;
	}
}
