/*
 * Shows the current account's market supply and demand items in a pull-to-refresh list, built from
 * the shared item map in MarketManager. The rows shown depend on whether the runtime class name
 * contains All, Publish, Reply or Recommend. Rows are sorted newest activity first.
 * loadTaskSupplyList fetches items from the server, adds unknown ones to the map, this list and
 * the database, and copies changed profile fields onto known ones. A delete goes to the server
 * first, then removes the item from the database, the map, SupNeedMarketActivity.supplyNeeds and
 * this list. Static MarketManager flags and Constant.Market.currentFragment decide which tab
 * fragment, reached through MarketMyActivity.instance, is rebuilt next.
 */
package cn.belnovia.fragment.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.market.MarketMyActivity;
import cn.belnovia.activity.market.MarketPublishActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.adapter.market.MySupNeedFragmentAdapter;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.fragment.BaseFragment;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.RESupplyNeedList;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.LogUtils;

import com.ab.view.pullview.AbPullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One class serves all four tabs. refreshViewPager, isNeedAddTaskData, judgeShowNodata and
 * loadTaskSupplyList test getClass().getName() for a substring. A class name matching none of the
 * four gets an empty list, no empty-state text and an empty request tag.
 */
public class MySupNeedFragment extends BaseFragment implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	
	
	public View fragmentView;
	private ListView listView_market_all;
	private RESupplyNeedList reSupplyNeedList_all;
	/**
	 * Backing list of the adapter. It is replaced only together with a new adapter; otherwise it
	 * is cleared and refilled in place, so the existing adapter keeps pointing at it.
	 */
	public List<SupplyNeed> supplyNeedList_all;
	/**
	 * Null means list and adapter have not been built yet. refreshViewPager, refresh and
	 * taskDelete treat null as the signal to rebuild both from the shared map.
	 */
	private MySupNeedFragmentAdapter mySupNeedFragmentAllAdapter_all;
	private AbPullToRefreshView abPullToRefreshView;

	/**
	 * Page number sent with getMySupplyDemands. It starts at 1, is reset to 1 on header refresh or
	 * after a publish, and is advanced after each non-empty reply.
	 */
	private int currentPage = 1;
	/**
	 * A reply with fewer items than this turns load-more off, so with 2000 any page of up to 1999
	 * items ends paging.
	 */
	private int pageSize = 2000;

	/**
	 * Lets onActivityCreated build the list and start the first load only once; later calls just
	 * reattach the existing adapter.
	 */
	private Boolean firstExcuted = false;
	private TextView publishBtn,lookMarket;

	private RelativeLayout rl_nodata;
	private LinearLayout linearLayoutAll;
	private TextView tv_empty;
	/**
	 * Set by the first server reply or failure. Until then an empty All tab shows a loading
	 * message instead of the empty-state layout.
	 */
	private boolean haveLoadTasked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		fragmentView = inflater.inflate(R.layout.frag_my_sup_need_all, container,
				false);
		abPullToRefreshView = (AbPullToRefreshView)fragmentView.findViewById(R.id.abPullToRefreshView);
		listView_market_all = (ListView) fragmentView.findViewById(R.id.listView_market);
		rl_nodata = (RelativeLayout)fragmentView.findViewById(R.id.rl_nodata);
		// linearLayoutAll and tv_empty are looked up inside rl_nodata, not from the root view.
		linearLayoutAll = (LinearLayout)rl_nodata.findViewById(R.id.linearLayoutAll);
		tv_empty = (TextView)rl_nodata.findViewById(R.id.tv_empty);
		publishBtn = ((TextView)fragmentView.findViewById(R.id.publishBtn));
		lookMarket = ((TextView)fragmentView.findViewById(R.id.lookMarket));
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setPullRefreshEnable(true);// 设置可刷新
		abPullToRefreshView.setOnFooterLoadListener(this);
		abPullToRefreshView.setLoadMoreEnable(true);// 设置可加载更多
		
		publishBtn.setOnClickListener(this);
		lookMarket.setOnClickListener(this);
		((MarketMyActivity)getActivity()).setABListTextSize(abPullToRefreshView);
		
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// refreshViewPager needs listView_market_all, which onCreateView sets, so it has to run
		// after onCreateView. Only the All variant loads from the server here; the other tabs
		// start from what is already in the shared map.
		if (!firstExcuted) {
			refreshViewPager();
			if (getClass().getName().contains("MySupNeedFragmentAll")) {
				loadTaskSupplyList(true);
			}
			firstExcuted = true;
		} else {
			// When the view is recreated, the retained adapter is attached to the new ListView
			// instead of rebuilding the data.
			listView_market_all.setAdapter(mySupNeedFragmentAllAdapter_all);
		}
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	// 判断控制是否显示无数据状态
	private void judgeShowNodata() {		
		// Needs supplyNeedList_all to be non-null, so refreshViewPager or refresh must have run.
		// Example: an empty Publish tab shows rl_nodata with its text in tv_empty, while an empty
		// All tab after a load shows linearLayoutAll and hides tv_empty.
		if (supplyNeedList_all.size() == 0) {
			// These null checks cover calls made before onCreateView has found the views.
			if (rl_nodata != null && linearLayoutAll != null && tv_empty != null) {
				if (haveLoadTasked && getClass().getName().contains("MySupNeedFragmentAll")) {
					rl_nodata.setVisibility(View.VISIBLE);
					linearLayoutAll.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
				} else if (!haveLoadTasked && getClass().getName().contains("MySupNeedFragmentAll")) {
					rl_nodata.setVisibility(View.VISIBLE);
					linearLayoutAll.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
					tv_empty.setText("努力加载中。。。");
				} else if (getClass().getName().contains("MySupNeedFragmentPublish")) {
					rl_nodata.setVisibility(View.VISIBLE);
					linearLayoutAll.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
					tv_empty.setText("暂无发布的消息");
				} else if (getClass().getName().contains("MySupNeedFragmentReply")) {
					rl_nodata.setVisibility(View.VISIBLE);
					linearLayoutAll.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
					tv_empty.setText("暂无回应的消息");
				} else if (getClass().getName().contains("MySupNeedFragmentRecommend")) {
					rl_nodata.setVisibility(View.VISIBLE);
					linearLayoutAll.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
					tv_empty.setText("暂无机器人推荐的消息");
				}
			}
		} else {
			if (rl_nodata!=null) {
				rl_nodata.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publishBtn:
			Intent intent = new Intent(getActivity(), MarketPublishActivity.class);
			intent.putExtra("from", "MarketMyActivity");
			// The activity starts this, not the fragment, so the result for request code 1001 goes
			// to the activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 1001);
			break;
		case R.id.lookMarket:
			Intent intent2 = new Intent(getActivity(), SupNeedMarketActivity.class);
			// CLEAR_TOP brings an existing SupNeedMarketActivity forward and closes the activities
			// above it; this activity is then finished as well.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent2);
			getActivity().finish();
			break;

		default:
			break;
		}
		

	}

	
	/**
	 * position is an index into supplyNeedList_all.
	 */
	public void deleteItem(int position){
			taskDelete(position);
	}
	
	/**
	 * A null or empty list means the adapter is stale. It is dropped, the list is rebuilt from the
	 * shared map, and the delete is retried with the same position if the rebuilt list is not empty.
	 */
	private void taskDelete(final int position) {
		if (supplyNeedList_all == null) {
			ServerLogActivity.saveSpecialString2File(getClass().getName()+"taskDelete---supplyNeedList_all=null", "");
			mySupNeedFragmentAllAdapter_all = null;
			refreshViewPager();
			// The recursion ends because refreshViewPager leaves the list non-null, so the next
			// call takes the empty branch or the request branch.
			taskDelete(position);
		} else if(supplyNeedList_all.size() == 0){
			ServerLogActivity.saveSpecialString2File(getClass().getName()+"taskDelete()---supplyNeedList_all个数为0，又能点击", "");
			mySupNeedFragmentAllAdapter_all = null;
			refreshViewPager();
			if (supplyNeedList_all.size() > 0) {
				taskDelete(position);
			}
		} else{
			// The id is read when the request is sent, but the callback reads
			// supplyNeedList_all.get(position) again. It therefore relies on the list keeping the
			// same order until the reply arrives.
			BelnoviaManager
					.getInstance()
					.handleMethod(
							Constant.SystemContext.sUrl,
							BelnoviaManager.getInstance().getRequestParams("deleteSupplyDemand",
											App.getInstance().getToken(),
									app.getAccount(),
									supplyNeedList_all.get(position).getId(),
									"supplyDemand"),
							CommonResponse.class,
							new BelnoviaCallBack<CommonResponse>() {
								@Override
								public void onSuccess(CommonResponse result) {
									// Removal goes database, shared map,
									// SupNeedMarketActivity.supplyNeeds, then this list. The list
									// entry is removed last because the earlier steps read the
									// item by position.
									if (result.isResult()) {
										//先数据库
										MarketSupplyNeedDao.getInstance(getActivity()).delete(
												"topic_id",supplyNeedList_all.get(position).getId());
										//再map
										MarketManager.getSupplyListMap().remove(supplyNeedList_all.get(position).getId());
										//再activity中
										SupNeedMarketActivity.supplyNeeds.remove(supplyNeedList_all.get(position));
										//再adapter中
										supplyNeedList_all.remove(position);
										// This marks the other tabs stale and calls refresh() on
										// the visible tab's fragment, which may be this one.
										setTagtoViewPageRefresh();
										mySupNeedFragmentAllAdapter_all.notifyDataSetChanged();
										App.showToast("删除成功");
										// Shows the empty state if the removed item was the last
										// one.
										judgeShowNodata();
									} else {
										App.showToast(result.getReason());
									}
								}

								@Override
								public void onFail(int type, String errorMsg) {
									super.onFail(type, errorMsg);
									App.showToast(errorMsg);
								}

							}, null);
		}
	}
	
	public  void shareBelnoViaQuan(final int position) {
		
	}
	
	
	
	/**
	 * Unlike refreshViewPager, refresh picks its filter from Constant.Market.currentFragment, not
	 * from the class name. The result matches this fragment's own filter only when it is called on
	 * the visible tab's fragment, as setTagtoViewPageRefresh does.
	 */
	public void refresh(){
		if(getActivity()==null){
			ServerLogActivity.saveSpecialString2File(getClass().getName()+"refresh()---getActivity()==null", "");
		}else{
			if (mySupNeedFragmentAllAdapter_all == null) {
				// A new list and a new adapter are always created together, so the adapter never
				// holds a list that was replaced.
				supplyNeedList_all = new ArrayList<SupplyNeed>();
				refreshLocalData();
				mySupNeedFragmentAllAdapter_all = new MySupNeedFragmentAdapter(
						getActivity(), supplyNeedList_all);

				// The list view is looked up when it was null, and the new adapter is attached
				// whenever a list view is available.
				if(listView_market_all==null&&fragmentView!=null){
					// The list view is looked up again here if onCreateView has not yet set it.
					listView_market_all = (ListView) fragmentView.findViewById(R.id.listView_market);
				}
				if(listView_market_all!=null){
					listView_market_all.setAdapter(mySupNeedFragmentAllAdapter_all);
				}else{
					ServerLogActivity.saveSpecialString2File(getClass().getName()+"refresh()", "listView_market_all == null && fragmentView!=null");
				}
			} else {
				// Clearing in place keeps the adapter's reference valid; refreshLocalData appends
				// to and sorts the same list.
				supplyNeedList_all.clear();
				refreshLocalData();
				mySupNeedFragmentAllAdapter_all.notifyDataSetChanged();
			}
			judgeShowNodata();
		}
	}
	
	/**
	 * Each getFragment*Data call appends to supplyNeedList_all and sorts it. A currentFragment
	 * outside 0 to 3 leaves the list empty.
	 */
	private void refreshLocalData(){
		Iterator<Map.Entry<String, SupplyNeed>> iterator = MarketManager.getSupplyListMap().entrySet()
				.iterator();	
		if(Constant.Market.currentFragment==0){
			getFragmentAllData(iterator);
		}else if(Constant.Market.currentFragment==1){
			getFragmentPublishData(iterator);
		}else if(Constant.Market.currentFragment==2){
			getFragmentReplyData(iterator);
		}else	if(Constant.Market.currentFragment==3){
			getFragmentRecommendData(iterator);
		}
	}
	
	/**
	 * Applies a tab's filter to one newly downloaded item, so the item joins this list only if the
	 * test passes. The Reply test here is looser than getFragmentReplyData: it accepts any item
	 * with at least one chat map entry. Example for Recommend: an item posted by someone else is
	 * added once one of its recommendations has the account's userId.
	 */
	private void isNeedAddTaskData(List<SupplyNeed> list,SupplyNeed supplyNeed){
		if (getClass().getName().contains(
				"MySupNeedFragmentAll")) {
			list.add(supplyNeed);
		} else if (getClass().getName()
				.contains(
						"MySupNeedFragmentPublish")) {
			if (supplyNeed.getUserId()
					.equals(App.getUserinfo()
							.getAccount())) {
				list.add(supplyNeed);
			}
		} else if (getClass().getName()
				.contains(
						"MySupNeedFragmentReply")) {

			if (supplyNeed
					.getChatMsgRecordByIdMapList()
					.size() > 0) {
				list.add(supplyNeed);
			}
		} else if (getClass().getName()
				.contains(
						"MySupNeedFragmentRecommend")) {
			if (supplyNeed
					.getRecommendList() != null
					&& supplyNeed
							.getRecommendList()
							.size() > 0
					&& !supplyNeed.getUserId()
							.equals(App.getUserinfo()
									.getAccount())) {
				for (int i = 0; i < supplyNeed
						.getRecommendList()
						.size(); i++) {
					if (App.getUserinfo()
							.getAccount()
							.equals(supplyNeed
									.getRecommendList()
									.get(i)
									.getUserId())) {
						list.add(supplyNeed);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds the list and adapter only once, choosing the filter by class name. With an adapter
	 * already present it only notifies the list view and does not re-read the map. Needs
	 * listView_market_all, so onCreateView must have run.
	 */
	public void refreshViewPager() {
		if (mySupNeedFragmentAllAdapter_all == null) {
			supplyNeedList_all = new ArrayList<SupplyNeed>();
			Iterator<Map.Entry<String, SupplyNeed>> iterator = MarketManager.getSupplyListMap().entrySet()
					.iterator();	
			if (getClass().getName().contains("MySupNeedFragmentAll")) {
				getFragmentAllData(iterator);
			} else if (getClass().getName().contains("MySupNeedFragmentPublish")) {
				getFragmentPublishData(iterator);
			} else if (getClass().getName().contains("MySupNeedFragmentReply")) {
				getFragmentReplyData(iterator);
			} else if (getClass().getName().contains(
					"MySupNeedFragmentRecommend")) {
				getFragmentRecommendData(iterator);
			}

			mySupNeedFragmentAllAdapter_all = new MySupNeedFragmentAdapter(
					getActivity(), supplyNeedList_all);
			listView_market_all.setAdapter(mySupNeedFragmentAllAdapter_all);
		} else {
			mySupNeedFragmentAllAdapter_all.notifyDataSetChanged();
		}
	}

	private void CollectionsSort(List<SupplyNeed> list) {
		// Sorts by descending activity time. An item's time starts as the larger of two values:
		// its own time and the last record of the last non-empty chat list the map iterator
		// yields. It is then raised to its first recommendation's time if that is later. Example:
		// posted at 100, last chat at 250 and recommended at 180 gives 250. That item sorts ahead
		// of one whose largest time is 200.
		Collections.sort(list, new Comparator<SupplyNeed>() {
			
			// These times are comparator fields. All but recommendTime1 and recommendTime2 are
			// reset at the start of each compare; those two are only read right after being set in
			// the same call.
			long topTime1 = 0;
			long topTime2 = 0;
			long chatTime1 = 0;
			long chatTime2 = 0;
			long recommendTime1 = 0;
			long recommendTime2 = 0;
			long MaxTime1 = 0;
			long MaxTime2 = 0;
			
			@Override
			public int compare(SupplyNeed lhs, SupplyNeed rhs) {
				MaxTime1 = 0;
				MaxTime2 = 0;
				chatTime1 = 0;
				chatTime2 = 0;
				topTime1 = 0;
				topTime2 = 0;
				
			//	lhs的最近聊天时间和发布时间
				Iterator<Map.Entry<String, List<ChatMsgRecord>>> iter1 = lhs.getChatMsgRecordByIdMapList()
						.entrySet().iterator();
				// Item and recommendation times go through converToTimeLong, while chat times use
				// Long.parseLong. The comparison is only meaningful if both give the same unit.
				topTime1 = DateUtils.converToTimeLong(lhs.getTime());
				
				while (iter1.hasNext()) {
					Map.Entry<String, List<ChatMsgRecord>> entry = iter1
							.next();
					List<ChatMsgRecord> val = entry.getValue();
					
					if (val != null && val.size() > 0) {
						chatTime1 = Long.parseLong(val.get(val.size() - 1).getTime());
						LogUtils.loge("CollectionsSort", lhs.getMsg()+"--chattime1"+chatTime1+"--Valtime1--"+val.get(val.size() - 1).getTime());
					}
				}
				if(chatTime1>topTime1){
					MaxTime1 = chatTime1;
				}else{
					MaxTime1 = topTime1;
				}
			//lhs的最新推荐时间比较
				if (lhs.getRecommendList().size() > 0
						&& lhs.getRecommendList().get(0) != null) {
					recommendTime1 = DateUtils.converToTimeLong(
							lhs.getRecommendList().get(0).getTime());
					
					if(recommendTime1>MaxTime1){
						MaxTime1 = recommendTime1;
					}
					
				}
				
				
				Iterator<Map.Entry<String, List<ChatMsgRecord>>> iter2 = rhs.getChatMsgRecordByIdMapList()
						.entrySet().iterator();
				topTime2 = DateUtils.converToTimeLong(rhs.getTime());
				while (iter2.hasNext()) {
					Map.Entry<String, List<ChatMsgRecord>> entry = iter2
							.next();
					List<ChatMsgRecord> val = entry.getValue();
					if (val != null && val.size() > 0) {
						chatTime2 = Long.parseLong(val.get(val.size() - 1).getTime());
						LogUtils.loge("CollectionsSort", rhs.getMsg()+"--chattime2"+chatTime2+"--Valtime2--"+val.get(val.size() - 1).getTime());
					}
				}
				if(chatTime2>topTime2){
					MaxTime2 = chatTime2;
				}else{
					MaxTime2 = topTime2;
				}
				
				if (rhs.getRecommendList().size() > 0
						&& rhs.getRecommendList().get(0) != null) {
					recommendTime2 = DateUtils.converToTimeLong(
					rhs.getRecommendList().get(0).getTime());
					if(recommendTime2>MaxTime2){
						MaxTime2 = recommendTime2;
					}
				}
				
				
				// The larger time returns -1, so later activity sorts first. Ties return 0, and
				// because Collections.sort is stable, tied items keep the map's iteration order.
				if (MaxTime1 > MaxTime2) {
					LogUtils.loge("CollectionsSort", lhs.getMsg()+"--"+MaxTime1+"优先于"+rhs.getMsg()+"--"+MaxTime2);
					return -1;
				} else if (MaxTime1 < MaxTime2) {
					LogUtils.loge("CollectionsSort", rhs.getMsg()+"--"+MaxTime2+"优先于"+lhs.getMsg()+"--"+MaxTime1);
					return 1;
				} else {
					LogUtils.loge("CollectionsSort", rhs.getMsg()+"--"+MaxTime2+"一样"+lhs.getMsg()+"--"+MaxTime1);
					return 0;
				}
			}

		});
	}

	/**
	 * 推荐的MySupNeedFragment数据（无视发布时间）
	 * @param iterator 全集数据
	 */
	private void getFragmentRecommendData(Iterator<Map.Entry<String, SupplyNeed>> iterator) {
		while (iterator.hasNext()) {
			Map.Entry<String, SupplyNeed> entry = iterator
					.next();
			SupplyNeed supplyNeedValue = entry.getValue();
			// Items posted by the current account are left out even if recommended to it. The
			// inner loop stops at the first recommendation carrying the account's userId, so each
			// item is added at most once.
			if(supplyNeedValue.getRecommendList() != null
					&& supplyNeedValue.getRecommendList()
							.size() > 0
					&& !supplyNeedValue.getUserId()
							.equals(App.getUserinfo()
									.getAccount())){
				for (int i = 0; i < supplyNeedValue
						.getRecommendList()
						.size(); i++) {
					if (App.getUserinfo()
							.getAccount()
							.equals(supplyNeedValue
									.getRecommendList()
									.get(i)
									.getUserId())) {									
						supplyNeedList_all.add(supplyNeedValue);
						break;
					}
				}
			}
		}
		CollectionsSort(supplyNeedList_all);
	}
	
	
	/**
	 * 回应的MySupNeedFragment数据（无视发布时间）
	 * @param iterator 全集数据
	 */
	private void getFragmentReplyData(final Iterator<Map.Entry<String, SupplyNeed>> iterator) {
		while (iterator.hasNext()) {
			boolean isbreak = false;
			Map.Entry<String, SupplyNeed> entry = iterator
					.next();
			SupplyNeed supplyNeedValue = entry.getValue();
			Iterator<Map.Entry<String, List<ChatMsgRecord>>> iteratorList = supplyNeedValue
					.getChatMsgRecordByIdMapList().entrySet().iterator();

			// isbreak ends the chat-map loop once the item has been added, so each item is added
			// at most once.
			while (iteratorList.hasNext() && !isbreak) {
				Map.Entry<String, List<ChatMsgRecord>> entryList = iteratorList
						.next();
				List<ChatMsgRecord> list = entryList.getValue();
				
				for (int i = 0; i < list.size(); i++) {
					// The first test accepts any record sent from the account. The from-account
					// half of the second test is already covered, so the second test only adds
					// records sent to the account with an empty message.
					if (list.get(i).getFromUserId()
							.equals(App.getUserinfo().getAccount())
						) {
						supplyNeedList_all.add(supplyNeedValue);
						isbreak = true;
						break;
					}else if ((list.get(i).getFromUserId()
							.equals(App.getUserinfo().getAccount()) &&TextUtils.isEmpty(list.get(i).getMsg())
									)|| (list.get(i).getToUserId()
									.equals(App.getUserinfo().getAccount()) &&TextUtils.isEmpty(list.get(i).getMsg()))) {
						supplyNeedList_all.add(supplyNeedValue);
						isbreak = true;
						break;
					}
				}
			}
		
		}
		CollectionsSort(supplyNeedList_all);
	}

	
	/**
	 * 发布的MySupNeedFragment数据（无视发布时间）
	 * @param iterator 全集数据
	 */
	private void getFragmentPublishData(Iterator<Map.Entry<String, SupplyNeed>> iterator) {
		while (iterator.hasNext()) {
			Map.Entry<String, SupplyNeed> entry = iterator
					.next();
			SupplyNeed supplyNeedValue = entry.getValue();
			// Keeps items whose userId equals the logged-in account; getUserId() must be non-null.
			if (supplyNeedValue.getUserId().equals(
					App.getUserinfo().getAccount())) {
				supplyNeedList_all.add(supplyNeedValue);
			}
		}
		CollectionsSort(supplyNeedList_all);
	}

	/**
	 * 全部的MySupNeedFragment数据（无视发布时间）
	 * @param iterator 全集数据
	 */
	private void getFragmentAllData(Iterator<Map.Entry<String, SupplyNeed>> iterator) {
		while (iterator.hasNext()) {
			Map.Entry<String, SupplyNeed> entry = iterator
					.next();
			SupplyNeed supplyNeedValue = entry.getValue();
			// The All view keeps every map value without filtering.
			supplyNeedList_all.add(supplyNeedValue);
		}
		CollectionsSort(supplyNeedList_all);
	}
	
	
	public void loadTaskSupplyList(final boolean isNeedDialog) {
		String tagStr = "";
		// The tag sent with the request follows the class name; an unmatched name sends an empty
		// tag.
		if (getClass().getName().contains("MySupNeedFragmentAll")) {
			tagStr = "all";
		} else if (getClass().getName().contains("MySupNeedFragmentPublish")) {
			tagStr = "myself";
		} else if (getClass().getName().contains("MySupNeedFragmentReply")) {
			tagStr = "responsed";
		} else if (getClass().getName().contains("MySupNeedFragmentRecommend")) {
			tagStr = "recommend";
		}

		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager
								.getInstance()
								.getRequestParams("getMySupplyDemands",
										"supplyDemand",
										app.getAccount(),
										currentPage+"",
										pageSize + "", tagStr),
						RESupplyNeedList.class,
						new BelnoviaCallBack<RESupplyNeedList>() {
							@Override
							public void onSuccess(RESupplyNeedList result) {
								haveLoadTasked = true;

								// Example: 150 items with pageSize 2000 means this was the last
								// page, so load-more is switched off.
								if (result != null
										&& result.getSupplyDemandList() != null
										&& result.getSupplyDemandList().size() < pageSize) {
									abPullToRefreshView.setLoadMoreEnable(false);
								}

								if (result != null
										&& result.getSupplyDemandList() != null
										&& result.getSupplyDemandList().size() > 0) {
									reSupplyNeedList_all = result;
									
									// Counts new plus changed items. Only a positive count
									// re-sorts the list, flags all four tabs stale and notifies
									// the adapter.
									int isNeedRefresh = 0;
									
									for (int i = 0; i < reSupplyNeedList_all.getSupplyDemandList().size(); i++) {
										
										SupplyNeed remoteSN = reSupplyNeedList_all.getSupplyDemandList().get(i);										
										SupplyNeed localSN = MarketManager.getSupplyListMap().get(
												remoteSN.getId());
										
										// For an unknown id, the item is put in the map and given
										// chat data by setMarketTopicData. It is appended here
										// only if this tab's filter accepts it, then saved to the
										// database.
										if (localSN==null) {											
											//先map																							
												MarketManager.getSupplyListMap().put(remoteSN.getId(),
														remoteSN);
												MarketManager.setMarketTopicData(MarketManager.getChatMsgRecordList(), remoteSN);									
													isNeedAddTaskData(supplyNeedList_all,remoteSN);
											//再数据库																					
												MarketSupplyNeedDao.getInstance(getActivity()).save(
														remoteSN);
												isNeedRefresh++;
										}else{								
										// For a known id, the local object stays in place and only
										// changed fields are copied from the server copy.
										isNeedRefresh += judgeInfoChangeAndUpdate(remoteSN, localSN);							
										}
									}
									
									
									if (isNeedRefresh > 0) {
										CollectionsSort(supplyNeedList_all);
										// All four flags are set, including this tab's own.
										MarketManager.isNeedRefresh_MySupNeedFragmentAll = true;
										MarketManager.isNeedRefresh_MySupNeedFragmentPublish = true;
										MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = true;
										MarketManager.isNeedRefresh_MySupNeedFragmentReply = true;
										// The adapter exists here because onActivityCreated calls
										// refreshViewPager before any load.
										mySupNeedFragmentAllAdapter_all.notifyDataSetChanged();
									}

									// The page number advances only after a non-empty reply.
									currentPage++;

									abPullToRefreshView.onFooterLoadFinish();
									abPullToRefreshView.onHeaderRefreshFinish();
								} else {
									// A null or empty reply stops both spinners and turns
									// load-more off.
									abPullToRefreshView.onFooterLoadFinish();
									abPullToRefreshView.onHeaderRefreshFinish();
										abPullToRefreshView
												.setLoadMoreEnable(false);
								}
								// Runs for every successful reply, empty or not, so an empty All
								// tab switches from the loading text to the empty layout.
								judgeShowNodata();
							}
							
							// Returns 1 if any field changed, otherwise 0, and writes the local
							// object to the database at most once. Status is copied only toward
							// LOCKED, together with the removal message; the other fields are
							// copied whenever they differ. Each compared getter on localSN must
							// return non-null for equals to be called.
							private int judgeInfoChangeAndUpdate(SupplyNeed remoteSN,SupplyNeed localSN){
								int isNeedRefresh = 0;
								
								if("LOCKED".equals(remoteSN.getStatus()) && ! "LOCKED".equals(localSN.getStatus())){
									localSN.setStatus("LOCKED");
									localSN.setRemoveMsg(remoteSN.getRemoveMsg());
									isNeedRefresh = 1;
								}
								
								if (!localSN.getHeadImg().equals(remoteSN.getHeadImg())) {
									localSN.setHeadImg(remoteSN.getHeadImg());
									isNeedRefresh = 1;
								}
								if (!localSN.getPhone().equals(remoteSN.getPhone())) {
									localSN.setPhone(remoteSN.getPhone());
									isNeedRefresh = 1;
								}
								if (localSN.getPhoneStatus() != remoteSN
										.getPhoneStatus()) {
									localSN.setPhoneStatus(remoteSN
											.getPhoneStatus());
									isNeedRefresh = 1;
								}
								if (!localSN.getName().equals(remoteSN.getName())) {
									localSN.setName(remoteSN.getName());
									isNeedRefresh = 1;
								}
								if (!localSN.getMemberType().equals(remoteSN.getMemberType())) {
									localSN.setMemberType(remoteSN.getMemberType());
									isNeedRefresh = 1;
								}
								if (isNeedRefresh == 1) {
									MarketSupplyNeedDao.getInstance(getActivity()).update(localSN,
											"topic_id", remoteSN.getId());
								}
								
								return isNeedRefresh;
							}

							@Override
							public void onFail(int type, String errorMsg) {
								// Setting the flag here makes the next judgeShowNodata call show
								// the empty layout rather than the loading text.
								haveLoadTasked = true;
								super.onFail(type, errorMsg);
								abPullToRefreshView.onFooterLoadFinish();
								abPullToRefreshView.onHeaderRefreshFinish();
								App.showToast(errorMsg);
							}

						}, null);
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Load-more reuses currentPage, which the previous non-empty reply already advanced.
		loadTaskSupplyList(false);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Header refresh restarts paging from the first page.
		currentPage = 1;
		loadTaskSupplyList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A pending on-resume flag rebuilds the visible tab and marks the others stale.
		if(MarketManager.isNeedRefresh_MySupNeedFragmentOnResume){
			setTagtoViewPageRefresh();
		}
		judgeShowNodata();
		
		if (MarketManager.all_isPublisth) {
			// The flag is cleared before reloading, so one publish triggers one reload from page
			// 1.
			MarketManager.all_isPublisth = false;
			currentPage = 1;
			loadTaskSupplyList(true);
		}
}
	//刷新当前显示的页面
	private void setTagtoViewPageRefresh(){		
		// Marks the other three tabs stale, then refreshes the visible tab's fragment held by
		// MarketMyActivity.instance and clears that tab's flag. MarketMyActivity.instance and its
		// tab fields must be non-null.
		setNeedRefreshTag();
		if (Constant.Market.currentFragment == 0) {
			MarketMyActivity.instance.mySupNeedFragmentAll.refresh();			
			MarketManager.isNeedRefresh_MySupNeedFragmentAll = false;
		}else if (Constant.Market.currentFragment == 1) {
			MarketMyActivity.instance.mySupNeedFragmentPublish.refresh();	
			MarketManager.isNeedRefresh_MySupNeedFragmentPublish = false;
		}else if (Constant.Market.currentFragment == 2) {
			MarketMyActivity.instance.mySupNeedFragmentReply.refresh();	
			MarketManager.isNeedRefresh_MySupNeedFragmentReply = false;
		}else if (Constant.Market.currentFragment == 3) {
			MarketMyActivity.instance.mySupNeedFragmentRecommend.refresh();	
			MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = false;
		}
	}
	
	public static void setNeedRefreshTag(){
		// For the visible tab index, clears the on-resume and delete flags and marks the other
		// three tabs stale; the visible tab's own flag is left unchanged. Example: currentFragment
		// 2 marks All, Publish and Recommend. An index outside 0 to 3 changes nothing.
		if (Constant.Market.currentFragment == 0) {
			MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = false;
			MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = false;
			MarketManager.isNeedRefresh_MySupNeedFragmentPublish = true;
			MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = true;
			MarketManager.isNeedRefresh_MySupNeedFragmentReply = true;
			}else if (Constant.Market.currentFragment == 1) {
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = false;
				MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = false;
				MarketManager.isNeedRefresh_MySupNeedFragmentAll = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentReply = true;
			}else if (Constant.Market.currentFragment == 2) {
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = false;
				MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = false;
				MarketManager.isNeedRefresh_MySupNeedFragmentAll = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentPublish = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentRecommend = true;
			}else if (Constant.Market.currentFragment == 3) {
				MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = false;
				MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = false;
				MarketManager.isNeedRefresh_MySupNeedFragmentAll = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentPublish = true;
				MarketManager.isNeedRefresh_MySupNeedFragmentReply = true;
			}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	

}
