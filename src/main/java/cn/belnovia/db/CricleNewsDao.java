package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.service.CricleNewsBean;

import java.util.List;

/**
 * The circle news (comments and likes on posts) of the current account, newest first. unRead
 * holds the text "true" or "false".
 */
public class CricleNewsDao extends AbstractDao<CricleNewsBean> {

	public static final String TABLE_NAME = "cricleNews";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MSGID = "msgId";
	public static final String COLUMN_NAME_MEMBERID = "memberId";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_HEADIMAGE = "headImage";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_FRIENDMSG = "friendMsgString";
	public static final String COLUMN_NAME_COMMENT = "commentString";
	public static final String COLUMN_NAME_UNREAD = "unRead";
	public static final String COLUMN_NAME_TIMESTAMP = "timestamp";

	private static CricleNewsDao instance;

	public static CricleNewsDao getInstance(Context context) {
		if (instance == null) {
			instance = new CricleNewsDao(context);
		}
		return instance;
	}

	@Override
	public void setInstanceNull() {
		instance = null;
	}

	private CricleNewsDao(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public List<CricleNewsBean> getAll() {
		return queryByCondition("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_TIMESTAMP + " desc");
	}

	/**
	 * The news whose unRead is the given text ("true" or "false").
	 */
	public List<CricleNewsBean> queryByUnRead(String unRead) {
		return queryByCondition("select * from " + TABLE_NAME + " where " + COLUMN_NAME_UNREAD + " = ? order by "
				+ COLUMN_NAME_TIMESTAMP + " desc", new String[] { unRead });
	}

	/**
	 * One page (page counted from 0) of the news whose unRead is the given text.
	 */
	public List<CricleNewsBean> queryPage(int page, int pageSize, String unRead) {
		return queryByCondition("select * from " + TABLE_NAME + " where " + COLUMN_NAME_UNREAD + " = ? order by "
				+ COLUMN_NAME_TIMESTAMP + " desc limit ? offset ?",
				new String[] { unRead, String.valueOf(pageSize), String.valueOf(page * pageSize) });
	}

	@Override
	public ContentValues getContentValues(CricleNewsBean news) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MSGID, news.getMsgId());
		values.put(COLUMN_NAME_MEMBERID, news.getMemberId());
		values.put(COLUMN_NAME_NAME, news.getName());
		values.put(COLUMN_NAME_HEADIMAGE, news.getHeadImage());
		values.put(COLUMN_NAME_TYPE, news.getType());
		values.put(COLUMN_NAME_TIME, news.getTime());
		values.put(COLUMN_NAME_FRIENDMSG, news.getFriendMsgString());
		values.put(COLUMN_NAME_COMMENT, news.getCommentString());
		values.put(COLUMN_NAME_UNREAD, news.getUnRead());
		values.put(COLUMN_NAME_TIMESTAMP, news.getTimestamp());
		return values;
	}

	@Override
	public CricleNewsBean getEntityByCursor(Cursor cursor) {
		CricleNewsBean news = new CricleNewsBean();
		news.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
		news.setMsgId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGID)));
		news.setMemberId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEMBERID)));
		news.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)));
		news.setHeadImage(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADIMAGE)));
		news.setType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
		news.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
		news.setFriendMsgString(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FRIENDMSG)));
		news.setCommentString(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMENT)));
		news.setUnRead(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UNREAD)));
		news.setTimestamp(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP)));
		return news;
	}
}
