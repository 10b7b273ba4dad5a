/*
 * Shows the friend-circle messages stored locally by CricleNewsDao in a swipeable list. On open it
 * clears the matching system notifications and unread counters. The user can delete single
 * messages, clear them all, or jump to the history page. The list adapter is given messageHandler,
 * and messages arriving there drive single deletes (1005), opening a news detail (1006) and plain
 * redraws (1008). displayedNews is the one list the adapter shows; it is cleared and refilled from
 * the DAO rather than edited item by item. Opening a detail first fetches the item from the server
 * and shows a retry view on failure.
 */
package cn.belnovia.activity.service.cricle.news;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import cn.belnovia.ApiConstants;
import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.db.CricleNewsDao;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.FriendNewsDetailActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.result.RE_NewsDetail;
import cn.belnovia.model.service.CricleNewsBean;
import cn.belnovia.utils.ClickUtils;
import cn.belnovia.utils.Logger;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.view.RequestWaittingLayout;
import cn.belnovia.view.SwipeListView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的球圈消息列表页
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class CricleNewsMsgListActivity extends BaseActivity implements View.OnClickListener {
	private Context					context;
	private SwipeListView			newsListView;
	/**
	 * footerView is created by addHistoryFooter only when queryUnreadNews returns at least one
	 * row.
	 */
	private View					footerView, emptyView;
	private List<CricleNewsBean>	allNews;
	private List<CricleNewsBean>	unreadNews;

	public boolean					refreshing		= false;
	public boolean					pendingClear	= false;

	/**
	 * The list backing the adapter; it is cleared and refilled rather than replaced, so every
	 * adapter built on it stays in step.
	 */
	private List<CricleNewsBean>	displayedNews	= new ArrayList<CricleNewsBean>();
	private Handler					messageHandler	= new Handler() {

														private void openFromMessage(
																CricleNewsBean cricleNewsBean,
																String json) {
															// An empty JSON string skips the open, and a parse
															// that yields null does nothing either.
															if (!json.isEmpty()) {
																FriendCircle selectedNews = JSON.parseObject(
																		json, FriendCircle.class);
																if (selectedNews != null) {
																	openNewsDetail(selectedNews);
																}
															}
														}

														@Override
														public void handleMessage(
																Message message) {
															switch (message.what) {
															// Deletes one message: marks the bean read in
															// memory, removes its database row by _id, then
															// rebuilds the list from the database.
															case 1005:
																currentNews = (CricleNewsBean) message.obj;
																displayTitleBarProgress();
																currentNews
																		.setUnRead("false");
																CricleNewsDao
																		.getInstance(context)
																		.delete("_id",
																				currentNews
																						.getId());
																refreshNewsList();
																dismissTitleBarProgress();
																break;
															// Opens the detail of the news item decoded from the
															// JSON stored on the bean.
															case 1006:
																currentNews = (CricleNewsBean) message.obj;
																String friendMsgString = currentNews
																		.getFriendMsgString();
																openFromMessage(
																		currentNews,
																		friendMsgString);
																break;
															// Only redraws the rows; no data is reloaded.
															case 1008:
																Logger.log("CricleNewsMsgListActivity",
																		"响应全文事件");
																newsAdapter
																		.notifyDataSetChanged();
																break;
															default:
																break;
															}
														}
													};
	/** 当前操作消息Bean **/
	private CricleNewsBean			currentNews;
	private CricleNewsAdapter		newsAdapter;

	/**
	 * 初始化消息列表
	 */
	private void setupNewsList() {
		// Both queries hit the database on each call; allNews feeds the list and unreadNews only
		// decides whether the history footer appears.
		allNews = queryAllNews();
		unreadNews = queryUnreadNews();
		// queryUnreadNews returns rows whose unRead is "false", so the footer is added when at
		// least one such row exists; each call adds a new footer, which is why refreshNewsList
		// removes the old one first.
		if (hasNews(unreadNews)) {
			Logger.log("CricleNewsMsgListActivity", "==已读size==" + unreadNews);
			addHistoryFooter();
			footerView.setOnClickListener(new ClearAllClickListener());
		}
		displayedNews.clear();
		displayedNews.addAll(allNews);
		// A new adapter is built on every call, given the handler and the swipe view's right width
		// so its rows can post messages back here.
		newsAdapter = new CricleNewsAdapter(context, displayedNews,
				messageHandler, newsListView.getRightViewWidth());
		newsListView.setAdapter(newsAdapter);
		newsAdapter.notifyDataSetChanged();
		// Sets RESULT_OK with the full list on every call, so the caller receives the latest list;
		// the cast requires getAll to return an ArrayList.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("cricleUnreadNewsList",
				(ArrayList<CricleNewsBean>) allNews);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 内容为空时显示空页面
	 */
	private void showEmptyView() {
		// Empties the adapter's data and also hides the clear button in the title bar.
		displayedNews.clear();
		newsAdapter.notifyDataSetChanged();
		textView_right_title.setVisibility(View.GONE);
		newsListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 打开消息详情页
	 * 
	 * @param currentFriend
	 */
	private void openNewsDetail(final FriendCircle currentFriend) {
		// Fetches the news item by its newsId, using the current token and account, before any
		// navigation.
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
						// On failure, shows a retry view whose retry repeats this same request for
						// the same item, and toasts the server message.
						showRetry(getString(R.string.network_error),
								new RequestWaittingLayout.RetryListener() {

									@Override
									public void onRetry() {
										openNewsDetail(currentFriend);

									}
								});
						App.showToast(msg);
					}

					public void showDetail(RE_NewsDetail news) {
						Logger.log("CricleNewsMsgListActivity", news.toString());
						// The detail page opens only if the item has non-empty text or at least
						// one image; otherwise it is treated as deleted and a toast is shown.
						if (news != null
								&& (!news.getNews().equals("") || (news
										.getNewsImages() != null && news
										.getNewsImages().size() > 0))) {
							Intent intent = new Intent(
									CricleNewsMsgListActivity.this,
									FriendNewsDetailActivity.class);
							intent.putExtra("newsid",
									currentFriend.getNewsId());
							intent.putExtra("ismyid", currentFriend.getId());
							intent.putExtra("name", currentFriend.getName());
							startActivity(intent);
						} else {
							App.showToast("该动态已被删除");
						}

					}

				});
	}

	/**
	 * 判断是否存在至少一条消息
	 * 
	 * @param newsList
	 *            消息记录
	 * @return true存在，false为空
	 */
	public static boolean hasNews(List<CricleNewsBean> newsList) {
		if (newsList != null && newsList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 标识消息已读
	 * 
	 * @param newsList
	 */
	public static void markAsRead(List<CricleNewsBean> newsList) {
		// Each message is written back in its own UPDATE keyed by msgId, setting unRead to
		// "false"; an empty list runs no statements.
		for (int i = 0; i < newsList.size(); i++) {
			CricleNewsBean currentNews = newsList.get(i);
			currentNews.setUnRead("false");
			String updateSql = "update  "
					+ CricleNewsDao.getInstance(App.getInstance().getApplicationContext())
							.getTableName()
					+ " set unRead = '"
					+ currentNews.getUnRead()
					+ "'  where msgId="
					+ currentNews.getMsgId() + ";";
			Logger.log("CricleNewsMsgListActivity", "==sql==" + updateSql);
			CricleNewsDao.getInstance(App.getInstance().getApplicationContext())
					.excuteSql(updateSql);
		}
	}

	/**
	 * 所有消息列表
	 * 
	 * @return 消息列表
	 */
	public static List<CricleNewsBean> queryAllNews() {
		return CricleNewsDao.getInstance(App.getInstance().getApplicationContext())
				.getAll();
	}

	/**
	 * unRead为"false"的消息列表
	 */
	public static List<CricleNewsBean> queryUnreadNews() {
		// Filters on unRead equal to "false", the same value markAsRead writes.
		return CricleNewsDao.getInstance(App.getInstance().getApplicationContext())
				.queryByUnRead("false");
	}

	private void initState() {
	}

	private void setupViews() {
		textView_title.setText(getString(R.string.title_my_cricle_message));
		textView_right_title.setText(R.string.top_clear);
		emptyView = findViewById(R.id.view_top_toast);
		emptyView.setVisibility(View.GONE);
		newsListView = (SwipeListView) findViewById(R.id.mycricle_msg_sw_listView);
		// Width in pixels of the area revealed by a swipe; setupNewsList reads it back when
		// building the adapter.
		newsListView.setRightViewWidth(150);
	}

	/**
	 * 清除通知栏信息
	 */
	private void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels each notification id the app has recorded; the id list itself is not cleared
		// here.
		if (App.getInstance().notifactionIds.size() != 0) {
			for (Integer id : App.getInstance().notifactionIds) {
				notificationManager.cancel(id);
			}
		}

		// Resets to zero both the unread count on the contact entry with id "PYQ" and the stored
		// counter keyed by the account followed by "unread_pyq".
		ContactListManager.getInstance().getUserById("PYQ")
				.setUnreadMsgCount(0);
		PreferenceUtils.getInstance(this, "belnovia", Context.MODE_APPEND)
				.putInt(App.getUserinfo().getAccount() + "unread_pyq",
						0);
	}

	private void addHistoryFooter() {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.msg_list_look_history, null);
		newsListView.addFooterView(footerView);
	}

	/**
	 * 标识全部已读并打开历史消息页
	 */
	public class ClearAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Logger.log("CricleNewsMsgListActivity", "响应单击事件");
			// Removes the footer, reloads all rows and marks them read, then opens the history
			// page; openHistory already finishes this activity.
			newsListView.removeFooterView(footerView);
			allNews = queryAllNews();
			displayedNews.clear();
			displayedNews.addAll(allNews);
			markAsRead(allNews);
			disInputMethod();
			openHistory();
			finish();
		}
	}

	@Override
	public void doRightClick() {
		super.doRightClick();
		// Ignores rapid repeat taps; otherwise asks for confirmation with request code 2004, which
		// onActivityResult handles.
		if (!isFastDoubleClick()) {
			Intent intent = new Intent(this, AlertDialog_HX.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", getString(R.string.confrim_clear_msg_list));
			startActivityForResult(intent, 2004);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2004:
				// Deletes every stored message, not only those shown, then switches to the empty
				// view.
				CricleNewsDao.getInstance(this).deleteAll();
				showEmptyView();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_cricle_msg_list);
		// The application context is used by the DAO, the inflater and the handler, so it must be
		// set before setupNewsList runs.
		context = getApplicationContext();
		// setupViews must run first because it finds the list view that setupNewsList fills.
		setupViews();
		initState();
		setupNewsList();
		clearNotifications();

	}

	protected void openHistory() {
		Intent intent = new Intent();
		intent.setClass(context, MyHistoryNewsListActivity.class);
		startActivity(intent);
		finish();
	}

	protected void refreshNewsList() {
		// The old footer is removed first because setupNewsList may add a new one; when no rows
		// remain, the empty view replaces the list.
		newsListView.removeFooterView(footerView);
		displayedNews.clear();
		allNews = queryAllNews();
		if (hasNews(allNews)) {
			setupNewsList();
		} else {
			showEmptyView();
		}
	}
}
