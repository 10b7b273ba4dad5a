package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belnovia.R;

/**
 * The cover a screen shows over its content while a request runs: a spinner while waiting, or a
 * message that runs the RetryListener when tapped after a failed request.
 */
public class RequestWaittingLayout extends FrameLayout {

	public interface RetryListener {
		void onRetry();
	}

	private ProgressBar progressBar;
	private TextView messageText;
	private RetryListener retryListener;

	public RequestWaittingLayout(Context context) {
		super(context);
		init(context);
	}

	public RequestWaittingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		content.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		messageText = new TextView(context);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageText.setTextColor(0xff888888);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		messageText.setPadding(padding, padding, padding, padding);
		content.addView(messageText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));
		messageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					RetryListener listener = retryListener;
					showLoading();
					listener.onRetry();
				}
			}
		});
		setVisibility(View.GONE);
	}

	/** Shows the spinner with the loading text. */
	public void showLoading() {
		retryListener = null;
		progressBar.setVisibility(View.VISIBLE);
		messageText.setText(R.string.loading);
		setVisibility(View.VISIBLE);
	}

	/** Shows the message; a tap on it goes back to waiting and calls listener.onRetry(). */
	public void showRetry(String message, RetryListener listener) {
		retryListener = listener;
		progressBar.setVisibility(View.GONE);
		messageText.setText(message);
		setVisibility(View.VISIBLE);
	}

	/** Takes the cover away once the content is there. */
	public void hide() {
		retryListener = null;
		setVisibility(View.GONE);
	}
}
