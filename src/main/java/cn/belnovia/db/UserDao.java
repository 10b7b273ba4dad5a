/*
 * Persists contacts as UserInfo objects in the users table, keyed by the username column, and
 * supplies AbstractDao with the table name and with conversions in both directions.
 * saveContactList refreshes the stored contacts: it deletes the rows whose tempuser is null, then
 * saves each given entry, so rows with a tempuser value survive the refresh. getAllContactList
 * reads every row and indexes the rows by username. One instance is created lazily by getInstance
 * and reused until setInstanceNull clears it.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.belnovia.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao extends AbstractDao<UserInfo> {
    public static final String TABLE_NAME = "users";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_UNREADMSGCOUNT = "unreadCount";
    public static final String COLUMN_NAME_SIGNATURE="signature";
    public static final String COLUMN_NAME_ACCOUNTTYPE="accounttype";
    public static final String COLUMN_NAME_TEMPUSER="tempuser";
    public static final String COLUMN_NAME_REMARK="remark";//备注
    public static final String COLUMN_NAME_AREA="area";//地区
    public static final String COLUMN_NAME_QIUYINGNO="belnoviaNo";//球赢号
    private static UserDao instance;
    public static UserDao getInstance(Context context){
        if(instance == null){
            instance = new UserDao(context);
        }
        return instance;
    }
    @Override
    public void setInstanceNull() {
        instance = null;
    }
    private UserDao(Context context) {
       super(context);
    }

    /**
     * 保存好友list
     */
    public void saveContactList(List<UserInfo> contactList) {
        // Only rows with a NULL tempuser are deleted; with an empty list, the method just clears
        // those rows and saves nothing.
        excuteSql("DELETE FROM " + getTableName() + " WHERE tempuser is null");
        for (UserInfo rinfo : contactList) {
            save(rinfo);
        }
    }

    /**
     * 获取好友list
     */
    public Map<String, UserInfo> getAllContactList() {
      List<UserInfo> userinfos=getAll();
      Map<String, UserInfo> users=new HashMap<String, UserInfo>();  
      // Rows that share a username collapse into one map entry, because put replaces the value
      // already stored under that key and the last row read wins.
      for(UserInfo ui:userinfos){
          users.put(ui.getUsername(), ui);          
      }
      return users;
    }
 

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues(UserInfo ui) {
        ContentValues values = new ContentValues();
        // username is put unconditionally, and it becomes the id, account and username when the
        // row is read back.
        values.put(COLUMN_NAME_ID, ui.getUsername());
        // The column is written only when getNick is non-null, but the value stored comes from
        // getShowName.
        if (ui.getNick() != null)
            values.put(COLUMN_NAME_NICK, ui.getShowName());
        if (ui.getAvatar() != null)
            values.put(COLUMN_NAME_AVATAR, ui.getAvatar());
        if (ui.getSignature() != null){
            values.put(COLUMN_NAME_SIGNATURE, ui.getSignature());
        }
        // tempuser is put even when it is null, so ordinary contacts get a NULL tempuser, and
        // those are the rows saveContactList deletes.
        values.put(COLUMN_NAME_TEMPUSER, ui.getTempuser());
        // These four fields are skipped when TextUtils.isEmpty reports them null or empty, so an
        // empty string is left out just like null.
        if(!TextUtils.isEmpty(ui.getAccounttype())){
            values.put(COLUMN_NAME_ACCOUNTTYPE, ui.getAccounttype());
        }
        if(!TextUtils.isEmpty(ui.getRemark())){
            values.put(COLUMN_NAME_REMARK, ui.getRemark());
        }
        if(!TextUtils.isEmpty(ui.getArea())){
            values.put(COLUMN_NAME_AREA, ui.getArea());
        }
        if(!TextUtils.isEmpty(ui.getBelnoviaNo())){
            values.put(COLUMN_NAME_QIUYINGNO, ui.getBelnoviaNo());
        }
        //未读消息数默认值为0
        values.put(COLUMN_NAME_UNREADMSGCOUNT, ui.getUnreadMsgCount() != 0 ? ui.getUnreadMsgCount() : 0);
        return values;
    }

    @Override
    public UserInfo getEntityByCursor(Cursor cursor) {
        // Columns are looked up by name, so the cursor must include all ten of these columns.
        String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
        String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
        String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
        String signature = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SIGNATURE));
        String accounttype = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACCOUNTTYPE));
        String tempuser = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEMPUSER));
        String remark = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARK));
        String area = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AREA));
        String belnoviaNo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_QIUYINGNO));
        int unreadMsgCount = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UNREADMSGCOUNT));
        UserInfo rinfos = new UserInfo();
        // One column can fill several fields: username fills username, account and id; avatar
        // fills avatar and headImage; nick fills nick and name; accounttype fills type and
        // accounttype.
        rinfos.setUsername(username);
        rinfos.setNick(nick);
        rinfos.setRemark(remark);
        rinfos.setArea(area);
        rinfos.setBelnoviaNo(belnoviaNo);
        rinfos.setAvatar(avatar);
        rinfos.setHeadImage(avatar);
        rinfos.setName(nick);
        rinfos.setType(accounttype);
        rinfos.setAccount(username);
        rinfos.setId(username);
        rinfos.setSignature(signature);
        rinfos.setAccounttype(accounttype);
        rinfos.setUnreadMsgCount(unreadMsgCount);
        rinfos.setTempuser(tempuser);
        // setHeadIndex is called last, after every field on the object has been set.
        UserInfo.setHeadIndex(rinfos);
        return rinfos;
    }

}
