/*
 * Persists market supply and demand posts (SupplyNeed) in the marketSupplyNeed table for
 * AbstractDao. Writing puts every mapped field and flattens the image list into one comma-joined
 * string. Reading takes each column as text, splits the image string back into an array and parses
 * the three numeric fields only when they hold text. The two private helpers form the image list's
 * round trip, so a change to one must be mirrored in the other. One lazily built instance is
 * shared until setInstanceNull clears it.
 */
package cn.belnovia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.belnovia.model.market.SupplyNeed;

/**
 * topic_id
类型(type)
供应商姓名：nickName
供应商头像：headImg
电话：phone
电话可见状态： phoneStatus
语音：voice
内容：msg
图片：imgList
供求状态：status
收费状态: costStatus
对应的用户信息：userId
是否被删除：removeMsg
 */
public class MarketSupplyNeedDao extends AbstractDao<SupplyNeed> {
	/**
	 * 存放供求信息的表名
	 */
	public static final String TABLE_NAME = "marketSupplyNeed";
	
	public static final String COLUMN_NAME_topic_id = "topic_id";
	public static final String COLUMN_NAME_nickName = "nickName";
	public static final String COLUMN_NAME_userId= "userId";
	public static final String COLUMN_NAME_time = "time";
	public static final String COLUMN_NAME_headImg = "headImg";
	public static final String COLUMN_NAME_type = "type";
	public static final String COLUMN_NAME_phone = "phone";
	public static final String COLUMN_NAME_phoneStatus = "phoneStatus";
	public static final String COLUMN_NAME_msg = "msg"; 
	public static final String COLUMN_NAME_voice = "voice";
	public static final String COLUMN_NAME_imgList = "imgList";
	public static final String COLUMN_NAME_status = "status";
	/**
	 * 用户类型
	 */
	public static final String COLUMN_NAME_memberType = "memberType";
	public static final String COLUMN_NAME_costStatus = "costStatus";
	public static final String COLUMN_NAME_removeMsg = "removeMsg";
	//回复数
	public static final String COLUMN_NAME_repCount = "repCount";
	//系统推荐数
	public static final String COLUMN_NAME_sysRecommendCount = "sysRecommendCount";
	//是否发送成功
	public static final String COLUMN_NAME_isSendSuccess = "is_send_susscess";
	//业务的地区
	public static final String COLUMN_NAME_areaName = "areaName";
	
	public static final String COLUMN_NAME_extend1 = "extend1";
	public static final String COLUMN_NAME_extend2 = "extend2";
	public static final String COLUMN_NAME_extend3 = "extend3";
	public static final String COLUMN_NAME_extend4 = "extend4";
	public static final String COLUMN_NAME_extend5 = "extend5";
	

	private static MarketSupplyNeedDao instance;
	
	public static MarketSupplyNeedDao getInstance(Context context) {
		if( instance == null ){
			instance = new MarketSupplyNeedDao(context);
		}
		return instance;
	}
	
	@Override
	public void setInstanceNull(){
		instance = null;
	}

	/**
	 * Uses the one-argument base constructor, like MarketChatDao.
	 */
	private MarketSupplyNeedDao(Context context){
		super(context);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ContentValues getContentValues(SupplyNeed SupplyNeed) {
		ContentValues values = new ContentValues();
		// The post's id is stored in topic_id and its name in nickName; getEntityByCursor reads
		// them back into the same properties.
		values.put(COLUMN_NAME_topic_id, SupplyNeed.getId());
		values.put(COLUMN_NAME_areaName, SupplyNeed.getAreaName());
		values.put(COLUMN_NAME_time, SupplyNeed.getTime());
		values.put(COLUMN_NAME_userId, SupplyNeed.getUserId());
		values.put(COLUMN_NAME_nickName, SupplyNeed.getName());
		values.put(COLUMN_NAME_headImg, SupplyNeed.getHeadImg());
		values.put(COLUMN_NAME_isSendSuccess, SupplyNeed.getIsSendSuccess());
		
		//供求类型
		values.put(COLUMN_NAME_type, SupplyNeed.getType());
		values.put(COLUMN_NAME_phone, SupplyNeed.getPhone());
		values.put(COLUMN_NAME_phoneStatus, SupplyNeed.getPhoneStatus());
		
		values.put(COLUMN_NAME_msg, SupplyNeed.getMsg());
		values.put(COLUMN_NAME_voice, SupplyNeed.getVoice());
		values.put(COLUMN_NAME_memberType, SupplyNeed.getMemberType());
		
		// The image array is stored as a single text column in the format built by
		// StringArrayToString.
		String[] s = SupplyNeed.getImgs();
		
		values.put(COLUMN_NAME_imgList, StringArrayToString(s));
		values.put(COLUMN_NAME_status, SupplyNeed.getStatus());
		values.put(COLUMN_NAME_costStatus, SupplyNeed.getCostStatus());
		values.put(COLUMN_NAME_removeMsg, SupplyNeed.getRemoveMsg());
		values.put(COLUMN_NAME_repCount, SupplyNeed.getRepCount());
		values.put(COLUMN_NAME_sysRecommendCount, SupplyNeed.getSysRecommendCount());
		
		return values;
	}
	
	/**
	 * Joins the entries with commas, putting one only between entries: {"a.jpg","b.jpg"} becomes
	 * "a.jpg,b.jpg" and {"a.jpg"} stays "a.jpg". A null or empty array gives an empty string.
	 * Entries are not escaped, so a comma inside one becomes a separator when read back.
	 */
	private String StringArrayToString(String[] s){
		String imgListString = "";
		if(s != null && s.length>0){
			for (int i = 0; i < s.length; i++) {
				imgListString += s[i];
				if(i != (s.length-1)){
					imgListString += ",";
				}
			}
			return imgListString;
		}
		return imgListString;
	}
	
	/**
	 * Splits on commas. Null or empty text gives null, not an empty array, so an image list saved
	 * empty reads back as null. String.split drops trailing empty pieces, so "a.jpg," reads back
	 * as the single entry "a.jpg".
	 */
	private String[] StringToStringArray(String s){
		String[] imgArray = null;
		if(s != null && s.length()>0){
			imgArray = s.split(",");
		}
		return imgArray;
	}

	@Override
	public SupplyNeed getEntityByCursor(Cursor cursor) {
		// The new SupplyNeed is held in a variable named chatMsgRecord. Each column is read by
		// name from the cursor's current row, so the query must select every column used below.
		SupplyNeed chatMsgRecord = new SupplyNeed();
		String topic_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_topic_id));
		String areaName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_areaName));
		String time = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_time));
		String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_userId));
		String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_nickName));
		String headImg = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_headImg));
		String type = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_type));
		
		String isSendSuccess = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_isSendSuccess));
		
		String phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_phone));
		
		//电话可见状态
		String phoneStatus = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_phoneStatus));
		String msg = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_msg));
		String voice = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_voice));
		String imgList = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_imgList));
		String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_status));
		
		String memberType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_memberType));
		
		String costStatus = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_costStatus));
		
		String removeMsg = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_removeMsg));
		
		String repCount = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_repCount));
		String sysRecommendCount = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_sysRecommendCount));
		
		chatMsgRecord.setId(topic_id);
		chatMsgRecord.setTime(time);
		chatMsgRecord.setAreaName(areaName);
		chatMsgRecord.setUserId(userId);
		chatMsgRecord.setName(nickName);
		chatMsgRecord.setHeadImg(headImg);
		chatMsgRecord.setType(type);
		
		chatMsgRecord.setPhone(phone);
		chatMsgRecord.setIsSendSuccess(isSendSuccess);
		// phoneStatus, repCount and sysRecommendCount are parsed to int only when non-empty, so a
		// NULL or empty column leaves the SupplyNeed's own default. Text that is not a whole
		// number, such as "3.5", makes Integer.parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(phoneStatus)){
			chatMsgRecord.setPhoneStatus(Integer.parseInt(phoneStatus));
		}
		
		chatMsgRecord.setMsg(msg);
		chatMsgRecord.setVoice(voice);
		chatMsgRecord.setImgs(StringToStringArray(imgList));
		chatMsgRecord.setStatus(status);
		
		chatMsgRecord.setMemberType(memberType);
		chatMsgRecord.setCostStatus(costStatus);
		chatMsgRecord.setRemoveMsg(removeMsg);
		if(!TextUtils.isEmpty(repCount)){
			chatMsgRecord.setRepCount(Integer.parseInt(repCount));
		}
		if(!TextUtils.isEmpty(sysRecommendCount)){
			chatMsgRecord.setSysRecommendCount(Integer.parseInt(sysRecommendCount));
		}
		
		return chatMsgRecord;
	}
}
