package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The chat message list: a DragListView whose pull-down brings older messages, and which asks
 * its listener to close the keyboard when the list is touched.
 */
public class ChatListView extends DragListView {

	public interface OnRefreshLoadingMoreListener extends DragListView.OnRefreshLoadingMoreListener {
		void closeKeyBoard();
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& getOnRefreshListener() instanceof OnRefreshLoadingMoreListener) {
			((OnRefreshLoadingMoreListener) getOnRefreshListener()).closeKeyBoard();
		}
		return super.dispatchTouchEvent(ev);
	}
}
