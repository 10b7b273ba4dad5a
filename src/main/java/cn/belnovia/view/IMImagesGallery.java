package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The full-screen gallery of chat images: a fling turns exactly one page, and every drag is
 * reported to the OnScrollListener (the viewer shows its caption bar again on a scroll).
 */
@SuppressWarnings("deprecation")
public class IMImagesGallery extends Gallery {

	public interface OnScrollListener {
		void onScroll();
	}

	private OnScrollListener onScrollListener;

	public IMImagesGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollerListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One page per fling, in the fling's direction.
		boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
		onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (onScrollListener != null) {
			onScrollListener.onScroll();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
