package cn.belnovia.db;

import android.content.Context;

import cn.belnovia.App;

/**
 * 消息的数据库信息
 */
public class DbOpenHelper_EMMSG extends DbFactory {

	public DbOpenHelper_EMMSG(Context content) {
		// No table lists are passed, so onCreate and onUpgrade execute nothing.
		super(content, getUserDatabaseName(), 6);
	}

	private static String getUserDatabaseName() {
		return App.getUserinfo().getAccount()+"_emmsg.db";
	}
}
