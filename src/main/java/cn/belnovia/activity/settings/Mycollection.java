/*
 * Shows the signed-in account's saved favourites in a pull-to-refresh list that is paged from the
 * server. The list first shows a per-account cache, then getMyFavourite fetches pages, appends
 * them to xiaoxilist and writes the whole list back to that cache. Pull-down resets page and
 * curLastId before fetching, while pull-up sets curLastId to the last item's id and fetches the
 * next page. A long press offers deletion, which removes the item locally, tells the server and
 * then fetches again. A tap opens a detail screen chosen by the item's type.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.FriendNewsDetailActivity;
import cn.belnovia.adapter.settings.FavoriteListAdapter1;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.settings.MyFavourite;
import cn.belnovia.model.settings.RE_MyFavourite;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class Mycollection extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private AbPullToRefreshView abPullToRefreshView;
	private ListView lv_xiaoxi;
	private FavoriteListAdapter1 adapter;
	/**
	 * Backing list shared with the adapter; after setData it is only cleared and refilled in
	 * place, so the adapter always sees the same list object.
	 */
	private List<MyFavourite> xiaoxilist;
	/**
	 * Next page to request; refresh resets it to 1 and it grows only when a response carries
	 * items.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * IsRefresh and IsLoadMore record which pull gesture is waiting, so either callback knows
	 * which spinner to stop; each flag is cleared once its spinner stops.
	 */
	public boolean IsRefresh = false;
	public boolean IsLoadMore = false;
	private PopupWindow pop_dialog;
	private LinearLayout ll_dialog;
	/**
	 * Id of the last loaded item, sent with each request; it is empty on first load and after a
	 * refresh.
	 */
	private String curLastId = "";

	@Override
	public void doLeftClick() {
		finish();

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection1);
		setView();
		setListenter();
		// setData needs the list view found by setView, so these calls must stay in this order.
		setData();
	}

	private void setView() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.title_setting_mycollection));
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		lv_xiaoxi = (ListView) findViewById(R.id.lv_xiaoxi);
	}

	
	private void setListenter() {
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		
		lv_xiaoxi.setOnItemClickListener(this);
		lv_xiaoxi.setOnItemLongClickListener(this);
	
		lv_xiaoxi.setOnScrollListener(getPauseOnScrollListener());
		setABListTextSize(abPullToRefreshView);
	}

	private void setData() {
		xiaoxilist = getCache(Mycollection.this,
				"myFavourite_preference", app.getAccount(), MyFavourite.class);
		adapter = new FavoriteListAdapter1(this, xiaoxilist);
		lv_xiaoxi.setAdapter(adapter);
		// The cached rows show first; because page is still 1, the server's answer then replaces
		// them.
		getMyFavourite();
	}

	private void getMyFavourite() {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("myFavourite",
						app.getToken(), app.getAccount(), page + "", pagesize + "", curLastId),
				RE_MyFavourite.class,
				new BelnoviaCallBack<RE_MyFavourite>() {

					@Override
					public void onSuccess(RE_MyFavourite result) {
						// On the first page the old (possibly cached) rows are dropped. A short
						// page, e.g. 7 items against pagesize 10, means nothing follows, so
						// pull-up is turned off.
						if (page == 1) {
							xiaoxilist.clear();

							if (result.getList().size() < pagesize) {
								abPullToRefreshView.setLoadMoreEnable(false);
							}
						}
						// Only a non-empty answer advances page; an empty one, e.g. page 3
						// returning 0 items, leaves page at 3 and disables pull-up.
						if (result.getList().size() != 0) {
							linearlayout_nodata.setVisibility(View.GONE);
							xiaoxilist.addAll(result.getList());
							adapter.notifyDataSetChanged();
							page++;
						} else {
							abPullToRefreshView.setLoadMoreEnable(false);
						}

						if (xiaoxilist.size() == 0) {
							tv_nodata.setText(getString(R.string.no_collect_msg_tip));
							linearlayout_nodata.setVisibility(View.VISIBLE);
						}
						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}
						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
						
						// The whole list, not just this page, is stored as JSON under the account
						// key, and setData reads that cache on the next start.
						setCache(Mycollection.this,
								"myFavourite_preference",
								app.getAccount(), JSON.toJSONString(xiaoxilist));
						
					}

					@Override
					public void onFail(int type, String errorMsg) {
						// On failure the list and page stay as they were; only the waiting spinner
						// is stopped.
						super.onFail(type, errorMsg);
						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}
						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
					}

				}, Mycollection.this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		ll_dialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_dialog_1, null);
		pop_dialog = new PopupWindow(ll_dialog, (int) App.screenW, (int) App.screenH, true);
		pop_dialog.showAtLocation(view, 0, 0, 0);
		pop_dialog.setFocusable(true);
		pop_dialog.setOutsideTouchable(true);
		pop_dialog.update();
		pop_dialog.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout rl_dialog = (RelativeLayout) ll_dialog.findViewById(R.id.rl_dialog);
		TextView delete = (TextView) ll_dialog.findViewById(R.id.tv1);
		delete.setText("删除本条记录");
		// The item object, not its position, is kept on the button, so the delete acts on the row
		// that was pressed.
		delete.setTag(xiaoxilist.get(position));
		rl_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_dialog.dismiss();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyFavourite mf = (MyFavourite) v.getTag();
				delemessageFavourite(mf,mf.getType(), mf.getMsgId());
				pop_dialog.dismiss();
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	private void delemessageFavourite(final MyFavourite mf,String type,String msgId) {
		// The row disappears before the server replies; on success curLastId comes from the new
		// last item and getMyFavourite runs with the current page.
		xiaoxilist.remove(mf);
		adapter.notifyDataSetChanged();
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("messageFavourite", app.getToken(), app.getAccount(), type, msgId, "2"),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						if(xiaoxilist.size()==0){
							curLastId = "";
						}else{
							curLastId = xiaoxilist.get(xiaoxilist.size()-1).getId();
						}
						getMyFavourite();
					}

				}, Mycollection.this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only types "1" and "4" open a screen; any other type does nothing.
			if(xiaoxilist.get(position).getType().equals("1")){
				Intent intent = new Intent(this, XiaoxiDetailActivity.class);
				intent.putExtra("contentUrl", xiaoxilist.get(position).getContentUrl());
				startActivity(intent);
			}
			if(xiaoxilist.get(position).getType().equals("4")){
				Intent intent = new Intent(this, FriendNewsDetailActivity.class);
				intent.putExtra("newsid", xiaoxilist.get(position).getMsgId());
				intent.putExtra("ismyid", "");
				intent.putExtra("name", xiaoxilist.get(position).getName());
				startActivity(intent);
			}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		IsLoadMore = true;
		// An empty list sends an empty curLastId, the same as a first load.
		if(xiaoxilist.size()==0){
			curLastId = "";
		}else{
			curLastId = xiaoxilist.get(xiaoxilist.size()-1).getId();
		}
		loadTask();
	}

	private void loadTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> list) {
				getMyFavourite();
			}

			@Override
			public List<?> getList() {
				// getList only waits about 500 ms and returns nothing; the request itself is made
				// in update.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		IsRefresh = true;
		// Re-enables pull-up, which an earlier short or empty page may have turned off.
		abPullToRefreshView.setLoadMoreEnable(true);
		refreshTask();
	}

	private void refreshTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> list) {
				// Resetting page here makes onSuccess clear the list, so a refresh always starts
				// from the first page.
				page = 1;
				curLastId = "";
				getMyFavourite();
			}

			@Override
			public List<?> getList() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(item);

	}

}
