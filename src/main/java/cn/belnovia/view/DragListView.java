package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.R;

/**
 * A list with a pull-down header (drag the first row down and release to refresh) and a footer
 * that loads the next page, by a tap or, once enabled, when a scroll ends with it in view.
 * onLoadMoreComplete(true) marks the end of the data, so no more pages are asked for.
 */
public class DragListView extends ListView {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;
	private OnScrollListener userScrollListener;
	private TextView headerText;
	private TextView footerText;
	private boolean autoFetchMore = false;
	private boolean pullRefresh = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean loadEnd = false;
	private boolean readyToRefresh = false;
	private float startY = -1;
	private int pullDistance;

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = dip(12);
		pullDistance = dip(60);
		// The texts sit in containers, so a hidden text takes no room in the list.
		LinearLayout header = new LinearLayout(context);
		headerText = createText(context, padding);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = createText(context, padding);
		footerText.setText("加载更多");
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When a scroll by the user ends with the footer in view, the next page is
				// fetched; only rows of data count, so an empty list asks for nothing.
				int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
				if (autoFetchMore && scrollState == SCROLL_STATE_IDLE && dataCount > 0
						&& getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
	}

	private TextView createText(Context context, int padding) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(padding, padding, padding, padding);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xff888888);
		return text;
	}

	private int dip(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		onRefreshLoadingMoreListener = listener;
	}

	protected OnRefreshLoadingMoreListener getOnRefreshListener() {
		return onRefreshLoadingMoreListener;
	}

	/** Loads the next page when a scroll ends with the footer in view. */
	public void enableAutoFetchMore(boolean enable) {
		autoFetchMore = enable;
	}

	/** Allows the pull-down refresh on the first row. */
	public void enableAutoPullRefresh(boolean enable) {
		pullRefresh = enable;
		if (!enable && !refreshing) {
			headerText.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		if (loadingMore || loadEnd || onRefreshLoadingMoreListener == null) {
			return;
		}
		loadingMore = true;
		footerText.setText(R.string.loading);
		onRefreshLoadingMoreListener.onLoadMore();
	}

	/**
	 * Ends a page load. true: everything is loaded and the footer says so; false: the footer is
	 * ready for the next load.
	 */
	public void onLoadMoreComplete(boolean end) {
		loadingMore = false;
		loadEnd = end;
		footerText.setText(end ? "已加载全部" : "加载更多");
	}

	/** Ends a refresh and folds the header away. */
	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullRefresh && !refreshing && onRefreshLoadingMoreListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					float distance = ev.getY() - startY;
					if (distance > 0 && getFirstVisiblePosition() == 0) {
						readyToRefresh = distance >= pullDistance;
						headerText.setText(readyToRefresh ? "松开刷新" : "下拉刷新");
						headerText.setVisibility(View.VISIBLE);
					} else {
						readyToRefresh = false;
						headerText.setVisibility(View.GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (readyToRefresh && ev.getAction() == MotionEvent.ACTION_UP) {
					readyToRefresh = false;
					refreshing = true;
					headerText.setText(R.string.loading);
					onRefreshLoadingMoreListener.onRefresh();
				} else {
					readyToRefresh = false;
					headerText.setVisibility(View.GONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
