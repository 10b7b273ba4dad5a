// Stand-in for AndBase's AbPullToRefreshView: a vertical LinearLayout around one list (or other
// content) child, with a refresh header above it and a load-more footer below. Pulling down while
// the content is at its top, past the threshold, starts a header refresh; pulling up while it is
// at its end starts a footer load. The listener runs, and the header/footer stay shown until the
// app calls onHeaderRefreshFinish / onFooterLoadFinish.
// headerRefreshing() and footerLoading() start a refresh or load as a pull would (test entry).
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AbPullToRefreshView extends LinearLayout {

	/** Called when a pull down asks for a refresh. */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	/** Called when a pull up asks for more. */
	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private AbListViewHeader headerView;
	private AbListViewFooter footerView;
	private View contentView;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterLoadListener footerLoadListener;
	private boolean pullRefreshEnable = true;
	private boolean loadMoreEnable = true;
	private boolean headerRefreshing;
	private boolean footerLoading;
	private int touchSlop;
	private int pullThreshold;
	private float downY;
	private boolean dragging;
	private boolean draggingDown;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new AbListViewHeader(context);
		headerView.setVisibility(View.GONE);
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerView = new AbListViewFooter(context);
		footerView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addFooter();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addFooter();
	}

	private void addFooter() {
		if (footerView.getParent() == null) {
			addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				contentView = child;
				break;
			}
		}
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !headerRefreshing) {
			headerView.setVisibility(View.GONE);
		}
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		if (!enable && !footerLoading) {
			footerView.setVisibility(View.GONE);
		}
	}

	/** Starts a header refresh, as a completed pull down does. */
	public void headerRefreshing() {
		headerRefreshing = true;
		headerView.setVisibility(View.VISIBLE);
		headerView.setState(AbListViewHeader.STATE_REFRESHING);
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	/** Starts a footer load, as a completed pull up does. */
	public void footerLoading() {
		footerLoading = true;
		footerView.setVisibility(View.VISIBLE);
		footerView.setState(AbListViewFooter.STATE_LOADING);
		if (footerLoadListener != null) {
			footerLoadListener.onFooterLoad(this);
		}
	}

	public void onHeaderRefreshFinish() {
		headerRefreshing = false;
		headerView.setState(AbListViewHeader.STATE_NORMAL);
		headerView.setVisibility(View.GONE);
	}

	public void onFooterLoadFinish() {
		footerLoading = false;
		footerView.setState(AbListViewFooter.STATE_READY);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			startDrag(event.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDrag(dy);
			}
			if (dragging && draggingDown) {
				headerView.setVisibility(View.VISIBLE);
				headerView.setState(dy >= pullThreshold ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (draggingDown && dy >= pullThreshold && event.getAction() == MotionEvent.ACTION_UP) {
					headerRefreshing();
				} else if (!draggingDown && -dy >= pullThreshold && event.getAction() == MotionEvent.ACTION_UP) {
					footerLoading();
				} else if (draggingDown) {
					headerView.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startDrag(float dy) {
		if (headerRefreshing || footerLoading) {
			return;
		}
		if (dy > touchSlop && pullRefreshEnable && contentAtTop()) {
			dragging = true;
			draggingDown = true;
		} else if (dy < -touchSlop && loadMoreEnable && contentAtEnd()) {
			dragging = true;
			draggingDown = false;
		}
	}

	private boolean contentAtTop() {
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		if (contentView instanceof ScrollView) {
			return contentView.getScrollY() <= 0;
		}
		return true;
	}

	private boolean contentAtEnd() {
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (contentView instanceof ScrollView) {
			ScrollView scroll = (ScrollView) contentView;
			return scroll.getChildCount() == 0
					|| scroll.getChildAt(0).getHeight() <= scroll.getScrollY() + scroll.getHeight();
		}
		return true;
	}
}
