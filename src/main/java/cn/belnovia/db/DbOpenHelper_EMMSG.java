/*
 * Defines the per-account message database holding one chat table, which is dropped and recreated
 * whenever the version number 6 changes.
 */
package cn.belnovia.db;

import android.content.Context;

import cn.belnovia.App;

/**
 * 消息的数据库信息
 */
public class DbOpenHelper_EMMSG extends DbFactory {

	private static final String CHAT_TABLE_CREATE = "CREATE TABLE chat (msgid TEXT PRIMARY KEY, msgbody TEXT, msgtime INTEGER, msgdir INTEGER, isacked INTEGER, status INTEGER, participant TEXT); ";

	public DbOpenHelper_EMMSG(Context content) {
		super(content, getUserDatabaseName(), 6, new String[] { EmmsgDao.CHAT_TABLE_NAME }, new String[] { CHAT_TABLE_CREATE });
	}

	/**
	 * Static because it is called in the argument to super, before the instance exists.
	 */
	private static String getUserDatabaseName() {
		return App.getUserinfo().getAccount()+"_emmsg.db";
	}
}
