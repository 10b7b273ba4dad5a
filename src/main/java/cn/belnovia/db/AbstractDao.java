/*
 * Gives subclasses table-level save, update, delete and query operations over an SQLite database
 * obtained from DbFactory by type. Subclasses supply the table name and the mapping between an
 * entity and ContentValues or a Cursor row. Most operations fetch the database from the shared
 * helper, run one statement, print and swallow any exception, and close the database in a finally
 * block, so the next call reopens it. Every constructed instance registers itself in a static list
 * so setNull can reach all of them at once.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDao<T> implements IDao<T> {
	
	/**
	 * Holds every instance ever constructed; entries are never removed, so setNull reaches each of
	 * them.
	 */
	private static List<AbstractDao> daos = new ArrayList<AbstractDao>();
	private DbFactory dbHelper;

	/**
	 * Defaults to the per-account database type.
	 */
	public AbstractDao(Context context) {
		this(context, DbFactory.ACCOUNT_COMMON_TYPE);
	}
	
	public AbstractDao(Context context, String type) {
		dbHelper = DbFactory.getInstance(context, type);
		daos.add(this);
	}
	
	/**
	 * Calls each registered subclass's setInstanceNull; what that clears is up to the subclass.
	 */
	public static void setNull() {
		for (AbstractDao dao : daos) {
			dao.setInstanceNull();
		}
	}
	
	/**
	 * 保存实例对象进数据库
	 */
	public void save(T t) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Failures are only printed, so a caller cannot tell whether the row was written.
		try{
			ContentValues values = getContentValues(t);
			if(db.isOpen()){
				db.insert(getTableName(), null, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 更新实例对象
	 * @param t
	 */
	@SuppressWarnings("hiding")
	public void update(T t, String columnName, String columnValue){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			ContentValues values = getContentValues(t);
			if(db.isOpen()){
				// Matches rows where the given column equals columnValue, which is bound as a
				// parameter, and overwrites them with every value from getContentValues.
				db.update(getTableName(), values, new StringBuilder(String.valueOf(columnName)).append("=?").toString(), new String[]{columnValue});
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 根据主键查询实例对象
	 * @param whereColumnName
	 * @param value
	 */
	public T getEntityById(String whereColumnName, String value) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		T t = null;
		Cursor cursor = null;
		try{
			if(db.isOpen()){
				String[] params = new String[]{value};
				// Only the value is bound; the table and column names are joined into the SQL
				// text. Only the first matching row is mapped, and null is returned when none
				// match or the query fails.
				String sql = new StringBuilder("select * from ").append(getTableName()).append(" where ").append(whereColumnName).append(" = ?").toString();
				cursor = db.rawQuery(sql, params);
				if(cursor.moveToFirst()){
					t = getEntityByCursor(cursor);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return t;
	}

	/**
	 * 查询所有实例对象
	 */
	public List<T> getAll() {
		return queryByCondition(new StringBuilder("select * from ").append(getTableName()).toString());
	}
	
	/**
	 * 根据主键删除实例对象
	 * @param whereColumnName
	 * @param value
	 */
	public void delete(String whereColumnName, String value){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			if(db.isOpen()){
				db.delete(getTableName(), new StringBuilder(String.valueOf(whereColumnName)).append(" = ?").toString(), new String[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 删除实例对象
	 */
	public void deleteAll(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			if(db.isOpen()){
				db.delete(getTableName(), null, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * 查询实例列表对象
	 * @param sql
	 * @return
	 */
	public List<T> queryByCondition(String sql){
		return queryByCondition(sql, null);
	}

	/**
	 * 查询实例列表对象, with the sql's "?" bound to args in order
	 */
	public List<T> queryByCondition(String sql, String[] args){
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// If the database is not open the empty list is returned; otherwise rows are mapped in
		// cursor order until the cursor is exhausted.
		if(db.isOpen()){
			try{
				cursor = db.rawQuery(sql, args);
				T t;
				while(cursor.moveToNext()){
					t = getEntityByCursor(cursor);
					list.add(t);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * 查询实例唯一对象,只有查询结果恰好一个时
	 * 返回该元素;否则
	 * 返回null
	 * @param sql
	 * @return
	 */
	public T queryUnique(String sql) {
		List<T> list = queryByCondition(sql);
		if(list!=null&&list.size()==1){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * 根据分页条件查询所有实例对象
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public List<T> queryByPage(int pageNum, int pageSize) {
		// pageNum counts from zero: pageNum 2 with pageSize 10 gives limit 10 offset 20, which is
		// rows 21 to 30.
		StringBuilder sql = new StringBuilder("select * from ").
				append(getTableName()).append(" limit ").
				append(pageSize).append(" offset ").
				append(pageNum * pageSize);
		return queryByCondition(sql.toString());
	}
	
	/**
	 * 直接执行sql语句
	 * @param sql
	 */
	public void excuteSql(String sql){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			if(db.isOpen()){
				db.execSQL(sql);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}
	

	
	/**
	 * 直接通过sql语句查询
	 * @param sql
	 * @return
	 */
	public Cursor rawQuery(String sql){
		// Unlike the other queries this leaves the database and the returned cursor open, so the
		// caller must close the cursor; null comes back when the database is not open or the query
		// throws.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if(db.isOpen()){
			try{
				cursor = db.rawQuery(sql, null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return cursor;
	}
	
	public void closeDB(){
		// Fetching the readable database may open it only so that it can be closed.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			db.close();
		}
	}

	public abstract T getEntityByCursor(Cursor cursor);

	public abstract ContentValues getContentValues(T t);

	public abstract String getTableName();

	public abstract void setInstanceNull();

	
}
