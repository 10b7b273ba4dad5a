package cn.belnovia.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The cover a screen shows over its content after a failed request; BaseActivity.showRetry fills
 * it with the message and runs the RetryListener when it is tapped.
 */
public class RequestWaittingLayout extends FrameLayout {

	public interface RetryListener {
		void onRetry();
	}

	public RequestWaittingLayout(Context context) {
		super(context);
	}
}
