/*
 * Maps Emmsg chat messages to and from rows of the chat table for AbstractDao, supplying its table
 * name, a ContentValues builder and a cursor-to-entity reader. One shared instance is built lazily
 * by getInstance from the context it is given, and it is dropped by setInstanceNull, so the next
 * getInstance call builds a new one.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.contact.Emmsg;

public class EmmsgDao extends AbstractDao<Emmsg> {
	/**
	 * 存放聊天的表名
	 */
	public static final String CHAT_TABLE_NAME = "chat";
	
	
	public static final String COLUMN_NAME_MSGID = "msgid";
	public static final String COLUMN_NAME_MSGBODY = "msgbody";
	public static final String COLUMN_NAME_MSGTIME = "msgtime";
	public static final String COLUMN_NAME_MSGDIR = "msgdir";
	public static final String COLUMN_NAME_ISACKED = "isacked";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_PARTICIPANT = "participant";
	

	private static EmmsgDao instance;
	
	public static EmmsgDao getInstance(Context context) {
		if( instance == null ){
			instance = new EmmsgDao(context);
		}
		return instance;
	}
	
	@Override
	public void setInstanceNull(){
		instance = null;
	}

	private EmmsgDao(Context context){
		super(context,DbFactory.EMMSG_TYPE);
	}

	@Override
	public String getTableName() {
		return CHAT_TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(Emmsg _msg) {
		ContentValues values = new ContentValues();
		// msgid, participant and msgbody are left out when null, so an update through these values
		// keeps the stored column instead of clearing it. The four numeric fields are written
		// every time.
		if(_msg.getMsgid() != null){
			values.put(COLUMN_NAME_MSGID, _msg.getMsgid());
		}
		if(_msg.getParticipant() != null){
			values.put(COLUMN_NAME_PARTICIPANT, _msg.getParticipant());
		}
		if(_msg.getMsgbody() != null){
			values.put(COLUMN_NAME_MSGBODY, _msg.getMsgbody());
		}
		values.put(COLUMN_NAME_MSGTIME, _msg.getMsgtime());
		values.put(COLUMN_NAME_MSGDIR, _msg.getMsgdir());
		values.put(COLUMN_NAME_ISACKED, _msg.getIsacked());
		values.put(COLUMN_NAME_STATUS, _msg.getStatus());
		return values;
	}

	@Override
	public Emmsg getEntityByCursor(Cursor cursor) {
		// Reads the row the cursor is currently on, so the caller must have moved it to a valid
		// row. Each column is looked up by name, so any query feeding this method must select all
		// seven columns.
		Emmsg msg = new Emmsg();
		msg.setMsgid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGID)));
		msg.setMsgtime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_MSGTIME)));
		msg.setMsgdir(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_MSGDIR)));
		msg.setIsacked(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISACKED)));
		msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));
		msg.setParticipant(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARTICIPANT)));
		String str = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGBODY));
		msg.setMsgbody(str);
		return msg;
	}
}
