/*
 * Describes the belnovia.db database to DbFactory, passing the file name, the number 41 and
 * parallel arrays of table names and create statements; here the only table is the login history
 * used by LoginedAccountDao.
 */
package cn.belnovia.db;

import android.content.Context;

public class MyBelnoviaOpenHelper extends DbFactory {

	private static final String LOGIN_HISTORY_CREATE =
            "CREATE TABLE "+ LoginedAccountDao.TABLE_NAME +" ("
            + LoginedAccountDao.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LoginedAccountDao.COLUMN_ACCOUNT+" TEXT, "
            + LoginedAccountDao.COLUMN_NAME+" TEXT, "
            + LoginedAccountDao.COLUMN_AVATAR+" TEXT, "
            + LoginedAccountDao.COLUMN_PSW+" TEXT, "
            + LoginedAccountDao.COLUMN_REMEMBER_PSW+" TEXT, "
            + LoginedAccountDao.COLUMN_LAST_TIME+" TEXT"
            + ");";
    private static String[] tables = {LoginedAccountDao.TABLE_NAME};
    /**
     * Kept in the same order as tables, one create statement per table name.
     */
    private static String[] createSqls = {LOGIN_HISTORY_CREATE};

    public MyBelnoviaOpenHelper(Context context) {
        super(context, "belnovia.db", 41, tables,createSqls);
    }

}
