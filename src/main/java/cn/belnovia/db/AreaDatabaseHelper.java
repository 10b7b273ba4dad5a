/*
 * Reads a prebuilt region database shipped in assets, copying it into the app's database directory
 * on first construction and then querying its region_qx table by parent id or by code prefix. Each
 * lookup opens the database through the helper, maps each row's longcode and name into an Area,
 * closes the cursor and the database, and returns a new list. The helper's onCreate and onUpgrade
 * do nothing, so the schema comes only from the copied file.
 */
package cn.belnovia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belnovia.model.Area;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AreaDatabaseHelper {

	private SQLiteDatabase db;
	public DBOpenHelper areaDbHelper;
	private Context context;
	public static final String DATABASE_AREA_NAME = "area";
	/**
	 * Each query fills a new list, so a list returned earlier is not changed by later calls.
	 */
	private List<Area> list ; 
	public static final String TABLE_AREA_REGION = "region_qx"; 
	
	public AreaDatabaseHelper(Context context) { 
		list = new ArrayList<Area>();
		this.context = context; 
		// Runs before any query opens the database; if the helper opened it first it would create
		// an empty file at that path, and exists() would then skip the copy.
		copyDataBase(DATABASE_AREA_NAME); 
		areaDbHelper = new DBOpenHelper(context, DATABASE_AREA_NAME,
				null, 41);
	}

	/**
	 * 根据pid查找省
	 * @param pid
	 * @return
	 */
	public List<Area> getProvinceByCode(String pid) {
		db = areaDbHelper.getReadableDatabase(); 
		// Selects rows whose pid equals the given id, grouped by longcode so each code gives one
		// Area.
		Cursor cursor = db.query(TABLE_AREA_REGION, null, "pid=?", new String[] { pid }, "longcode", null, null);
		list = new ArrayList<Area>();
		while(cursor.moveToNext()){
			Area areaBean = new Area(new StringBuilder(String.valueOf(cursor.getString(cursor.getColumnIndex("longcode")))).toString(), cursor.getString(cursor.getColumnIndex("name")));
			list.add(areaBean);
		}
		if(!cursor.isClosed() && cursor != null){
			cursor.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * 查找城市，longcode 为给定编码后再加两位的所有地址
	 * @param longcode
	 * @return
	 */
	public List<Area> getCityByCode(String longcode) {
		db = areaDbHelper.getReadableDatabase(); 
		// The LIKE pattern appends two underscores, each matching exactly one character: for code
		// 11 it matches 1101 but neither 11 nor 110101.
		Cursor cursor = db.query(TABLE_AREA_REGION, null,  "longcode like ?", new String[] { longcode + "__" }, "longcode", null, null);
		list = new ArrayList<Area>();
		while(cursor.moveToNext()){
			Area areaBean = new Area(cursor.getString(cursor.getColumnIndex("longcode")), cursor.getString(cursor.getColumnIndex("name")));
			list.add(areaBean);
		}
		if(!cursor.isClosed() && cursor != null){
			cursor.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * 查找县级
	 * @param longcode 上级编码，查找其后再加两位的所有地址
	 * @return
	 */
	public List<Area> getAreaByCode(String longcode) {
		db = areaDbHelper.getReadableDatabase(); 
		// Same query as getCityByCode; which level is returned depends only on the length of the
		// code passed in.
		Cursor cursor = db.query(TABLE_AREA_REGION, null,  "longcode like ?", new String[] { longcode + "__" }, "longcode", null, null);
		list = new ArrayList<Area>();
		while(cursor.moveToNext()){
			Area areaBean = new Area(cursor.getString(cursor.getColumnIndex("longcode")), cursor.getString(cursor.getColumnIndex("name")));
			list.add(areaBean);
		}
		if(!cursor.isClosed() && cursor != null){
			cursor.close();
		}
		db.close();
		return list;
	}


	/**
	 * Because both callbacks are empty, a change of the version number passed in leaves the copied
	 * tables untouched.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}


	// 将assets目录下的db复制到data/data/package/databases目录下
	public void copyDataBase(String dbName) {
		File dbFile = context.getDatabasePath(dbName);
		// The copy runs only when no file exists yet. A failed copy removes its partial file, so
		// it is copied again next time.
		if (!dbFile.exists()) {
			File dirDatabase = new File(dbFile.getParent());
			dirDatabase.mkdirs();
			
			OutputStream myOutput = null;
			FileOutputStream fos = null;
			try {
			dbFile.createNewFile();
			fos = new FileOutputStream(dbFile.getAbsolutePath());
			myOutput = fos; 
			InputStream myInput = context.getAssets().open(dbName);
			// Copies in 512 KB chunks; read returns -1 at the end of the stream, which ends the
			// loop.
			byte[] buffer = new byte[1024 * 512];
			int length;
		
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myInput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dbFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();
			}finally {
				if(myOutput != null) {
					try {
						myOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
