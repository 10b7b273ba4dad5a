package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows slide left to uncover a view of getRightViewWidth() pixels at their right
 * edge (the adapter lays that view out beyond the row's width). A row opens when dragged past
 * half that width, and the open row closes when it is dragged back or another row is touched.
 */
public class SwipeListView extends ListView {

	private int rightViewWidth;
	private int touchSlop;
	private float firstX;
	private float firstY;
	/** null until the drag direction is known. */
	private Boolean horizontal;
	private View currentItemView;
	private View shownItemView;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	public void setRightViewWidth(int rightViewWidth) {
		this.rightViewWidth = rightViewWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			firstX = ev.getX();
			firstY = ev.getY();
			horizontal = null;
			currentItemView = null;
			int position = pointToPosition((int) firstX, (int) firstY);
			if (position != INVALID_POSITION) {
				currentItemView = getChildAt(position - getFirstVisiblePosition());
			}
			if (shownItemView != null && shownItemView != currentItemView) {
				hiddenRight(shownItemView);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && judgeDirection(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Decides the drag direction once the finger has moved far enough; true when horizontal. */
	private boolean judgeDirection(MotionEvent ev) {
		if (horizontal == null) {
			float dx = Math.abs(ev.getX() - firstX);
			float dy = Math.abs(ev.getY() - firstY);
			if (dx > touchSlop || dy > touchSlop) {
				horizontal = dx > dy && currentItemView != null && rightViewWidth > 0;
			}
		}
		return horizontal != null && horizontal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			boolean known = horizontal != null;
			if (judgeDirection(ev)) {
				if (!known) {
					// The list may have started a press on the row; it is called off.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				int start = currentItemView == shownItemView ? rightViewWidth : 0;
				int scroll = (int) (start - (ev.getX() - firstX));
				scroll = Math.max(0, Math.min(rightViewWidth, scroll));
				currentItemView.scrollTo(scroll, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (horizontal != null && horizontal) {
				horizontal = null;
				if (currentItemView.getScrollX() > rightViewWidth / 2) {
					showRight(currentItemView);
				} else {
					hiddenRight(currentItemView);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showRight(View view) {
		view.scrollTo(rightViewWidth, 0);
		shownItemView = view;
	}

	/** Slides a row back, closing its right view. */
	private void hiddenRight(View view) {
		view.scrollTo(0, 0);
		if (shownItemView == view) {
			shownItemView = null;
		}
	}
}
