package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belnovia.model.contact.GroupChatInfo;
import cn.belnovia.model.index.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of the group-chat screens: one-to-one messages (chat_info), group messages
 * (group_chat) and, per conversation, its last message and unread count (msg_num, keyed by the
 * other side's id or the group id).
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "belnovia_chat.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_CHAT = "chat_info";
	private static final String TABLE_GROUP_CHAT = "group_chat";
	private static final String TABLE_MSG_NUM = "msg_num";

	private static final String CHAT_TABLE_CREATE = "CREATE TABLE " + TABLE_CHAT
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatId TEXT, myAccount TEXT, account TEXT, accountType TEXT,"
			+ " fromId TEXT, fromName TEXT, fromImage TEXT, toId TEXT, toName TEXT, toImage TEXT, isCome TEXT,"
			+ " type TEXT, content TEXT, sFileName TEXT, audioLength TEXT, localPath TEXT, validDate TEXT, time TEXT)";
	private static final String GROUP_CHAT_TABLE_CREATE = "CREATE TABLE " + TABLE_GROUP_CHAT
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId TEXT, groupName TEXT, groupOwnerId TEXT, myId TEXT,"
			+ " personId TEXT, personName TEXT, personImage TEXT, account TEXT, accountType TEXT, msgType TEXT,"
			+ " msgContent TEXT, sendTime TEXT, isCome TEXT, audioLength TEXT, localPath TEXT, sFileName TEXT)";
	private static final String MSG_NUM_TABLE_CREATE = "CREATE TABLE " + TABLE_MSG_NUM
			+ " (id TEXT PRIMARY KEY, name TEXT, image TEXT, accountType TEXT, msgType TEXT, content TEXT, time TEXT,"
			+ " num INTEGER)";

	public MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CHAT_TABLE_CREATE);
		db.execSQL(GROUP_CHAT_TABLE_CREATE);
		db.execSQL(MSG_NUM_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void saveChatInfoToDb(ChatInfo chatInfo) {
		ContentValues values = new ContentValues();
		values.put("chatId", chatInfo.getChatId());
		values.put("myAccount", chatInfo.getMyAccount());
		values.put("account", chatInfo.getAccount());
		values.put("accountType", chatInfo.getAccountType());
		values.put("fromId", chatInfo.getFromId());
		values.put("fromName", chatInfo.getFromName());
		values.put("fromImage", chatInfo.getFromImage());
		values.put("toId", chatInfo.getToId());
		values.put("toName", chatInfo.getToName());
		values.put("toImage", chatInfo.getToImage());
		values.put("isCome", chatInfo.getIsCome());
		values.put("type", chatInfo.getType());
		values.put("content", chatInfo.getContent());
		values.put("sFileName", chatInfo.getsFileName());
		values.put("audioLength", chatInfo.getAudioLength());
		values.put("localPath", chatInfo.getLocalPath());
		values.put("validDate", chatInfo.getValidDate());
		values.put("time", chatInfo.getTime());
		getWritableDatabase().insert(TABLE_CHAT, null, values);
	}

	public synchronized void saveGroupChatToDb(GroupChatInfo chatInfo) {
		getWritableDatabase().insert(TABLE_GROUP_CHAT, null, groupValues(chatInfo));
	}

	/**
	 * Records a one-to-one message as its conversation's last one; a received message adds one
	 * to the unread count.
	 */
	public synchronized void saveChatNumToDb(ChatInfo chatInfo) {
		boolean come = chatInfo.isCome();
		saveChatNum(come ? chatInfo.getFromId() : chatInfo.getToId(),
				come ? chatInfo.getFromName() : chatInfo.getToName(),
				come ? chatInfo.getFromImage() : chatInfo.getToImage(), chatInfo.getAccountType(),
				chatInfo.getType(), chatInfo.getContent(), chatInfo.getTime(), come);
	}

	/**
	 * Records a group message as its group's last one; a received message adds one to the unread
	 * count.
	 */
	public synchronized void saveChatNumToDb(GroupChatInfo chatInfo) {
		saveChatNum(chatInfo.getGroupId(), chatInfo.getGroupName(), null, chatInfo.getAccountType(),
				chatInfo.getMsgType(), chatInfo.getMsgContent(), chatInfo.getSendTime(),
				"true".equals(chatInfo.getIsCome()));
	}

	private void saveChatNum(String id, String name, String image, String accountType, String msgType,
			String content, String time, boolean come) {
		if (id == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		int num = 0;
		Cursor cursor = db.rawQuery("SELECT num FROM " + TABLE_MSG_NUM + " WHERE id = ?", new String[] { id });
		try {
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("image", image);
		values.put("accountType", accountType);
		values.put("msgType", msgType);
		values.put("content", content);
		values.put("time", time);
		values.put("num", come ? num + 1 : num);
		db.replace(TABLE_MSG_NUM, null, values);
	}

	/**
	 * Marks the conversation read: its unread count becomes 0.
	 */
	public synchronized void reSetNum(String id) {
		ContentValues values = new ContentValues();
		values.put("num", 0);
		getWritableDatabase().update(TABLE_MSG_NUM, values, "id = ?", new String[] { id });
	}

	/**
	 * The group's messages as the given user keeps them, oldest first.
	 */
	public synchronized List<GroupChatInfo> getGroupChatInfo(String groupId, String myId) {
		List<GroupChatInfo> list = new ArrayList<GroupChatInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT * FROM " + TABLE_GROUP_CHAT + " WHERE groupId = ? AND myId = ? ORDER BY _id",
				new String[] { groupId, myId });
		try {
			while (cursor.moveToNext()) {
				GroupChatInfo info = new GroupChatInfo();
				info.setGroupId(string(cursor, "groupId"));
				info.setGroupName(string(cursor, "groupName"));
				info.setGroupOwnerId(string(cursor, "groupOwnerId"));
				info.setMyId(string(cursor, "myId"));
				info.setPersonId(string(cursor, "personId"));
				info.setPersonName(string(cursor, "personName"));
				info.setPersonImage(string(cursor, "personImage"));
				info.setAccount(string(cursor, "account"));
				info.setAccountType(string(cursor, "accountType"));
				info.setMsgType(string(cursor, "msgType"));
				info.setMsgContent(string(cursor, "msgContent"));
				info.setSendTime(string(cursor, "sendTime"));
				info.setIsCome(string(cursor, "isCome"));
				info.setAudioLength(string(cursor, "audioLength"));
				info.setLocalPath(string(cursor, "localPath"));
				info.setsFileName(string(cursor, "sFileName"));
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Stores the local file of a downloaded group image or voice message, found by its URL.
	 */
	public synchronized void updateGroupDb(GroupChatInfo chatInfo) {
		if (chatInfo.getMsgContent() == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("localPath", chatInfo.getLocalPath());
		getWritableDatabase().update(TABLE_GROUP_CHAT, values, "msgContent = ?",
				new String[] { chatInfo.getMsgContent() });
	}

	/**
	 * Deletes the group's messages.
	 */
	public synchronized void deleteGroupChatInfos(String groupId) {
		getWritableDatabase().delete(TABLE_GROUP_CHAT, "groupId = ?", new String[] { groupId });
	}

	/**
	 * Deletes the conversation's entry (last message and unread count).
	 */
	public synchronized void deleteMsgNum(String id) {
		getWritableDatabase().delete(TABLE_MSG_NUM, "id = ?", new String[] { id });
	}

	private static ContentValues groupValues(GroupChatInfo chatInfo) {
		ContentValues values = new ContentValues();
		values.put("groupId", chatInfo.getGroupId());
		values.put("groupName", chatInfo.getGroupName());
		values.put("groupOwnerId", chatInfo.getGroupOwnerId());
		values.put("myId", chatInfo.getMyId());
		values.put("personId", chatInfo.getPersonId());
		values.put("personName", chatInfo.getPersonName());
		values.put("personImage", chatInfo.getPersonImage());
		values.put("account", chatInfo.getAccount());
		values.put("accountType", chatInfo.getAccountType());
		values.put("msgType", chatInfo.getMsgType());
		values.put("msgContent", chatInfo.getMsgContent());
		values.put("sendTime", chatInfo.getSendTime());
		values.put("isCome", chatInfo.getIsCome());
		values.put("audioLength", chatInfo.getAudioLength());
		values.put("localPath", chatInfo.getLocalPath());
		values.put("sFileName", chatInfo.getsFileName());
		return values;
	}

	private static String string(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}
}
