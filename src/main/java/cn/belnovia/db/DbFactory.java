/*
 * Keeps one SQLiteOpenHelper per database kind in a static map, creating the matching subclass on
 * first request and returning the same instance afterwards. Per-account kinds are keyed by the
 * current account joined with the type, so each account gets its own helper, while the shared kind
 * uses the type alone. Subclasses pass table names and create statements; on upgrade each listed
 * table is dropped and all tables are recreated, discarding stored rows.
 */
package cn.belnovia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belnovia.App;
import cn.belnovia.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 创建数据库的工厂类,不同的数据库类型对应不同的数据库唯一实例
 * 
 */
public class DbFactory extends SQLiteOpenHelper {

	public static String ACCOUNT_COMMON_TYPE = "account_common_openhelper"; // 每个账号的db
	public static String BELNOVIA_TYPE = "belnovia_openhelper"; // 共用db
	public static String EMMSG_TYPE = "emmsg_openhelper"; // 每个账号的db

	private String[] tables; // 升级时删除的表名
	private String[] createSqls; // createTableSqls
	private static Map<String, DbFactory> map = new HashMap<String, DbFactory>();
	
	public DbFactory(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public DbFactory(Context context, String name, int version,
			String[] tables, String[] createSqls) {
		super(context, name, null, version);
		this.tables = tables;
		this.createSqls = createSqls;
	}

	/**
	 * 根据不同的db类型返回不能的实例
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static DbFactory getInstance(Context context, String type) {
		// A type matching none of the three constants leaves key null, and null is returned
		// because nothing is stored under a null key.
		String key = null;
		if (DbFactory.ACCOUNT_COMMON_TYPE.equals(type)) { // 每个用户的存储
			key = App.getInstance().getAccount() + type;
			if (!map.containsKey(key)) {
				map.put(key, new DbOpenHelper(context));
			}
		} else if (DbFactory.BELNOVIA_TYPE.equals(type)) {// kv存储
			key = type;
			if (!map.containsKey(key)) {
				map.put(key, new MyBelnoviaOpenHelper(context));
			}
		} else if (DbFactory.EMMSG_TYPE.equals(type)) {// emmsg存储
			key = App.getInstance().getAccount() + type;
			if (!map.containsKey(key)) {
				map.put(key, new DbOpenHelper_EMMSG(context));
			}
		}
		return map.get(key);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (createSqls != null) {
			for (String sql : createSqls) {
				db.execSQL(sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (tables != null) {
			for (String sql : tables) {
				// Each drop is tried separately, so a missing table is only logged; the create
				// loop below is not guarded, so any failure there aborts the upgrade.
				try {
					db.execSQL("DROP TABLE " + sql);
				} catch (Exception e) {
					LogUtils.loge("onUpgrade", e.toString());
				}
			}
		}

		if (createSqls != null) {
			for (String sql : createSqls) {
				db.execSQL(sql);
			}
		}
	}
	
	
	/**
	 * 所有打开的数据库都关掉
	 */
	public static void closeDB(){
		SQLiteDatabase db;
		for (Map.Entry<String, DbFactory> entry : map.entrySet()) {
			if(entry.getValue() != null){
				try {
					// getWritableDatabase opens a database that was closed, so one may be opened
					// here only to be closed.
					db = entry.getValue().getWritableDatabase();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
