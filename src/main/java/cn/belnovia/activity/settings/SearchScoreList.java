/*
 * Shows the current account's score totals and a paged history of score entries. init attaches the
 * adapter and calls loadData, which fetches the totals via searchScore and, once they succeed,
 * starts the first searchScoreList page through loadMoreData. Later pages come from the
 * DragListView's load-more callback. Each page is appended to list, and pageIndex advances only
 * after a full page of pageSize entries.
 */
package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.settings.ScoreListAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.settings.PointsResult;
import cn.belnovia.model.settings.RE_ScoreList;
import cn.belnovia.model.settings.ScoreInfo;
import cn.belnovia.view.DragListView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class SearchScoreList extends BaseActivity implements
		DragListView.OnRefreshLoadingMoreListener, View.OnClickListener {

	private ScoreListAdapter adapter;
	private AsyncHttpClient client = new AsyncHttpClient();
	private AsyncHttpClient moreClient = new AsyncHttpClient();
	private DragListView listView;
	private int pageIndex = 1;
	/**
	 * Twenty entries per page; a response shorter than this marks the end of the list.
	 */
	private int pageSize = 20;
	private List<ScoreInfo> list = new ArrayList<ScoreInfo>();
	private TextView availScore, costScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorelist);
		findViews();
		bindViews();
		init();
	}

	@Override
	public void findViews() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.title_setting_scorelist));
		availScore = (TextView) findViewById(R.id.avail_score);
		costScore = (TextView) findViewById(R.id.cost_score);
		listView = (DragListView) findViewById(R.id.score_list);
	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void bindViews() {
		listView.setOnRefreshListener(this);
	}

	@Override
	public void init() {
		listView.enableAutoFetchMore(true);
		adapter = new ScoreListAdapter(this, list);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	private void loadData() {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("searchScore",
						app.getToken(), app.getAccount()), PointsResult.class,
				new BelnoviaCallBack<PointsResult>() {

					@Override
					public void onSuccess(PointsResult result) {
						// An empty score or the literal text "null" shows as 0; the spent score is
						// shown as returned.
						if (!TextUtils.isEmpty(result.getScore())
								&& !result.getScore().equals("null"))
							availScore.setText(result.getScore());
						else {
							availScore.setText("0");
						}
						costScore.setText(result.getScoreSpend());
						// The list's first page is chained onto the totals response rather than
						// requested in init.
						loadMoreData();
					}
				}, SearchScoreList.this);
	}

	// 获取积分信息
	private void loadMoreData() {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("searchScoreList",
						app.getToken(), app.getAccount(),
						pageIndex + "", pageSize + ""),
				RE_ScoreList.class, new BelnoviaCallBack<RE_ScoreList>() {

					@Override
					public void onSuccess(RE_ScoreList result) {
						// A null list never advances pageIndex; page 1 reports no data and later
						// pages report a load failure.
						if (result.getScoreList() == null) {
							if (pageIndex == 1) {
								App.showToast("积分列表没有数据");
							} else {
								App.showToast("加载数据失败");
							}
						} else {
							// Example with pageSize 20: a full page of 20 moves pageIndex from 1
							// to 2; a later page of 7 keeps pageIndex and passes true, and page 1
							// with 0 entries also shows the no-data toast.
							if (result.getScoreList().size() < pageSize) {
								if (pageIndex == 1
										&& result.getScoreList().size() == 0) {
									App.showToast("积分列表没有数据");
								}
								listView.onLoadMoreComplete(true);
							} else {
								pageIndex++;
								listView.onLoadMoreComplete(false);
							}
							if (result.getScoreList().size() > 0) {
								list.addAll(result.getScoreList());
							}
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						// Passing false after a failure leaves pageIndex unchanged, so the next
						// load more asks for the same page.
						listView.onLoadMoreComplete(false);
					}
				}, SearchScoreList.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onBackPressed() {
		if (client != null) {
			client.cancelRequests(this, true);
		}
		if (moreClient != null) {
			moreClient.cancelRequests(this, true);
		}
		super.onBackPressed();
	}

}
