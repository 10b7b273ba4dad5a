/*
 * Keeps the history of logged-in accounts in the logined_account table, turning LoginedAccount
 * objects into rows and back for AbstractDao, and lists them newest first through query. One
 * lazily created instance is shared until setInstanceNull clears it.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.belnovia.model.LoginedAccount;

import java.util.List;

public class LoginedAccountDao extends AbstractDao<LoginedAccount> {

    public static final String TABLE_NAME = "logined_account";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_PSW = "password";
    public static final String COLUMN_REMEMBER_PSW = "remember_psw";
    public static final String COLUMN_LAST_TIME = "last_time";

    private static LoginedAccountDao instance;
	
	public static LoginedAccountDao getInstance(Context context) {
		if( instance == null ){
			instance = new LoginedAccountDao(context);
		}
		return instance;
	}
	
	@Override
	public void setInstanceNull(){
		instance = null;
	}

	private LoginedAccountDao(Context context) {
		super(context,DbFactory.BELNOVIA_TYPE);
	}
	
	/**
	 * Orders by last_time descending, so the most recently used account comes first. The column is
	 * TEXT, so rows are ordered by string comparison and last_time values must sort correctly as
	 * text.
	 */
	public List<LoginedAccount> query(){
	    return queryByCondition("select distinct * from "+TABLE_NAME+" order by "+COLUMN_LAST_TIME+" desc");
	}

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues(LoginedAccount la) {
        // Each field is written only when non-empty, so an update leaves existing columns
        // untouched instead of blanking them. _id is never set here, which leaves it to the
        // table's autoincrement key on insert.
        ContentValues values = new ContentValues();
        if( !TextUtils.isEmpty(la.getName()) )
            values.put(COLUMN_NAME, la.getName());
        // The avatar is a byte array, stored only when it has at least one byte and read back with
        // getBlob.
        if( la.getAvatar() != null && la.getAvatar().length>0 )
            values.put(COLUMN_AVATAR, la.getAvatar());
        if( !TextUtils.isEmpty(la.getPassword()) )
            values.put(COLUMN_PSW, la.getPassword());
        if( !TextUtils.isEmpty(la.getRememberPsw()) )
            values.put(COLUMN_REMEMBER_PSW, la.getRememberPsw());
        if( !TextUtils.isEmpty(la.getLastTime()) )
            values.put(COLUMN_LAST_TIME, la.getLastTime());
        if( !TextUtils.isEmpty(la.getAccount()) )
            values.put(COLUMN_ACCOUNT, la.getAccount());
        return values;
    }

    @Override
    public LoginedAccount getEntityByCursor(Cursor cursor) {
        LoginedAccount la = new LoginedAccount();
        la.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        la.setAccount(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT)));
        la.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        la.setAvatar(cursor.getBlob(cursor.getColumnIndex(COLUMN_AVATAR)));
        la.setPassword(cursor.getString(cursor.getColumnIndex(COLUMN_PSW)));
        la.setRememberPsw(cursor.getString(cursor.getColumnIndex(COLUMN_REMEMBER_PSW)));
        la.setLastTime(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_TIME)));
        return la;
    }
}
