package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.HistorySearch;

import java.util.List;

/**
 * The search history of the current account, newest first.
 */
public class HistoryDao extends AbstractDao<HistorySearch> {

	public static final String TABLE_NAME = "historysearch";

	public static final String COLUMN_NAME_HOTDESC = "hotdesc";
	public static final String COLUMN_NAME_TIMESTAMP = "timestamp";

	private static HistoryDao instance;

	public static HistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new HistoryDao(context);
		}
		return instance;
	}

	@Override
	public void setInstanceNull() {
		instance = null;
	}

	private HistoryDao(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 查询所有搜索历史, the latest search first
	 */
	@Override
	public List<HistorySearch> getAll() {
		return queryByCondition("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_TIMESTAMP + " desc");
	}

	@Override
	public ContentValues getContentValues(HistorySearch history) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_HOTDESC, history.getHotWorld());
		values.put(COLUMN_NAME_TIMESTAMP, history.getTimestamp());
		return values;
	}

	@Override
	public HistorySearch getEntityByCursor(Cursor cursor) {
		HistorySearch history = new HistorySearch();
		history.setHotWorld(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HOTDESC)));
		history.setTimestamp(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP)));
		return history;
	}
}
