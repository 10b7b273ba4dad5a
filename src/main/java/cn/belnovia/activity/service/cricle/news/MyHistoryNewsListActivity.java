/*
 * Pages through the stored friend-circle messages whose unRead is "false", ten at a time, in a
 * swipeable list inside a pull-to-refresh view where only footer load-more is enabled. Pulling up
 * sets refreshing, waits briefly in an AbTask, then advances pageIndex and appends the next page
 * to displayedNews. The adapter posts to messageHandler to delete one row (1005), redraw (1008) or
 * open a news detail (1006) fetched from the server. A confirmed clear deletes every stored
 * message and shows the empty view.
 */
package cn.belnovia.activity.service.cricle.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.belnovia.ApiConstants;
import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.db.CricleNewsDao;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.FriendNewsDetailActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.result.RE_NewsDetail;
import cn.belnovia.model.service.CricleNewsBean;
import cn.belnovia.utils.ClickUtils;
import cn.belnovia.utils.Logger;
import cn.belnovia.view.RequestWaittingLayout;
import cn.belnovia.view.SwipeListView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息已读全部列表页
 * 
 * 
 */

@SuppressLint("HandlerLeak")
public class MyHistoryNewsListActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private Context					context;
	private SwipeListView			newsListView;
	private View		emptyView;
	private AbPullToRefreshView		refreshView;
	/**
	 * Set while a footer load is running; cleared by whichever finishes it first, the load task's
	 * update or a delete.
	 */
	public boolean					refreshing		= false;

	/**
	 * Zero-based index of the last page appended; each page holds pageSize rows.
	 */
	private int						pageIndex		= 0;
	private int						pageSize		= 10;

	private List<CricleNewsBean>	loadedNews;
	private List<CricleNewsBean>	displayedNews	= new ArrayList<CricleNewsBean>();
	private Handler					messageHandler	= new Handler() {

														CricleNewsBean	selectedNews	= null;

														@Override
														public void handleMessage(
																Message message) {
															switch (message.what) {
															case 1005:
																// Deletes the row by _id, then reloads from 0 with a
																// size of (pageIndex + 1) * pageSize, e.g. 30 rows
																// when pageIndex is 2, so the list keeps the length
																// already paged in.
																selectedNews = (CricleNewsBean) message.obj;
																CricleNewsDao
																		.getInstance(context)
																		.delete("_id",
																				selectedNews
																						.getId());
																displayTitleBarProgress();
																displayedNews
																		.remove(selectedNews);
																displayedNews.clear();
																displayedNews.addAll(CricleNewsDao
																		.getInstance(context)
																		.queryPage(0, (pageIndex + 1) * pageSize, "false"));
																// refreshAdapter attaches a new adapter, or shows
																// the empty view if nothing is left.
																refreshAdapter();
																dismissTitleBarProgress();
																// Clears the refreshing flag that onFooterLoad sets before
																// loading more.
																if (refreshing) {
																	refreshView.onFooterLoadFinish();
																	refreshing = false;
																}
																break;
															case 1008:
																Logger.log("MyHistoryNewsListActivity",
																		"响应全文事件");
																newsAdapter
																		.notifyDataSetChanged();
																break;
															case 1006:
																selectedNews = (CricleNewsBean) message.obj;
																String friendMsgString = selectedNews
																		.getFriendMsgString();
																openFromMessage(
																		selectedNews,
																		friendMsgString);
																break;
															default:
																break;
															}
														}
													};
	private CricleNewsAdapter		newsAdapter;

	private void openNewsDetail(final FriendCircle currentFriend) {
		// Fetches the news item by newsId; on failure it offers a retry of the same request, and
		// the detail page opens only for items with text or at least one image.
		BelnoviaManager.getInstance().handleMethod(
				ApiConstants.ApiUrls.NEWS_DETAIL,
				BelnoviaManager.getInstance().getRequestParams("newsDetail",
						App.getInstance().getToken(), App.getInstance().getAccount(),
						currentFriend.getNewsId()), RE_NewsDetail.class,
				new BelnoviaCallBack() {

					@Override
					public void onSuccess(BaseResponse resInfo) {
						showDetail((RE_NewsDetail) resInfo);
					}

					@Override
					public void onFail(int errorCode, String msg) {
						showRetry(getString( R.string.network_error), new RequestWaittingLayout.RetryListener() {
							
							@Override
							public void onRetry() {
								openNewsDetail(currentFriend);
								
							}
						});
						App.showToast(msg);
					}

					public void showDetail(RE_NewsDetail news) {
						Logger.log("MyHistoryNewsListActivity", news.toString());
						if(news!=null&&(!news.getNews().equals("")||(news.getNewsImages()!=null&&news.getNewsImages().size()>0))){
							Intent intent = new Intent(
									MyHistoryNewsListActivity.this,
									FriendNewsDetailActivity.class);
							intent.putExtra("newsid", currentFriend.getNewsId());
							intent.putExtra("ismyid", currentFriend.getId());
							intent.putExtra("name", currentFriend.getName());
							startActivity(intent);
						}else{
							App.showToast("该动态已被删除");
						}

					}

				});

	}

	private void openFromMessage(CricleNewsBean clickedNews, String json) {
		// An empty JSON string skips the open, and a parse that yields null does nothing either.
		if(!json.isEmpty()) {

			FriendCircle selectedNews  = JSON.parseObject(json,
					FriendCircle.class);
			if (selectedNews != null) {
				openNewsDetail(selectedNews);
			}
		}

	}

	/**
	 * 判断消息是否存在
	 * 
	 * @param newsList
	 *            消息记录
	 * @return true为存在，false为空
	 */
	private boolean hasNews(List<CricleNewsBean> newsList) {
		if (newsList != null && newsList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 添加分页消息
	 */
	private void appendPage() {
		loadedNews = queryPage();
		// Load-more is turned off when a page comes back short, e.g. 7 of 10 rows. With exactly
		// pageSize rows the setting is left unchanged, and it is turned on only for more than
		// pageSize rows.
		if (loadedNews.size() < pageSize) {
			refreshView.setLoadMoreEnable(false);
		} else if (loadedNews.size() > pageSize) {
			refreshView.setLoadMoreEnable(true);

		}
		displayedNews.addAll(loadedNews);
		if (displayedNews != null && displayedNews.size() != 0) {
			// For pages after the first, selects the row just above the last visible one before
			// redrawing.
			if (pageIndex > 0) {
				newsListView.setSelection(newsListView.getLastVisiblePosition() - 1);
			}
			newsAdapter.notifyDataSetChanged();
		} else {
			// If nothing has been loaded at all, including on the first page, the empty view is
			// shown.
			showEmptyView();
		}
	}

	/**
	 * 消息为空时显示空白页
	 */
	private void showEmptyView() {
		displayedNews.clear();
		textView_right_title.setVisibility(View.GONE);
		newsListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
	}

	private void setupViews() {
		textView_title.setText(getString(R.string.title_my_cricle_message));
		textView_right_title.setText(R.string.top_clear);
		emptyView = findViewById(R.id.history_view_top_toast);
		emptyView.setVisibility(View.GONE);
		refreshView = (AbPullToRefreshView) findViewById(R.id.cricle_history_msg_abPullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterLoadListener(this);
		// Only footer load-more is active; onHeaderRefresh is left empty.
		refreshView.setPullRefreshEnable(false);
		newsListView = (SwipeListView) findViewById(R.id.cricle_his_msg_sw_listView);
		newsListView.setOnScrollListener(getPauseOnScrollListener());
		// The swipe area is 80 scaled by App.fDensity, e.g. 160 pixels when fDensity is 2.0.
		newsListView.setRightViewWidth((int) (80*App.fDensity));
		// The adapter is built here on displayedNews, so context must already be set.
		newsAdapter = new CricleNewsAdapter(context, displayedNews,
				messageHandler, newsListView.getRightViewWidth());
		newsListView.setAdapter(newsAdapter);
		setABListTextSize(refreshView);
	}

	private void loadMore() {
		AbTask runner = new AbTask();
		// 定义任务
		AbTaskItem task = new AbTaskItem();
		// getList does no loading; it only waits 500 ms and returns null. The work happens in
		// update, which advances pageIndex, appends that page and ends the footer load.
		task.setListener(new AbTaskListListener() {
			@Override
			public List<?> getList() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void update(List<?> results) {
				pageIndex++;
				appendPage();
				if (refreshing) {
					refreshView.onFooterLoadFinish();
					refreshing = false;
				}
			}
		});
		runner.execute(task);
	}

	private List<CricleNewsBean> queryPage() {
		// Reads page pageIndex, of pageSize rows, among the rows whose unRead is "false".
		return CricleNewsDao.getInstance(App.getInstance().getApplicationContext())
				.queryPage(pageIndex, pageSize, "false");
	}

	@Override
	public void doRightClick() {
		super.doRightClick();
		// Ignores rapid repeat taps; otherwise asks for confirmation with request code 2004, which
		// onActivityResult handles.
		if(!isFastDoubleClick()) {
			Intent intent = new Intent(this, AlertDialog_HX.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", getString(R.string.confrim_clear_msg_list));
			startActivityForResult(intent, 2004);
		}
		
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The flag must be set before loadMore, so that update knows to end the footer load.
		refreshing = true;
		loadMore();

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2004:
				displayTitleBarProgress();
				// Deletes all rows in the table, not only those shown, between showing and hiding
				// the title bar progress.
				CricleNewsDao.getInstance(this).deleteAll();
				showEmptyView();
				dismissTitleBarProgress();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_cricle_his_msg_list);
		context = getApplicationContext();
		setupViews();
		// Starts from an empty list and appends page 0.
		displayedNews.clear();
		appendPage();

	}

	protected void refreshAdapter() {
		// A new adapter is attached on each call instead of notifying the old one.
		if (hasNews(displayedNews)) {
			newsAdapter = new CricleNewsAdapter(context, displayedNews,
					messageHandler, newsListView.getRightViewWidth());
			newsListView.setAdapter(newsAdapter);
			newsAdapter.notifyDataSetChanged();
		} else {
			showEmptyView();
		}
	}

}
