package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.contact.InviteMessage;

/**
 * The invitations and friend requests of the current account (table new_friends_msgs).
 */
public class InviteMessgeDao extends AbstractDao<InviteMessage> {

	public static final String TABLE_NAME = "new_friends_msgs";

	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_ISINVITEFROMME = "isInviteFromMe";
	public static final String COLUMN_NAME_TIME = "time";

	private static InviteMessgeDao instance;

	public static InviteMessgeDao getInstance(Context context) {
		if (instance == null) {
			instance = new InviteMessgeDao(context);
		}
		return instance;
	}

	@Override
	public void setInstanceNull() {
		instance = null;
	}

	private InviteMessgeDao(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_REASON, message.getReason());
		if (message.getStatus() != null) {
			values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		}
		// Every stored message was received, none sent.
		values.put(COLUMN_NAME_ISINVITEFROMME, 0);
		values.put(COLUMN_NAME_TIME, String.valueOf(message.getTime()));
		return values;
	}

	@Override
	public InviteMessage getEntityByCursor(Cursor cursor) {
		InviteMessage message = new InviteMessage();
		message.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
		message.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
		int statusIndex = cursor.getColumnIndex(COLUMN_NAME_STATUS);
		if (!cursor.isNull(statusIndex)) {
			message.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(statusIndex)]);
		}
		String time = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME));
		message.setTime(time == null ? 0 : Long.parseLong(time));
		return message;
	}
}
