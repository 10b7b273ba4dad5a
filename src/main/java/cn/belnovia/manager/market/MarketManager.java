/*
 * Keeps an in-memory cache of supply/demand topics keyed by topic id, together with the chat
 * records read from the local database, and gives each topic its chats grouped by the other party
 * plus a recommendation list stored as JSON in the "market_preference" preferences. The cache is
 * filled lazily on the calling thread by getSupplyListMap, or on a background thread by
 * updateSupplyNeedList. The background read then broadcasts "marketHaveUpdate", and starts
 * UpdateMarketSupplyDemandService when the map comes out empty. Static refresh flags are shared
 * with screens. isNeedShowRedUpdate scans the cache only after a completed read has set
 * Constant.Market.successReadSupplyNeedList and needForWhile.
 */
package cn.belnovia.manager.market;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.db.MarketChatDao;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.CommendResp;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.service.UpdateMarketSupplyDemandService;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Singleton whose instance only holds the application context; the cache, flags and helpers are
 * static and are reached without an instance.
 */
public class MarketManager{

	private static MarketManager instance ;
	public static List<ChatMsgRecord> chatMsgRecordList;//全部的与话题相关的聊天记录
	/**
	 * Topics are put under their getId(), so a later topic with the same id replaces the earlier
	 * entry.
	 */
	public static Map<String,SupplyNeed> supplyListMap;//保存全部可用数据
	
	private Context context;
	
	public static boolean isNeedRefresh_MarketDetailActivity=false;//是否需要刷新话题原始留言板界面
	public static boolean isNeedRefresh_MySupNeedFragmentAll=false;//是否需要刷新全部
	public static boolean isNeedRefresh_MySupNeedFragmentPublish=false;
	public static boolean isNeedRefresh_MySupNeedFragmentRecommend=false;
	public static boolean isNeedRefresh_MySupNeedFragmentReply=false;
	public static boolean isNeedRefresh_MySupNeedFragmentOnResume=false;
	public static SupplyNeed supplyNeed;
	
	private int firstPager=1;// 每次下拉第一页的号
	private int firstPageSize=20;
	public static boolean isNeedRefresh_DeleteTopicNeedRefresh=false;
	public static boolean all_isPublisth=false; //供求全部界面是否发布了话题
	public static boolean needForWhile=true; //为false时isNeedShowRedUpdate不再遍历，重新读取数据后置为true
	/**
	 * Reads every chat record from MarketChatDao on the first call only; later calls return that
	 * same list until getSupplyListMap or updateSupplyNeedList reassigns the field.
	 */
	public static List<ChatMsgRecord> getChatMsgRecordList() {
		if(chatMsgRecordList ==null){
			chatMsgRecordList = MarketChatDao.getInstance(App.getInstance()).getAll();
		}
		return chatMsgRecordList;
	}

	public static Map<String, SupplyNeed> getSupplyListMap() {
		if(supplyListMap ==null){
			supplyListMap = new  HashMap<String,SupplyNeed>();
			// Without a logged-in account this returns an empty but non-null map, so later calls
			// keep returning it and do not retry the database read.
			if(null==App.getUserinfo() || null == App.getUserinfo().getAccount())return supplyListMap;
			chatMsgRecordList = MarketChatDao.getInstance(App.getInstance()).getAll();
			List<SupplyNeed> supplyList = MarketSupplyNeedDao.getInstance(App.getInstance()).getAll();
			for (int i = 0; i < supplyList.size(); i++) {
				supplyListMap.put(supplyList.get(i).getId(), supplyList.get(i));
			}
			// Grouping must run after the map is filled, because it walks the map's entries to
			// attach chats and recommendations to each topic.
			setMarketTopicsData(chatMsgRecordList,supplyListMap);
			// Marks the read as complete and re-enables the red-dot scan in isNeedShowRedUpdate.
			Constant.Market.successReadSupplyNeedList=true;
			needForWhile =true;
			ServerLogActivity.saveSpecialString2File("getSupplyListMap内存被清,supplyListMap.size()现在是"+supplyListMap.size(), "getSupplyListMap内存被清");
		}
		return supplyListMap;
	}
	
	/**
	 * 构造单例
	 */
	private MarketManager(){
		this.context =App.getInstance();
	}
	
	/**
	 * 获得实例
	 */
	public static MarketManager getInstance(){
		if(null == instance){
			instance = new MarketManager();
		}
		return instance;
	}
	
    /**
     * 从数据库读取供求数据，没有数据时启动后台服务
     */
	public void updateSupplyNeedList(){
		   // Cleared before the thread starts, so isNeedShowRedUpdate skips its scan while the
		   // reload is running.
		   Constant.Market.successReadSupplyNeedList=false;
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Without a logged-in account the thread ends here without touching the cache
					// or sending the broadcast.
					if(null==App.getUserinfo() || null == App.getUserinfo().getAccount())return;
					// An existing map is reused and entries are overwritten by id rather than
					// cleared, so topics no longer in the database stay in the map.
					if(supplyListMap==null){
						supplyListMap = new  HashMap<String,SupplyNeed>();
					}
					chatMsgRecordList = MarketChatDao.getInstance(App.getInstance()).getAll();
					List<SupplyNeed> supplyList = MarketSupplyNeedDao.getInstance(App.getInstance()).getAll();
					for (int i = 0; i < supplyList.size(); i++) {
						supplyListMap.put(supplyList.get(i).getId(), supplyList.get(i));
					}
					setMarketTopicsData(chatMsgRecordList,supplyListMap);
		    		Constant.Market.successReadSupplyNeedList=true;
		    		needForWhile =true;
		    		// An empty map after the read means there is no local data, so the service is
		    		// started to fetch it.
		    		if(supplyListMap.size()==0){
		    			Intent serviceIntent =new Intent(App.getInstance().getApplicationContext(),UpdateMarketSupplyDemandService.class);
		    			App.getInstance().getApplicationContext().startService(serviceIntent);
		    		}
		    		// Sent at the end of every run that gets past the account check, whether or
		    		// not the service was started.
		    		App.getInstance().getApplicationContext().sendBroadcast(new Intent("marketHaveUpdate"));
				}
			}).start();
		}

	/**
	 * 为单个话题按对方用户分组聊天记录，并设置按时间排序的推荐列表
	 */
	public static void setMarketTopicData(List<ChatMsgRecord> chatMsgRecordList_global,SupplyNeed supplyNeedValue){
		// A null list gives the topic an empty grouping and an empty recommendation list. Unlike
		// setMarketTopicsData, this method never sets the have-update flag.
		if(chatMsgRecordList_global==null){
			Map<String,List<ChatMsgRecord>> chatMsgRecordByIdMapList = new HashMap<String,List<ChatMsgRecord>>();
			List<CommendResp> commendList = new ArrayList<CommendResp>();
			supplyNeedValue.setChatMsgRecordByIdMapList(chatMsgRecordByIdMapList);
			supplyNeedValue.setRecommendList(commendList);
			return;
		}
	 	// Works on a shallow copy, so removing matched records does not change the caller's list.
	 	// The argument must be an ArrayList for this cast.
	 	List<ChatMsgRecord> chatMsgRecordList = (List<ChatMsgRecord>) ((ArrayList)chatMsgRecordList_global).clone();
		Map<String,List<ChatMsgRecord>> chatMsgRecordByIdMapList = new HashMap<String,List<ChatMsgRecord>>();
		supplyNeedValue.setChatMsgRecordByIdMapList(chatMsgRecordByIdMapList);
		List<ChatMsgRecord> newlist= new ArrayList<ChatMsgRecord>();
		for (int j = 0; j < chatMsgRecordList.size(); j++) {  //会修改chatMsgRecordList.size()
			if(null!=chatMsgRecordList.get(j).getSdid() &&chatMsgRecordList.get(j).getSdid().equals(supplyNeedValue.getId())){
				String uid;
				// The key is the other party. With current account A, a record from A to B and a
				// record from B to A both go into B's list.
				if(chatMsgRecordList.get(j).getFromUserId().equals(App.getUserinfo().getAccount())){
					uid = chatMsgRecordList.get(j).getToUserId();
				}else {
					uid = chatMsgRecordList.get(j).getFromUserId();
				}
				if (supplyNeedValue.getChatMsgRecordByIdMapList().get(uid) == null) {
					List<ChatMsgRecord> chatMsgRecordlist2 = new ArrayList<ChatMsgRecord>();
					chatMsgRecordlist2.add(chatMsgRecordList.get(j));
					supplyNeedValue.getChatMsgRecordByIdMapList().put(uid,chatMsgRecordlist2);
				} else {
					supplyNeedValue.getChatMsgRecordByIdMapList().get(uid).add(chatMsgRecordList.get(j));
				}
				newlist.add(chatMsgRecordList.get(j));
				// After a removal the next record shifts into slot j, so j is stepped back to
				// avoid skipping it.
				chatMsgRecordList.remove(j);
				j--;
			}
		}
		// The stored recommendations for this topic id, ordered newest first.
		List<CommendResp> commendList = getRecommendListBySharePreerence(supplyNeedValue);
		CollectionsSortForRecommend(commendList);
		supplyNeedValue.setRecommendList(commendList);
	}

	/**
	 * Returns true at the first non-LOCKED topic that has a pending recommendation update or any
	 * per-user chat list with unread records. When nothing is found, or a read is unfinished,
	 * needForWhile becomes false and later calls return false at once until a read sets it again.
	 * A true result leaves needForWhile unchanged.
	 */
	public static boolean isNeedShowRedUpdate(){
		if(needForWhile && Constant.Market.successReadSupplyNeedList){ //数据读取完成后，supplyListMap才是最新的
			// getSupplyListMap may rebuild the whole cache here if the map field is null.
			for (Entry<String, SupplyNeed> entry : getSupplyListMap().entrySet()) {
				SupplyNeed supplyNeed = entry.getValue();
				// Relies on the grouping map that setMarketTopicsData assigns to each topic.
				Iterator<Entry<String, List<ChatMsgRecord>>> iter2 = supplyNeed.getChatMsgRecordByIdMapList().entrySet().iterator();
				if("LOCKED".equals(supplyNeed.getStatus())){
					continue;
				}
				if(supplyNeed.isHaveUpdateRecommend())
				{
					return true;
				}
				while (iter2.hasNext()) { 
					Map.Entry<String,List<ChatMsgRecord>> entry2 = iter2.next();  
					List<ChatMsgRecord> val = entry2.getValue(); 
					if(MarketDetailActivity.getUnderReadCount(val)>0){
						return true;
					}
				}
			}
		}
		needForWhile=false;
		return false;
	 }
    
	/**
	 * 为每个话题按对方用户分组聊天记录，并设置推荐列表和推荐更新标志
	 */
	public static void setMarketTopicsData(List<ChatMsgRecord> chatMsgRecordList_global,Map<String, SupplyNeed> supplyListMap){
	 	// A single shallow copy is shared by all topics. Each matched record is removed, so later
	 	// topics scan fewer records, and records whose sdid matches no topic are simply left over.
	 	List<ChatMsgRecord> chatMsgRecordList = (List<ChatMsgRecord>) ((ArrayList)chatMsgRecordList_global).clone();
	    Iterator<Entry<String, SupplyNeed>> iterator = supplyListMap.entrySet().iterator();
	    while (iterator.hasNext()) {
	    	Entry<String, SupplyNeed> entry = iterator.next();
			SupplyNeed supplyNeedValue = entry.getValue();
			Map<String,List<ChatMsgRecord>> chatMsgRecordByIdMapList = new HashMap<String,List<ChatMsgRecord>>();
			// Every call replaces the topic's previous grouping with a fresh map.
			supplyNeedValue.setChatMsgRecordByIdMapList(chatMsgRecordByIdMapList);  	//对应话题留言板列表
			List<ChatMsgRecord> newlist= new ArrayList<ChatMsgRecord>();
		  for (int j = 0; j < chatMsgRecordList.size(); j++) {  //会修改chatMsgRecordList.size()
			if(null!=chatMsgRecordList.get(j).getSdid() &&chatMsgRecordList.get(j).getSdid().equals(supplyNeedValue.getId())){
				String uid;
				if(chatMsgRecordList.get(j).getFromUserId().equals(App.getUserinfo().getAccount())){
					uid = chatMsgRecordList.get(j).getToUserId();
				}else {
					uid = chatMsgRecordList.get(j).getFromUserId();
				}
				if (supplyNeedValue.getChatMsgRecordByIdMapList().get(uid) == null) {
					List<ChatMsgRecord> chatMsgRecordlist2 = new ArrayList<ChatMsgRecord>();
					chatMsgRecordlist2.add(chatMsgRecordList.get(j)); //第一次确实要new一个
					supplyNeedValue.getChatMsgRecordByIdMapList().put(uid,chatMsgRecordlist2);
				} else {
					supplyNeedValue.getChatMsgRecordByIdMapList().get(uid).add(chatMsgRecordList.get(j));
				}
				newlist.add(chatMsgRecordList.get(j));
				chatMsgRecordList.remove(j);
				j--;
			}
		   }
		  List<CommendResp> commendList = getRecommendListBySharePreerence(supplyNeedValue);
		  CollectionsSortForRecommend(commendList);
		  supplyNeedValue.setRecommendList(commendList);
		  // Read with the key topic id plus the current account, as written by
		  // saveHaveUpdateSharePreerence.
		  supplyNeedValue.setHaveUpdateRecommend(MarketManager.getHaveUpdateSharePreerence(supplyNeedValue.getId()));
		}
	}
	public static void saveHaveUpdateSharePreerence(String sdid,boolean b) {
		PreferenceUtils sp = PreferenceUtils.getInstance(App.getInstance().getApplicationContext(),
				"market_preference", Context.MODE_APPEND);
		// The key joins the topic id and the account, so topic 42 with account u1 uses key "42u1"
		// and each account keeps its own flag.
		sp.setBooleanValue(sdid+App.getUserinfo().getAccount(),b);
	}
	public static boolean getHaveUpdateSharePreerence(String sdid) {
		PreferenceUtils sp = PreferenceUtils.getInstance(App.getInstance().getApplicationContext(),
				"market_preference", Context.MODE_APPEND);
		return sp.getBooleanValue(sdid+App.getUserinfo().getAccount(), false);
	}
	public static void saveRecommendSharePreerence(List<CommendResp> result,String topicId) {
		PreferenceUtils sp = PreferenceUtils.getInstance(App.getInstance().getApplicationContext(),
				"market_preference", Context.MODE_APPEND);
		// Stored under the topic id alone, not per account, and overwrites any earlier list for
		// that topic.
		sp.setStringValue(topicId,JSON.toJSONString(result));
	}
	public static List<CommendResp> getRecommendListBySharePreerence(SupplyNeed supplyNeedValue) {
		PreferenceUtils sp = PreferenceUtils.getInstance(App.getInstance().getApplicationContext(),
				"market_preference", Context.MODE_APPEND);
		List<CommendResp> commendList = null;
		 String listStr = sp.getStringValue(supplyNeedValue.getId());
		 // A missing or empty string yields an empty mutable list; otherwise fastjson parses the
		 // stored JSON array.
		 if(TextUtils.isEmpty(listStr)){
			 commendList = new ArrayList<CommendResp>();
		 }else{
			 commendList = JSONArray.parseArray(listStr, CommendResp.class);	
		 }
		 return commendList;
	}
	 /**
	  * Builds a text chat record with an empty message from a recommendation, marked unread and
	  * unsent, and makes it the topic's only record under the sender key.
	  */
	 public static void saveNewRecordMsgForSupplyDemand(SupplyNeed supplyDemand,CommendResp reps, SupplyNeed localSupplyNeed) {
		 String fromUid=reps.getUserId();
		 String fromname=reps.getName();
		 String fromHeadImg=reps.getHeadImg();
		 String toUid=supplyDemand.getUserId();
		 String toName=supplyDemand.getName();
		 String toheadImg=supplyDemand.getHeadImg();
 	    	if(fromUid.equals(App.getUserinfo().getAccount())){
 	    		//推荐者是当前用户时，交换发送方和接收方
				fromUid=supplyDemand.getUserId();
				fromname=supplyDemand.getName();
				fromHeadImg=supplyDemand.getHeadImg();
				toUid=reps.getUserId();
		 	    toName=reps.getName();
		 	    toheadImg=reps.getHeadImg();
 	    	}
	 		String areaName =reps.getAreaName();
			ChatMsgRecord chatMsgRecord =new ChatMsgRecord();
			chatMsgRecord.setFromName(fromname);
			chatMsgRecord.setFromHeadImg(fromHeadImg);
			chatMsgRecord.setFromUserId(fromUid);
			chatMsgRecord.setToHeadImg(toheadImg);
			chatMsgRecord.setToName(toName);
			chatMsgRecord.setToUserId(toUid);
			chatMsgRecord.setType("text");
			chatMsgRecord.setReaded("0");
			chatMsgRecord.setIsSendSuccess("0");
			chatMsgRecord.setSdid(supplyDemand.getId());
			// The recommendation's time string is converted with DateUtils.converToTimeLong and
			// stored as a decimal string.
			chatMsgRecord.setTime(DateUtils.converToTimeLong(reps.getTime())+"");
			chatMsgRecord.setAreaName(areaName);
			chatMsgRecord.setMemberType(reps.getMemberType());
			chatMsgRecord.setOrgId(reps.getOrgId());
			chatMsgRecord.setMsg("");
			List<ChatMsgRecord> chatMsgRecordlist = new ArrayList<ChatMsgRecord>();
			chatMsgRecordlist.add(chatMsgRecord);
			// Replaces any existing list under fromUid with this single record, then persists the
			// record. In the swapped case fromUid is the topic owner.
			localSupplyNeed.getChatMsgRecordByIdMapList().put(fromUid, chatMsgRecordlist);
			MarketChatDao.getInstance(App.getInstance().getApplicationContext()).save(chatMsgRecord);	
	}

		public static void CollectionsSortForRecommend(List<CommendResp> list){
			// Sorts in place, newest first. If lhs converts to a larger time than rhs the
			// comparator returns -1, so lhs comes first. Equal times keep their order because
			// Collections.sort is stable.
			Collections.sort(list, new Comparator<CommendResp>(){
					Long topTime1 = 0L;
					Long topTime2 = 0L;
					public int compare(CommendResp lhs, CommendResp rhs) {
						int topFlag = 0;
						topTime1 = DateUtils.converToTimeLong(lhs.getTime());
						topTime2 = DateUtils.converToTimeLong(rhs.getTime());
						if (topTime1 > topTime2) {
							topFlag = -1;
						} else if (topTime1 < topTime2) {
							topFlag = 1;
						}
						return topFlag;
					}
			});
		}
		
		// 供求方的认证标识, 1为个人标识,2和3为认证标识
		public static void setMemberTypeIcon(final View view, String memberType, boolean isDelete) {
			// isDelete picks the disabled icon. Any other value, including null, hides the view
			// with GONE, so it takes no layout space.
			if("1".equals(memberType)){
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(isDelete?R.drawable.icon_person_disable:R.drawable.icon_person);
			}else if("2".equals(memberType) || "3".equals(memberType)){
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(isDelete?R.drawable.icon_renzhen_disable:R.drawable.icon_renzhen);
			}else{
				view.setVisibility(View.GONE);
			}
		}
		/**
		 * Shows the enabled icon variant.
		 */
		public static void setMemberTypeIcon(final View view, String memberType) {
			setMemberTypeIcon(view, memberType, false);
		}
}
