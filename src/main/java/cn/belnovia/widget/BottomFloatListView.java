package cn.belnovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list with a bar floating over its bottom edge (the market's publish button): the bar slides
 * out of sight while the user scrolls down the list and comes back when he scrolls up, or when
 * showBottomBar() is called.
 */
public class BottomFloatListView extends ListView {

	private static final long ANIMATION_DURATION = 200;

	private View bottomBar;
	private boolean barShown = true;
	private float lastY = -1;
	private int touchSlop;

	public BottomFloatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setBottomBar(View bottomBar) {
		this.bottomBar = bottomBar;
	}

	public void showBottomBar() {
		if (bottomBar != null) {
			barShown = true;
			bottomBar.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
		}
	}

	private void hideBottomBar() {
		if (bottomBar != null) {
			barShown = false;
			// Moved down by its own height plus its distance from the list's bottom edge.
			int distance = bottomBar.getHeight() + Math.max(0, getBottom() - bottomBar.getBottom());
			bottomBar.animate().translationY(distance).setDuration(ANIMATION_DURATION).start();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getY();
			}
			float dy = ev.getY() - lastY;
			if (dy < -touchSlop) {
				// The finger goes up: the list scrolls down.
				if (barShown) {
					hideBottomBar();
				}
				lastY = ev.getY();
			} else if (dy > touchSlop) {
				if (!barShown) {
					showBottomBar();
				}
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
