/*
 * Generic contract for storing and reading entities of type T: save, update and delete, raw SQL
 * execution and queries, lookup by id, paging and clearing everything.
 */
package cn.belnovia.db;

import android.database.Cursor;

import java.util.List;

public interface IDao<T> {
	
    List<T> getAll();
    
    void save(T entity);

    void excuteSql(String sql);

    void update(T entityOld, String uid, String values);

    void delete(String name, String uid);



    List<T> queryByCondition(String sql);

    T queryUnique(String sql);

    Cursor rawQuery(String sql);

    T getEntityById(String _id, String qyid);

    List<T> queryByPage(int page, int pageSize);

    void deleteAll();
}
