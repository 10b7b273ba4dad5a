/*
 * Defines the per-account database, named from the current account, with eight tables created on
 * first open. The tables array lists the same tables as createSqls, and DbFactory drops the former
 * and runs the latter on any version change.
 */
package cn.belnovia.db;

import android.content.Context;

import cn.belnovia.App;

/**
 * 每个账号的数据库
 *
 */
public class DbOpenHelper extends DbFactory {


    /**
     * username is the primary key, so inserting a second row with the same username fails.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE users (nick TEXT, avatar TEXT, signature TEXT, accounttype TEXT, tempuser TEXT, unreadCount INTEGER, remark TEXT, area TEXT, belnoviaNo TEXT, username TEXT PRIMARY KEY);";
    /**
     * id is assigned by SQLite; time is kept as text here, while historysearch and cricleNews
     * store timestamp as INTEGER.
     */
    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";
    private static final String ORDERCOMPANY_TABLE_CREATE = "CREATE TABLE ordercompany (orgId TEXT    PRIMARY KEY, msgpubId TEXT, extra1 TEXT, extra2 TEXT, logo TEXT, msg TEXT, orgName TEXT, timestamp INT, notReadNum INT, time TEXT); ";
    private static final String MarketChat_TABLE_CREATE = "CREATE TABLE marketChat (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, msgtime TEXT, from_uid TEXT, to_uid TEXT, from_img TEXT, to_img TEXT, type TEXT, readed TEXT, msg TEXT, from_name TEXT, to_name TEXT, is_send_susscess TEXT, orgId TEXT, memberType TEXT, areaName TEXT, local_file TEXT, extend1 TEXT, extend2 TEXT, extend3 TEXT, extend4 TEXT, extend5 TEXT); ";
    /**
     * Has no primary key, so identical rows can be stored more than once.
     */
    private static final String MarketSupply_TABLE_CREATE = "CREATE TABLE marketSupplyNeed (topic_id TEXT, areaName TEXT, time TEXT, userId TEXT, nickName TEXT, headImg TEXT, type TEXT, phone TEXT, phoneStatus TEXT, msg TEXT, voice TEXT, imgList TEXT, status TEXT, memberType TEXT, costStatus TEXT, removeMsg TEXT, repCount TEXT, sysRecommendCount TEXT, is_send_susscess TEXT, extend1 TEXT, extend2 TEXT, extend3 TEXT, extend4 TEXT, extend5 TEXT); ";
    private static final String GROUP_TABLE_CREATE = "CREATE TABLE emgroup (name TEXT PRIMARY KEY, jid TEXT, nick TEXT, owner TEXT, modifiedtime TEXT, ispublic TEXT, DESC TEXT, members TEXT, groupid_server TEXT, isnotify TEXT); ";
    private static final String HISTORY_TABLE_CREATE = "CREATE TABLE historysearch (id INTEGER PRIMARY KEY AUTOINCREMENT, hotdesc TEXT, timestamp INTEGER); ";
    private static final String CRICLE_NEWS_TABLE_CREATE = "CREATE TABLE cricleNews (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, memberId TEXT, name TEXT, headImage TEXT, type TEXT, time TEXT, friendMsgString TEXT, commentString TEXT, unRead TEXT, timestamp INTEGER); ";


    /**
     * Every table created in createSqls must appear here: on upgrade, an existing table that is
     * not dropped makes its CREATE TABLE fail and the upgrade stop.
     */
    private static String[] tables = { "users", "new_friends_msgs", "ordercompany", "marketChat", "marketSupplyNeed", "emgroup", "historysearch", "cricleNews" };
    private static String[] createSqls = new String[] {
            USERNAME_TABLE_CREATE,
            INIVTE_MESSAGE_TABLE_CREATE,
            ORDERCOMPANY_TABLE_CREATE,
            MarketChat_TABLE_CREATE,
            MarketSupply_TABLE_CREATE,
            GROUP_TABLE_CREATE,
            HISTORY_TABLE_CREATE,
            CRICLE_NEWS_TABLE_CREATE
    };


    public DbOpenHelper(Context context) {
        // Raising 41 makes the next open drop and recreate all eight tables, losing their rows; a
        // schema change here needs that raise to reach existing installs.
        super(context, App.getInstance().getAccount() + "_huanxin.db", 41, tables, createSqls);
    }

}
