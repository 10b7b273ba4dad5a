/*
 * Stores pairs of topic_id and hxId strings in the marketChat table by supplying AbstractDao with
 * the table name and with conversions between TopicUserId objects and rows. One instance is
 * created lazily by getInstance and kept until setInstanceNull clears it.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.belnovia.model.market.TopicUserId;

public class TopicUserIdDao extends AbstractDao<TopicUserId>
 
{
 
    public static final String TABLE_NAME = "marketChat";
 
    public static final String COLUMN_NAME_topic_id = "topic_id";
 
    public static final String COLUMN_NAME_hxId = "hxId";
    private static TopicUserIdDao instance;
    public static TopicUserIdDao getInstance(Context context){
        if(instance == null){
            instance = new TopicUserIdDao(context);
        }
        return instance;
    }
    @Override
    public void setInstanceNull() {
        instance = null;
    }
    private TopicUserIdDao(Context context)
 
    {
        super(context);
    }
 
    @Override
    public String getTableName()
 
    {
        return TABLE_NAME;
    }
 
    @Override
    public ContentValues getContentValues(TopicUserId t)
 
    {
        ContentValues values = new ContentValues();
        // Both fields are put even when they are null, so a null field becomes a NULL column value
        // instead of being left out.
        values.put(COLUMN_NAME_topic_id, t.getTopic_id());
        values.put(COLUMN_NAME_hxId, t.getHxId());
        return values;
    }
 
    @Override
    public TopicUserId getEntityByCursor(Cursor curson)
 
    {
        TopicUserId topicuserid = new TopicUserId();
        // Columns are looked up by name, so the query must include topic_id and hxId.
        String topic_id =
                curson.getString(curson.getColumnIndex(COLUMN_NAME_topic_id));
        String hxId =
                curson.getString(curson.getColumnIndex(COLUMN_NAME_hxId));
        topicuserid.setTopic_id(topic_id);
        topicuserid.setHxId(hxId);
 
        return topicuserid;
    }
 
}
