/*
 * Gives read-only access to a city table that ships as an asset database. The constructor first
 * copies the asset file into the app's database directory if it is not already there. It then
 * builds an open helper over the same file name, since both name constants are "citys". Each query
 * method opens the database, maps every cursor row to a City from six columns, closes the cursor
 * and the database, and returns the list.
 */
package cn.belnovia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belnovia.model.City;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads city rows from a database copied out of assets. Each query fills a new list, so a list
 * returned earlier is not changed by later calls.
 */
public class CityDatabaseHelper {

	private Context context;
	private SQLiteDatabase db;
	public static final String DATABASE_AREA_NAME = "citys";

	public static final String TABLE_NAME = "citys";

	private List<City> list = new ArrayList<City>();

	public CityDatabaseHelper(Context context) {
		this.context = context;
		// The copy runs before any query opens the helper, so the first query opens the copied
		// file instead of SQLite creating an empty one.
		copyDataBase(DATABASE_AREA_NAME);
		cityDBHelper = new DBOpenHelper(context, TABLE_NAME, null, 27);
	}

	/**
	 * Each query already closes its handle, so this only matters if a query threw before reaching
	 * its own close.
	 */
	public void close() {
		if (db != null)
			db.close();
	}

	public DBOpenHelper cityDBHelper;

	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Both hooks are empty, so all tables and rows come from the copied asset file, and a
		 * version change alters no data.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * 匹配某一个省份
	 * 
	 * @param pid
	 */
	public List<City> getProvinceByCode(String pid) {
		db = cityDBHelper.getReadableDatabase();
		// Selects rows with the given pid, grouped by longcode so each code appears once, and
		// ordered by the sort column ascending.
		Cursor cursor = db.query(TABLE_NAME, null, "pid=?",
				new String[] { pid }, "longcode", null, "sort asc");
		list = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City city = new City(cursor.getString(cursor.getColumnIndex("id"))
					+ "", cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("level")),
					cursor.getString(cursor.getColumnIndex("longcode")),
					cursor.getString(cursor.getColumnIndex("lat")),
					cursor.getString(cursor.getColumnIndex("lng")));
			list.add(city);
		}
		if (!cursor.isClosed()) {
			if (cursor != null) {
				cursor.close();
			}
		}
		db.close();
		return list;
	}

	/**
	 * 匹配某个城市
	 * 
	 * @param longcode
	 */
	public List<City> getCityByCode(String longcode) {
		db = cityDBHelper.getReadableDatabase();
		// In SQL LIKE each underscore matches exactly one character. So longcode "1101" matches
		// codes such as "110101" that are exactly two characters longer, and grouping keeps one
		// row per code.
		Cursor cursor = db.query(TABLE_NAME, null,
				"longcode like ?", new String[] { longcode + "__" }, "longcode", null,
				null);
		list = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City city = new City(cursor.getString(cursor.getColumnIndex("id"))
					+ "", cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("level")),
					cursor.getString(cursor.getColumnIndex("longcode")),
					cursor.getString(cursor.getColumnIndex("lat")),
					cursor.getString(cursor.getColumnIndex("lng")));
			list.add(city);
		}
		if (!cursor.isClosed()) {
			if (cursor != null) {
				cursor.close();
			}
		}
		db.close();
		return list;
	}

	public List<City> getAllCitys() {

		db = cityDBHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, "longcode",
				null, null);
		list = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City city = new City(cursor.getString(cursor.getColumnIndex("id"))
					+ "", cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("level")),
					cursor.getString(cursor.getColumnIndex("longcode")),
					cursor.getString(cursor.getColumnIndex("lat")),
					cursor.getString(cursor.getColumnIndex("lng")));
			list.add(city);
		}
		if (!cursor.isClosed()) {
			if (cursor != null) {
				cursor.close();
			}
		}
		db.close();
		return list;
	}

	// 拷贝数据库
	public void copyDataBase(String dbName) {
		File f = context.getDatabasePath(dbName);
		// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
		if (f.exists()) {
			return;
		}
		// 判断文件夹是否存在，不存在就新建一个
		File fileMain = new File(f.getParent());
		if (!fileMain.exists()) {
			fileMain.mkdirs();
		}
		// 开始执行导入数据库
		FileOutputStream fOs = null;
		boolean copied = false;
		try {
			f.createNewFile();
			fOs = new FileOutputStream(f.getAbsolutePath());
			InputStream is = context.getAssets().open(dbName);
			// 512 << 10 is 524288 bytes. read returns -1 at the end of the stream, which ends the
			// loop.
			byte[] buffer = new byte[512 << 10]; // 512k
			int count;
			while ((count = is.read(buffer)) > 0) {
				fOs.write(buffer, 0, count);
			}
			fOs.flush();
			is.close();
			copied = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOs != null) {
				try {
					fOs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A partial or empty file left after a failure would pass the exists check on the next
			// run. Deleting it lets the next construction retry the copy.
			if (!copied) {
				f.delete();
			}
		}
	}
}
