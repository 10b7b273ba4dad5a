/*
 * Maps OrderCompany objects to and from rows of the ordercompany table by supplying AbstractDao
 * with the table name and with conversions in both directions. The read methods build SQL text and
 * pass it to AbstractDao's inherited query helpers. One instance is created lazily by getInstance
 * and reused until setInstanceNull clears it; the next getInstance call then builds a new one.
 * Rows are read newest first by the timestamp column, and the unread counts of all rows can be
 * summed in one query.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.contact.OrderCompany;

import java.util.List;

public class OrderCompanyDao extends AbstractDao<OrderCompany>{
    public static final String TABLE_NAME = "ordercompany";
    public static final String COLUMN_NAME_ORGID = "orgId";
    public static final String COLUMN_NAME_MSGPUBID = "msgpubId";
    public static final String COLUMN_NAME_ORGNAME = "orgName";
    public static final String COLUMN_NAME_LOGO = "logo";
    public static final String COLUMN_NAME_MSG = "msg";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_EXTRA1 = "extra1";
    public static final String COLUMN_NAME_EXTRA2 = "extra2";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_NOTREADNUM = "notReadNum";
    
    private static OrderCompanyDao instance;
    public static OrderCompanyDao getInstance(Context context){
        if(instance == null){
            instance = new OrderCompanyDao(context);
        }
        return instance;
    }
    @Override
    public void setInstanceNull() {
        instance = null;
    }
    private OrderCompanyDao(Context context) {
       super(context);
    }
 
    /**
     * Builds "select * from ordercompany order by timestamp desc" and passes it to
     * queryByCondition, so the list starts with the row that has the largest timestamp.
     */
    public List<OrderCompany> findOrderCompany() {
        StringBuffer s = new StringBuffer();
        s.append("select * from ");
        s.append(getTableName());
        s.append(" order by ");
        s.append(COLUMN_NAME_TIMESTAMP);
        s.append(" desc");
        
        return queryByCondition(s.toString());
    }
    public OrderCompany getlastOrderCompany() {
        // "limit 0,1" skips zero rows and keeps one, so only the newest row by timestamp reaches
        // queryUnique; an empty table yields no row.
        String sql = "select  * from " + getTableName() + " order by " + COLUMN_NAME_TIMESTAMP + " desc limit 0,1";
        return queryUnique(sql);
    }
    //获取企业订阅消息总未读数
    public int getAllNotReadNum(){
        int allnum=0;
        // SQLite's total() ignores NULLs and returns 0.0 instead of NULL when there are no values,
        // so getInt(0) reads 0 on an empty table; for example, rows holding 3, NULL and 2 give 5.
        String sqltotal="select total("+COLUMN_NAME_NOTREADNUM+") from "+getTableName();
        Cursor cursor = rawQuery(sqltotal);
        // The aggregate query returns exactly one row, so this loop adds only once.
        while(cursor.moveToNext()){
            allnum+=cursor.getInt(0);
        }
        // Called only after the sum has been read from the cursor.
        closeDB();
        return allnum;
    }
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues(OrderCompany oc) {
        ContentValues values = new ContentValues();
        // Each text column is put only when its field is non-null, so a null field is left out of
        // the values rather than written as NULL.
        if(oc.getOrgId()!=null){
            values.put(COLUMN_NAME_ORGID, oc.getOrgId());
        }
        if(oc.getMsgpubId()!=null){
            values.put(COLUMN_NAME_MSGPUBID, oc.getMsgpubId());
        }
        if(oc.getOrgName()!=null){
            values.put(COLUMN_NAME_ORGNAME, oc.getOrgName());
        }
        if(oc.getLogo()!=null){
            values.put(COLUMN_NAME_LOGO, oc.getLogo());
        }
        if(oc.getMsg()!=null){
            values.put(COLUMN_NAME_MSG, oc.getMsg());
        }
        if(oc.getTime()!=null){
            values.put(COLUMN_NAME_TIME, oc.getTime());
        }
        if(oc.getExtra1()!=null){
            values.put(COLUMN_NAME_EXTRA1, oc.getExtra1());
        }
        if(oc.getExtra2()!=null){
            values.put(COLUMN_NAME_EXTRA2, oc.getExtra2());
        }
        // timestamp and notReadNum are put unconditionally, so a zero value is written as 0.
        values.put(COLUMN_NAME_TIMESTAMP, oc.getTimestamp());
        values.put(COLUMN_NAME_NOTREADNUM, oc.getNotReadNum());
        return values;
    }

    @Override
    public OrderCompany getEntityByCursor(Cursor cursor) {
        // Every column is looked up by name with getColumnIndex, so the query must select all ten
        // columns, which "select *" in the methods above does.
        String orgid=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGID));
        String msgpubId=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSGPUBID));
        String orgname=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORGNAME));
        String logo=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO));
        String msg=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG));
        String time=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME));
        String extra1=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EXTRA1));
        String extra2=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EXTRA2));
        long timestamp=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
        int notReadNum=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTREADNUM));
        OrderCompany order=new OrderCompany();
        order.setOrgId(orgid);
        order.setMsgpubId(msgpubId);
        order.setOrgName(orgname);
        order.setLogo(logo);
        order.setMsg(msg);
        order.setTime(time);
        order.setExtra1(extra1);
        order.setExtra2(extra2);
        order.setTimestamp(timestamp);
        order.setNotReadNum(notReadNum);
        return order;
    }
 
}
