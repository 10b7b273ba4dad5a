/*
 * Shows the user's favourites in a pull-to-refresh list, paged from the server ten at a time and
 * mirrored to a per-account cache. Cached entries are shown first. getMyFavourite then requests
 * the current page, replaces the list on page 1 or appends on later pages, advances page and
 * rewrites the cache. Pull-down resets to page 1 and pull-up requests the next page, each after a
 * 500 ms wait. IsRefresh and IsLoadMore tell the response handler which indicator to finish. A
 * long press removes an entry locally and from the cache, then tells the server; a tap opens
 * details only for type "1" entries.
 */
package cn.belnovia.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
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

public class Mycollection1  extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener ,AbPullToRefreshView.OnFooterLoadListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	 private AbPullToRefreshView abPullToRefreshView;
	 private ListView lv_xiaoxi;
	 private FavoriteListAdapter1 adapter;
	 private List<MyFavourite> xiaoxilist;
	 /**
	  * page is the next page to request. It starts at 1 and advances only after a non-empty
	  * response; pagesize is sent as the page size.
	  */
	 private int page = 1,pagesize = 10;
	 /**
	  * Set by the pull gestures and cleared by the response handlers once the matching indicator
	  * is finished.
	  */
	 public boolean IsRefresh = false;
	 public boolean IsLoadMore = false;
	 
	 @Override
	public void doLeftClick() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mycollection1);
			
			setView();
			setListenter();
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
			setABListTextSize(abPullToRefreshView);
		}

		private void setData() {
			// The list cached under the account is shown before the network responds.
			xiaoxilist = getCache(this, "myFavourite_preference", app.getAccount(),
					MyFavourite.class);

			// xiaoxilist is later changed in place and followed by notifyDataSetChanged on this
			// adapter to redraw.
			adapter = new FavoriteListAdapter1(this, xiaoxilist);
			lv_xiaoxi.setAdapter(adapter);

			getMyFavourite();
		}

		// 获取我的收藏的数据
		private void getMyFavourite() {
			BelnoviaManager
					.getInstance()
					.handleMethod(
							Constant.SystemContext.sUrl,
							BelnoviaManager.getInstance().getRequestParams(
									"myFavourite", app.getToken(), app.getAccount(),
									page + "", ""+pagesize),
							RE_MyFavourite.class,
							new BelnoviaCallBack<RE_MyFavourite>() {

								@Override
								public void onSuccess(RE_MyFavourite t) {
									// Page 1 replaces the whole list. A first page with fewer than
									// 10 items disables load-more: with 7 items the list is
									// cleared, 7 are added, page becomes 2 and load-more is off.
									if (page == 1) {
										xiaoxilist.clear();

										if (t.getList().size() < 10) {
											abPullToRefreshView
													.setLoadMoreEnable(false);
										}
										if(t.getList().size() == 0){
											// 无数据
											tv_nodata.setText(getString(R.string.no_collect_msg_tip));
											linearlayout_nodata.setVisibility(View.VISIBLE);
										}
									}
									// Any non-empty page is appended and page advances. An empty
									// page disables load-more and leaves page unchanged.
									if(t.getList().size() != 0){
										// 有数据
										linearlayout_nodata.setVisibility(View.GONE);
										xiaoxilist.addAll(t.getList());
										adapter.notifyDataSetChanged();
										page++;
									}else{
										// 无数据
										abPullToRefreshView
												.setLoadMoreEnable(false);
									}
									
									// Only the indicator whose gesture started this request is
									// finished.
									if (IsRefresh) {
										abPullToRefreshView.onHeaderRefreshFinish();
										IsRefresh = false;
									}
									if (IsLoadMore) {
										abPullToRefreshView.onFooterLoadFinish();
										IsLoadMore = false;
									}

									// The cache is rewritten with the whole merged list after
									// every successful load.
									setCache(Mycollection1.this,
											"myFavourite_preference", app.getAccount(),
											JSON.toJSONString(xiaoxilist));
								}

								@Override
								public void onFail(int type, String errorMsg) {
									super.onFail(type, errorMsg);
									// page is not changed on failure, so the next pull requests
									// the same page again.
									if (IsRefresh) {
										abPullToRefreshView.onHeaderRefreshFinish();
										IsRefresh = false;
									}
									if (IsLoadMore) {
										abPullToRefreshView.onFooterLoadFinish();
										IsLoadMore = false;
									}
								}

							}, Mycollection1.this);
		}

		// 长按删除数据
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// Copied into a final local so the dialog listener can use it.
			final int pos = position;
			String[] choices = { "删除本条记录" };
			AlertDialog.Builder builder = new AlertDialog.Builder(Mycollection1.this);
			builder.setItems(choices, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						// Only choice 0 exists; the entry's type and msgId identify it to the
						// server.
						delemessageFavourite(xiaoxilist.get(pos).getType(),
								xiaoxilist.get(pos).getMsgId(), pos);
						break;
					}
				}
			});
			builder.create().show();
			return true;
		}

		// 取消收藏
		private void delemessageFavourite(String type, final String msgId,
				int position) {
			// The entry is removed from the list and the cache before the request is sent, and
			// onSuccess does nothing, so the removal stands here whatever the server answers.
			xiaoxilist.remove(position);
			adapter.notifyDataSetChanged();
			
			if(xiaoxilist.size() <= 0){
				// 无数据
				tv_nodata.setText(getString(R.string.no_collect_msg_tip));
				linearlayout_nodata.setVisibility(View.VISIBLE);
			}
			
			setCache(Mycollection1.this, "myFavourite_preference",
					app.getAccount(), JSON.toJSONString(xiaoxilist));
			// Sends messageFavourite with token, account, type, msgId and the literal "2".
			BelnoviaManager.getInstance()
					.handleMethod(
							Constant.SystemContext.sUrl,
							BelnoviaManager.getInstance().getRequestParams(
									"messageFavourite", app.getToken(),
									app.getAccount(), type, msgId, "2"),
							CommonResponse.class,
							new BelnoviaCallBack<CommonResponse>() {

								@Override
								public void onSuccess(CommonResponse t) {
								}

							}, this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only type "1" entries open the detail screen with their contentUrl; taps on other
			// types do nothing.
			if (xiaoxilist.get(position).getType().equals("1")) {//普通数据
				Intent intent = new Intent(this,
						XiaoxiDetailActivity.class);
				intent.putExtra("contentUrl", xiaoxilist.get(position)
						.getContentUrl());
				startActivity(intent);
			}
		}

		@Override
		public void onFooterLoad(AbPullToRefreshView view) {
			// 加载下一页数据
			IsLoadMore = true;
			// Requests the current page, which the last non-empty response has already advanced.
			loadTask();
		}
		private void loadTask() {
			// getList only sleeps 500 ms and returns null; update ignores that result and issues
			// the request.
			AbTask mAbTask = new AbTask();
			// 构造元素
			AbTaskItem item = new AbTaskItem();

			item.setListener(new AbTaskListListener() {
				@Override
				public void update(List<?> result) {
					// 刷新列表数据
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
			// 执行自动加载任务
			mAbTask.execute(item);
		}
		
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			// 刷新数据
			IsRefresh = true;
			// Re-enabled so a refresh undoes a load-more disable left by an earlier short or empty
			// page.
			abPullToRefreshView.setLoadMoreEnable(true);
			refreshTask();
		}
		
		private void refreshTask() {
			AbTask mAbTask = new AbTask();
			// 构造元素
			AbTaskItem item = new AbTaskItem();

			item.setListener(new AbTaskListListener() {
				@Override
				public void update(List<?> result) {
					// 刷新列表数据
					page = 1;
					// page is reset inside update, just before the request, so onSuccess takes the
					// replace branch.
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
			// 执行自动加载任务
			mAbTask.execute(item);
		}
	}
